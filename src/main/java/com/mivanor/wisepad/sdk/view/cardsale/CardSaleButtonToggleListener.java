/*
 * Ties an image button's enabled state to a checkbox: checking the box enables the button, and
 * unchecking it disables the button.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.widget.CompoundButton;
import android.widget.ImageButton;

/**
 * Enables the button only while the checkbox is checked.
 */
final class CardSaleButtonToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MSCardSaleActivity activity;
    final ImageButton button;

    CardSaleButtonToggleListener(MSCardSaleActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked flag is passed straight through, so the button is never left enabled after
        // the box is unchecked.
        button.setEnabled(isChecked);
    }
}
