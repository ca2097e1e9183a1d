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
        data.putExtra("RRNo", activity.cardSaleResponse.getRRNO());
        data.putExtra("AuthCode", activity.cardSaleResponse.getAuthCode());
        data.putExtra("TVR", activity.cardSaleResponse.getTVR());
        data.putExtra("TSI", activity.cardSaleResponse.getTSI());
        data.putExtra("receiptDetail", activity.cardSaleResponse.getStrReceiptData());
        if (activity.sendResponseData) {
            data.putExtra("cardSaleResponseData", activity.cardSaleResponse);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.performAction(MSCardSaleActivity.ConnectionAction.ONLINE_SUBMIT);
    }
}
