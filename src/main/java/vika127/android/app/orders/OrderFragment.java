package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Order tracking (container 7). */
public class OrderFragment extends Fragment {
}
