/*
 * Dismisses the dialog and ends the online step according to the card type. For an ICC card it
 * sends a null online result to the wisepad controller; for any other card it cancels the online
 * process. It then hides the card details, PIN, terms and swipe layouts and shows the BIN layout,
 * which returns the screen to BIN entry.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;

class CardSchemeDialogListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;
    final Dialog dialog;

    CardSchemeDialogListener(MSEMICardSaleActivity mSEMICardSaleActivity, Dialog dialog) {
        activity = mSEMICardSaleActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (activity.wisepadController.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
            activity.wisepadController.sendOnlineProcessResult(null);
        } else {
            activity.cancelOnlineProcess();
        }
        activity.cardDetailsLayout.setVisibility(View.GONE);
        activity.amexPinLayout.setVisibility(View.GONE);
        activity.termsLayout.setVisibility(View.GONE);
        activity.swipeLayout.setVisibility(View.GONE);
        activity.binLayout.setVisibility(View.VISIBLE);
    }
}
