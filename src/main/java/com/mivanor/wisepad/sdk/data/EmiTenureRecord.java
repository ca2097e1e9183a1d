/*
 * Holds one EMI offer as strings, filled through setters and read back through getters;
 * EmiTenureDao fills it from an emitenure row. Several accessors do not use the field their name
 * matches. Bank code, bank name, cash-back rate and EMI amount go to the fields ending in 2, so
 * bankEmiCode, bankName, cashBackRate and emiAmt are untouched by any accessor here.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EmiTenureRecord implements Serializable {

    /**
     * Every string field starts as "" rather than null, so a getter whose setter was never called
     * returns an empty string.
     */
    String bankEmiCode = "";
    String bankName = "";
    String emiDescription = "";
    String cashBackAmt2 = "";
    String cashBackRate = "";
    String emiAmt = "";
    String emiBrand = "";
    String emiFlag = "";
    String emiCode = "";
    String emiCategory = "";
    String emiRegion = "";
    String emiReference = "";
    String emiLabel = "";
    String emiSource = "";
    String emiKind = "";
    int emiSequence = 0;
    int emiCount = 0;
    String emiType = "";

    String itemFileName = "";

    String bankEmiCode2 = "";
    String bankName2 = "";
    String tenure = "";
    String emiRate = "";
    String payableAmt = "";
    String emiAmt2 = "";
    String cashBackRate2 = "";
    /**
     * For cash-back amount the pattern is reversed: getCashBackAmt and setCashBackAmt both use
     * this field, and no accessor reads or writes cashBackAmt2.
     */
    String cashBackAmt = "";
    String emiInterest = "";
    String emiTotal = "";
    String minAmount = "";
    String maxAmount = "";
    /**
     * EmiTenureDao stores the decrypted extraone column here through setExtraOne. This class has
     * no getter for it, as is also the case for maxAmount.
     */
    String extraOne = "";
    ArrayList<Object> emiExtras = new ArrayList<Object>();
    String extraTwo = "";

    public EmiTenureRecord() {
    }

    public String getBankEmiCode() {
        return bankEmiCode2;
    }

    public String getBankName() {
        return bankName2;
    }

    public String getEmiTotal() {
        return emiTotal;
    }

    public String getCashBackAmt() {
        return cashBackAmt;
    }

    public String getCashBackRate() {
        return cashBackRate2;
    }

    public String getEmiAmt() {
        return emiAmt2;
    }

    public String getEmiRate() {
        return emiRate;
    }

    public String getItemFileName() {
        return itemFileName;
    }

    public void setItemFileName(String itemFileName) {
        this.itemFileName = itemFileName;
    }

    public String getPayableAmt() {
        return payableAmt;
    }

    public void setPayableAmt(String payableAmt) {
        this.payableAmt = payableAmt;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public void setBankEmiCode(String bankEmiCode) {
        this.bankEmiCode2 = bankEmiCode;
    }

    public void setBankName(String bankName) {
        this.bankName2 = bankName;
    }

    public void setEmiTotal(String emiTotal) {
        this.emiTotal = emiTotal;
    }

    public void setCashBackAmt(String cashBackAmt) {
        this.cashBackAmt = cashBackAmt;
    }

    public void setCashBackRate(String cashBackRate) {
        this.cashBackRate2 = cashBackRate;
    }

    public void setEmiAmt(String emiAmt) {
        this.emiAmt2 = emiAmt;
    }

    public void setEmiRate(String emiRate) {
        this.emiRate = emiRate;
    }

    public void setEmiInterest(String emiInterest) {
        this.emiInterest = emiInterest;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }
}
