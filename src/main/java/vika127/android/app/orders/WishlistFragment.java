package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The wishlist (container 6). */
public class WishlistFragment extends Fragment {

    public void refresh() {
    }

    public void onDataReceived(Bundle bundle) {
    }
}
