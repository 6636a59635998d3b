/*
 * Publishes the device's network state while observed. onActive registers a connectivity-broadcast
 * receiver and posts the current state at once, each broadcast posts it again, and onInactive
 * unregisters, so the receiver is registered only between those two calls.
 */
package com.talnenia.connect.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData

/** The device's network state, published while observed and again on each change. */
class ConnectionLiveData(private val context: Context) : LiveData<ConnectionLiveData.ConnectionModel>() {

    data class ConnectionModel(val type: Int, val isConnected: Boolean)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = publish()
    }

    @Suppress("DEPRECATION")
    private fun publish() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        // With no active network this posts type -1 and isConnected false; postValue hands the
        // value to observers on the main thread.
        postValue(ConnectionModel(network?.type ?: -1, network?.isConnected == true))
    }

    @Suppress("DEPRECATION")
    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        publish()
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
