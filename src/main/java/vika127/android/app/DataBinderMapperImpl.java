/*
 * Maps a layout id to the binding class for that layout, but only for the three layouts checked
 * here. Any other id yields null. A layout with more than one root view also yields null. Lookups
 * by tag and BR names are not supported.
 */
package vika127.android.app;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The binding class of each of the app's data-binding layouts (written as the compiler would). */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // -- product screens
        if (layoutId == R.layout.fragment_variant_chooser) {
            return new vika127.android.app.databinding.VariantChooserBinding(component, view);
        }

        // -- payment and orders
        if (layoutId == R.layout.fragment_my_orders) {
            return new vika127.android.app.databinding.FragmentMyOrdersBinding(component, view);
        }
        // The payment options layout binds to FragmentPaymentOptionsBinding, whose name does not
        // match the layout's name.
        if (layoutId == R.layout.fragment_payment_options_checkout) {
            return new vika127.android.app.databinding.FragmentPaymentOptionsBinding(component, view);
        }

        // -- app screens

        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // For example, a layout inflated as two root views gives null rather than a binding.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag maps to 0, so no layout is ever found by its tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
