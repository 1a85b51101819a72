package vika127.android.app.checkout;

import android.os.Bundle;

/** Implemented by the screen that hosts the checkout's steps. */
public interface CheckoutListener {

    /** Opens a page of the checkout (such as "checkout_complete_page") with its arguments. */
    void openPage(String pageName, Bundle args);

    /** The order is placed. */
    void onCheckoutFinished();
}
