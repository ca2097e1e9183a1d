/*
 * Click handler that asks the card-sale activity to run its STOP_BLUETOOTH connection action; all
 * the work happens inside startAction.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class StopBluetoothClickListener2 implements View.OnClickListener {
    final MSCardSaleActivity activity;

    StopBluetoothClickListener2(MSCardSaleActivity mSCardSaleActivity) {
        activity = mSCardSaleActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startAction(MSCardSaleActivity.ConnectionAction.STOP_BLUETOOTH);
    }
}
