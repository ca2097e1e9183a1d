/*
 * Checkbox listener for the card sale screen; onCheckedChanged has an empty body, so toggling the
 * box triggers no other change on the screen.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.widget.CompoundButton;

/**
 * Check change listener that intentionally does nothing.
 */
final class CardSaleCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MSCardSaleActivity activity;

    CardSaleCheckChangeListener(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
