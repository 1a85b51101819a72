package vika127.android.app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppSession;
import vika127.android.app.R;

/**
 * The cart with its lines editable: the lines (code 9 list) and the order summary (27); in edit
 * mode each line can be made one more or one less (9 update) or removed (9 delete). Its checkout
 * button opens the checkout in the same container.
 */
public class EditableCartFragment extends LibraryFragment {
    private static final int LESS = 0;
    private static final int MORE = 1;
    private static final int REMOVE = 2;

    private final ArrayList<ShoppingCartItem> items = new ArrayList<>();
    private RowAdapter adapter;
    private TextView emptyText;
    private TextView summaryText;
    private boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        emptyText = view.findViewById(R.id.cart_empty_text);
        summaryText = view.findViewById(R.id.cart_summary_text);
        adapter = new RowAdapter(this::change);
        setEditMode(editMode);
        ((RecyclerView) view.findViewById(R.id.cart_recycler_view)).setAdapter(adapter);
        view.findViewById(R.id.cart_checkout_button).setOnClickListener(button -> openCheckout());
        AppSession.getInstance(activity).setCartEditEnabled(true);
        return view;
    }

    /** In edit mode every line shows its less, more and remove buttons. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (adapter != null) {
            adapter.setActions(editMode ? new String[]{getString(R.string.quantity_decrease),
                    getString(R.string.quantity_increase), getString(R.string.remove_button)} : new String[0]);
        }
    }

    /** Loads the cart's lines and its order summary again. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        sendRequest(9, request("TAG", getString(R.string.list)));
        sendRequest(27, request("TAG", ""));
    }

    /** Shows the lines loaded last. */
    void showLines() {
        ArrayList<String[]> rows = new ArrayList<>();
        for (ShoppingCartItem item : items) {
            Variant variant = Utility.getInstance(activity).getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            String title = item.getProduct().getTitle();
            rows.add(variant == null ? new String[]{title, null, null} : new String[]{title + " - " + variant.getTitle(),
                    item.getQuantity() + " x " + cleverTapHelper.formatPrice(String.valueOf(variant.getPrice())), null});
        }
        adapter.setRows(rows);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void change(int position, int action) {
        if (position < 0 || action < 0) {
            return;
        }
        ShoppingCartItem item = items.get(position);
        if (action == REMOVE) {
            Bundle bundle = request("TAG", getString(R.string.delete));
            bundle.putParcelable(getString(R.string.cart_item), item);
            sendRequest(9, bundle);
            return;
        }
        int quantity = item.getQuantity() + (action == MORE ? 1 : -1);
        if (quantity < 1) {
            return;
        }
        item.setQuantity(quantity);
        Bundle bundle = request("TAG", getString(R.string.tag_update));
        bundle.putParcelable(getString(R.string.cart_item), item);
        bundle.putInt("ID", position);
        sendRequest(9, bundle);
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        if (what == 27) {
            summaryText.setText(summary(cleverTapHelper, bundle.getParcelableArrayList(getString(R.string.list))));
        } else if (what == 9 && getString(R.string.list).equals(bundle.getString("TAG"))) {
            ArrayList<ShoppingCartItem> lines = bundle.getParcelableArrayList(getString(R.string.list));
            items.clear();
            if (lines != null) {
                items.addAll(lines);
            }
            showLines();
        } else if (what == 9) {
            // An update or removal: a quantity the shop doesn't have is refused with its message.
            if (!bundle.getBoolean("REQUEST_STATUS") && bundle.containsKey(getString(R.string.tag_update))) {
                showMessage(bundle.getString(getString(R.string.tag_update)));
            }
            refresh();
        }
    }

    /** The checkout of this cart, in place of the cart; back comes back to the cart. */
    private void openCheckout() {
        CheckoutFragment checkout = new CheckoutFragment();
        checkout.setArguments(getArguments());
        requireFragmentManager().beginTransaction().replace(R.id.main_frame_container, checkout, getTag())
                .addToBackStack(null).commit();
    }
}
