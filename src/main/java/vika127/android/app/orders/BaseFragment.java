package vika127.android.app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** The base of the app's bottom sheets: their activity, the store file, messages and dismissal. */
public abstract class BaseFragment extends BottomSheetDialogFragment {
    protected FragmentActivity activity;
    /** The store file that Utility writes the app config into. */
    protected SharedPreferences prefs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = requireActivity();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void dismissSheet() {
        dismissAllowingStateLoss();
    }
}
