package com.mivanor.wisepad.sdk.data;

import android.os.Build;
import android.provider.Settings;

/** Identity of this phone as the login request sends it. */
public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(SdkConfig.getInstance().appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
