package vika127.android.app.orders;

import vika127.android.app.R;

/** The categories as a list. */
public class CategoryListFragment extends CategoryFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category_list;
    }
}
