package vika127.android.app.orders;

import vika127.android.app.R;

/** The categories as a grid. */
public class CategoryGridFragment extends CategoryFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category_grid;
    }
}
