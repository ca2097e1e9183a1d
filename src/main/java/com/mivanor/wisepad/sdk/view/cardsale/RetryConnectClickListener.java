/*
 * Retry button after a connection attempt: it posts the connecting status message, then asks the
 * card-sale activity to connect to the Wisepad again.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;

class RetryConnectClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;

    RetryConnectClickListener(MSCardSaleActivity mSCardSaleActivity) {
        activity = mSCardSaleActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showStatus(activity.getString(R.string.connecting));
        activity.connectWisepad();
    }
}
