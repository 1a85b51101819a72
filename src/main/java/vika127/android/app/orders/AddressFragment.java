package vika127.android.app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.utils.AppSession;
import vika127.android.app.R;

/**
 * The customer's addresses (a profile layout, container 5): the list (code 22), each removable
 * (22 delete of the session's address); a logged-out customer is asked to log in first.
 */
public class AddressFragment extends RequestFragment {
    private final ArrayList<AddressModel> addresses = new ArrayList<>();
    private AccountList list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new AccountList(inflater, container, this::remove, getString(R.string.remove_button));
        list.loginButton.setOnClickListener(button -> logIn(getString(R.string.tag_source_screen_address)));
        return list.view;
    }

    /** Loads the addresses again, once the customer is logged in. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        if (Utility.getInstance(activity).IsUserLoggedIn()) {
            send(22, request("TAG", getString(R.string.list)));
        } else {
            list.showLogin(getString(R.string.login_required));
        }
    }

    private void remove(int position, int action) {
        if (position >= 0 && action >= 0) {
            AppSession.getInstance(activity).setAddressModel(addresses.get(position));
            send(22, request("TAG", getString(R.string.delete)));
        }
    }

    /** An address reply (list or removal): the addresses it carries show. */
    @SuppressWarnings("unchecked")
    public void onDataReceived(Bundle bundle) {
        if (bundle.getInt("what") != 22 || list == null) {
            return;
        }
        if (!bundle.getBoolean("REQUEST_STATUS")) {
            showMessage(bundle.getString(getString(R.string.message), getString(R.string.unexpected_error)));
            return;
        }
        addresses.clear();
        addresses.addAll((ArrayList<AddressModel>) bundle.getSerializable(getString(R.string.list)));
        ArrayList<String> rows = new ArrayList<>();
        for (AddressModel address : addresses) {
            rows.add(addressText(address));
        }
        list.show(rows, getString(R.string.no_addresses));
    }
}
