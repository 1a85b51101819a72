/*
 * Builds the settings screen from the more-page config. That reply fills the info and contact rows
 * and, when multi-currency is on, asks for the currency list, whose reply fills a chooser that
 * sends the chosen currency back under the same request code. Log out and delete account show only
 * for a logged-in customer, and their replies check that state again so the buttons hide once the
 * customer is logged out.
 */
package vika127.android.app.orders;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.CurrencyModel;
import vika127.android.app.R;

/**
 * The settings (CONTAINER_SETTINGS), as the more page's config says (code 34 "more_page"): the
 * info page and contact us (both container 31), the currency (code 60) and, for a customer who is
 * logged in, log out (code 23) and delete account (code 62).
 */
public class SettingsFragment extends LibraryFragment {
    private ArrayList<CurrencyModel> currencies = new ArrayList<>();
    /**
     * The current currency's name, "" when the reply names none.
     */
    private String currency = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle request = new Bundle();
        request.putString("TAG", getString(R.string.more_page));
        sendRequest(34, request);
        view.findViewById(R.id.settings_logout).setOnClickListener(button -> sendRequest(23, source()));
        // Deleting is sent only after the customer confirms; "no" just closes the dialog.
        view.findViewById(R.id.settings_delete_account).setOnClickListener(button -> new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> sendRequest(62, source()))
                .setNegativeButton(R.string.no_button, null).show());
        // Set before any reply arrives, from the login state at the time the view is made.
        showAccount();
    }

    private Bundle source() {
        Bundle request = new Bundle();
        // The analytics source is this class's simple name, "SettingsFragment", not a screen
        // title.
        request.putString(getString(R.string.tag_analytics_macro_source_screen), getClass().getSimpleName());
        return request;
    }

    /** Log out and delete account show for a customer who is logged in. */
    private void showAccount() {
        int visibility = Utility.getInstance(activity).IsUserLoggedIn() ? View.VISIBLE : View.GONE;
        requireView().findViewById(R.id.settings_logout).setVisibility(visibility);
        requireView().findViewById(R.id.settings_delete_account).setVisibility(visibility);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        if (what == 34 && bundle.getBoolean("REQUEST_STATUS")) {
            // The info row is always allowed and shows only when its title is non-empty; the
            // contact row also needs the config's contact flag.
            showPage(R.id.settings_info, bundle.getString(getString(R.string.tag_info_title)), true);
            showPage(R.id.settings_contact, bundle.getString(getString(R.string.tag_showContactUs_title)),
                    bundle.getBoolean(getString(R.string.is_contact_us)));
            if (bundle.getBoolean(getString(R.string.tag_multi_currency))) {
                sendRequest(60, new Bundle());
            }
        } else if (what == 60 && bundle.containsKey(getString(R.string.list))) {
            currencies = bundle.getParcelableArrayList(getString(R.string.list));
            CurrencyModel chosen = bundle.getParcelable("ID");
            currency = chosen == null ? "" : chosen.getCurrency();
            showCurrencies();
        } else if (what == 23 || what == 62) {
            String message = bundle.getString(getString(R.string.message));
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
            showAccount();
        }
    }

    /** A row that opens the info screen under the given title. */
    private void showPage(int id, String title, boolean show) {
        TextView row = requireView().findViewById(id);
        row.setText(title);
        row.setVisibility(show && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        // The listener is set even on a hidden row; the title also names the screen it opens.
        row.setOnClickListener(view -> openContainer("31", title, null, null, null));
    }

    /** The app's currencies, the current one chosen; choosing another makes it the app's. */
    private void showCurrencies() {
        List<String> names = new ArrayList<>();
        for (CurrencyModel model : currencies) {
            names.add(model.getCurrency());
        }
        // The current currency is preselected by its name. Choosing one sends the chosen model
        // under "ID", the same key the list reply uses for the current currency.
        showChoices(requireView().findViewById(R.id.settings_currency), names, names.indexOf(currency), position -> {
            Bundle request = new Bundle();
            request.putParcelable("ID", currencies.get(position));
            sendRequest(60, request);
        });
        // The currency box stays hidden until a list has arrived.
        requireView().findViewById(R.id.settings_currency_box).setVisibility(View.VISIBLE);
    }
}
