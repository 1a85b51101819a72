package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Home, grid layout (container 8). */
public class HomeGridFragment extends Fragment {

    public void onDataReceived(Bundle bundle) {
    }
}
