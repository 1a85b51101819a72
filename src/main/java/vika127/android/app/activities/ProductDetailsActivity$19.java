package vika127.android.app.activities;

import android.view.View;

class ProductDetailsActivity$19 implements View.OnClickListener {
    final ProductDetailsActivity this$0;
    final int val$optionPosition;

    ProductDetailsActivity$19(ProductDetailsActivity productDetailsActivity, int i) {
        this$0 = productDetailsActivity;
        val$optionPosition = i;
    }

    @Override
    public void onClick(View view) {
        this$0.optionSelectedByUser = true;
        // Choices at and after the tapped position are cleared, because they may not fit the new
        // value. Earlier choices are kept.
        for (int i = val$optionPosition; i < this$0.selectedOptions.length; i++) {
            this$0.selectedOptions[i] = "";
        }
        this$0.selectedOptions[val$optionPosition] = (String) view.getTag();
        // The variant must be updated before the views refresh, since they render from it.
        this$0.updateSelectedVariant();
        ProductDetailsActivity.access$22500(this$0, true);
        this$0.updateOptionViews();
        this$0.updateProductViews();
    }
}
