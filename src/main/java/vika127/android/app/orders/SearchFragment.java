/*
 * Runs a product search once the search integration config arrives. The reply to request 34 stores
 * the integration and searches the text already in the field, so a handed-in search_key is
 * searched without the user pressing anything. Each search sends a filters request and fetches the
 * products off the main thread, and each answer fills its own view.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.config.IntegrationSearchTask;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import vika127.android.app.R;

/**
 * The search (CONTAINER_SEARCH): the products matching a typed query, or the search_key handed
 * in, through the search integration of the app config (code 34 "search"): its facets as filters
 * (code 33 with the keywords) and its products.
 */
public class SearchFragment extends LibraryFragment {
    private IntegrationsModel integration;
    private ArrayList<ProductModel> products = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText input = view.findViewById(R.id.search_input);
        input.setText(requireArguments().getString("search_key", ""));
        // Only the keyboard's search action starts a search; other editor actions are left to the
        // default handling.
        input.setOnEditorActionListener((field, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        Bundle request = new Bundle();
        request.putString("TAG", getString(R.string.search));
        sendRequest(34, request);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        // A failed config reply leaves integration null, so later searches show an empty result.
        if (what == 34 && bundle.getBoolean("REQUEST_STATUS")) {
            integration = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
            search();
        } else if (what == 33 && bundle.getBoolean("REQUEST_STATUS")) {
            showFilters(R.id.search_filters, bundle.getParcelableArrayList(getString(R.string.list)));
        }
    }

    /** Searches for the typed words; without a search integration nothing is found. */
    private void search() {
        String keywords = ((EditText) requireView().findViewById(R.id.search_input)).getText().toString().trim();
        // Empty or blank text searches nothing and leaves the previous results on screen.
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        if (integration == null) {
            showProducts(new ArrayList<>());
            return;
        }
        Bundle request = new Bundle();
        request.putString("app_details", requireArguments().getString("app_details", "{}"));
        request.putString(getString(R.string.keywords), keywords);
        request.putSerializable(getString(R.string.integrations), integration);
        sendRequest(33, request);
        // The keywords are URL-encoded and appended as a q parameter with "&", so the integration
        // url is expected to carry a query string already. The fetch runs on the io scheduler and
        // its products are shown on the main thread; a failure shows the connection message.
        IntegrationSearchTask.fetch(integration.getUrl() + "&q=" + IntegrationSearchTask.encode(keywords))
                .map(IntegrationSearchTask::products)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProducts, error -> showMessage(getString(R.string.check_internet)));
    }

    private void showProducts(ArrayList<ProductModel> found) {
        // The fetch can finish after the view is gone, and then its result is dropped.
        if (getView() == null) {
            return;
        }
        // Replaced before showing, so a tapped row indexes the list it was drawn from.
        products = found;
        showRows(R.id.search_results, productRows(products), position -> openProduct(products.get(position)));
        requireView().findViewById(R.id.search_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
