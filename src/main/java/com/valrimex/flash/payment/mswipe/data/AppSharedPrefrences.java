/*
 * Wraps one private SharedPreferences file named "prefrences" behind a lazily created singleton,
 * with typed getters and setters for payment session data and merchant settings. The preferences
 * handle is fetched from the application context on first use, so the application context must be
 * available before any call. Setters write through an editor with apply, which updates the
 * in-memory values at once and persists them asynchronously. Enum settings are read as stored
 * ordinals and mapped back through values().
 */
package com.valrimex.flash.payment.mswipe.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrimex.flash.FlashApplication;
import com.mivanor.wisepad.sdk.MSWisepadController;

public class AppSharedPrefrences
{

    /**
     * Static, so every caller shares one preferences handle; it stays null until
     * getSharePreferencesInstance first runs.
     */
    private static SharedPreferences mSharedPreferences;

    private static AppSharedPrefrences mAppSharedPreferences = null;

    private AppSharedPrefrences()
    {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the instance
     * itself holds no fields.
     */
    public static AppSharedPrefrences getAppSharedPrefrencesInstace()
    {
        if (mAppSharedPreferences == null)
        {
            mAppSharedPreferences = new AppSharedPrefrences();
        }
        return mAppSharedPreferences;
    }

    public SharedPreferences getSharePreferencesInstance()
    {
        if (mSharedPreferences == null)
        {
            mSharedPreferences = FlashApplication.Companion.getApplicationContex().getSharedPreferences("prefrences", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public MSWisepadController.GATEWAY_ENVIRONMENT getGatewayEnvironment()
    {
        // Defaults to PRODUCTION's ordinal when nothing is stored; a stored number outside the
        // enum's range makes the values() lookup throw ArrayIndexOutOfBoundsException.
        int ordinal = getSharePreferencesInstance().getInt("gatewayenvironment", MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION.ordinal());
        return MSWisepadController.GATEWAY_ENVIRONMENT.values()[ordinal];
    }

    public MSWisepadController.NETWORK_SOURCE getNetworkSource()
    {
        // Uses the same ordinal scheme, with WIFI as the default.
        int ordinal = getSharePreferencesInstance().getInt("networksource", MSWisepadController.NETWORK_SOURCE.WIFI.ordinal());
        return MSWisepadController.NETWORK_SOURCE.values()[ordinal];
    }
    
    public void setSessionToken(String token)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString("sessiontoken", token);
        editor.apply();
    }

    public String getSessionToken()
    {
        // Returns an empty string, not null, until a token has been stored.
        return getSharePreferencesInstance().getString("sessiontoken", "");
    }

    public void setReferenceId(String rerenceId)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString("referenceid", rerenceId);
        editor.apply();
    }

    public String getReferenceId()
    {
        // Also defaults to an empty string when no reference id was saved.
        return getSharePreferencesInstance().getString("referenceid", "");
    }

    public void setTipEnabled(boolean isEnabled)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putBoolean("tipenabled", isEnabled);
        editor.apply();
    }

    public boolean getTipEnabled()
    {
        return getSharePreferencesInstance().getBoolean("tipenabled", false);
    }

    public void setCurrencyCode(String code)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        // Stored under the key "currenyCode"; any reader must use this exact key.
        editor.putString("currenyCode", code);
        editor.apply();
    }

    public void setConveniencePercentage(float percentage)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putFloat("conveniencePercentage", percentage);
        editor.apply();
    }

    public void setServicePercentageOnConvenience(float percentage)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putFloat("servicePercentageOnConvenience", percentage);
        editor.apply();
    }

    public void setPinBypass(boolean pinBypass)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putBoolean("pinbypass", pinBypass);
        editor.apply();
    }

    public void setReceiptEnabled(boolean enabled)
    {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putBoolean("receiptEnabled", enabled);
        editor.apply();
    }

    public boolean isReceiptEnabled()
    {
        // Defaults to false when no login has stored a value.
        return getSharePreferencesInstance().getBoolean("receiptEnabled", false);
    }
}
