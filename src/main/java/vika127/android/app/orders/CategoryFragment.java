/*
 * Lists the store's categories. Once the view exists it asks the library for them with code 4, and
 * a successful reply turns each category into a row whose tap opens that category's products.
 * Subclasses change only the layout.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.CategoryModel;
import vika127.android.app.R;

/**
 * The categories (code 4); tapping one opens its products. The list and grid layouts are this
 * screen with another layout.
 */
public class CategoryFragment extends LibraryFragment {
    /**
     * Replaced on each successful reply. Row taps index into it, so it must stay the list the rows
     * were built from.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendRequest(4, new Bundle());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDataReceived(Bundle bundle) {
        // A failed reply, or one with another code, changes nothing, and the old rows stay.
        if (bundle.getInt("what") == 4 && bundle.getBoolean("REQUEST_STATUS")) {
            categories = bundle.getParcelableArrayList(getString(R.string.list));
            List<String[]> rows = new ArrayList<>();
            for (CategoryModel category : categories) {
                // Each row has the name as its title, an empty second text and a null third one.
                rows.add(new String[]{category.getCategory_name(), "", null});
            }
            showRows(R.id.category_list, rows, position ->
                    openCategory(categories.get(position).getCategory_id(), categories.get(position).getCategory_name()));
        }
    }
}
