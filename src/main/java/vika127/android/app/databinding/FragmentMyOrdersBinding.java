/*
 * Holds the views of the my-orders layout. Each view is found once by id in the constructor, so a
 * screen reaches it as a field instead of searching the view tree again.
 */
package vika127.android.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.customView.DotProgressBar;
import vika127.android.app.R;

/** The binding of R.layout.fragment_my_orders. */
public class FragmentMyOrdersBinding extends LayoutBinding {
    public final RecyclerView ordersRecyclerView;
    public final DotProgressBar progressBar;
    public final LayoutErrorBinding errorLayout;

    public FragmentMyOrdersBinding(DataBindingComponent component, View root) {
        super(component, root);
        ordersRecyclerView = root.findViewById(R.id.orders_recycler_view);
        progressBar = root.findViewById(R.id.progress_bar);
        // The error area gets its own nested binding over the error_layout view, so its message
        // and buttons are reached through errorLayout. LayoutErrorBinding casts that view to
        // LinearLayout.
        errorLayout = new LayoutErrorBinding(component, root.findViewById(R.id.error_layout));
    }
}
