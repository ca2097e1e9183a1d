/*
 * Listens for connectivity broadcasts while a job runs and relays each state from InternetReceiver
 * to the static mNetworkChangeListener. onCreate builds the receiver, onStartJob registers it, and
 * onStopJob unregisters it, requests a reschedule and clears the listener.
 */
package com.valrimex.flash.listeners

import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log

class NetworkSchedulerService: JobService(), InternetReceiver.ConnectivityListener{
    private var mConnectivityReceiver: InternetReceiver? = null

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "Service created")
        mConnectivityReceiver= InternetReceiver(this)
    }

    override fun onStartCommand(intent: Intent,flags:Int, startId:Int):Int {
        Log.i(TAG, "onStartCommand")
        return Service.START_NOT_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Log.i(TAG,"onStartJob${mConnectivityReceiver!!}")
        registerReceiver(mConnectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Returning true keeps the job running, so the receiver stays registered until onStopJob.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.i(TAG,"onStopJob")
        unregisterReceiver(mConnectivityReceiver)
        jobFinished(params,true)
        // Callers must set the listener again after the job restarts.
        mNetworkChangeListener=null
        return true
    }

    override fun onConnectivityListner(state: Boolean) {
        // With no listener set, the state is dropped.
        mNetworkChangeListener?.onNetworkChange(state)
    }

    companion object {
        var mNetworkChangeListener:NetworkChangeListener?=null
        private val TAG = NetworkSchedulerService::class.java.simpleName
    }

    interface NetworkChangeListener{
        fun onNetworkChange(isConnected:Boolean)
    }
}
