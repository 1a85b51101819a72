package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The customer's profile details (edit_profile_info). */
public class ProfileInfoFragment extends Fragment {
}
