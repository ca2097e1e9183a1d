/*
 * Builds the same canceled result as the token click handler: status false, the token number, and
 * a message naming that number. It sets the result on the MSEMICardSaleActivity and then starts
 * STOP_BLUETOOTH_TOKEN.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TokenDisplayListener implements View.OnClickListener {
    final MSEMICardSaleActivity activity;

    TokenDisplayListener(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void onClick(View arg0) {
        String msg = "enter the token number " + activity.tokenNumber + " in your wisepad G2/G2+ to complete the emi sale transaction";
        Intent in = new Intent();
        in.putExtra("status", false);
        in.putExtra("statusMessage", msg);
        in.putExtra("tokenNumber", activity.tokenNumber);
        // The order matters: the result is set before STOP_BLUETOOTH_TOKEN runs, so it is not
        // missed if the activity closes during that operation.
        activity.setResult(Activity.RESULT_CANCELED, in);
        activity.performOperation(MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH_TOKEN);
    }
}
