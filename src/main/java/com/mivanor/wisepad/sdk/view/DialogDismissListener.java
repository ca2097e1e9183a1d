/*
 * On click, dismisses the given dialog and then calls authenticate() on the owning task's
 * activity, so one tap both hides the dialog and starts authentication.
 */
package com.mivanor.wisepad.sdk.view;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final Dialog dialog;
    final MSAARHandlerActivity.InitTask owner;

    DialogDismissListener(MSAARHandlerActivity.InitTask owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        owner.activity.authenticate();
    }
}
