/*
 * Submit handler that prints the receipt, choosing the print path by device type. It uses
 * printReceipt() on WISEPOS, printSignedReceipt() with the receipt view on WISEPOS_PLUS, and
 * printReceiptViaService() on any other type. It skips printing in only one case: signature
 * printing on, a signature required, and nothing drawn. It then dismisses the current dialog and
 * shows a sign-the-receipt prompt instead. Unlike the print threads, it neither reads nor clears
 * printDone.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController.DeviceType;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

class SubmitClickListener implements View.OnClickListener{

    final MSCardSaleSignatureActivity activity;

    SubmitClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppPreferences.isPrintSignature()) {
            if (activity.signatureRequired) {
                // Only this branch checks the drawing. With signature printing off or no signature
                // required, the receipt prints without it.
                if (activity.receiptView.isSignatureDrawn()) {

                    if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS) {
                        activity.printReceipt();
                    } else if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS_PLUS) {
                        activity.printSignedReceipt(activity.receiptView);
                    } else
                        activity.printReceiptViaService();

                } else {
                    // The open dialog is closed before the info prompt is shown.
                    activity.dismissDialog();
                    WisepadUtils.showInfoDialog(activity, activity.title, activity.getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
                }

            } else {

                // No signature required: it prints straight away, and on WISEPOS_PLUS this passes
                // the receipt view as drawn, even if blank.
                if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS) {
                    activity.printReceipt();
                } else if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS_PLUS) {
                    activity.printSignedReceipt(activity.receiptView);
                } else
                    activity.printReceiptViaService();
            }
        } else {

            // Signature printing off: it uses the same dispatch and ignores signatureRequired
            // entirely.
            if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS) {
                activity.printReceipt();
            } else if (MSWisepadDeviceController.getDeviceType() == DeviceType.WISEPOS_PLUS) {
                activity.printSignedReceipt(activity.receiptView);
            } else
                activity.printReceiptViaService();

        }
    }
}
