package vika127.android.app.orders;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.callbacks.ViewCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.CleverTapHelper;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;
import vika127.android.app.activities.LoginActivity;

/**
 * A screen of MainActivityContainer that shows what the store library answers (sendRequest and
 * onDataReceived of BaseFragment2), in its own layout, and loads it (refresh) once its views are
 * made. A screen that needs the customer opens the login screen and refreshes once they have
 * logged in.
 */
public abstract class LibraryFragment extends BaseFragment2 {
    /** The request code of the login screen. */
    static final int LOGIN = 201;

    /** The screen's layout, unless the screen makes its views itself (onCreateView). */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /** Loads (again) what the screen shows; the screens that load once do so in onViewCreated. */
    public void refresh() {
    }

    /** A WebView for the shop's pages, with the JavaScript and storage they use. */
    static WebView webPage(LayoutInflater inflater, ViewGroup container) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web_page, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        return webView;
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
        if (requestCode == LOGIN && data != null && data.getIntExtra("login", 0) == LoginActivity.LOGGED_IN) {
            refresh();
        }
    }

    /** The feature_details MainActivityContainer hands in; empty when none. */
    protected JSONObject featureDetails() {
        try {
            return new JSONObject(requireArguments().getString("feature_details", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Opens a container of MainActivityContainer with its feature_details (a key and value added) and TAG bundle. */
    protected void openContainer(String containerId, String featureName, String key, String value, Bundle tag) {
        ((BaseActivity) activity).openContainer(containerId, featureName, key, value, tag);
    }

    /** Opens the product's detail screen (container "4"). */
    protected void openProduct(ProductModel product) {
        openContainer("4", product.getTitle(), "product_id", product.getProduct_id(), null);
    }

    /** Opens a category's products (container "3"). */
    protected void openCategory(String categoryId, String name) {
        openContainer("3", name, "category_id", categoryId, null);
    }

    /**
     * Shows rows (title, subtitle, image url: null hides the image) in the RecyclerView whose
     * layout manager the layout sets: a vertical list shows rows, a grid or a horizontal list cards.
     * A list shown again keeps its place (and its first click action).
     */
    protected void showRows(int recyclerId, List<String[]> rows, RowAdapter.OnRowClick onClick) {
        RecyclerView recyclerView = requireView().findViewById(recyclerId);
        if (recyclerView.getAdapter() instanceof RowAdapter) {
            ((RowAdapter) recyclerView.getAdapter()).setRows(rows);
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        boolean list = !(manager instanceof GridLayoutManager)
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        recyclerView.setAdapter(new RowAdapter(list ? R.layout.item_row : R.layout.item_card, rows, onClick));
    }

    /** The products as rows: title, price of the first variant, image. */
    protected List<String[]> productRows(List<ProductModel> products) {
        List<String[]> rows = new ArrayList<>();
        for (ProductModel product : products) {
            String price = product.getVariantList() == null || product.getVariantList().isEmpty() ? ""
                    : cleverTapHelper.formatPrice(String.valueOf(product.getVariantList().get(0).getPrice()));
            rows.add(new String[]{product.getTitle(), price, product.getImageInfo() == null ? "" : product.getImageInfo().getSrc()});
        }
        return rows;
    }

    /** Shows the filters (code 33) as one line per filter: its label and values. */
    protected void showFilters(int textId, List<FilterModel> filters) {
        StringBuilder text = new StringBuilder();
        for (FilterModel filter : filters == null ? new ArrayList<FilterModel>() : filters) {
            List<String> values = new ArrayList<>();
            for (FilterValueModel value : filter.getValues()) {
                values.add(value.getValue());
            }
            text.append(text.length() == 0 ? "" : "\n").append(filter.getLabel()).append(": ").append(TextUtils.join(", ", values));
        }
        TextView view = requireView().findViewById(textId);
        view.setText(text);
        view.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Fills the spinner with the choices, the one at chosen selected; picking another calls onChosen with its position. */
    protected void showChoices(Spinner spinner, List<String> choices, int chosen, RowAdapter.OnRowClick onChosen) {
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, choices));
        spinner.setSelection(Math.max(0, chosen), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int current = Math.max(0, chosen);

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != current) {
                    current = position;
                    onChosen.onRowClick(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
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
        sendRequest(22, request("TAG", getString(R.string.tag_update)));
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
