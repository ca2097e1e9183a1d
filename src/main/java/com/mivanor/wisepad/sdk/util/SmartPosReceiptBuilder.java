package com.mivanor.wisepad.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.evretec.smartposapi.printer.FontLattice;
import com.evretec.smartposapi.printer.Printer2;
import com.mivanor.wisepad.sdk.data.ReceiptData;

/** Card and EMI sale receipt as a document of the smart POS printer (Printer2). */
public class SmartPosReceiptBuilder {

    public enum ReceiptBitmapType { EMI, CARD }

    final Context context;

    public SmartPosReceiptBuilder(Context context) {
        this.context = context;
    }

    public Printer2 buildReceipt(ReceiptData receipt, Bitmap signature, boolean printSignature, ReceiptBitmapType type, boolean reprint) {
        Printer2 document = Printer2.getInstance();
        for (String line : PrinterReceiptBuilder.lines(receipt, type == ReceiptBitmapType.EMI, reprint)) {
            if (line != null && line.length() > 0) document.appendPrnStr(line, FontLattice.TWENTY_FOUR, false);
        }
        if (printSignature && signature != null) {
            document.appendImage(BitmapScaler.scaleBitmap(signature, 384, 120, BitmapScaler.ScaleMode.FIT));
        }
        return document;
    }
}
