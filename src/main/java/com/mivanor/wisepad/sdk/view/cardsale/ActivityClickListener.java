/*
 * Click listener that hands each tap straight to its MSEMICardSaleActivity's submitEmiSale, so the
 * button's whole behavior lives in the activity.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    ActivityClickListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onClick(View v) {
        activity.submitEmiSale();
    }
}
