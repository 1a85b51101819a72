/*
 * Receives true when a network becomes available and false when one is lost.
 */
package vika127.android.app.checkout.network

interface NetworkChangeListener {
    fun onNetworkChanged(isConnected: Boolean)
}
