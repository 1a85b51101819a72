/*
 * Registers a listener with NetworkMonitor, then drives the network callback that registration
 * installed on the shadowed ConnectivityManager by hand. The test checks that one availability
 * event and then one loss reach the listener as true and then false, in that order.
 */
package vika127.android.app.checkout.network

import android.content.Context
import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {

    @Test
    fun tellsItsListenerWhenTheNetworkComesAndGoes() {
        val context = RuntimeEnvironment.getApplication()
        val changes = mutableListOf<Boolean>()
        NetworkMonitor.register(context, object : NetworkChangeListener {
            override fun onNetworkChanged(isConnected: Boolean) {
                changes.add(isConnected)
            }
        })

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callbacks = shadowOf(manager).networkCallbacks
        // Exactly one callback must be installed here; single() below throws on none or more than
        // one.
        assertEquals(1, callbacks.size)
        val network = ShadowNetwork.newInstance(1)
        callbacks.single().onAvailable(network)
        callbacks.single().onLost(network)
        assertEquals(listOf(true, false), changes)
    }
}
