package plobalapps.android.baselib.utils;

/** Flags shared between screens for the length of the run. */
public final class AppGlobals {

    private AppGlobals() {
    }

    /** Whether the checkout in progress was started with "buy now" rather than from the cart. */
    public static boolean isFromBuyNow;
}
