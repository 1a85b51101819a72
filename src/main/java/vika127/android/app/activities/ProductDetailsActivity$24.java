package vika127.android.app.activities;

import android.text.TextUtils;
import android.view.View;

class ProductDetailsActivity$24 implements View.OnClickListener {
    final ProductDetailsActivity this$0;
    final String val$dim;
    final String val$format;

    ProductDetailsActivity$24(ProductDetailsActivity productDetailsActivity, String s, String s1) {
        this$0 = productDetailsActivity;
        val$dim = s;
        val$format = s1;
    }

    @Override
    public void onClick(View view) {
        String s = this$0.linkModel.getValue();
        // The only dim acted on is the exact token "product_handle", which is swapped for this
        // product's handle.
        if (!TextUtils.isEmpty(val$dim)) {
            if (val$dim.equals("product_handle")) {
                s = s.replace("product_handle", this$0.productModel.getProductHandle());
            }
        }

        // An empty format passes the link through unchanged.
        String s1 = !TextUtils.isEmpty(val$format) ? this$0.utility.applyFormat(s, val$format) : s;
        ProductDetailsActivity.access$19200(this$0, s1);
    }
}
