package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The products of a category (container 3). */
public class ProductListFragment extends Fragment {
}
