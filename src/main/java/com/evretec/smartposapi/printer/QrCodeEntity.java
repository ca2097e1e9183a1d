package com.evretec.smartposapi.printer;

/** A QR code to print: its content, size in dots, left offset and error correction level (0 L, 1 M, 2 Q, 3 H). */
public class QrCodeEntity {
    public String barcode;
    public int width;
    public int height;
    public int leftOffset = 0;
    public int errorCorrectionLevel = 2;
}
