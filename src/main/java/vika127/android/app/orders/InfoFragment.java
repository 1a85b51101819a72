package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The info pages (container 31). */
public class InfoFragment extends Fragment {
}
