/*
 * Debounces the void submit button, using the login screen's shared timestamp as the last-click
 * time.
 */
package com.mivanor.wisepad.sdk.view.voidsale;

import android.view.View;

import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;

class VoidSaleTxtClickListener  implements View.OnClickListener {
    final MSVoidSaleTxtDetailsActivity activity;

    VoidSaleTxtClickListener (MSVoidSaleTxtDetailsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View view) {
        // A click submits only if at least 2000 ms have passed since the last recorded click. The
        // time is recorded on every click, so rapid taps keep pushing the next allowed submit
        // further back.
        if (System.currentTimeMillis() - MSLoginActivity.lastSubmitTime >= 2000)
            activity.submitVoid();
        MSLoginActivity.lastSubmitTime = System.currentTimeMillis();
    }
}
