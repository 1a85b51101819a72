/*
 * Finds the payment-options layout's list and progress view once, in the constructor, and keeps
 * them as final fields for the screen to use.
 */
package vika127.android.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import vika127.android.app.R;

/** The binding of R.layout.fragment_payment_options_checkout (its data class is FragmentPaymentOptionsBinding). */
public class FragmentPaymentOptionsBinding extends LayoutBinding {
    public final RecyclerView paymentOptionsRecyclerView;
    /**
     * Typed only as View, so any kind of view under progress_layout fits here.
     */
    public final View progressLayout;

    public FragmentPaymentOptionsBinding(DataBindingComponent component, View root) {
        super(component, root);
        paymentOptionsRecyclerView = root.findViewById(R.id.payment_options_recycler_view);
        progressLayout = root.findViewById(R.id.progress_layout);
    }
}
