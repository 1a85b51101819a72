package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The search (CONTAINER_SEARCH). */
public class SearchFragment extends Fragment {

    public void onDataReceived(Bundle bundle) {
    }
}
