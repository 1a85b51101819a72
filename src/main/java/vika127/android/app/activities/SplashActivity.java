/*
 * Runs once at launch. It prepares the notification channels and the backend credentials, then, if
 * online, fetches the app config on an I/O thread and handles the reply on the main thread.
 * onConfig stores the config's data object and fires two requests through the inherited
 * sendRequest. onDataReceived waits for the reply numbered 14, then opens MainActivityContainer
 * with the kept config. Both the offline check and a failed request end in showError, which leaves
 * the splash on screen with a message.
 */
package vika127.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.network.GetRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.utils.ReportConstants;
import vika127.android.app.R;
import vika127.android.app.checkout.UiHelper;

/**
 * The launcher: sets up the notification channels of the app's list (R.string.notification_channels)
 * and the app backend's credentials, fetches the app config from the app backend,
 * stores it, themes the notification inbox's header, loads the shop (code 61), starts the store
 * library (code 14) and opens the home screen; offline it says so.
 */
public class SplashActivity extends BaseActivity {
    private Disposable request;
    private String config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UiHelper.INSTANCE.createNotificationChannels(this);
        ReportConstants.APP_ID = getString(R.string.backend_app_id);
        ReportConstants.API_KEY = getString(R.string.backend_api_key);
        // When offline, no request is made, so request stays null and the splash only shows the
        // message.
        if (!networkChecker.isConnected()) {
            showError();
            return;
        }
        String url = CleverTapHelper.getInstanceOfPlobalFunctions(this).getBaseUrl(this) + "app-config";
        // The subscription is kept so that onDestroy can dispose it; a reply that arrives after
        // that never reaches onConfig.
        request = new GetRequest(url, this).execute().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConfig, error -> showError());
    }

    /**
     * If the body has no data object, the JSONException thrown here goes to the subscription's
     * error handler, which shows the message.
     */
    private void onConfig(String body) throws Exception {
        JSONObject document = new JSONObject(body).getJSONObject("data");
        config = document.toString();
        Utility.getInstance(this).storeEcomm(document);
        UiHelper.INSTANCE.applyHeaderTheme(this, getString(R.string.app_name));
        sendRequest(61, new Bundle());
        sendRequest(14, new Bundle());
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        // Only reply 14 moves on; reply 61 and any other replies arrive here without effect.
        if (bundle.getInt("what") == 14) {
            JSONObject details = new JSONObject();
            try {
                details.put("container_id", "8");
                details.put("feature_name", configHelper.getFeatureName(getString(R.string.config_shop_home)));
            } catch (Exception e) {
                showError();
                return;
            }
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", details.toString());
            intent.putExtra("SOURCE PAGE", "Splash Screen");
            intent.putExtra("response_data", config);
            startActivity(intent);
            // Finished so that Back from the home screen does not return to the splash.
            finish();
        }
    }

    private void showError() {
        TextView message = findViewById(R.id.splash_message);
        message.setText(R.string.check_internet);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
