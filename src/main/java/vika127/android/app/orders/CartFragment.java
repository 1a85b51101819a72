package vika127.android.app.orders;

/**
 * The cart (container 2 with the cart feature's layout 2): the editable cart, whose lines and
 * summary MainActivityContainer has re-read on resume and when a payment is polled.
 */
public class CartFragment extends EditableCartFragment {

    /** Reads the cart again from the library, or only shows the lines loaded last. */
    public void refreshCart(boolean reload) {
        if (reload) {
            refresh();
        } else if (getView() != null) {
            showLines();
        }
    }
}
