/*
 * Sets up process-wide state when the app starts. onCreate first stores the application context in
 * the companion, so the static getters work, and then reads it back to fetch the device ID. After
 * that it builds the Dagger components, records the device ID and model in Constant, gets the
 * barcode reader, initialises Rush ORM with the app's entity classes, and starts Crashlytics.
 * Below Android O it also registers lifecycle callbacks that lock activities to portrait and tie
 * the barcode receiver to the foreground activity. onTerminate disconnects ScannerService.
 */
package com.valrimex.flash

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import co.uk.rushorm.android.AndroidInitializeConfig
import co.uk.rushorm.core.RushCore

import com.crashlytics.android.Crashlytics
import com.valrimex.flash.constants.Constant
import com.valrimex.flash.data.PaymentStatus
import com.valrimex.flash.di.component.AppComponent
import com.valrimex.flash.di.component.DaggerAppComponent
import com.valrimex.flash.di.component.DaggerNetworkComponent
import com.valrimex.flash.di.component.NetworkComponent
import com.valrimex.flash.di.module.AppModule
import com.valrimex.flash.di.module.NetworkModule
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.MaskedInfo
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.TaskList
import com.valrimex.flash.models.Tasks
import com.valrimex.flash.models.UserProfile
import com.valrimex.flash.scanner.ScannerService
import com.valrimex.flash.util.StringArrayColumn
import com.pharmeasy.barcode.BarcodeReader

import io.fabric.sdk.android.Fabric

class FlashApplication : Application() {

    /**
     * Public to read but set only by initDagger, so it stays null until onCreate has run.
     */
    var networkComponent: NetworkComponent? = null
        private set

    private var barcodeReaderInstance: BarcodeReader? = null
    private var appComponent: AppComponent? = null

    /**
     * The !! means reading this before onCreate has assigned barcodeReaderInstance throws a
     * NullPointerException.
     */
    val barcodeReader: BarcodeReader
        get() = barcodeReaderInstance!!

    override fun onTerminate() {
        super.onTerminate()
        ScannerService.disconnect()
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        initDagger()
        // Both the portrait lock and the barcode broadcast callbacks are registered inside
        // setApplicationOrientation, so they are only set up on API levels below 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //restrict the changing of orientation
            setApplicationOrientation()
        }
        Constant.deviceId = Settings
                .Secure.getString(applicationContex.contentResolver,
                        Settings.Secure.ANDROID_ID)
        Constant.model = "${Build.MANUFACTURER} ${Build.MODEL}"
        Log.d("Model name", Constant.deviceId)
        barcodeReaderInstance = BarcodeReader.getInstance(this)
        initRushOrm()
        setUpCrashlytics()
    }

    /**
     * Every class whose instances are stored through Rush must be in this list.
     */
    private fun initRushOrm() {
        //initialize the database through rush orm
        val clazzes = ArrayList<Class<*>>()
        clazzes.add(Tasks::class.java)
        clazzes.add(TaskList::class.java)
        clazzes.add(Item::class.java)
        clazzes.add(TaskItem::class.java)
        clazzes.add(UserProfile::class.java)
        clazzes.add(PaymentStatus::class.java)
        clazzes.add(MaskedInfo::class.java)
        val config = AndroidInitializeConfig(applicationContext, clazzes)
        // StringArrayColumn is added to the config before RushCore.initialize, so it is part of
        // the setup the ORM is built from.
        config.addRushColumn(StringArrayColumn())
        RushCore.initialize(config)
    }

    private fun setApplicationOrientation() {
        //to restrict the orientation change of the application
        registerActivityLifecycleCallbacks(
                object : ActivityLifecycleAdapter() {
                    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                        // The activity!! throws if the framework passes a null activity.
                        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
        )

        //keep the barcode receiver registered only while an activity is in the foreground
        registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            // Resume and pause are paired, so the barcode receiver stays registered only between
            // an activity's onResume and onPause. Both calls use the same activity's baseContext,
            // so each unregister matches the context of the earlier register.
            override fun onActivityResumed(activity: Activity?) {
                super.onActivityResumed(activity)
                barcodeReaderInstance?.registerBroadcast(activity?.baseContext!!)
            }

            override fun onActivityPaused(activity: Activity?) {
                super.onActivityPaused(activity)
                barcodeReaderInstance?.unregisterBroadcast(activity?.baseContext!!)
            }
        })
    }


    /**
     * The network module's base URL comes from the system property "flash.api.url", with the
     * literal as a fallback when the property is unset. Calling this again replaces both
     * components.
     */
    fun initDagger() {
        networkComponent = DaggerNetworkComponent.builder()
                .networkModule(NetworkModule(System.getProperty("flash.api.url", "https://api.example/api/"), baseContext))
                .build()
        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
    }

    private fun setUpCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    companion object {

        /**
         * Holds the application context, which is process-wide, and the annotation silences the
         * lint warning about a static Context field.
         */
        @SuppressLint("StaticFieldLeak")
        private var mContext: Context? = null

        /**
         * Throws a NullPointerException if read before onCreate sets mContext.
         */
        val applicationContex: Context
            get() = mContext!!

        /**
         * The cast only succeeds when the stored context is this FlashApplication instance; any
         * other context throws a ClassCastException.
         */
        val fetchrApplicationClass: FlashApplication
            get() = mContext as FlashApplication
    }
}
