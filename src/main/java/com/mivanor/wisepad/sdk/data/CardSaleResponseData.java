/*
 * Adds the outcome of a card sale to the card fields of CardData: authorisation and reference
 * codes, terminal and merchant ids, batch and voucher numbers, the amount, two flags and a
 * ReceiptData object. Like its parent, it is a plain holder whose setters store values unchecked
 * and whose getters return them. Each String starts as "" and both flags start false.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CardSaleResponseData extends CardData implements Serializable {

    private String cardSaleApprovedMessage = "";
    private String emvCardExpdate = "";
    private String switchCardType = "";
    private String standId = "";
    private String authCode = "";
    private String rrno = "";
    private String date = "";
    private String tid = "";
    private String mid = "";
    private String batchNo = "";
    private String voucherNo = "";
    private String cardType = "";
    private String fo39Tag = "";
    private String receiptEnabledForAutoVoid = "";
    /**
     * The amount is kept as a String, so its format and scale are whatever the caller passes; no
     * numeric check is made.
     */
    private String trxAmount = "";
    /**
     * This flag and isPreAuthSale both default to false and change only through their setters.
     */
    private boolean isAutoVoid = false;

    private boolean isPreAuthSale = false;

    private String strReceiptData = "";
    private String mCardTicketNo = "";
    private String mCardBalanceAmount = "";


    public String getAuthCode() {
        return authCode;
    }

    public String getCardSaleApprovedMessage() {
        return cardSaleApprovedMessage;
    }

    public String getCardType() {
        return cardType;
    }

    public String getDate() {
        return date;
    }

    public String getEmvCardExpdate() {
        return emvCardExpdate;
    }

    public String getFO39Tag() {
        return fo39Tag;
    }

    public String getRRNO() {
        return rrno;
    }

    /**
     * Returns the live ReceiptData reference, not a copy, so changes made through it show up in
     * this object and in anything else holding it.
     */
    public ReceiptData getReceiptData() {
        return receiptData;
    }

    public String getStandId() {
        return standId;
    }

    /**
     * Kept independently of receiptData; setting one does not update the other.
     */
    public String getStrReceiptData() {
        return strReceiptData;
    }

    public String getSwitchCardType() {
        return switchCardType;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardSaleApprovedMessage(String cardSaleApprovedMessage) {
        this.cardSaleApprovedMessage = cardSaleApprovedMessage;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmvCardExpdate(String emvCardExpdate) {
        this.emvCardExpdate = emvCardExpdate;
    }

    public void setFO39Tag(String fo39Tag) {
        this.fo39Tag = fo39Tag;
    }

    public void setISAutoVoid(boolean isAutoVoid) {
        this.isAutoVoid = isAutoVoid;
    }

    public void setIsPreAuthSale(boolean isPreAuthSale) {
        this.isPreAuthSale = isPreAuthSale;
    }

    public void setMID(String mid) {
        this.mid = mid;
    }

    public void setRRNO(String rrno) {
        this.rrno = rrno;
    }

    /**
     * Replaces the receipt reference. Passing null makes getReceiptData return null afterward
     * instead of the initial empty object.
     */
    public void setReceiptData(ReceiptData receiptData) {
        this.receiptData = receiptData;
    }

    public void setReceiptEnabledForAutoVoid(String receiptEnabledForAutoVoid) {
        this.receiptEnabledForAutoVoid = receiptEnabledForAutoVoid;
    }

    public void setStandId(String standId) {
        this.standId = standId;
    }

    public void setStrReceiptData(String strReceiptData) {
        this.strReceiptData = strReceiptData;
    }

    public void setSwitchCardType(String switchCardType) {
        this.switchCardType = switchCardType;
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

    public void setmCardBalanceAmount(String mCardBalanceAmount) {
        this.mCardBalanceAmount = mCardBalanceAmount;
    }

    public void setmCardTicketNo(String mCardTicketNo) {
        this.mCardTicketNo = mCardTicketNo;
    }

    /**
     * Although it is declared last, this field is initialized before any constructor body runs, so
     * getReceiptData on a new object returns an empty ReceiptData. As a field of a Serializable
     * class, its type must itself be serializable for this object to serialize.
     */
    private ReceiptData receiptData = new ReceiptData();


}
