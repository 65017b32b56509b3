/*
 * Relays each received broadcast as a single connected-or-not flag to the listener stored in the
 * companion object. When no listener is set, the broadcast is ignored.
 */
package com.lorlefen.Helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

public class ConnectivityReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Shared by every receiver instance, and the last listener assigned is the one that gets
         * notified.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnectedOrConnecting(context))
    }

    private fun isConnectedOrConnecting(context: Context?): Boolean {
        val connManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connManager.activeNetworkInfo
        // No active network counts as disconnected. A network that is still connecting counts as
        // connected.
        return activeNetwork != null && (activeNetwork.isConnectedOrConnecting)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
