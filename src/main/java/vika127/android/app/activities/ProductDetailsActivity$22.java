package vika127.android.app.activities;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

import plobalapps.android.baselib.model.ProductOptions;

class ProductDetailsActivity$22 implements View.OnClickListener {
    final ProductDetailsActivity this$0;
    final int val$optionPosition;
    final JSONArray val$optionValues;

    ProductDetailsActivity$22(ProductDetailsActivity productDetailsActivity, int i, JSONArray jSONArray) {
        this$0 = productDetailsActivity;
        val$optionPosition = i;
        val$optionValues = jSONArray;
    }

    @Override
    public void onClick(View view) {
        // The tapped position and every later one are cleared before the new value is stored.
        for (int i = val$optionPosition; i < this$0.selectedOptions.length; i++) {
            this$0.selectedOptions[i] = "";
        }
        this$0.selectedOptions[val$optionPosition] = (String) view.getTag();
        JSONArray jSONArray = val$optionValues;
        if (jSONArray != null && jSONArray.length() > 0) {
            // For each later position, the options are rebuilt from the current selection. If an
            // option's name is listed in val$optionValues, its first value is picked.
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
        // Unlike the similar listener, this one leaves optionSelectedByUser unchanged.
        this$0.updateSelectedVariant();
        ProductDetailsActivity.access$22500(this$0, true);
        this$0.updateOptionViews();
        this$0.updateProductViews();
    }
}
