/*
 * Click handler that calls the MSEMICardSaleActivity's handleBackPress, so the button runs the
 * back-press logic the activity defines.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    OptionClickListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.handleBackPress();
    }
}
