package com.mivanor.wisepad.sdk.manager.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bbpos.simplyprint.SimplyPrintController;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.Printer2;
import com.mivanor.wisepad.sdk.manager.services.PrinterEventCallback.PrinterError;
import com.mivanor.wisepad.sdk.manager.services.PrinterEventCallback.PrinterState;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The receipt printer of the signature screens: the paired SimplyPrint Bluetooth printer (connected once a screen
 * registers its callback) or, for a smart POS, its built-in printer (printDocument). Reports on the main thread.
 */
public class MSPrinterService extends Service implements SimplyPrintController.SimplyPrintControllerListener {

    public class PrinterBinder extends Binder {
        public MSPrinterService getService() {
            return MSPrinterService.this;
        }
    }

    private final IBinder binder = new PrinterBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimplyPrintController controller;
    private PrinterEventCallback callback = new PrinterEventCallback();
    private boolean connecting, connected, printing;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controller = new SimplyPrintController(this, this);
    }

    @Override
    public void onDestroy() {
        unbind();
        super.onDestroy();
    }

    public void setEventCallback(PrinterEventCallback callback) {
        this.callback = callback;
        if (connected) {
            post(() -> this.callback.onStateChanged(PrinterState.CONNECTED));
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            post(() -> this.callback.onConnectionResult(PrinterError.BLUETOOTH_OFF, null));
            return;
        }
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
        if (devices.isEmpty()) {
            post(() -> this.callback.onConnectionResult(PrinterError.NO_PAIRED_DEVICE_FOUND, devices));
        } else if (devices.size() > 1) {
            post(() -> this.callback.onConnectionResult(PrinterError.MULTIPLE_PAIRED_DEVICE, devices));
        } else {
            connectDevice(devices.get(0));
        }
    }

    public void connectDevice(BluetoothDevice device) {
        if (connecting) {
            post(() -> callback.onConnectionResult(PrinterError.CONNECTING, null));
            return;
        }
        connecting = true;
        post(() -> callback.onStateChanged(PrinterState.WAITINGFORCONNECTION));
        controller.startBTv2(device);
        if (connecting) {
            controller.getDeviceInfo();
        }
    }

    public void unbind() {
        controller.stopBTv2();
        boolean wasConnected = connected;
        connecting = connected = printing = false;
        if (wasConnected) {
            post(() -> callback.onStateChanged(PrinterState.DISCONNECTED));
        }
    }

    public void printBytes(byte[] data) {
        if (!connected) {
            post(() -> callback.onConnectionResult(PrinterError.WISEPAD_SWITCHED_OFF, null));
        } else if (printing) {
            post(() -> callback.onConnectionResult(PrinterError.PRINTING_IN_PROGRESS, null));
        } else {
            printing = true;
            post(() -> callback.onStateChanged(PrinterState.PRINTING));
            controller.print(data);
        }
    }

    /** Prints a smart POS document on the terminal's own printer. */
    public void printDocument(Printer2 document) {
        new Thread(() -> {
            PrintRespCode code = document.startPrint();
            post(() -> {
                if (code == PrintRespCode.Print_Success) callback.onPrintResult(SimplyPrintController.PrinterResult.SUCCESS);
                else if (code == PrintRespCode.Printer_PaperLack) callback.onPrintResult(SimplyPrintController.PrinterResult.NO_PAPER);
                else if (code == PrintRespCode.Printre_TooHot) callback.onPrintResult(SimplyPrintController.PrinterResult.OVERHEAT);
                else if (code == PrintRespCode.Printer_Busy) callback.onError(SimplyPrintController.Error.DEVICE_BUSY);
                else callback.onError(SimplyPrintController.Error.UNKNOWN);
                callback.onPrintEnded();
            });
        }).start();
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        boolean justConnected = connecting;
        connecting = false;
        connected = true;
        post(() -> {
            if (justConnected) callback.onStateChanged(PrinterState.CONNECTED);
            callback.onDeviceInfo(deviceInfo);
        });
    }

    @Override
    public void onReturnPrinterResult(SimplyPrintController.PrinterResult result) {
        printing = false;
        post(() -> {
            callback.onPrintResult(result);
            callback.onPrintEnded();
        });
    }

    @Override
    public void onBatteryLow(SimplyPrintController.BatteryStatus batteryStatus) {
        post(() -> callback.onBatteryStatus(batteryStatus));
    }

    @Override
    public void onError(SimplyPrintController.Error error) {
        if (connecting) {
            connecting = false;
            post(() -> callback.onConnectionResult(PrinterError.WISEPAD_SWITCHED_OFF, null));
            return;
        }
        printing = false;
        post(() -> callback.onError(error));
    }

    private void post(Runnable report) {
        handler.post(report);
    }
}
