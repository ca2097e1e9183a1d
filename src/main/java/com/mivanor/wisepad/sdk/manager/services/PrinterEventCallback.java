package com.mivanor.wisepad.sdk.manager.services;

import android.bluetooth.BluetoothDevice;

import com.bbpos.simplyprint.SimplyPrintController;

import java.util.ArrayList;
import java.util.Hashtable;

/** What MSPrinterService reports to the screen that registered it; the screens override what they show. */
public class PrinterEventCallback {

    public enum PrinterState { WAITINGFORCONNECTION, CONNECTED, DISCONNECTED, PRINTING }

    public enum PrinterError { NO_PAIRED_DEVICE_FOUND, MULTIPLE_PAIRED_DEVICE, BLUETOOTH_OFF, UNKNOWN, CONNECTING, WISEPAD_SWITCHED_OFF, PRINTING_IN_PROGRESS }

    public void onStateChanged(PrinterState state) {}

    public void onConnectionResult(PrinterError error, ArrayList<BluetoothDevice> devices) {}

    public void onDeviceInfo(Hashtable<String, String> deviceInfo) {}

    public void onPrintResult(SimplyPrintController.PrinterResult result) {}

    public void onPrintEnded() {}

    public void onBatteryStatus(SimplyPrintController.BatteryStatus batteryStatus) {}

    public void onError(SimplyPrintController.Error error) {}
}
