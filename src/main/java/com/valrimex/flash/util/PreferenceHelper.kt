package com.valrimex.flash.util

import android.content.Context
import android.content.SharedPreferences

import com.valrimex.flash.type.LocationPriorityType

/**
 * Process-wide singleton over one private SharedPreferences file. init must run before any
 * property is used, because every accessor reads the lateinit preferences field and would throw
 * UninitializedPropertyAccessException otherwise.
 */
object PreferenceHelper {


    /**
     * These strings are the keys in the backing file. Renaming one leaves its stored value
     * unreachable, so reads fall back to their defaults.
     */
    private val authorization="Authorization"
    private val user_id = "user_id"
    private val user_name = "user_name"
    private val tenant_name = "tenant"
    private val trip_id = "trip_id"
    private val fcm_token = "fcm_token"
    private val payment_retry = "payment_retry_count"
    private val upi_retry = "upi_retry_count"
    private val enable_packaging = "enable_packaging"
    private val mobile_number =  "mobile_number"
    private val city_name = "city"
    private val assetId = "assetId"
    private val adhoc_enabled = "adhocEnabled"
    private val priority_level = "priority_level"
    private val ping_frequency = "ping_frequency"
    private val gps_mandatory = "gps_mandatory"

    private lateinit var preferences: SharedPreferences

    /**
     * Each call replaces the reference with the file of this fixed name, opened in private mode
     * for the given context.
     */
    fun init(context: Context){
        preferences = context.getSharedPreferences("BGP_EXP", Context.MODE_PRIVATE)
    }



    /**
     * String getters return an empty string when the key is absent. The elvis turns the platform's
     * nullable result into a non-null String.
     */
    var token :String
        get() = preferences.getString(authorization, "")?:""
        set(value) {
            // apply updates the in-memory map at once and writes to disk asynchronously, so a read
            // right after set already sees the new value.
            preferences.edit().putString(authorization,value).apply()
        }

    var userId :String
        get() = preferences.getString(user_id, "")?:""
        set(value) {
            preferences.edit().putString(user_id,value).apply()
        }

    var username : String
        get() = preferences.getString(user_name,"")?:""
        set(value) {
            preferences.edit().putString(user_name,value).apply()
        }

    var tenant : String
        get() = preferences.getString(tenant_name,"")?:""
        set(value) {
            preferences.edit().putString(tenant_name,value).apply()
        }

    /**
     * An absent trip id reads as 0, so a stored 0 looks the same as no trip stored.
     */
    var tripId : Int
        get() = preferences.getInt(trip_id,0)
        set(value) = preferences.edit().putInt(trip_id,value).apply()

    var fcmToken : String
        get() = preferences.getString(fcm_token,"")?:""
        set(value) {preferences.edit().putString(fcm_token,value).apply()}
    var payment_retry_count : Int
        get() = preferences.getInt(payment_retry,0)
        set(value) = preferences.edit().putInt(payment_retry,value).apply()
    /**
     * Packaging defaults to enabled when never set, while the other flags here default to false.
     */
    var enablePackaging : Boolean
        get() = preferences.getBoolean(enable_packaging,true)
        set(value) {preferences.edit().putBoolean(enable_packaging,value).apply()}

    var mobileNumber: String
    get() = preferences.getString(mobile_number,"")?:""
    set(value) { preferences.edit().putString(mobile_number, value).apply() }

    /**
     * Exposed read-only because this object has no setter for it, so it stays empty unless the key
     * is already in the file.
     */
    val city: String
        get() = preferences.getString(city_name,"")?:""

    var upi_retry_count : Int
        get() = preferences.getInt(upi_retry,0)
        set(value) = preferences.edit().putInt(upi_retry,value).apply()

    /**
     * When unset, this returns the high-accuracy constant's name, which maps back through valueOf.
     * Stored strings are not checked against the enum.
     */
    var priorityLevel: String
        get() = preferences.getString(priority_level,LocationPriorityType.PRIORITY_HIGH_ACCURACY.name)?:""
        set(value) { preferences.edit().putString(priority_level,value).apply() }

    /**
     * Reads 1.5 when nothing has been stored.
     */
    var pingFrequency: Float
        get() = preferences.getFloat(ping_frequency,1.5F)
        set(value) { preferences.edit().putFloat(ping_frequency, value).apply() }

    var gpsMandatory: Boolean
        get() = preferences.getBoolean(gps_mandatory,false)
        set(value) { preferences.edit().putBoolean(gps_mandatory, value).apply() }

    var Asset_Id: String
        get() = preferences.getString(assetId, "")?:""
        set(value) { preferences.edit().putString(assetId, value).apply() }

    var adhocPickupEnabled: Boolean
        get() = preferences.getBoolean(adhoc_enabled,false)
        set(value) { preferences.edit().putBoolean(adhoc_enabled, value).apply() }

}
