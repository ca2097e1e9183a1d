/*
 * Click handler that shows the connecting status text on the card-sale activity and then asks it
 * to connect to the Wisepad, so the message appears before any connect result.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;

class ConnectClickListener2 implements View.OnClickListener {

    final MSCardSaleActivity activity;

    ConnectClickListener2(MSCardSaleActivity mSCardSaleActivity) {
        activity = mSCardSaleActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showStatus(activity.getString(R.string.connecting));
        activity.connectWisepad();
    }
}
