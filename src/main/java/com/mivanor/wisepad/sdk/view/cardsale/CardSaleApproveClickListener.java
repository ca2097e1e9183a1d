/*
 * Click handler for approving a card sale. It copies the gateway response fields into a result
 * Intent, marks the activity's result as OK, then starts the online submit step.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the approved card sale details to the caller and submits the transaction online.
 */
final class CardSaleApproveClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;

    CardSaleApproveClickListener(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("status", true);
        data.putExtra("statusMessage", "transaction approved");
        data.putExtra("RRNo", activity.responseData.getRRNO());
        data.putExtra("AuthCode", activity.responseData.getAuthCode());
        data.putExtra("TVR", activity.responseData.getTVR());
        data.putExtra("TSI", activity.responseData.getTSI());
        data.putExtra("receiptDetail", activity.responseData.getStrReceiptData());
        // The whole response object is added only when the activity flags a signature as required;
        // otherwise the caller gets just the individual fields.
        if (activity.signatureRequired) {
            data.putExtra("cardSaleResponseData", activity.responseData);
        }
        // The result is set before the online submit starts, so it is already recorded whenever
        // the activity later finishes.
        activity.setResult(Activity.RESULT_OK, data);
        activity.startAction(MSCardSaleActivity.ConnectionAction.ONLINE_SUBMIT);
    }
}
