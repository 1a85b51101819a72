package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.network.GetRequest;
import io.reactivex.Observable;
import plobalapps.android.baselib.utils.CleverTapHelper;

/**
 * The shop's customer-account setting (optional, required or disabled; code 42) from the app
 * backend's account-settings call. It is kept in the "client_basic_details" file, where
 * Utility.getCustomerAccountSettings reads it, and emitted as {REQUEST_STATUS true,
 * R.string.customer_account and TAG: the setting}; a refused call is an error.
 */
public class AccountSettingsTask {
    private final Context context;

    public AccountSettingsTask(int what, Messenger messenger, Context context) {
        this.context = context;
    }

    public Observable<Bundle> getObservable() {
        String url = CleverTapHelper.getInstanceOfPlobalFunctions(context).getBaseUrl(context) + "account-settings";
        return new GetRequest(url, context).execute().map(response -> {
            JSONObject answer = new JSONObject(response);
            if (answer.optInt("status") != 200) {
                throw new IllegalStateException(answer.optString("message"));
            }
            String setting = answer.getJSONObject("data").getString("customer_account");
            context.getSharedPreferences("client_basic_details", Context.MODE_PRIVATE).edit()
                    .putString(context.getString(R.string.customer_account), setting).commit();
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString(context.getString(R.string.customer_account), setting);
            data.putString("TAG", setting);
            return data;
        });
    }

    public Observable<Bundle> execute() {
        return getObservable();
    }
}
