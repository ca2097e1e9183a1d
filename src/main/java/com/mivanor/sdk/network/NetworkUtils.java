package com.mivanor.sdk.network;

import android.content.Context;

/** Gateway connection helpers of the SDK screens. */
public class NetworkUtils {

    /** opens the gateway connection; its state arrives as "com.mswipeWisepad.connection.status" broadcasts */
    public static void startMonitoring(Context context) {
        GatewayConnection.connect(context);
    }

    public static void stopMonitoring() {
        GatewayConnection.disconnect();
    }

    /** drops the gateway socket after a failed request, the next request opens a new one */
    public static void resetState() {
        GatewayConnection.disconnect();
    }

    /** drops the gateway socket after an http error */
    public static void clearSession() {
        GatewayConnection.disconnect();
    }
}
