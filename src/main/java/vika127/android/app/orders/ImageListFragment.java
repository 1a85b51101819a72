package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The customer images as a list. */
public class ImageListFragment extends Fragment {
}
