package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The splash screen's content. */
public class SplashFragment extends Fragment {

    public void refresh() {
    }
}
