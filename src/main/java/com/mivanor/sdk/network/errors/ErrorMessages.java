package com.mivanor.sdk.network.errors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ErrorMessages {

    public static String getMessage(Context context, int code) {
        switch (code) {
            case 801:
                return "no internet connection, please check your network settings (error code %s).";
            case 802:
                return "unable to connect to the mswipe server, please try again (error code %s).";
            case 803:
                return "internet connection reset during a transaction, please check last tx status (error code %s).";
            case 804:
                return "no response received after transaction post to mswipe / read timeout, please check last tx status (error code %s).";
            case 805:
                return "unable to resolve the mswipe server address, please try again (error code %s).";
            case 10001:
                return "network error";
            case 10005:
                return "a request is already in progress, please try again.";
            case 10006:
                return "not an http connection.";
            case 10007:
                return "connecting";
            case 10008:
                return "connected";
            case 10009:
                return "disconnected";
            default:
                return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
