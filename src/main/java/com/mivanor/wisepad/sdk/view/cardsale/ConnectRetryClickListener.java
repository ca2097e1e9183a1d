/*
 * Retry handler: it shows the connecting status on the MSEMICardSaleActivity and then calls
 * startCardCheck again, which repeats the same two steps as the first connect.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;

class ConnectRetryClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    ConnectRetryClickListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.setStatusMessage(activity.getString(R.string.connecting));
        activity.startCardCheck();
    }
}
