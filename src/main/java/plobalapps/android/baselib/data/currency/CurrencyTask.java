package plobalapps.android.baselib.data.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.R;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The currencies the app sells in (its multi-currency list, which Utility.storeEcomm keeps under
 * tag_multi_currency_list) and the customer's choice among them. A request bundle holding "ID" (a
 * CurrencyModel) makes that currency the chosen one, kept across starts; any other request lists
 * them: the bundle with the currencies under R.string.list and the chosen one under "ID" (the one
 * chosen before, else the shop's currency, else the first). Without a list the stream fails.
 */
public class CurrencyTask {
    private static final String SELECTED_CURRENCY = "selected_currency";

    private final Context context;
    private final Bundle bundle;

    public CurrencyTask(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    public Observable<Bundle> getObservable() {
        return Observable.create(emitter -> {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            Bundle reply = new Bundle(bundle);
            CurrencyModel picked = bundle.getParcelable("ID");
            if (picked != null) {
                AppConfig.appData.selectedCurrency = picked;
                preferences.edit().putString(SELECTED_CURRENCY, picked.getCurrency()).apply();
            } else {
                JSONArray list = new JSONArray(preferences.getString(context.getString(R.string.tag_multi_currency_list), "[]"));
                if (list.length() == 0) {
                    throw new IllegalStateException("The app has no list of currencies");
                }
                CurrencyModel current = AppConfig.appData.getSelectedCurrency();
                String chosen = current != null ? current.getCurrency()
                        : preferences.getString(SELECTED_CURRENCY, AppConfig.appData.getCurrency());
                ArrayList<CurrencyModel> currencies = new ArrayList<>();
                CurrencyModel selected = null;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    CurrencyModel currency = new CurrencyModel();
                    currency.setCurrency(entry.getString("currency"));
                    currency.setCurrency_format(entry.optString("format"));
                    currencies.add(currency);
                    if (currency.getCurrency().equals(chosen)) {
                        selected = currency;
                    }
                }
                if (selected == null) {
                    selected = currencies.get(0);
                }
                AppConfig.appData.selectedCurrency = selected;
                reply.putParcelableArrayList(context.getString(R.string.list), currencies);
                reply.putParcelable("ID", selected);
            }
            emitter.onNext(reply);
            emitter.onComplete();
        });
    }
}
