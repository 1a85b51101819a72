package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * Reads one feature's settings back from the store file that Utility.storeEcomm writes: every
 * value stored under a key that starts with the feature's tag ("pdp" for "pdpsubscription", ...),
 * under the rest of its key, together with the stored "variant_swatch_king" and
 * "variant_swatch_king_config", added to params.
 */
public class GetConfigHandler {
    private static final String[] SHARED_KEYS = {"variant_swatch_king", "variant_swatch_king_config"};

    private final Context context;
    private final String featureTag;
    private final JSONObject params;

    public GetConfigHandler(Context context, String featureTag, JSONObject params) {
        this.context = context;
        this.featureTag = featureTag;
        this.params = params;
    }

    /** Emits one ConfigModel whose object1 is the feature's settings (a JSONObject), on the io scheduler. */
    public Observable<ConfigModel> sendRequest() {
        return Observable.fromCallable(this::readSettings).subscribeOn(Schedulers.io());
    }

    private ConfigModel readSettings() throws Exception {
        JSONObject settings = new JSONObject(params.toString());
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(featureTag) && key.length() > featureTag.length()) {
                settings.put(key.substring(featureTag.length()), value(entry.getValue()));
            }
        }
        for (String key : SHARED_KEYS) {
            if (preferences.contains(key)) {
                settings.put(key, value(preferences.getString(key, "")));
            }
        }
        ConfigModel model = new ConfigModel();
        model.object1 = settings;
        return model;
    }

    /** A stored JSON object text as a JSONObject; any other value as it is. */
    private static Object value(Object stored) {
        if (stored instanceof String && ((String) stored).trim().startsWith("{")) {
            try {
                return new JSONObject((String) stored);
            } catch (Exception e) {
                return stored;
            }
        }
        return stored;
    }
}
