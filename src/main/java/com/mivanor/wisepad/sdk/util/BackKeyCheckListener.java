/*
 * Consumes every back-key event on the dialog (KeyEvent.KEYCODE_BACK is 4), so the dialog's own
 * back handling never runs.
 */
package com.mivanor.wisepad.sdk.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyCheckListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == 4;
    }
}
