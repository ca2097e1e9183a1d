/*
 * A click listener that closes the Dialog supplied at construction whenever its view is clicked.
 */
package com.mivanor.wisepad.sdk.util;

import android.app.Dialog;
import android.view.View;

final class DialogDismissOnClickListener implements View.OnClickListener {
    final Dialog dialog;

    DialogDismissOnClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
