package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The settings (CONTAINER_SETTINGS). */
public class SettingsFragment extends Fragment {
}
