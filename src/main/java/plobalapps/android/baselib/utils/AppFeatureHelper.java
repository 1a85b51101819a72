package plobalapps.android.baselib.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Looks up the app's features in the app-config document. */
public final class AppFeatureHelper {

    /** The store-file key the app-config document is kept under. */
    static final String APP_CONFIG_KEY = "app_config";

    private static AppFeatureHelper instance;

    private final Context context;

    private AppFeatureHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppFeatureHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppFeatureHelper(context);
        }
        return instance;
    }

    /** The feature whose "id" is the given one, or null when the app has none. */
    public JSONObject getFeature(String id) {
        JSONArray features = readAppConfig(context).optJSONArray("features");
        if (features == null || id == null) {
            return null;
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && id.equals(feature.optString("id"))) {
                return feature;
            }
        }
        return null;
    }

    /** The feature with the given id, or null; the name several screens use for getFeature. */
    public JSONObject getFeatureConfig(String id) {
        return getFeature(id);
    }

    public JSONObject getFeatureConfigById(String id) {
        return getFeature(id);
    }

    /** The name of the feature with the given id, or "" when the app has none. */
    public String getFeatureName(String id) {
        JSONObject feature = getFeature(id);
        return feature == null ? "" : feature.optString("name");
    }

    /** The text colour of the app's header theme; white when the theme gives none. */
    public int getTextColor() {
        String color = AppConfig.appSettings.getHeaderThemeModel().getText_color();
        try {
            return TextUtils.isEmpty(color) ? Color.WHITE : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    /**
     * The app-config document from the store file (the file named after the package); an empty
     * object when none is stored or the stored text is not JSON.
     */
    public static JSONObject readAppConfig(Context context) {
        String text = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(APP_CONFIG_KEY, "");
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                AppLogger.log("AppFeatureHelper", "app_config is not JSON: " + e.getMessage());
            }
        }
        return new JSONObject();
    }
}
