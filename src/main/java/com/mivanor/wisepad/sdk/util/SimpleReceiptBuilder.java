package com.mivanor.wisepad.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mivanor.wisepad.sdk.data.ReceiptData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Cash and cheque sale receipt for the Bluetooth printer: ESC/POS text lines, then the signature as a raster image. */
public class SimpleReceiptBuilder {

    public enum SimpleReceiptType { CASH }

    final Context context;

    public SimpleReceiptBuilder(Context context) {
        this.context = context;
    }

    public byte[] build(ReceiptData receipt, Bitmap signature, boolean printSignature, SimpleReceiptType type) {
        List<String> lines = new ArrayList<String>();
        lines.add(receipt.merchantName);
        lines.add(receipt.merchantAdd);
        line(lines, "DATE/TIME", receipt.dateTime);
        line(lines, "MID", receipt.mId);
        line(lines, "TID", receipt.tId);
        line(lines, "INVOICE NO", receipt.invoiceNo);
        line(lines, "VOUCHER NO", receipt.voucherNo);
        line(lines, "REF NO", receipt.refNo);
        line(lines, "TYPE", receipt.trxType);
        line(lines, "CHEQUE NO", receipt.chequeNo);
        line(lines, "CHEQUE DATE", receipt.chequeDate);
        line(lines, "TOTAL", receipt.currency + " " + receipt.totalAmount);
        return render(lines, printSignature ? signature : null);
    }

    static void line(List<String> lines, String label, String value) {
        if (value != null && value.trim().length() > 0) {
            lines.add(StringPadder.pad(label, " ", 14, false) + value.trim());
        }
    }

    /** ESC @, the lines, GS v 0 with the image (dark pixels printed), three blank lines. */
    static byte[] render(List<String> lines, Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write('@');
        for (String text : lines) {
            byte[] bytes = (text == null ? "" : text + "\n").getBytes(StandardCharsets.US_ASCII);
            out.write(bytes, 0, bytes.length);
        }
        if (image != null) {
            int w = image.getWidth(), h = image.getHeight(), rowBytes = (w + 7) / 8;
            out.write(0x1D);
            out.write('v');
            out.write('0');
            out.write(0);
            out.write(rowBytes & 0xFF);
            out.write(rowBytes >> 8);
            out.write(h & 0xFF);
            out.write(h >> 8);
            for (int y = 0; y < h; y++) {
                for (int b = 0; b < rowBytes; b++) {
                    int bits = 0;
                    for (int x = b * 8; x < b * 8 + 8; x++) {
                        int p = x < w ? image.getPixel(x, y) : Color.WHITE;
                        bits = bits << 1 | (Color.alpha(p) > 127 && Color.red(p) + Color.green(p) + Color.blue(p) < 384 ? 1 : 0);
                    }
                    out.write(bits);
                }
            }
        }
        byte[] feed = "\n\n\n".getBytes(StandardCharsets.US_ASCII);
        out.write(feed, 0, feed.length);
        return out.toByteArray();
    }
}
