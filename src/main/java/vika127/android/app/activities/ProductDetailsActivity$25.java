package vika127.android.app.activities;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

import plobalapps.android.baselib.model.ProductOptions;

class ProductDetailsActivity$25 implements View.OnClickListener {
    final ProductDetailsActivity this$0;
    final int val$optionPosition;
    final JSONArray val$optionValues;

    ProductDetailsActivity$25(ProductDetailsActivity productDetailsActivity, int i, JSONArray jSONArray) {
        this$0 = productDetailsActivity;
        val$optionPosition = i;
        val$optionValues = jSONArray;
    }

    @Override
    public void onClick(View view) {
        // This marks the change as the user's own, unlike the otherwise matching listener.
        this$0.optionSelectedByUser = true;
        // Values from the tapped position onward are reset so that stale later choices do not
        // survive.
        for (int i = val$optionPosition; i < this$0.selectedOptions.length; i++) {
            this$0.selectedOptions[i] = "";
        }
        this$0.selectedOptions[val$optionPosition] = (String) view.getTag();
        JSONArray jSONArray = val$optionValues;
        if (jSONArray != null && jSONArray.length() > 0) {
            // Each later position whose option name appears in val$optionValues gets that option's
            // first value, using options recomputed from the selection so far.
            for (int i4 = val$optionPosition; i4 < this$0.selectedOptions.length; i4++) {
                try {
                    ProductOptions productOptions = (ProductOptions) this$0.productHelper.getProductOptions(this$0.productModel, this$0.variantList, this$0.selectedOptions, this$0.allOptions).get(i4);
                    for (int i5 = 0; i5 < val$optionValues.length(); i5++) {
                        String valueAt = val$optionValues.getString(i5);
                        if (productOptions.getName().equals(valueAt)) {
                            ArrayList<String> values = productOptions.getValues();
                            this$0.selectedOptions[i4] = values.get(0);
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        this$0.updateSelectedVariant();
        ProductDetailsActivity.access$22500(this$0, true);
        this$0.updateOptionViews();
        this$0.updateProductViews();
    }
}
