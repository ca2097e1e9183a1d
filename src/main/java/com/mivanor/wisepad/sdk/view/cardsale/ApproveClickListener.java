/*
 * Click handler whose mode is fixed when it is built. When flag is true, it copies the activity's
 * saleResponse fields into a result Intent, sets RESULT_OK and runs the ONLINE_SUBMIT operation.
 * When flag is false, it goes back to the bank EMI screen. A true-flag click reads saleResponse,
 * so saleResponse must already be set.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ApproveClickListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;
    final boolean flag;

    ApproveClickListener(MSEMICardSaleActivity mSEMICardSaleActivity, boolean flag) {
        activity = mSEMICardSaleActivity;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        if (flag) {
            Intent in2 = new Intent();
            in2.putExtra("status", true);
            in2.putExtra("statusMessage", "transaction approved");
            in2.putExtra("RRNo", activity.saleResponse.getRRNO());
            in2.putExtra("AuthCode", activity.saleResponse.getAuthCode());
            in2.putExtra("TVR", activity.saleResponse.getTVR());
            in2.putExtra("TSI", activity.saleResponse.getTSI());
            in2.putExtra("receiptDetail", activity.saleResponse.getStrReceiptData());
            // The whole response object is added only when a signature is required, so a later
            // signature screen can receive it.
            if (activity.signatureRequired) {
                in2.putExtra("cardSaleResponseData", activity.saleResponse);
            }
            // The result is set before ONLINE_SUBMIT runs, so it is already in place whenever the
            // activity finishes.
            activity.setResult(Activity.RESULT_OK, in2);
            activity.performOperation(MSEMICardSaleActivity.TaskType2.ONLINE_SUBMIT);
        } else {
            activity.showBankEmiScreen();
        }
    }
}
