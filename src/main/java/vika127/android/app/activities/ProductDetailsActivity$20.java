package vika127.android.app.activities;

import android.view.View;

import java.util.ArrayList;

class ProductDetailsActivity$20 implements View.OnClickListener {
    final ProductDetailsActivity this$0;
    final ArrayList val$listItem;
    final int val$optionPosition;
    final String val$optionTitle;

    ProductDetailsActivity$20(ProductDetailsActivity productDetailsActivity, ArrayList arrayList, String str, int i) {
        this$0 = productDetailsActivity;
        val$listItem = arrayList;
        val$optionTitle = str;
        val$optionPosition = i;
    }

    @Override
    public void onClick(View view) {
        // Any exception, including a JSON read error, is swallowed, so the tap then does nothing.
        try {
            String str;
            // With no config, or no "display_list_type" key, the list opens as a dialog.
            if (this$0.optionDisplayConfig == null || !this$0.optionDisplayConfig.has("display_list_type")) {
                str = "dialog";
            } else {
                str = this$0.optionDisplayConfig.getString("display_list_type");
            }
            // Any value other than "dialog" shows the inline option list.
            if (str.equals("dialog")) {
                ProductDetailsActivity.access$17300(this$0, val$listItem, val$optionTitle, val$optionPosition);
            } else {
                this$0.showOptionList(val$listItem, val$optionTitle, val$optionPosition);
            }
        } catch (Exception ex) {
        }
    }
}
