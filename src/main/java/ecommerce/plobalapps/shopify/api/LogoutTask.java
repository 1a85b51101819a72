package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.utils.AppSession;

/**
 * Logs the customer out on this device (codes 23, 24 and after an account deletion): the stored
 * customer and token (Utility.logoutLocally), SDKUtility's session with the shop and the app
 * session's customer data are forgotten; the answer carries the source screen it came from.
 */
public class LogoutTask extends CustomerTask {
    private final String sourceScreen;

    public LogoutTask(int what, Messenger messenger, Context context, String sourceScreen) {
        super(what, messenger, context, null);
        this.sourceScreen = sourceScreen;
    }

    public void execute() {
        Utility.getInstance(context).logoutLocally();
        SDKUtility.getInstance(context).clearSDK();
        AppSession session = AppSession.getInstance(context);
        session.clearCustomerData();
        session.clearCheckoutData();
        session.clearAddressData();
        session.clearOrderData();
        session.clearNotificationData();
        session.setUserLoggedIn(false);
        Bundle answer = status(true);
        answer.putString(context.getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
        reply(answer);
    }

    public void start() {
        execute();
    }

    public void sendRequest() {
        execute();
    }
}
