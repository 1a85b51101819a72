/*
 * Reuses the list home's requests, answers and taps, inflating only the grid layout instead.
 */
package vika127.android.app.orders;

import vika127.android.app.R;

/** Home, grid layout (container 8). */
public class HomeGridFragment extends HomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_grid;
    }
}
