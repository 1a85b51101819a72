package vika127.android.app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import vika127.android.app.R;

/**
 * The user-profile dialog: the customer's profile (ProfileInfoFragment) over the screen that asked
 * for it; its argument source_screen names that screen.
 */
public class UserProfileDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            ProfileInfoFragment profile = new ProfileInfoFragment();
            profile.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.user_profile_container, profile).commit();
        }
    }
}
