package vika127.android.app.orders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.ProductModel;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;

/**
 * A screen of MainActivityContainer that shows what the store library answers (sendRequest and
 * onDataReceived of BaseFragment2), in its own layout.
 */
public abstract class LibraryFragment extends BaseFragment2 {

    /** The screen's layout. */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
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
}
