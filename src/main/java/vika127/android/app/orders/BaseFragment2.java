package vika127.android.app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.utils.CleverTapHelper;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;

/** The base of the app's screens inside MainActivityContainer: their activity and helpers. */
public abstract class BaseFragment2 extends Fragment {
    protected FragmentActivity activity;
    protected FragmentActivity fragmentActivity;
    /** The store file that Utility writes the app config into. */
    protected SharedPreferences preferences;
    /** One network helper, under both names the screens use. */
    protected NetworkUtility networkUtility;
    protected NetworkUtility networkUtil;
    protected CleverTapHelper screenTracker;
    protected CleverTapHelper cleverTapHelper;
    protected Animation clickAnimation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = requireActivity();
        fragmentActivity = activity;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        networkUtility = NetworkUtility.getInstance(context);
        networkUtil = networkUtility;
        cleverTapHelper = CleverTapHelper.getInstance(context);
        screenTracker = cleverTapHelper;
        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.click_animation);
    }

    /**
     * Sends a request to the store library through the activity, with this screen's own
     * Messenger as replyTo: each reply reaches onDataReceived, its what under "what", while the
     * screen's views exist.
     */
    public void sendRequest(int what, Bundle data) {
        ((BaseActivity) activity).sendRequest(what, data, replyTo);
    }

    /** A reply of the library to this screen's requests; its what is under "what". */
    public void onDataReceived(Bundle bundle) {
    }

    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        Bundle data = message.getData();
        data.putInt("what", message.what);
        if (getView() != null) {
            onDataReceived(data);
        }
        return true;
    }));

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
