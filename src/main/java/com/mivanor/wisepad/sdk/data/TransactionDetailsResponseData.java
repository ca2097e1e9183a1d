/*
 * Carries one transaction's date, card digits, amount and reference numbers on top of the status
 * fields from MSDataStore, with a getter and setter for each. Every field starts as "", so a
 * getter returns "" rather than null until its setter is given a value.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class TransactionDetailsResponseData extends MSDataStore implements Serializable {

    private String trxDate = "";
    private String cardLastFourDigits = "";
    private String trxAmount = "";
    private String voucherNo = "";
    private String authNo = "";
    private String rrNo = "";
    private String stanNo = "";
    private String tipAmount = "";
    private String remarks = "";

    public String getAuthNo() {
        return authNo;
    }

    public String getCardLastFourDigits() {
        return cardLastFourDigits;
    }

    /**
     * The accessor names use RRNo while the field is rrNo, so callers must use getRRNo and
     * setRRNo.
     */
    public String getRRNo() {
        return rrNo;
    }

    public String getStanNo() {
        return stanNo;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public String getTrxDate() {
        return trxDate;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setAuthNo(String authNo) {
        this.authNo = authNo;
    }

    public void setCardLastFourDigits(String cardLastFourDigits) {
        this.cardLastFourDigits = cardLastFourDigits;
    }

    public void setRRNo(String rrNo) {
        this.rrNo = rrNo;
    }

    public void setStanNo(String stanNo) {
        this.stanNo = stanNo;
    }

    public void setTrxAmount(String trxAmount) {
        this.trxAmount = trxAmount;
    }

    public void setTrxDate(String trxDate) {
        this.trxDate = trxDate;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

}
