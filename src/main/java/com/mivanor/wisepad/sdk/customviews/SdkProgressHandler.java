/*
 * A handler that animates the three-step indicator of CustomSDKProgressAnimView. On each message
 * it paints the step at stepIndex with the blue circle and the other two steps light grey. It then
 * advances stepIndex and wraps it after the third step.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.os.Handler;
import android.os.Message;

import com.mivanor.wisepad.sdk.R;

class SdkProgressHandler extends Handler{

    SdkProgressHandler(CustomSDKProgressAnimView progressSDKAnimView){

        progressView = progressSDKAnimView;

    }

    /**
     * This view owns the step views and stepIndex, which the handler both reads and writes.
     */
    final CustomSDKProgressAnimView progressView;

    // highlights the current step, then moves on to the next one
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (progressView.stepIndex) {
            case 0:
                progressView.progressStep1.setBackgroundResource(R.drawable.ms_roundcircleblue);
                this.progressView.progressStep2.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                this.progressView.progressStep3.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                break;
            case 1:
                progressView.progressStep1.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                this.progressView.progressStep2.setBackgroundResource(R.drawable.ms_roundcircleblue);
                this.progressView.progressStep3.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                break;
            case 2:
                progressView.progressStep1.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                this.progressView.progressStep2.setBackgroundResource(R.drawable.ms_roundcirclelightgrey);
                this.progressView.progressStep3.setBackgroundResource(R.drawable.ms_roundcircleblue);
        }
        // Trace: index 0 highlights step 1 and becomes 1; index 1 highlights step 2 and becomes 2;
        // index 2 highlights step 3 and resets to 0. At one message every 500 ms, the highlight
        // goes round once every 1.5 s.
        if (progressView.stepIndex == 2) {
            progressView.stepIndex = 0;
        } else {
            progressView.stepIndex = (1 + progressView.stepIndex);
        }
    }
}
