package vika127.android.app.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import plobalapps.android.baselib.utils.AppFeatureHelper;
import vika127.android.app.R;

/** The splash screen's content: the shop's name while the library starts (code 14), then the home screen. */
public class SplashFragment extends LibraryFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.splash_title)).setText(
                AppFeatureHelper.readAppConfig(activity).optString("shop_name", getString(R.string.app_name)));
    }

    /** Starts the library (again, on each return to the screen once it is shown). */
    public void refresh() {
        if (getView() != null) {
            sendRequest(14, new Bundle());
        }
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        if (bundle.getInt("what") == 14 && bundle.getBoolean("REQUEST_STATUS")) {
            openContainer(getString(R.string.config_shop_home),
                    AppFeatureHelper.getInstance(activity).getFeatureName(getString(R.string.config_shop_home)), null, null, null);
            activity.finish();
        }
    }
}
