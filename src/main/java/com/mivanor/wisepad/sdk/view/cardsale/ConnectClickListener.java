/*
 * Connect button handler: it sets the activity's status message to the connecting string and then
 * calls startCardCheck on the same MSEMICardSaleActivity, in that order.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;

class ConnectClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    ConnectClickListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.setStatusMessage(activity.getString(R.string.connecting));
        activity.startCardCheck();
    }
}
