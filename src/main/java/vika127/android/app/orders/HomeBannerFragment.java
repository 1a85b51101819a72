package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Home, banner layout (container 8). */
public class HomeBannerFragment extends Fragment {
}
