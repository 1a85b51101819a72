package vika127.android.app.activities;

import android.text.TextUtils;
import android.view.View;

class ProductDetailsActivity$18 implements View.OnClickListener {
    final ProductDetailsActivity this$0;
    final String val$dim;
    final String val$format;

    ProductDetailsActivity$18(ProductDetailsActivity productDetailsActivity, String s, String s1) {
        this$0 = productDetailsActivity;
        val$dim = s;
        val$format = s1;
    }

    /**
     * Only the literal token "product_handle" in the link value is replaced, and only when val$dim
     * is exactly that token. Any other dim leaves the link unchanged.
     */
    @Override
    public void onClick(View view) {
        String s = this$0.linkModel.getValue();
        if (!TextUtils.isEmpty(val$dim)) {
            if (val$dim.equals("product_handle")) {
                s = s.replace("product_handle", this$0.productModel.getProductHandle());
            }
        }

        // With an empty format, the link is used as it is.
        String s1 = !TextUtils.isEmpty(val$format) ? this$0.utility.applyFormat(s, val$format) : s;
        ProductDetailsActivity.access$19200(this$0, s1);
    }
}
