/*
 * Binds the signature activity to the printer service. On connect it stores the service from the
 * binder on the activity and registers a new printer event handler as its event callback. On
 * disconnect it sets printerService to null.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivanor.wisepad.sdk.manager.services.MSPrinterService;

class PrinterServiceConnection implements ServiceConnection {

    final MSCardSaleSignatureActivity activity;

    PrinterServiceConnection(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            MSPrinterService.PrinterBinder binder = (MSPrinterService.PrinterBinder) service;
            activity.printerService = binder.getService();
            // If this registration throws, the empty catch swallows the exception, so
            // printerService may be set while no callback is registered.
            activity.printerService.setEventCallback(activity.new PrinterEventHandler());
        } catch (Exception e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.printerService = null;
    }
}
