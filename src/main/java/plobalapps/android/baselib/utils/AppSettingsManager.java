/*
 * A per-process singleton with no state, built on first use; getInstance is synchronized so
 * concurrent first calls create only one instance.
 */
package plobalapps.android.baselib.utils;

/** The app's settings manager, one per process. */
public final class AppSettingsManager {

    private static AppSettingsManager instance;

    private AppSettingsManager() {
    }

    public static synchronized AppSettingsManager getInstance() {
        if (instance == null) {
            instance = new AppSettingsManager();
        }
        return instance;
    }
}
