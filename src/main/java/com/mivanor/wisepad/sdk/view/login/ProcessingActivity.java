/*
 * Shows a processing dialog for three seconds, then clears the stored user id, password, session
 * token and reference id and finishes. onCreate shows the dialog, and scheduleFinish posts a
 * DismissAndFinishTask that calls clearAndFinish once the delay passes.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.SdkProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;

public class ProcessingActivity extends Activity {

    SdkProcessingDialog progressDialog = null;

    /**
     * Dismisses the dialog from onCreate, blanks the four stored session values in AppPreferences,
     * sets the result and finishes.
     */
    final void clearAndFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        try {
            AppPreferences.setUserId("");
            AppPreferences.setUserPassword("");
            AppPreferences.setSessionToken("");
            AppPreferences.setReferenceId("");
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_layout_apkkit_dummy);

        progressDialog = null;

        progressDialog = new SdkProcessingDialog(this, "", getString(R.string.processing));

        progressDialog.show();

        scheduleFinish();
    }

    /**
     * Schedules to finish the processing activity after a delay of three
     * seconds.
     */
    private void scheduleFinish() {
        // A Handler built with no looper argument uses the looper of the thread that creates it,
        // here the main thread in onCreate, so clearAndFinish runs on the UI thread.
        new Handler().postDelayed(new DismissAndFinishTask(this), 3000L);
    }
}
