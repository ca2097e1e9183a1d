/*
 * Runs when a failure dialog about EMI transaction details is acknowledged. It closes the dialog
 * and ends the EMI list activity with RESULT_CANCELED and status false, passing the response's
 * failure reason as both statusMessage and errMsg.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;

class EmiFailureClickListener implements View.OnClickListener {

    final MSEmiListView.EmiResponseListener owner;
    final Dialog dialog;
    final EMITransactionDetailsResponseData response;

    EmiFailureClickListener(MSEmiListView.EmiResponseListener emiresponselistener, Dialog dialog1, EMITransactionDetailsResponseData emitransactiondetailsresponsedata) {
        owner = emiresponselistener;
        dialog = dialog1;
        response = emitransactiondetailsresponsedata;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("status", false);
        // A null failure reason is stored as it is, so the caller would read null for both message
        // extras.
        returnIntent.putExtra("statusMessage", response.getResponseFailureReason());
        returnIntent.putExtra("errMsg", response.getResponseFailureReason());
        owner.activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        owner.activity.finish();
    }
}
