package vika127.android.app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import plobalapps.android.baselib.model.WishListItem;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;

/** The wishlist (container 6): the kept products (code 10 list); removing one takes it off (10 add of a kept product). */
public class WishlistFragment extends LibraryFragment {
    private final ArrayList<WishListItem> items = new ArrayList<>();
    private AccountList list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new AccountList(inflater, container, this::remove, getString(R.string.remove_button));
        return list.view;
    }

    /** Loads the kept products again. */
    public void refresh() {
        if (getView() != null) {
            sendRequest(10, request("TAG", getString(R.string.list)));
        }
    }

    private void remove(int position, int action) {
        if (position >= 0 && action >= 0) {
            sendRequest(10, ((BaseActivity) activity).wishlistRequest(items.get(position).getProduct()));
        }
    }

    /** A wishlist reply: the list shows; after a removal (its reply holds the product's former "ID") the list loads again. */
    public void onDataReceived(Bundle bundle) {
        if (bundle.getInt("what") != 10 || list == null) {
            return;
        }
        if (bundle.containsKey("ID")) {
            refresh();
            return;
        }
        ArrayList<WishListItem> kept = bundle.getParcelableArrayList(getString(R.string.list));
        items.clear();
        if (kept != null) {
            items.addAll(kept);
        }
        ArrayList<String[]> rows = new ArrayList<>();
        for (WishListItem item : items) {
            rows.add(new String[]{item.getProduct().getTitle(), null, null});
        }
        list.show(rows, getString(R.string.wishlist_empty));
    }
}
