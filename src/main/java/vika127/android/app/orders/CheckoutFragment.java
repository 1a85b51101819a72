package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The checkout (container 2, checkout layout). */
public class CheckoutFragment extends Fragment {

    public void refresh() {
    }
}
