/*
 * Describes a single transaction as String fields. These cover the date, amount, type, status and
 * notes, the card holder and last four digits, and the voucher, auth, RR, STAN, batch and receipt
 * numbers. They also cover the terminal message and the merchant and terminal ids. All start as ""
 * and pass through plain accessors with no parsing or validation, so any reader of status or type
 * compares them as text.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class LastTransactionResponseData extends MSDataStore implements Serializable {
    private String trxDate = "";
    private String cardHolderName = "";
    private String cardLastFourDigits = "";
    /**
     * The amount stays a String; a value set as "250.50" is returned as that exact string.
     */
    private String trxAmount = "";
    private String trxType = "";
    private String trxNotes = "";
    private String voucherNo = "";
    private String authNo = "";
    private String rrNo = "";
    private String stanNo = "";
    /**
     * Status is free text; nothing here limits it to a fixed set of values.
     */
    private String trxStatus = "";
    private String terminalMessage = "";
    private String mid = "";
    private String tid = "";
    private String batchNo = "";
    private String receiptNo = "";
    private String cardType = "";

    public String getAuthNo() {
        return authNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * Returns whatever setCardLastFourDigits stored. The four-digit length is not enforced, so
     * "1234" and "34" are both kept.
     */
    public String getCardLastFourDigits() {
        return cardLastFourDigits;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMID() {
        return mid;
    }

    /**
     * The accessor spells RRNo here but RRNO in CardSaleResponseData and the invoice classes, so
     * no single accessor name reads this value across them.
     */
    public String getRRNo() {
        return rrNo;
    }

    public String getStanNo() {
        return stanNo;
    }

    public String getTID() {
        return tid;
    }

    public String getTerminalMessage() {
        return terminalMessage;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public String getTrxDate() {
        return trxDate;
    }

    public String getTrxNotes() {
        return trxNotes;
    }

    public String getTrxStatus() {
        return trxStatus;
    }

    public String getTrxType() {
        return trxType;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setAuthNo(String authNo) {
        this.authNo = authNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardLastFourDigits(String cardLastFourDigits) {
        this.cardLastFourDigits = cardLastFourDigits;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setMID(String mid) {
        this.mid = mid;
    }

    public void setRRNo(String rrNo) {
        this.rrNo = rrNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setStanNo(String stanNo) {
        this.stanNo = stanNo;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setTerminalMessage(String terminalMessage) {
        this.terminalMessage = terminalMessage;
    }

    public void setTrxAmount(String trxAmount) {
        this.trxAmount = trxAmount;
    }

    /**
     * Stores the date text as given. No format is imposed, so sorting these values as strings
     * gives date order only if every caller used the same layout.
     */
    public void setTrxDate(String trxDate) {
        this.trxDate = trxDate;
    }

    public void setTrxNotes(String trxNotes) {
        this.trxNotes = trxNotes;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

    public void setTrxType(String trxType) {
        this.trxType = trxType;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }
}
