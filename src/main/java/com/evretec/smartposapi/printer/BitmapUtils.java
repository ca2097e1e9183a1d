package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap scaling and the printer's dot data. */
public class BitmapUtils {

    /** Dots in one printer line. */
    private static final int LINE_DOTS = 384;
    /** Lines in one block of print data. */
    private static final int BLOCK_LINES = 32;

    /**
     * Scales the bitmap to width x height keeping its proportions when one of them is 0.
     */
    public static Bitmap ratio(Bitmap bitmap, int width, int height) {
        if (width <= 0 && height <= 0) {
            return bitmap;
        }
        if (height <= 0) {
            height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        } else if (width <= 0) {
            width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Stretches the bitmap to exactly width x height without smoothing (bars and modules stay sharp).
     */
    public static Bitmap ratio2(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * The printer's dot data of the bitmap's width x height top-left part, offset dots from the left: blocks of
     * 32 lines (the last one holds the rest), each line 384 dots, one bit a dot, the first dot in the high bit.
     * A dot is black where the pixel's brightness is below threshold; reverse swaps black and white.
     */
    public static byte[][] drawPxPonit(Bitmap bitmap, int width, int height, int offset, boolean reverse,
                                       int threshold) {
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        int lineBytes = LINE_DOTS / 8;
        int blocks = (height + BLOCK_LINES - 1) / BLOCK_LINES;
        byte[][] data = new byte[blocks][];
        for (int b = 0; b < blocks; b++) {
            int lines = Math.min(BLOCK_LINES, height - b * BLOCK_LINES);
            byte[] block = new byte[lines * lineBytes];
            for (int line = 0; line < lines; line++) {
                int y = b * BLOCK_LINES + line;
                for (int x = 0; x < width; x++) {
                    int dot = x + offset;
                    if (dot < 0 || dot >= LINE_DOTS) {
                        continue;
                    }
                    int pixel = bitmap.getPixel(x, y);
                    int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) < 128) {
                        gray = 255;
                    }
                    if ((gray < threshold) != reverse) {
                        block[line * lineBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                    }
                }
            }
            data[b] = block;
        }
        return data;
    }
}
