package plobalapps.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device is online. */
public final class NetworkUtility {

    private final Context context;

    private NetworkUtility(Context context) {
        this.context = context;
    }

    /** A helper over the given context's connectivity service (cheap; not kept between calls). */
    public static NetworkUtility getInstance(Context context) {
        return new NetworkUtility(context);
    }

    /** True when there is an active network that is connected. */
    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The same answer as isConnected(), under the name some callers use. */
    public boolean isNetworkAvailable() {
        return isConnected();
    }
}
