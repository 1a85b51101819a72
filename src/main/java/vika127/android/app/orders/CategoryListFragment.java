package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The categories as a list. */
public class CategoryListFragment extends Fragment {
}
