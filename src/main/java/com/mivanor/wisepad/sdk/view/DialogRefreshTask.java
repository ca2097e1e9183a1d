/*
 * Runnable that, when run, calls dispatchIntentAction() on the activity held by the given login
 * response listener.
 */
package com.mivanor.wisepad.sdk.view;

class DialogRefreshTask implements Runnable {

    final MSAARHandlerActivity.LoginResponseListener owner;

    DialogRefreshTask(MSAARHandlerActivity.LoginResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.dispatchIntentAction();
    }
}
