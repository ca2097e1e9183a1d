/*
 * Handles the proceed button. When a signature is required but none is drawn, it shows a
 * sign-the-receipt prompt and stops. Otherwise it marks the activity as processing, submits the
 * card sale receipt with the stored reference id and session token, and shows a processing dialog.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

class ProceedClickListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity activity;

    ProceedClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When signatureRequired is false, the drawing is never checked, so an unsigned receipt is
        // submitted.
        if (activity.signatureRequired && !activity.receiptView.isSignatureDrawn()) {
            WisepadUtils.showInfoDialog(activity, activity.title, activity.getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
        } else {
            activity.processing = true;
            activity.wisepadController.processCardSaleReceipt(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), activity.cardSaleResponse, activity.receiptView, activity.responseListener);
            activity.loadingDialog = new ProcessingDialog(activity);
            activity.loadingDialog.show();
        }
    }
}
