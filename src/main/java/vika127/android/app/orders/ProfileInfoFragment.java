package vika127.android.app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.AddressModel;
import vika127.android.app.R;

/**
 * The customer's profile (container 5 and edit_profile_info, and inside UserProfileDialog): the
 * shop's customer account setting (code 42) decides whether there are accounts at all; a
 * logged-in customer's details (49) show, a logged-out one is asked to log in (the argument
 * source_screen names the screen that asks, for the login's analytics). Outside the dialog, its
 * edit button hands the customer's address to the user-profile dialog.
 */
public class ProfileInfoFragment extends LibraryFragment {
    private View view;
    private AddressModel address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_info, container, false);
        String source = getArguments() == null ? null : getArguments().getString("source_screen");
        String sourceScreen = source == null ? getString(R.string.tag_source_screen_profile) : source;
        view.findViewById(R.id.profile_login_button).setOnClickListener(button -> logIn(sourceScreen));
        view.findViewById(R.id.profile_edit_button).setOnClickListener(button ->
                editAddress("user_profile_page", address == null ? new AddressModel() : address));
        return view;
    }

    /** Loads the account setting, then the details, again. */
    public void refresh() {
        sendRequest(42, new Bundle());
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        if (what == 42) {
            if (getString(R.string.disabled).equalsIgnoreCase(bundle.getString(getString(R.string.customer_account)))) {
                showMessage(getString(R.string.customer_accounts_disabled), false);
            } else if (Utility.getInstance(activity).IsUserLoggedIn()) {
                sendRequest(49, new Bundle());
            } else {
                showMessage(getString(R.string.login_required), true);
            }
        } else if (what == 49) {
            if (bundle.getBoolean("REQUEST_STATUS")) {
                showDetails(bundle);
            } else {
                showMessage(getString(R.string.login_required), true);
            }
        }
    }

    private void showDetails(Bundle details) {
        address = details.getParcelable(getString(R.string.address_model));
        setText(R.id.profile_name_text, details.getString("first_name", "") + " " + details.getString("last_name", ""));
        setText(R.id.profile_email_text, details.getString(getString(R.string.email)));
        setText(R.id.profile_phone_text, details.getString("phone"));
        setText(R.id.profile_address_text, address == null ? "" : addressText(address));
        view.findViewById(R.id.profile_message_text).setVisibility(View.GONE);
        view.findViewById(R.id.profile_login_button).setVisibility(View.GONE);
        view.findViewById(R.id.profile_edit_button).setVisibility(getParentFragment() == null ? View.VISIBLE : View.GONE);
    }

    private void showMessage(String message, boolean login) {
        setText(R.id.profile_message_text, message);
        view.findViewById(R.id.profile_message_text).setVisibility(View.VISIBLE);
        view.findViewById(R.id.profile_login_button).setVisibility(login ? View.VISIBLE : View.GONE);
    }

    private void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text == null ? "" : text.trim());
    }
}
