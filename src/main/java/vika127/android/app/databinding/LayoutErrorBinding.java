/*
 * Binds the error layout: its container, message and two buttons are found once from the given
 * root. FragmentMyOrdersBinding nests it over its own error_layout view.
 */
package vika127.android.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import vika127.android.app.R;

/** The binding of R.layout.layout_error. */
public class LayoutErrorBinding extends LayoutBinding {
    public final LinearLayout errorContainer;
    public final TextView errorMessage;
    public final Button retryButton;
    public final Button actionButton;

    public LayoutErrorBinding(DataBindingComponent component, View root) {
        super(component, root);
        // The root itself is the container, so the root passed in must be a LinearLayout, or this
        // cast throws ClassCastException.
        errorContainer = (LinearLayout) root;
        errorMessage = root.findViewById(R.id.error_message);
        retryButton = root.findViewById(R.id.retry_button);
        actionButton = root.findViewById(R.id.action_button);
    }
}
