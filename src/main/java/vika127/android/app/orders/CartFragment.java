package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The cart (container 2). */
public class CartFragment extends Fragment {

    public void refreshCart(boolean reload) {
    }
}
