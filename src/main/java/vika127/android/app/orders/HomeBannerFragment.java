/*
 * Reuses the list home's requests, answers and taps, inflating only the banner layout instead.
 */
package vika127.android.app.orders;

import vika127.android.app.R;

/** Home, banner layout (container 8). */
public class HomeBannerFragment extends HomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_banner;
    }
}
