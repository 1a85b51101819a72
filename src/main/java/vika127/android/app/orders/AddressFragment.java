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
 * The customer's addresses (a profile layout, container 5): the list (code 22), the default one
 * marked; each can be edited in the user-profile dialog, made the default one (22 update) or
 * removed (22 delete of the session's address), and the add button adds one in the dialog; a
 * logged-out customer is asked to log in first.
 */
public class AddressFragment extends LibraryFragment {
    private static final int EDIT = 0;
    private static final int SET_DEFAULT = 1;

    private final ArrayList<AddressModel> addresses = new ArrayList<>();
    private AccountList list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new AccountList(inflater, container, this::act, getString(R.string.edit),
                getString(R.string.address_set_default), getString(R.string.remove_button));
        list.loginButton.setOnClickListener(button -> logIn(getString(R.string.tag_source_screen_address)));
        list.addButton.setOnClickListener(button -> editAddress("user_profile_page_update_address", new AddressModel()));
        return list.view;
    }

    /** Loads the addresses again, once the customer is logged in. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        if (Utility.getInstance(activity).IsUserLoggedIn()) {
            sendRequest(22, request("TAG", getString(R.string.list)));
        } else {
            list.showLogin(getString(R.string.login_required));
        }
    }

    private void act(int position, int action) {
        if (position < 0 || action < 0) {
            return;
        }
        if (action == EDIT) {
            editAddress("user_profile_page_update_address", addresses.get(position));
        } else if (action == SET_DEFAULT) {
            setDefaultAddress(addresses.get(position));
        } else {
            AppSession.getInstance(activity).setAddressModel(addresses.get(position));
            sendRequest(22, request("TAG", getString(R.string.delete)));
        }
    }

    /** An address reply (list, change or removal): the addresses it carries show, the default one marked. */
    @SuppressWarnings("unchecked")
    public void onDataReceived(Bundle bundle) {
        if (bundle.getInt("what") != 22 || list == null) {
            return;
        }
        if (!bundle.getBoolean("REQUEST_STATUS")) {
            showMessage(bundle.getString(getString(R.string.message), getString(R.string.unexpected_error)));
            return;
        }
        AddressModel defaultAddress = bundle.getParcelable(getString(R.string.address_model));
        addresses.clear();
        addresses.addAll((ArrayList<AddressModel>) bundle.getSerializable(getString(R.string.list)));
        ArrayList<String[]> rows = new ArrayList<>();
        for (AddressModel address : addresses) {
            boolean isDefault = defaultAddress != null && address.getId().equals(defaultAddress.getId());
            rows.add(new String[]{addressText(address), isDefault ? getString(R.string.address_default) : null, null});
        }
        list.show(rows, getString(R.string.no_addresses));
        list.addButton.setVisibility(View.VISIBLE);
    }
}
