package com.mivanor.wisepad.sdk.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    public enum ScaleMode { FIT }

    public static Bitmap scaleBitmap(Bitmap source, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }
}
