package com.valrimex.flash.listeners

import android.content.Context
import com.valrimex.flash.util.isNetworkAvailable

class ServiceManager(private val context: Context) {
    fun isNetworkAvailable(): Boolean = isNetworkAvailable(context)
}
