/*
 * Stores a session token string and a set of rate, limit, charge and billing values, all held as
 * Strings. Each setter stores its argument as given, with no parsing, range or null check, and
 * every field starts as "".
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class ChangePasswordResponseData extends MSDataStore implements Serializable {
    /**
     * Read back by getSessionTokeniser, which returns "" until setSessionTokeniser is called.
     */
    private String sessionTokeniser = "";
    private String intlMdrRate = "";
    private String creditPremium = "";
    private String creditNormal = "";
    private String custNetDl2 = "";
    private String custNetDg2 = "";
    private String dlCorporate = "";
    private String dgCorporate = "";
    private String dlPremium = "";
    private String dgPremium = "";
    /**
     * Percentages such as this one are held as text, so a caller comparing or summing them must
     * parse them first; "1.75" stays the string "1.75".
     */
    private String amexMdrPer = "";
    private String advanceRent = "";
    private String serviceCharge = "";
    private String billingDate = "";
    private String amexActivated = "";
    /**
     * The limit fields are text as well; a value like "50000" is not checked against the per-day
     * or count limit here.
     */
    private String maxValPerTxn = "";
    private String txnCountLimit = "";
    private String maxValPerDayTxn = "";


    public String getSessionTokeniser() {
        return sessionTokeniser;
    }

    public void setAdvanceRent(String advanceRent) {
        this.advanceRent = advanceRent;
    }

    public void setAmexActivated(String amexActivated) {
        this.amexActivated = amexActivated;
    }

    public void setAmexMDRPer(String amexMdrPer) {
        this.amexMdrPer = amexMdrPer;
    }

    public void setBillingDate(String billingDate) {
        this.billingDate = billingDate;
    }

    public void setCreditNormal(String creditNormal) {
        this.creditNormal = creditNormal;
    }

    public void setCreditPremium(String creditPremium) {
        this.creditPremium = creditPremium;
    }

    public void setCustNetDG2(String custNetDg2) {
        this.custNetDg2 = custNetDg2;
    }

    public void setCustNetDL2(String custNetDl2) {
        this.custNetDl2 = custNetDl2;
    }

    public void setDGCorporate(String dgCorporate) {
        this.dgCorporate = dgCorporate;
    }

    public void setDGPremium(String dgPremium) {
        this.dgPremium = dgPremium;
    }

    public void setDLCorporate(String dlCorporate) {
        this.dlCorporate = dlCorporate;
    }

    public void setDLPremium(String dlPremium) {
        this.dlPremium = dlPremium;
    }

    public void setIntlMDRRate(String intlMdrRate) {
        this.intlMdrRate = intlMdrRate;
    }

    public void setMaxValPerDayTxn(String maxValPerDayTxn) {
        this.maxValPerDayTxn = maxValPerDayTxn;
    }

    public void setMaxValPerTxn(String maxValPerTxn) {
        this.maxValPerTxn = maxValPerTxn;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * Stores null if given null, after which getSessionTokeniser returns null rather than "".
     */
    public void setSessionTokeniser(String sessionTokeniser) {
        this.sessionTokeniser = sessionTokeniser;
    }

    public void setTxnCountLimit(String txnCountLimit) {
        this.txnCountLimit = txnCountLimit;
    }
}
