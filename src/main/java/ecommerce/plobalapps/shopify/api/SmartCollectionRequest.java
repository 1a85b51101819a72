package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.Utility;

/** Loads the shop's smart collections from the Admin API and replies as CustomCollectionRequest does. */
public class SmartCollectionRequest extends CustomCollectionRequest {

    public SmartCollectionRequest(int what, Messenger replyTo, Context context) {
        super(what, replyTo, context);
    }

    @Override
    protected String url() {
        return Utility.getInstance(context).getURL(1);
    }

    @Override
    protected String key() {
        return "smart_collections";
    }
}
