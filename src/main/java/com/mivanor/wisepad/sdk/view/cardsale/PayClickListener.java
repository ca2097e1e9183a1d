/*
 * Pay button for the EMI card sale, which does nothing until expectedBinPrefix is non-empty. On
 * WISEPOS and WISEPOS_PLUS devices the connection is treated as present. For other device types,
 * the activity's Bluetooth check runs and bluetoothConnected is then read as it stands. When
 * connected, the EMI request is submitted; otherwise the soft keyboard is hidden and the EMI
 * summary is shown with false.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;

class PayClickListener implements View.OnClickListener {

    final MSEMICardSaleActivity activity;

    PayClickListener(MSEMICardSaleActivity msEMICardSaleActivity) {
        activity = msEMICardSaleActivity;
    }

    @Override
    public void onClick(View view) {
        // Set by SelectionItemClickListener when a bin row is tapped, so Pay has no effect before
        // a row is selected.
        if (activity.expectedBinPrefix.length() != 0) {
            if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS) {
                activity.bluetoothConnected = true;
            } else if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS_PLUS) {
                activity.bluetoothConnected = true;
            } else {
                activity.checkBluetoothEnabled();
            }

            if (activity.bluetoothConnected) {
                activity.submitEmiRequest();
            } else {
                try {
                    Context ctx = activity.getApplicationContext();
                    InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    // hiding the keyboard is best effort
                }
                activity.showEmiSummary(false);
            }
        }
    }
}
