/*
 * ServiceConnection for the printer service. On connect it takes the service from the binder,
 * stores it on the signature screen and registers the screen's printer listener for events. On
 * disconnect it clears the stored service to null so other code can test for it.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivanor.wisepad.sdk.manager.services.MSPrinterService;

/**
 * Binds the printer service to the signature screen and registers its printer callback.
 */
final class PrinterServiceConnection implements ServiceConnection {
    final MSCashSaleSignatureView signatureView;

    PrinterServiceConnection(MSCashSaleSignatureView signatureView) {
        this.signatureView = signatureView;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            // The cast expects the binder to come from MSPrinterService. Any exception here, a
            // failed cast included, is caught with nothing done, which leaves the listener
            // unregistered.
            MSPrinterService.PrinterBinder printerBinder = (MSPrinterService.PrinterBinder) binder;
            signatureView.printerService = printerBinder.getService();
            signatureView.printerService.setEventCallback(signatureView.printerListener);
        } catch (Exception e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        signatureView.printerService = null;
    }
}
