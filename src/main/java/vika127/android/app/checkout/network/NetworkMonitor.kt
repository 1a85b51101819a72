/*
 * Forwards platform connectivity events to one listener. Every register call stores the listener,
 * but only the first call registers the callback. Its onAvailable and onLost handlers report true
 * or false. Later register calls only replace the listener, so events go to the one set most
 * recently.
 */
package vika127.android.app.checkout.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

object NetworkMonitor {
    lateinit var networkChangeListener: NetworkChangeListener

    private var registered = false

    /**
     * Events that arrive before any listener has been set are dropped, because each handler checks
     * initialization first.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            when {
                ::networkChangeListener.isInitialized -> networkChangeListener.onNetworkChanged(
                    true
                )
            }
        }

        override fun onLost(network: Network) {
            when {
                ::networkChangeListener.isInitialized -> networkChangeListener.onNetworkChanged(
                    false
                )
            }
        }
    }

    fun register(context: Context, networkChangeListener: NetworkChangeListener) {
        this.networkChangeListener = networkChangeListener
        // The callback is registered once; the platform refuses it a second time.
        if (registered) return
        registered = true

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        when {
            // From API 24 on, only the default network is tracked. Older versions instead match
            // any network with internet capability.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> connectivityManager.registerDefaultNetworkCallback(
                    networkCallback)
            else -> connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    networkCallback
            )
        }
    }

}
