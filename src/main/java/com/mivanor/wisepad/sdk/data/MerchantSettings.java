/*
 * Serializable value object for a merchant's session and feature settings, with a plain getter and
 * setter for each field and no logic between them. Its defaults make a fresh object read back
 * empty strings, false, 0 and a null network source.
 */
package com.mivanor.wisepad.sdk.data;

import com.mivanor.wisepad.sdk.MSWisepadController;

/**
 * Java serialization covers every field here, including the enum, which is serialized by its
 * constant name.
 */
public class MerchantSettings implements java.io.Serializable {

    /**
     * These strings start as "", so a getter returns an empty string, not null, for a value that
     * was never set.
     */
    private String referenceId = "", currency = "", custCode = "", firstName = "", imei = "", merchantAddress = "";
    /**
     * Flags use the Boolean wrapper, so a setter given null stores null. A caller that unboxes the
     * getter's result to boolean then throws NullPointerException.
     */
    private Boolean adminUser = false, tipsRequired = false;
    private String sessionToken = "";
    /**
     * Both percentages are plain doubles that default to 0, and no range is checked when they are
     * set.
     */
    private double conveniencePercentage = 0, serviceTax = 0;
    private Boolean emiEnabled = false, voidEnabled = false;
    private String merchantBankName = "", city = "", state = "", merchantId = "";
    /**
     * The network source stays null until setNetworkSource is called, so callers have to handle
     * the unset case.
     */
    private MSWisepadController.NETWORK_SOURCE  networkSource = null;
    private Boolean cashSaleEnabled = false;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTipsRequired(Boolean tipsRequired) {
        this.tipsRequired = tipsRequired;
    }

    public String getState() {
        return state;
    }

    public void setAdminUser(Boolean adminUser) {
        this.adminUser = adminUser;
    }


    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }



    public Boolean getTipsRequired() {
        return tipsRequired;
    }

    public void setMerchantBankName(String merchantBankName) {
        this.merchantBankName = merchantBankName;
    }


    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public MSWisepadController.NETWORK_SOURCE getNetworkSource() {
        return networkSource;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getMerchantBankName() {
        return merchantBankName;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public String getCustCode() {
        return custCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCurrency() {
        return currency;
    }


    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public double getConveniencePercentage() {
        return conveniencePercentage;
    }

    public String getImei() {
        return imei;
    }


    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public Boolean getCashSaleEnabled() {
        return cashSaleEnabled;
    }

    public Boolean getEmiEnabled() {
        return emiEnabled;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public Boolean getVoidEnabled() {
        return voidEnabled;
    }

    public Boolean getAdminUser() {
        return adminUser;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setConveniencePercentage(double conveniencePercentage) {
        this.conveniencePercentage = conveniencePercentage;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setVoidEnabled(Boolean voidEnabled) {
        this.voidEnabled = voidEnabled;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Replaces any previous source; passing null returns the object to its unset state.
     */
    public void setNetworkSource(MSWisepadController.NETWORK_SOURCE networkSource) {
        this.networkSource = networkSource;
    }

    public void setEmiEnabled(Boolean emiEnabled) {
        this.emiEnabled = emiEnabled;
    }

    public void setCashSaleEnabled(Boolean cashSaleEnabled) {
        this.cashSaleEnabled = cashSaleEnabled;
    }
}
