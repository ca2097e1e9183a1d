/*
 * Toggles the tlvLayout section. Each click flips the activity's cancelled flag: the section is
 * shown with an up arrow when the flag becomes true and hidden with a down arrow when it becomes
 * false.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;

class SignatureToggleListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity activity;

    SignatureToggleListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.cancelled == false) {
            activity.cancelled = true;
            activity.tlvLayout.setVisibility(View.VISIBLE);
            activity.arrowImage.setImageResource(R.drawable.ms_arrow_up);
        } else {
            activity.cancelled = false;

            activity.tlvLayout.setVisibility(View.GONE);
            activity.arrowImage.setImageResource(R.drawable.ms_arrow_down);
        }
    }
}
