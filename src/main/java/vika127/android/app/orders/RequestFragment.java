package vika127.android.app.orders;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import java.util.ArrayList;

import plobalapps.android.baselib.callbacks.ViewCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.CleverTapHelper;
import vika127.android.app.R;
import vika127.android.app.activities.LoginActivity;

/**
 * A screen inside MainActivityContainer that sends its requests to the store library and gets the
 * replies (sendRequest and onDataReceived of BaseFragment2).
 * A screen that needs the customer opens the login screen and refreshes once they have logged in.
 */
public abstract class RequestFragment extends BaseFragment2 {
    /** The request code of the login screen, and the "login" result it gives when the customer logged in. */
    static final int LOGIN = 201;
    static final int LOGGED_IN = 10;

    /** The screen loads what it shows once its views are made. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /** A WebView for the shop's pages, with the JavaScript and storage they use. */
    static WebView webPage(LayoutInflater inflater, ViewGroup container) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web_page, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        return webView;
    }

    /** Loads (again) what the screen shows. */
    public abstract void refresh();

    /** A reply of the library to this screen's requests. */
    public abstract void onDataReceived(Bundle bundle);

    protected void send(int what, Bundle data) {
        sendRequest(what, data);
    }

    /** A request bundle with the given value under key. */
    static Bundle request(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** Opens the login screen; LoginActivity answers "login" = LOGGED_IN once the customer logged in. */
    protected void logIn(String sourceScreen) {
        logIn(sourceScreen, false);
    }

    /** Opens the login screen, which offers the guest form too when guest is set (and its config allows it). */
    protected void logIn(String sourceScreen, boolean guest) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
        intent.putExtra("is_guest_login", guest);
        startActivityForResult(intent, LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN && data != null && data.getIntExtra("login", 0) == LOGGED_IN) {
            refresh();
        }
    }

    /**
     * Hands the address to edit (a new one to add) to the screen's user-profile dialog, under the
     * profile page's tag: MainActivityContainer opens it with the address as the session's.
     */
    protected void editAddress(String tag, AddressModel address) {
        AppSession.getInstance(activity).setAddressModel(address);
        ((ViewCallback) activity).onResponse(tag, address);
    }

    /** Makes the address the customer's default one (code 22 updates the session's address, which does so). */
    protected void setDefaultAddress(AddressModel address) {
        AppSession.getInstance(activity).setAddressModel(address);
        send(22, request("TAG", getString(R.string.tag_update)));
    }

    /** The rows of an order summary (code 27, or a checkout's order details), one "name: amount" line each. */
    static String summary(CleverTapHelper format, ArrayList<OrderDetailsItemModel> rows) {
        StringBuilder text = new StringBuilder();
        for (OrderDetailsItemModel row : rows == null ? new ArrayList<OrderDetailsItemModel>() : rows) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(row.getName()).append(": ").append(format.formatPrice(String.valueOf(row.getAmount())));
        }
        return text.toString();
    }

    /** The address on one line: the name, then company, street, city, state, country and pin code, each that is given. */
    static String addressText(AddressModel address) {
        String name = given(" ", address.getFirst_name(), address.getLast_name());
        return given(", ", name, address.getCompany(), address.getAddress1(), address.getAddress2(), address.getCity(),
                address.getState(), address.getCountry(), address.getPincode());
    }

    private static String given(String separator, String... fields) {
        ArrayList<String> parts = new ArrayList<>();
        for (String field : fields) {
            if (!TextUtils.isEmpty(field)) {
                parts.add(field);
            }
        }
        return TextUtils.join(separator, parts);
    }
}
