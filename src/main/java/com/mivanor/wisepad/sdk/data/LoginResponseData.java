/*
 * Holds a session and merchant profile: a session token, on/off flags for transaction types and
 * options, convenience-fee and tax figures, and merchant, bank and location details. Fields are
 * private and change only through their setters, with no logic linking them; the convenience
 * percentage, for example, is stored whether or not the fee flag is set. Every flag starts false,
 * both floats start at 0.0f and every String starts as "", so an unset value reads as false, zero
 * or empty.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing any field here changes it, and copies serialized earlier then fail to read back.
 */
public class LoginResponseData extends MSDataStore implements Serializable {

    private boolean firstTimePasswordChanged = false;
    private String referenceId = "";
    private String sessionTokeniser = "";
    private String imeiNo = "";
    private String firstName = "";
    private String currency = "";
    /**
     * Every boolean in this block starts false, so a flag never set by whoever fills this object
     * reads as false.
     */
    private boolean adminUser = false;
    private boolean tipsRequired = false;
    private boolean receiptRequired = false;
    private boolean cashSaleEnabled = false;
    private boolean preauthEnabled = false;
    private boolean saleWithCashEnabled = false;
    private boolean emiEnabled = false;
    private boolean voidEnabled = false;
    private boolean refundEnabled = false;
    private boolean caatEnabled = false;
    private boolean groupLoginUser = false;
    private boolean pinBasedLogin = false;
    private boolean pinBypass = false;
    private boolean g2User = false;
    /**
     * bqrEnabled and bqrIdsEnabled are separate flags; setting one leaves the other unchanged.
     */
    private boolean bqrEnabled = false;
    private boolean bqrIdsEnabled = false;
    /**
     * The leading m is part of these field names; their setters are setMChargeEnabled and
     * setMCardEnabled.
     */
    private boolean mChargeEnabled = false;
    private boolean mCardEnabled = false;
    private boolean sodexoEnabled = false;
    /**
     * Float cannot represent most decimal fractions exactly; 1.1f, for example, is about
     * 1.10000002, so code comparing or formatting this value should round.
     */
    private float conveniencePercentage = 0.0f;
    /**
     * Also a float defaulting to 0.0f, set independently of conveniencePercentage and the fees
     * flag.
     */
    private float serviceTax = 0.0f;
    /**
     * Independent of the two floats above; enabling it does not give conveniencePercentage a
     * value.
     */
    private boolean convenienceFeesEnabled = false;
    // Merchant details
    private String merchantName = "";
    /**
     * This id and tid are held independently of the mid and tid fields in CardSaleResponseData and
     * CashSaleResponseData; nothing here keeps them in step.
     */
    private String mid = "";
    private String tid = "";
    private String merchantAddress = "";
    private String merchantAccNo = "";
    private String merchantBankName = "";
    private String mcc = "";                                    // Merchant Category Code
    private String city = "";
    private String state = "";
    private String postalCode = "";
    private String otp = "";
    /**
     * These four m-prefixed strings are written through setmDealerCode, setmDealerName,
     * setmTypeFinancing and setmBusinessProductCode. Their lower-case m differs from the
     * setMCardEnabled style.
     */
    private String mDealerCode = "";
    private String mDealerName = "";
    private String mTypeFinancing = "";
    private String mBusinessProductCode = "";
    /**
     * Kept as a single String, so any structure inside it is not parsed here.
     */
    private String walletDetails = "";
    private String ifscCode = "";
    private String bankAccountNumber = "";
    private String countryCode = "";
    private String virtualPaymentId = "";
    /**
     * payByLink and payByLinkBank are independent; the bank string is kept even when the flag is
     * false.
     */
    private boolean payByLink = false;
    private String custCode = "";
    private String payByLinkBank = "";


    public String getCity() {
        return city;
    }

    /**
     * Returns the stored float as is, which is 0.0f when never set.
     */
    public float getConveniencePercentage() {
        return conveniencePercentage;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustCode() {
        return custCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public String getMCC() {
        return mcc;
    }

    public String getMID() {
        return mid;
    }

    public String getMerchantAccNo() {
        return merchantAccNo;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public String getMerchantBankName() {
        return merchantBankName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public float getServiceTax() {
        return serviceTax;
    }

    /**
     * Returns "" until setSessionTokeniser runs, so an empty value here cannot be told apart from
     * one explicitly set to "".
     */
    public String getSessionTokeniser() {
        return sessionTokeniser;
    }

    public String getState() {
        return state;
    }

    public String getTID() {
        return tid;
    }

    public boolean isAdminUser() {
        return adminUser;
    }

    public boolean isBQREnabled() {
        return bqrEnabled;
    }

    public boolean isCAATEnabled() {
        return caatEnabled;
    }

    public boolean isCashSaleEnabled() {
        return cashSaleEnabled;
    }

    public boolean isEmiEnabled() {
        return emiEnabled;
    }

    public boolean isFirstTimePasswordChanged() {
        return firstTimePasswordChanged;
    }

    public boolean isG2User() {
        return g2User;
    }

    public boolean isGroupLoginUser() {
        return groupLoginUser;
    }

    /**
     * Independent of pinBasedLogin; both flags can be true at once.
     */
    public boolean isPinBypass() {
        return pinBypass;
    }

    public boolean isPreauthEnabled() {
        return preauthEnabled;
    }

    public boolean isReceiptRequired() {
        return receiptRequired;
    }

    public boolean isRefundEnabled() {
        return refundEnabled;
    }

    public boolean isSaleWithCashEnabled() {
        return saleWithCashEnabled;
    }

    public boolean isTipsRequired() {
        return tipsRequired;
    }

    public boolean isVoidEnabled() {
        return voidEnabled;
    }

    public void setAdminUser(boolean adminUser) {
        this.adminUser = adminUser;
    }

    public void setBQREnabled(boolean bqrEnabled) {
        this.bqrEnabled = bqrEnabled;
    }

    public void setBQRIdsEnabled(boolean bqrIdsEnabled) {
        this.bqrIdsEnabled = bqrIdsEnabled;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setCAATEnabled(boolean caatEnabled) {
        this.caatEnabled = caatEnabled;
    }

    public void setCashSaleEnabled(boolean cashSaleEnabled) {
        this.cashSaleEnabled = cashSaleEnabled;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConvenienceFeesEnabled(boolean convenienceFeesEnabled) {
        this.convenienceFeesEnabled = convenienceFeesEnabled;
    }

    /**
     * Accepts any float, including negative values or NaN, without a check.
     */
    public void setConveniencePercentage(float conveniencePercentage) {
        this.conveniencePercentage = conveniencePercentage;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public void setEmiEnabled(boolean emiEnabled) {
        this.emiEnabled = emiEnabled;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Records the flag read back by isFirstTimePasswordChanged, which starts false.
     */
    public void setFirstTimePasswordChanged(boolean firstTimePasswordChanged) {
        this.firstTimePasswordChanged = firstTimePasswordChanged;
    }

    public void setG2User(boolean g2User) {
        this.g2User = g2User;
    }

    public void setGroupLoginUser(boolean groupLoginUser) {
        this.groupLoginUser = groupLoginUser;
    }

    /**
     * The method name uses IFSCCode while the field is ifscCode; the value is stored unchanged.
     */
    public void setIFSCCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public void setMCC(String mcc) {
        this.mcc = mcc;
    }

    public void setMCardEnabled(boolean mCardEnabled) {
        this.mCardEnabled = mCardEnabled;
    }

    public void setMChargeEnabled(boolean mChargeEnabled) {
        this.mChargeEnabled = mChargeEnabled;
    }

    public void setMID(String mid) {
        this.mid = mid;
    }

    public void setMerchantAccNo(String merchantAccNo) {
        this.merchantAccNo = merchantAccNo;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public void setMerchantBankName(String merchantBankName) {
        this.merchantBankName = merchantBankName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Writes the otp field; the value is stored as given, with no length or format check.
     */
    public void setOTP(String otp) {
        this.otp = otp;
    }

    public void setPayByLink(boolean payByLink) {
        this.payByLink = payByLink;
    }

    public void setPayByLinkBank(String payByLinkBank) {
        this.payByLinkBank = payByLinkBank;
    }

    public void setPinBasedLogin(boolean pinBasedLogin) {
        this.pinBasedLogin = pinBasedLogin;
    }

    public void setPinBypass(boolean pinBypass) {
        this.pinBypass = pinBypass;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPreauthEnabled(boolean preauthEnabled) {
        this.preauthEnabled = preauthEnabled;
    }

    public void setReceiptRequired(boolean receiptRequired) {
        this.receiptRequired = receiptRequired;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setRefundEnabled(boolean refundEnabled) {
        this.refundEnabled = refundEnabled;
    }

    public void setSaleWithCashEnabled(boolean saleWithCashEnabled) {
        this.saleWithCashEnabled = saleWithCashEnabled;
    }

    /**
     * Accepts any float without validation, the same as setConveniencePercentage.
     */
    public void setServiceTax(float serviceTax) {
        this.serviceTax = serviceTax;
    }

    /**
     * Stores the argument as is, so a null argument makes getSessionTokeniser return null rather
     * than "".
     */
    public void setSessionTokeniser(String sessionTokeniser) {
        this.sessionTokeniser = sessionTokeniser;
    }

    public void setSodexoEnabled(boolean sodexoEnabled) {
        this.sodexoEnabled = sodexoEnabled;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setTipsRequired(boolean tipsRequired) {
        this.tipsRequired = tipsRequired;
    }

    public void setVirtualPaymentId(String virtualPaymentId) {
        this.virtualPaymentId = virtualPaymentId;
    }

    public void setVoidEnabled(boolean voidEnabled) {
        this.voidEnabled = voidEnabled;
    }

    /**
     * Replaces the whole walletDetails string; there is no partial update.
     */
    public void setWalletDetails(String walletDetails) {
        this.walletDetails = walletDetails;
    }

    public void setmBusinessProductCode(String mBusinessProductCode) {
        this.mBusinessProductCode = mBusinessProductCode;
    }

    public void setmDealerCode(String mDealerCode) {
        this.mDealerCode = mDealerCode;
    }

    public void setmDealerName(String mDealerName) {
        this.mDealerName = mDealerName;
    }

    /**
     * Stores the financing type text as given; nothing here checks it against a fixed list.
     */
    public void setmTypeFinancing(String mTypeFinancing) {
        this.mTypeFinancing = mTypeFinancing;
    }

}
