/*
 * Checked-change listener bound to an MSEMICardSaleActivity; its callback body is empty, so
 * toggling the button does nothing in the activity.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MSEMICardSaleActivity activity;

    CheckChangeListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
