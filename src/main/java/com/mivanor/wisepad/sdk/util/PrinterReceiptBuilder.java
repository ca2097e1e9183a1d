package com.mivanor.wisepad.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivanor.wisepad.sdk.data.ReceiptData;

import java.util.ArrayList;
import java.util.List;

/** Card and EMI sale receipt for the Bluetooth printer (ESC/POS, as SimpleReceiptBuilder). */
public class PrinterReceiptBuilder {

    public enum SimpleReceiptType { EMI, CARD }

    final Context context;

    public PrinterReceiptBuilder(Context context) {
        this.context = context;
    }

    public byte[] buildReceipt(ReceiptData receipt, Bitmap signature, boolean printSignature, SimpleReceiptType type) {
        return SimpleReceiptBuilder.render(lines(receipt, type == SimpleReceiptType.EMI, false), printSignature ? signature : null);
    }

    static List<String> lines(ReceiptData r, boolean emi, boolean reprint) {
        List<String> lines = new ArrayList<String>();
        lines.add(r.bankName);
        lines.add(r.merchantName);
        lines.add(r.merchantAdd);
        if (reprint) lines.add("DUPLICATE");
        SimpleReceiptBuilder.line(lines, "DATE/TIME", r.dateTime);
        SimpleReceiptBuilder.line(lines, "MID", r.mId);
        SimpleReceiptBuilder.line(lines, "TID", r.tId);
        SimpleReceiptBuilder.line(lines, "BATCH NO", r.batchNo);
        SimpleReceiptBuilder.line(lines, "INVOICE NO", r.invoiceNo);
        SimpleReceiptBuilder.line(lines, "REF NO", r.refNo);
        SimpleReceiptBuilder.line(lines, "TYPE", r.trxType);
        SimpleReceiptBuilder.line(lines, "CARD NO", r.cardNo);
        SimpleReceiptBuilder.line(lines, "CARD TYPE", r.cardType);
        SimpleReceiptBuilder.line(lines, "EXP DATE", r.expDate);
        SimpleReceiptBuilder.line(lines, "CARD HOLDER", r.cardHolderName);
        SimpleReceiptBuilder.line(lines, "AUTH CODE", r.authCode);
        SimpleReceiptBuilder.line(lines, "RRN", r.rrNo);
        SimpleReceiptBuilder.line(lines, "STAN", r.stan);
        SimpleReceiptBuilder.line(lines, "APP", r.appName);
        SimpleReceiptBuilder.line(lines, "AID", r.appId);
        SimpleReceiptBuilder.line(lines, "TVR", r.tvr);
        SimpleReceiptBuilder.line(lines, "TSI", r.tsi);
        SimpleReceiptBuilder.line(lines, "BASE", r.baseAmount);
        SimpleReceiptBuilder.line(lines, "TIP", r.tipAmount);
        SimpleReceiptBuilder.line(lines, "CASH", r.cashAmount);
        if (emi) {
            SimpleReceiptBuilder.line(lines, "NO OF EMI", r.noOfEmi);
            SimpleReceiptBuilder.line(lines, "INTEREST", r.interestRate);
            SimpleReceiptBuilder.line(lines, "EMI/MONTH", r.emiPerMonthAmount);
            SimpleReceiptBuilder.line(lines, "TOTAL PAY", r.total_Pay_Amount);
        }
        SimpleReceiptBuilder.line(lines, "TOTAL", r.currency + " " + r.totalAmount);
        if ("true".equalsIgnoreCase(r.isPinVarifed)) lines.add("PIN VERIFIED OK");
        return lines;
    }
}
