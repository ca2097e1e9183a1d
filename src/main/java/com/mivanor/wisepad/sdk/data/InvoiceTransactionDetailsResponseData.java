/*
 * Holds one invoice transaction as String fields: invoice, reference, transaction, batch and
 * voucher numbers, the amount and date, the parties with their mobiles, and the card's last
 * digits. Setters store values unchecked, null included, getters return them, and every field
 * starts as "". It extends MSDataStore directly rather than CardData, so card data appear here
 * only as the last-digits string.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class InvoiceTransactionDetailsResponseData extends MSDataStore implements Serializable {
    private String invoiceNo = "";
    private String referenceNo = "";
    private String txnDate = "";
    private String amount = "";
    private String responseMsg = "";
    private String merchant = "";
    private String cardHolder = "";
    private String transactionNo = "";
    private String authCode = "";
    private String rrno = "";
    private String cardHolderMobile = "";
    private String merchantMobile = "";
    private String batchNo = "";
    private String cardLastDigits = "";
    private String custDeviceId = "";
    private String transType = "";
    private String voucherNo = "";


    /**
     * The amount is stored as text exactly as set; no currency, decimal or sign handling happens
     * here.
     */
    public String getAmount() {
        return amount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getBatchNo() {
        return batchNo;
    }

    /**
     * Pairs with setInvoiceNO; both use the upper-case NO suffix, unlike getReferenceNo and
     * getTransactionNo.
     */
    public String getInvoiceNO() {
        return invoiceNo;
    }

    public String getRRNO() {
        return rrno;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    /**
     * The date is held as a String in whatever format the caller supplied; nothing here parses or
     * validates it.
     */
    public String getTxnDate() {
        return txnDate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardHolderMobile(String cardHolderMobile) {
        this.cardHolderMobile = cardHolderMobile;
    }

    /**
     * The setter name uses underscores while the field is cardLastDigits; no length or digit check
     * is made.
     */
    public void setCard_Last_Digits(String cardLastDigits) {
        this.cardLastDigits = cardLastDigits;
    }

    public void setCustDeviceId(String custDeviceId) {
        this.custDeviceId = custDeviceId;
    }

    public void setInvoiceNO(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setMerchantMobile(String merchantMobile) {
        this.merchantMobile = merchantMobile;
    }

    public void setRRNO(String rrno) {
        this.rrno = rrno;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public void setTxnDate(String txnDate) {
        this.txnDate = txnDate;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }
}
