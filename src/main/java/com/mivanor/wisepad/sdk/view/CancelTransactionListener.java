/*
 * Cancels a transaction from a dialog button. On click it closes the dialog, then finishes the
 * owning task's activity with RESULT_CANCELED. The result intent carries status false and the
 * transaction-cancel text under both statusMessage and errMsg.
 */
package com.mivanor.wisepad.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mivanor.wisepad.sdk.R;

class CancelTransactionListener implements View.OnClickListener {

    final Dialog dialog;
    final MSAARHandlerActivity.InitTask owner;

    CancelTransactionListener(MSAARHandlerActivity.InitTask owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("status", false);
        returnIntent.putExtra("statusMessage", owner.activity.getString(R.string.transaction_cancel));
        returnIntent.putExtra("errMsg", owner.activity.getString(R.string.transaction_cancel));
        // The result is set before finish() so the finishing activity hands these extras back to
        // its caller.
        owner.activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        owner.activity.finish();
    }
}
