package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** The user-profile dialog. */
public class UserProfileDialog extends DialogFragment {
}
