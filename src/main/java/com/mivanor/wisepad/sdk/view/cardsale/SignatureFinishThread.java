package com.mivanor.wisepad.sdk.view.cardsale;

import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController.DeviceType;

/**
 * Thread tied to the signature activity's device response listener that prints the receipt by
 * device type. It uses printReceipt() on WISEPOS, printSignedReceipt() with the receipt view on
 * WISEPOS_PLUS, and printReceiptViaService() on any other type, then clears printDone.
 */
class SignatureFinishThread extends Thread {

    final MSCardSaleSignatureActivity.DeviceResponseListener owner;

    SignatureFinishThread(MSCardSaleSignatureActivity.DeviceResponseListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // With signature printing on, it prints only while printDone is true. Clearing the
            // flag afterwards means a second run prints nothing until the flag is set again.
            if (AppPreferences.isPrintSignature()) {
                if (owner.activity.printDone) {
                    if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS) {
                        owner.activity.printReceipt();
                    } else if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS_PLUS) {
                        owner.activity.printSignedReceipt(owner.activity.receiptView);
                    } else
                        owner.activity.printReceiptViaService();
                    owner.activity.printDone = false;
                }
            } else {
                if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS) {
                    owner.activity.printReceipt();
                } else if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS_PLUS) {
                    owner.activity.printSignedReceipt(owner.activity.receiptView);
                } else
                    owner.activity.printReceiptViaService();
                owner.activity.printDone = false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
