package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** Barcode and QR code images (black on white) for the printer, drawn with zxing. */
public class GraphicsCodeUtils {

    /** Error correction level of generateQRCode, as Printer2.appendQrCode's default. */
    private static final int DEFAULT_ERROR_CORRECTION = 2;

    /**
     * A code of the given format filling width x height.
     *
     * @param errorCorrection QR code error correction level: 0 L, 1 M, 2 Q, 3 H (other formats: unused)
     * @return the image, null if the content cannot be coded
     */
    public static Bitmap Create2DCode(String content, BarcodeFormat format, int width, int height, int errorCorrection) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        if (format == BarcodeFormat.QR_CODE) {
            ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
            hints.put(EncodeHintType.ERROR_CORRECTION,
                    levels[Math.max(0, Math.min(levels.length - 1, errorCorrection))]);
        }
        try {
            return toBitmap(new MultiFormatWriter().encode(content, format, width, height, hints), 1, height);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A one-dimensional code whose narrowest bar is pixelPoint dots wide, height dots high.
     *
     * @return the image, null if it would be wider than width or the content cannot be coded
     */
    public static Bitmap CreateOneDCodeByPixel(String content, int width, int height, BarcodeFormat format,
                                               int pixelPoint) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            // width 0: one column per module
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, 0, 1, hints);
            if (pixelPoint < 1 || matrix.getWidth() * pixelPoint > width) {
                return null;
            }
            return toBitmap(matrix, pixelPoint, height);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A QR code filling width x height. */
    public static Bitmap generateQRCode(String content, int width, int height) {
        return Create2DCode(content, BarcodeFormat.QR_CODE, width, height, DEFAULT_ERROR_CORRECTION);
    }

    /**
     * Draws the matrix, each column scaleX dots wide; a matrix of one row is stretched to height.
     */
    private static Bitmap toBitmap(BitMatrix matrix, int scaleX, int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int bitmapWidth = matrixWidth * scaleX;
        int bitmapHeight = matrixHeight == 1 ? height : matrixHeight;
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        for (int y = 0; y < bitmapHeight; y++) {
            int row = matrixHeight == 1 ? 0 : y;
            for (int x = 0; x < bitmapWidth; x++) {
                pixels[y * bitmapWidth + x] = matrix.get(x / scaleX, row) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return bitmap;
    }
}
