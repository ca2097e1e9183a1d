/*
 * Closes a dialog and then resumes the card flow the device reported: an ICC_CARD result goes to
 * the chip flow and any other scheme result goes to the magnetic flow. Afterwards it hides the
 * token, swipe and card-details layouts and shows the main layout.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;

class CardSchemeResultClickListener implements View.OnClickListener {

    final Dialog dialog;
    final MSCardSaleActivity activity;

    CardSchemeResultClickListener(MSCardSaleActivity mscardsaleactivity, Dialog dialog1) {
        activity = mscardsaleactivity;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (activity.deviceController.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
            activity.startIccFlow();
        } else {
            activity.startMagneticFlow();
        }
        // This layout switch runs after the flow has started, whichever branch was taken.
        activity.tokenLayout.setVisibility(View.GONE);
        activity.swipeLayout.setVisibility(View.GONE);
        activity.cardDetailsLayout.setVisibility(View.GONE);
        activity.mainLayout.setVisibility(View.VISIBLE);
    }
}
