/*
 * Holds the result of a cash sale as String fields plus a ReceiptData object. It extends
 * MSDataStore directly and so carries none of the CardData card fields. Setters store values
 * unchecked, getters return them, and each String starts as "".
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashSaleResponseData extends MSDataStore implements Serializable {
    private String invoiceNo = "";
    private String voucherNo = "";
    private String date = "";
    private String tid = "";
    private String mid = "";
    private String trxAmount = "";

    public String getDate() {
        return date;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getMID() {
        return mid;
    }

    /**
     * Returns the live ReceiptData instance, not a copy; mutating it changes this object's
     * receipt.
     */
    public ReceiptData getReceiptData() {
        return receiptData;
    }

    public String getTID() {
        return tid;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setMID(String mid) {
        this.mid = mid;
    }

    public void setReceiptData(ReceiptData receiptData) {
        this.receiptData = receiptData;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setTrxAmount(String trxAmount) {
        this.trxAmount = trxAmount;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    /**
     * Initialized before any constructor body runs, so getReceiptData returns a new empty
     * ReceiptData until setReceiptData replaces it.
     */
    private ReceiptData receiptData = new ReceiptData();
}
