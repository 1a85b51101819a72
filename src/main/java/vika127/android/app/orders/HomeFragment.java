package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Home, list layout (container 8). */
public class HomeFragment extends Fragment {
}
