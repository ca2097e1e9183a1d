/*
 * Confirms an application choice from a dialog whose rows are tracked as "yes"/"no" strings. Each
 * index marked "yes" is passed to the controller held by the response handler's activity, and then
 * the dialog closes.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

class ApplicationSelectConfirmListener implements View.OnClickListener {

    final CardSaleActivity.ControllerResponseHandler owner;
    /**
     * Lines up with the dialog rows; element i is compared case-insensitively against "yes", and i
     * is the index handed to selectApplication.
     */
    final ArrayList applications;
    final Dialog dialog;

    ApplicationSelectConfirmListener(CardSaleActivity.ControllerResponseHandler responsehandler, ArrayList arraylist, Dialog dialog1) {
        owner = responsehandler;
        applications = arraylist;
        dialog =  dialog1;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        do {
            if (i >= applications.size()) {
                break;
            }

            if (((String) applications.get(i)).equalsIgnoreCase("yes"))
            {
                // A null controller skips the selection, but the dialog is still dismissed.
                if (owner.activity.wisepadController != null) {
                    owner.activity.wisepadController.selectApplication(i);
                }
            }
            i++;
        } while (true);

        dialog.dismiss();
    }
}
