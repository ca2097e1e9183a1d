/*
 * Click handler that sends the tap to the card-sale activity's back-press handling, so it behaves
 * like pressing Back.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;

    ReloadClickListener(MSCardSaleActivity mSCardSaleActivity) {
        activity = mSCardSaleActivity;
    }

    @Override
    public void onClick(View view) {
        activity.handleBackPress();
    }
}
