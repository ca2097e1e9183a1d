/*
 * Dismisses the dialog when the back key (code 4) is released and the release was not cancelled,
 * consuming only that event; all other key events fall through to default handling.
 */
package com.mivanor.wisepad.sdk.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == 4 && event.getAction() == 1 && !event.isCanceled()) {
            dialog.dismiss();
            handled = true;
        }

        return handled;
    }
}
