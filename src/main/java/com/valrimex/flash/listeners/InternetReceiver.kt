/*
 * Turns each connectivity broadcast into a true/false callback. onReceive asks ServiceManager
 * whether a network is available and passes the answer to the listener given at construction. It
 * needs a non-null context to do so.
 */
package com.valrimex.flash.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InternetReceiver(private val mConnectivityListener: ConnectivityListener):BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        mConnectivityListener.onConnectivityListner(checkInternet(context!!))
    }

    private fun checkInternet(context: Context): Boolean {
        return ServiceManager(context).isNetworkAvailable()
    }

    interface ConnectivityListener{
        fun onConnectivityListner(state:Boolean)
    }
}
