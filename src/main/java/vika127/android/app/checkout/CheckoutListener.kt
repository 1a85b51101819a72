package vika127.android.app.checkout

import android.os.Bundle

/** Implemented by the screen that hosts the checkout's steps. */
interface CheckoutListener {

    /** Opens a page of the checkout (such as "checkout_complete_page") with its arguments. */
    fun openPage(pageName: String, args: Bundle?)

    /** The order is placed. */
    fun onCheckoutFinished()
}
