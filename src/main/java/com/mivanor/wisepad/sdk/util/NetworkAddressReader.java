package com.mivanor.wisepad.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/** The hardware address of the network source, which the gateway knows this device by ("" if unknown). */
public class NetworkAddressReader {

    /** MAC address of the wifi adapter */
    public static String readWifiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** IMEI of the phone (needs READ_PHONE_STATE) */
    public static String readSimAddress(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei == null ? "" : imei;
    }

    /** MAC address of the named network interface, e.g. "eth0" */
    public static String readInterfaceAddress(String interfaceName) throws Exception {
        NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
        byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
        if (mac == null) {
            return "";
        }
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            address.append(String.format("%02X", mac[i]));
            if (i < mac.length - 1) {
                address.append(':');
            }
        }
        return address.toString();
    }
}
