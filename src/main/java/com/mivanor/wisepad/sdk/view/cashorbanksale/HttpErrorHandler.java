/*
 * Handler for messages whose data bundle holds an "httperror" string. It always closes any open
 * progress dialog. If the text is non-empty, it clears the network session and ends the sale
 * activity with a cancelled result that carries that text.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mivanor.sdk.network.NetworkUtils;

/**
 * On an HTTP error, clears the session and finishes the activity with a cancelled result.
 */
final class HttpErrorHandler extends Handler {
    final CashOrBankSaleActivity activity;

    HttpErrorHandler(CashOrBankSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message httpErrorMsg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            // Nulling the field lets later code see that no dialog is showing, and it keeps the
            // dialog from being dismissed twice.
            activity.progressDialog = null;
        }
        String httpErrorMessage = httpErrorMsg.getData().getString("httperror");
        // An empty error text only closes the dialog, and the activity stays open.
        if (httpErrorMessage.length() != 0) {
            NetworkUtils.clearSession();
            Intent retData = new Intent();
            retData.putExtra("status", false);
            retData.putExtra("statusMessage", httpErrorMessage);
            retData.putExtra("errMsg", httpErrorMessage);
            activity.setResult(Activity.RESULT_CANCELED, retData);
            activity.finish();
        }
    }
}
