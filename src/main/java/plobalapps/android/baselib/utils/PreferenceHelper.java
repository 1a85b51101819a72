package plobalapps.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes single values of a named SharedPreferences file. */
public final class PreferenceHelper {

    private static PreferenceHelper instance;

    private PreferenceHelper() {
    }

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return prefs(context, prefsName).getBoolean(key, defValue);
    }

    public String getString(Context context, String prefsName, String key, String defValue) {
        return prefs(context, prefsName).getString(key, defValue);
    }

    /** Writes the value at once (commit), so it is stored when this returns. */
    public void putString(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).commit();
    }

    private SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
