/*
 * Click handler that asks the MSEMICardSaleActivity to run its STOP_BLUETOOTH operation; all of
 * the stop logic lives in performOperation.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class StopBluetoothClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    StopBluetoothClickListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onClick(View v) {
        activity.performOperation(MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH);

    }
}
