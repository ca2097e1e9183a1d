/*
 * Cancel handler for the EMI list screen. It returns RESULT_CANCELED with status false, the
 * localized transaction-cancelled text as both statusMessage and errMsg, and errNo 0, then
 * finishes the activity.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivanor.wisepad.sdk.R;

class EmiCancelClickListener implements View.OnClickListener {

    final MSEmiListView activity;

    EmiCancelClickListener(MSEmiListView emilistview) {
        activity = emilistview;
    }

    @Override
    public void onClick(View view) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("status", false);
        returnIntent.putExtra("statusMessage", activity.getString(R.string.transaction_canceled));
        returnIntent.putExtra("errMsg", activity.getString(R.string.transaction_canceled));
        returnIntent.putExtra("errNo", 0);
        activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        activity.finish();
    }
}
