/*
 * Writes a login response into AppPreferences and clears that stored state again at reset.
 * saveLoginData copies each response value into its own preference, lowercasing the first name and
 * the currency. clearSession wipes the preferences but carries a few settings across the wipe.
 * Both methods work only through the static AppPreferences and SdkConfig.prefs.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LoginSessionManager {

    SdkConfig settings = null;
    Context context;

    public LoginSessionManager(Context context) {
        this.context = context;
        settings = SdkConfig.getInstance();
    }

    public void clearSession() throws Exception {
        AppPreferences.getUserId();
        // the printer and signature settings and the gateway endpoints survive the reset
        boolean isPrinter = AppPreferences.isPrinterSupport();
        boolean isSignCaptureReq = AppPreferences.isPrintSignature();
        // The snapshot must be taken before clearAll, because it is the only copy of the values
        // written back below.
        Map<String, ?> kept = SdkConfig.prefs.getAll();
        AppPreferences.clearAll();
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        // A key missing from the snapshot yields null, and putString with null removes that key,
        // so an absent value stays absent. A non-string value under one of these keys would fail
        // the cast and throw out of clearSession.
        for (String endpoint : new String[] {"4406161100111", "4406161100211", "4406161100611", "4406161102911", "4406161103011", "4406161103111"})
            preferencesEditor.putString(endpoint, (String) kept.get(endpoint));
        // commit writes synchronously and returns only after the restored keys are stored.
        preferencesEditor.commit();
        AppPreferences.setPrinterSupport(isPrinter);
        AppPreferences.setPrintSignature(isSignCaptureReq);
        // After every reset the pin-based-login flag ends up true, the same value that
        // saveLoginData sets first.
        AppPreferences.setPinBasedUserLogin(true);
    }

    public void saveLoginData(LoginResponseData loginResponseData) throws Exception {

        // This flag is set before anything is read from the response, so it stays set even if a
        // later getter call throws.
        AppPreferences.setPinBasedUserLogin(true);

        AppPreferences.setReferenceId(loginResponseData.getReferenceId());
        AppPreferences.setSessionToken(loginResponseData.getSessionTokeniser());
        AppPreferences.setCustCode(loginResponseData.getCustCode());
        AppPreferences.setImei(loginResponseData.getImeiNo());
        // toLowerCase throws NullPointerException when the response holds null for the first name
        // or the currency. That aborts the save after the values above have already been passed to
        // AppPreferences.
        AppPreferences.setFirstName(loginResponseData.getFirstName().toLowerCase());
        AppPreferences.setCurrencyCode(loginResponseData.getCurrency().toLowerCase());


        AppPreferences.setAdminUser(loginResponseData.isAdminUser());
        AppPreferences.setTipEnabled(loginResponseData.isTipsRequired());
        AppPreferences.setReceiptEnabled(loginResponseData.isReceiptRequired());

        AppPreferences.setPreauthEnabled(loginResponseData.isPreauthEnabled());
        AppPreferences.setEmiEnabled(loginResponseData.isEmiEnabled());
        AppPreferences.setSaleWithCashEnabled(loginResponseData.isSaleWithCashEnabled());
        AppPreferences.setCashSaleEnabled(loginResponseData.isCashSaleEnabled());
        AppPreferences.setVoidEnabled(loginResponseData.isVoidEnabled());

        AppPreferences.setRefundEnabled(loginResponseData.isRefundEnabled());
        AppPreferences.setCaatEnabled(loginResponseData.isCAATEnabled());
        AppPreferences.setGroupLoginUser(loginResponseData.isGroupLoginUser());

        AppPreferences.setConveniencePercentage(loginResponseData.getConveniencePercentage());
        AppPreferences.setServicePercentageOnConvenience(loginResponseData.getServiceTax());

        AppPreferences.setMerchantName(loginResponseData.getMerchantName());
        AppPreferences.setMerchantAddress(loginResponseData.getMerchantAddress());
        AppPreferences.setMerchantAccNo(loginResponseData.getMerchantAccNo());
        AppPreferences.setMerchantBankName(loginResponseData.getMerchantBankName());
        AppPreferences.setCity(loginResponseData.getCity());
        AppPreferences.setState(loginResponseData.getState());

        AppPreferences.setMid(loginResponseData.getMID());
        AppPreferences.setTid(loginResponseData.getTID());
        AppPreferences.setMcc(loginResponseData.getMCC());

        AppPreferences.setPinBypass(loginResponseData.isPinBypass());

        AppPreferences.setG2User(loginResponseData.isG2User());
        AppPreferences.setMvisa(loginResponseData.isBQREnabled());

    }
}
