/*
 * Click listener whose onClick does nothing, so a view it is set on takes clicks without any
 * effect.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity activity;

    NoOpClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // no action on click
    }
}
