package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The customer's addresses. */
public class AddressFragment extends Fragment {

    public void refresh() {
    }

    public void onDataReceived(Bundle bundle) {
    }
}
