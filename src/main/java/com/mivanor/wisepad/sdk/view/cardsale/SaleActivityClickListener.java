/*
 * Click handler that moves the EMI card-sale activity to its bin screen through showBinScreen,
 * with no other state change here.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class SaleActivityClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    SaleActivityClickListener(MSEMICardSaleActivity msEMICardSaleActivity) {
        activity = msEMICardSaleActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showBinScreen();
    }
}
