/*
 * Posted with a delay by ProcessingActivity; running it calls clearAndFinish on that activity.
 */
package com.mivanor.wisepad.sdk.view.login;

class DismissAndFinishTask implements Runnable {

    final ProcessingActivity activity;

    DismissAndFinishTask(ProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearAndFinish();
    }
}
