/*
 * Holds the card details for one transaction as mutable fields, filled through setters and read
 * through getters, with no logic between them. Every String field starts as the empty string, so a
 * getter returns "" rather than null until a setter stores something else. Each setter stores the
 * passed value as is, null included. AutoReversalResponseData and CardSaleResponseData extend it
 * and inherit these fields and accessors.
 */
package com.mivanor.wisepad.sdk.data;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;

import java.io.Serializable;

/**
 * Implementing Serializable here makes every subclass serializable too. No serialVersionUID is
 * declared, so the runtime derives one from the class shape, and adding or removing fields changes
 * it.
 */
public class CardData extends MSDataStore implements Serializable {

    private String creditCardNo = "";
    private String cardHolderName = "";
    private String expiryDate = "";
    private String first4Digits = "";
    private String last4Digits = "";
    private String serviceCode = "";
    private String tvr = "";
    private String tsi = "";
    private String applicationName = "";
    private String appIdentifier = "";
    private String certif = "";
    private String deviceId = "";
    /**
     * Starts false, so isPin returns false until setPin(true) is called.
     */
    private boolean pin = false;
    /**
     * Unlike pin, this flag starts true, so isSignatureRequired reports true until
     * setSignatureRequired(false) is called.
     */
    private boolean signatureRequired = true;
    private String tlvData = "";
    /**
     * Stored and returned through setEPBKsn and getEPBKsn exactly as given; nothing here ties it
     * to the epb value.
     */
    private String epbKsn = "";
    private String epb = "";
    private String paddingInfo = "";
    private boolean allowFallBack = false;

    /**
     * Has no initializer, so unlike the String fields it has no empty default:
     * getCardSchemeResults returns null until setCardSchemeResults runs.
     */
    private MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResults;


    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS getCardSchemeResults() {
        return cardSchemeResults;
    }

    public String getCertif() {
        return certif;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public String getEPB() {
        return epb;
    }

    public String getEPBKsn() {
        return epbKsn;
    }


    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFirst4Digits() {
        return first4Digits;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getTSI() {
        return tsi;
    }

    public String getTVR() {
        return tvr;
    }

    public boolean isPin() {
        return pin;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public void setAllowFallBack(boolean allowFallBack) {
        this.allowFallBack = allowFallBack;
    }

    public void setAppIdentifier(String mAppIdentifier) {
        this.appIdentifier = mAppIdentifier;
    }

    public void setApplicationName(String mApplicationName) {
        this.applicationName = mApplicationName;
    }

    public void setCardHolderName(String mCardHolderName) {
        this.cardHolderName = mCardHolderName;
    }

    /**
     * Accepts null and stores it, which puts getCardSchemeResults back to its initial null.
     */
    public void setCardSchemeResults(MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS resultsCode) {
        this.cardSchemeResults = resultsCode;

    }


    public void setCertif(String mCertif) {
        this.certif = mCertif;
    }

    /**
     * Stores the number unchanged. first4Digits and last4Digits are separate fields and are not
     * derived from it, so callers must set all three for them to agree.
     */
    public void setCreditCardNo(String mCreditCardNo) {
        this.creditCardNo = mCreditCardNo;
    }

    public void setDeviceId(String mDeviceId) {
        this.deviceId = mDeviceId;
    }

    public void setEPB(String epb) {
        this.epb = epb;
    }

    public void setEPBKsn(String epbKsn) {
        this.epbKsn = epbKsn;
    }

    public void setExpiryDate(String mExpiryDate) {
        this.expiryDate = mExpiryDate;
    }

    public void setFirst4Digits(String first4Digits) {
        this.first4Digits = first4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public void setPaddingInfo(String paddingInfo) {
        this.paddingInfo = paddingInfo;
    }

    public void setPin(boolean pin) {
        this.pin = pin;
    }

    public void setServiceCode(String mServiceCode) {
        this.serviceCode = mServiceCode;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public void setTSI(String tsi) {
        this.tsi = tsi;
    }

    public void setTVR(String tvr) {
        this.tvr = tvr;
    }

    /**
     * Stores the TLV string as given; no parsing or length check happens here.
     */
    public void setTlvData(String tlvData) {
        this.tlvData = tlvData;
    }
}
