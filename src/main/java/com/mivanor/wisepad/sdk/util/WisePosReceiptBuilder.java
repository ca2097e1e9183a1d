package com.mivanor.wisepad.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivanor.wisepad.sdk.data.ReceiptData;

/** Card and EMI sale receipt printed by the WisePOS terminal (ESC/POS bytes). */
public class WisePosReceiptBuilder {

    public enum PrintReceiptType { EMI, CARD }

    final Context context;

    public WisePosReceiptBuilder(Context context) {
        this.context = context;
    }

    public byte[] buildReceipt(ReceiptData receipt, Bitmap signature, boolean printSignature, PrintReceiptType type, boolean reprint) {
        return SimpleReceiptBuilder.render(PrinterReceiptBuilder.lines(receipt, type == PrintReceiptType.EMI, reprint),
                printSignature ? signature : null);
    }

    public byte[] buildCardReceipt(ReceiptData receipt, Bitmap signature, boolean printSignature, PrintReceiptType type, boolean reprint) {
        return buildReceipt(receipt, signature, printSignature, type, reprint);
    }
}
