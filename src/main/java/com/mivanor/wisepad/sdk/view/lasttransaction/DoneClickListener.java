package com.mivanor.wisepad.sdk.view.lasttransaction;

import android.content.Intent;
import android.view.View;

/**
 * Ends MSLastTransactionActivity with RESULT_OK and "status" true with empty messages, the same
 * result its back-key handler sets.
 */
class DoneClickListener implements View.OnClickListener {
   final MSLastTransactionActivity activity;

   DoneClickListener(MSLastTransactionActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      Intent intent = new Intent();
      intent.putExtra("status", true);
      intent.putExtra("statusMessage", "");
      intent.putExtra("errMsg", "");
      this.activity.setResult(-1, intent);
      this.activity.finish();
   }
}
