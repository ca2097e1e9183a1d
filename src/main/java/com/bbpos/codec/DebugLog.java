package com.bbpos.codec;

import android.util.Log;

/** The codec's trace, off until EmvSwipeController.setLogEnabled(true). */
final class DebugLog {
    static final byte[] mask = {(byte) 0x2F, (byte) 0xD1, (byte) 0x06, (byte) 0x7C};

    private static boolean enabled;

    static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    static void log(String message) {
        if (enabled) {
            Log.d("EmvSwipeController", message);
        }
    }
}
