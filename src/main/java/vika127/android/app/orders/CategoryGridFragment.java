package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The categories as a grid. */
public class CategoryGridFragment extends Fragment {
}
