/*
 * Shows one category's products as a list that grows while scrolling. onViewCreated sets the
 * category id, asks for the sort options and the filters, and loads the first page. The scroll
 * listener and the sort choice both go through load, which asks again for the whole list from the
 * start up to the current limit. Each product reply replaces the list rather than appending to it,
 * and sets the loading and lastPage flags that the scroll listener reads before asking for more.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import vika127.android.app.R;
import vika127.android.app.checkout.PaginationScrollListener;

/**
 * The products of a category (container 3, feature_details "category_id"): code 55 a page more at
 * a time, in the order chosen among code 12's sort options, under the category's filters (code 33).
 */
public class ProductListFragment extends LibraryFragment {
    private static final int PAGE = 10;
    private final CategoryModel category = new CategoryModel();
    private ArrayList<ProductModel> products = new ArrayList<>();
    private ArrayList<SortItems> sorting = new ArrayList<>();
    /**
     * How many products the next request asks for, counted from the first; it grows by PAGE with
     * each scroll load and goes back to PAGE when the sort changes.
     */
    private int limit = PAGE;
    private boolean loading;
    private boolean lastPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id has to be set first, since the filters request and every load send this same
        // category model.
        category.setCategory_id(featureDetails().optString("category_id"));
        RecyclerView list = view.findViewById(R.id.product_list);
        list.addOnScrollListener(new PaginationScrollListener((LinearLayoutManager) list.getLayoutManager()) {
            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                // The request covers all products so far, not just the next ten: after two scroll
                // loads the limit is 30.
                limit += PAGE;
                load();
            }
        });
        sendRequest(12, new Bundle());
        Bundle filters = new Bundle();
        filters.putString("app_details", requireArguments().getString("app_details", "{}"));
        filters.putParcelable(getString(R.string.categorymodel), category);
        sendRequest(33, filters);
        load();
    }

    /** Asks for the products up to the limit; the answer holds a few more when more follow. */
    private void load() {
        loading = true;
        LayoutModel layout = new LayoutModel();
        layout.setId(category.getCategory_id());
        layout.setOriginalLimit(limit);
        layout.setCategoryModel(category);
        Bundle request = new Bundle();
        request.putParcelable("layout_model", layout);
        sendRequest(55, request);
    }

    @Override
    @SuppressWarnings({"deprecation", "unchecked"})
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        if (what == 55) {
            // Cleared before the status check, so a failed or empty reply still lets the listener
            // ask again.
            loading = false;
            ArrayList<ProductModel> answered = bundle.getParcelableArrayList(getString(R.string.product_list));
            if (!bundle.getBoolean("REQUEST_STATUS") || answered == null) {
                return;
            }
            // The reply's layout model says how many of the answered products to show.
            int shown = ((LayoutModel) bundle.getParcelable("layout_model")).getLimit();
            // An answer no larger than that count means nothing follows: with a count of 20, an
            // answer of 23 products keeps scrolling open and shows the first 20, while 20 or fewer
            // ends it.
            lastPage = answered.size() <= shown;
            products = new ArrayList<>(answered.subList(0, shown));
            // The click reads the products field when tapped, so it indexes the list on screen.
            showRows(R.id.product_list, productRows(products), position -> chooseVariant(products.get(position)));
            requireView().findViewById(R.id.product_list_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (what == 12) {
            sorting = (ArrayList<SortItems>) bundle.getSerializable(getString(R.string.avail_soting_type_list));
            showSorting();
        } else if (what == 33 && bundle.getBoolean("REQUEST_STATUS")) {
            showFilters(R.id.product_list_filters, bundle.getParcelableArrayList(getString(R.string.list)));
        }
    }

    /** The sort options after "Sort" (the category's own order); choosing one loads the first page in it. */
    private void showSorting() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.sort));
        for (SortItems item : sorting) {
            names.add(item.getName());
        }
        showChoices(requireView().findViewById(R.id.product_list_sort), names, 0, position -> {
            // Position 0 is the "Sort" entry and clears the order; any later position k takes
            // sorting entry k - 1, so the third entry uses the second sort option. The limit goes
            // back to one page because the new order starts over.
            category.setSortOrder(position == 0 ? "" : sorting.get(position - 1).getSort_by());
            limit = PAGE;
            load();
        });
    }

    /** A product of the list opens the variant chooser, to add it to the cart or view its details. */
    private void chooseVariant(ProductModel product) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("TAG", product);
        arguments.putString("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
        // Out-of-stock products are shown in the chooser unless the preference turns that off.
        arguments.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                preferences.getBoolean("show_out_of_stock_products_plp", true));
        VariantChooserFragment chooser = new VariantChooserFragment();
        chooser.setArguments(arguments);
        chooser.show(requireFragmentManager(), "variant_chooser");
    }
}
