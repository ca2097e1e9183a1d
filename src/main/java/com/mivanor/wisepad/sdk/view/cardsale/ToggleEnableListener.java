/*
 * Checked-change listener that copies a compound button's checked state onto the bank BIN button's
 * enabled state, so the BIN button can be used only while the compound button is checked.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.widget.CompoundButton;
import android.widget.ImageButton;

class ToggleEnableListener implements CompoundButton.OnCheckedChangeListener {
    final MSEMICardSaleActivity binActivity;
    final ImageButton bankBinBtn;

    ToggleEnableListener(MSEMICardSaleActivity binActivity, ImageButton bankBinBtn) {
        this.binActivity = binActivity;
        this.bankBinBtn = bankBinBtn;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        bankBinBtn.setEnabled(isChecked);
    }
}
