/*
 * Persists the SDK's login, merchant, feature-flag and server settings as static getters and
 * setters over the single SharedPreferences file held in SdkConfig.prefs. Every method goes
 * straight to SdkConfig.prefs, so SdkConfig.init must have run first. Each setter opens its own
 * editor and commits synchronously, and getters fall back to "", false, "inr" or an enum default
 * when a key is absent. configureEndpoints fills the URL and key entries that the endpoint getters
 * later return, and clearAll wipes them with everything else, so configureEndpoints must run again
 * after a clear.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.SharedPreferences;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

/**
 * Holds no fields of its own; all state lives in SdkConfig.prefs, and the key strings are what
 * ties each setter to its getter, so renaming a key orphans any value already stored under the old
 * one.
 */
public class AppPreferences {

    /**
     * Reads the flag written by setPrintSignature; false until that setter has run, or after
     * clearAll.
     */
    public static boolean isPrintSignature() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getBoolean("printsignature", false);
    }

    /**
     * Same pattern as isPrintSignature, for the flag stored by setPrinterSupport.
     */
    public static boolean isPrinterSupport() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getBoolean("printerSupport", false);
    }

    /**
     * Writes the endpoint set for the given environment and commits it, then lets JVM system
     * properties point selected URLs at another host and commits again. Only the keys named in the
     * chosen branch are written, so any other endpoint key keeps whatever an earlier call stored,
     * or stays absent. It does not read getGatewayEnvironment, so the caller passes the
     * environment explicitly.
     */
    public static void configureEndpoints(MSWisepadController.GATEWAY_ENVIRONMENT gatewayEnvironment) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();

        // SdkConfig.distributionType is a final SDK constant, so this test is always true here;
        // for any other type the method would go straight to the override loop without writing
        // endpoints.
        if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
            // PRODUCTION gets the full set; LABS and every other value fall to the else branch,
            // whose content depends on SdkConfig.serverTarget.
            if (gatewayEnvironment == MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION) {
                preferencesEditor.putString("4406161100111", "wss://www.paygateway.example/wisepad/TxHandler.ashx"); //Websocket
                preferencesEditor.putString("4406161100211", "https://www.paygateway.example/wisepad/ws1.asmx");
                preferencesEditor.putString("4406161100611", "https://www.payvendor.example/verificationapi/api/VerificationApi/"); //RestAPI
                preferencesEditor.putString("44061611019911", "https://payupdates.example/webrocket/api/WebRocket/"); //RestAPI
                preferencesEditor.putString("4406161101711", "https://www.payupdates.example/mcardcloseloop/api/Mcard/"); //RestAPI
                preferencesEditor.putString("4406461100211", "5vUUV1n6FzBMUPgiwCN5yC==");
                preferencesEditor.putString("4406161102811", "https://www.paygateway.example/wisepad/ws1.asmx");
                preferencesEditor.putString("4406161103911", "https://www.paygateway.example/mpg/api/IPG/");
                preferencesEditor.putString("4406161102911", "https://www.payvendor.example/BankEMIapi/api/Bank/"); //EMIRestApi
                preferencesEditor.putString("4406161103011", "https://ap.payupdates.example/JF/"); //JFURL
                preferencesEditor.putString("4406161103111", "Q7kWGBuU4jwI8gy/ZDJpvz==");
                preferencesEditor.putString("4406161100311", "https://chip.payvendor.example/Internal/ERP.asmx"); //ERP
                preferencesEditor.putString("4406261100211", "VER4.0.0");

            } else {
                // serverTarget is a final UAT constant, so the UAT block runs; the CHIP block
                // writes only the websocket, web service and verification keys and leaves bank
                // EMI, JF, the encryption key and the others at their previous values.
                if (SdkConfig.serverTarget == SdkConfig.ServerTarget.CHIP) {
                    preferencesEditor.putString("4406161100111", "wss://chip.payvendor.example/labstest/TxHandler.ashx");
                    preferencesEditor.putString("4406161100211", "https://chip.payvendor.example/labstest/ws1.asmx");
                    preferencesEditor.putString("4406161100611", "https://chip.payvendor.example/labstest/util.asmx");
                } else if (SdkConfig.serverTarget == SdkConfig.ServerTarget.UAT) {
                    preferencesEditor.putString("4406161100111", "wss://uat.payvendor-test.example/CertificationGateway/Txhandler.ashx"); //Websocket
                    preferencesEditor.putString("4406161100211", "https://uat.payvendor-test.example/CertificationGateway/WS1.asmx");
                    preferencesEditor.putString("4406161100611", "https://uat.payvendor-test.example/VerificationApi/api/VerificationApi/");//RestAPI
                    preferencesEditor.putString("44061611019911", "https://uat.payvendor-test.example/WebRocket/api/WebRocket/"); //RestAPI
                    preferencesEditor.putString("4406161101711", "https://uat.payvendor-test.example/McardApi/api/Mcard/"); //RestAPI
                    preferencesEditor.putString("4406461100211", "cb86bb15eb1e");
                    preferencesEditor.putString("4406161103911", "https://uat.payvendor-test.example/PaymentGateway/api/IPG/");
                    preferencesEditor.putString("4406161102911", "https://uat.payvendor-test.example/BankEMIAPI/api/Bank/");//EMIRestApi
                    preferencesEditor.putString("4406161103011", "https://uat.payvendor-test.example/JF/"); //JFURL
                    preferencesEditor.putString("4406161103111", "5fc746dbe9f89549d7e4245701ae49f72aca566c");
                }
                // Written for CHIP and UAT alike, with the same ERP URL and version string as the
                // production branch.
                preferencesEditor.putString("4406161100311", "https://chip.payvendor.example/Internal/ERP.asmx"); //ERP
                // Matches the default in getSdkVersion, so that getter returns the same text
                // whether or not this key was ever written.
                preferencesEditor.putString("4406261100211", "VER4.0.0");
            }
        }

        // This commit must come before the override loop: the loop reads current values through
        // SdkConfig.prefs.getString, which sees only committed data, so without it the overrides
        // would rewrite the URLs from before this call, or an empty string on first run.
        preferencesEditor.commit();

        // a gateway on this machine ("host:port" of its websocket and of its HTTP side) replaces the hosts above
        String[][] localGateway = {{"4406161100111", System.getProperty("mivanor.gateway.ws", "")},
                {"4406161100211", System.getProperty("mivanor.gateway.http", "")}, {"4406161100611", System.getProperty("mivanor.gateway.http", "")},
                {"4406161102911", System.getProperty("mivanor.gateway.http", "")}, {"4406161103011", System.getProperty("mivanor.gateway.http", "")}};
        // Each pair is a key and a host:port; the websocket property feeds one key and the http
        // property feeds four (web service, verification, bank EMI, JF), while the encryption key,
        // ERP and the other URLs are never rewritten.
        for (String[] endpoint : localGateway) {
            if (endpoint[1].length() != 0)
                preferencesEditor.putString(endpoint[0], SdkConfig.prefs.getString(endpoint[0], "").replaceFirst("^(ws|http)s?://[^/]+", "$1://" + endpoint[1]));
        }
        // Persists the rewritten URLs; with no override properties set, this commit has nothing
        // new to write.
        preferencesEditor.commit();
    }

    /**
     * No method of this class writes this key, so this getter reads "" until something stores it.
     */
    public static String getAppSecret() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100111", "");
    }

    /**
     * Returns the JF URL from configureEndpoints, possibly rehosted by the http override; ""
     * before configureEndpoints has run or after clearAll.
     */
    public static String getJfEndpoint() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406161103011", "");
    }

    /**
     * Bank EMI URL from configureEndpoints, also subject to the http override; a CHIP-target call
     * does not write it.
     */
    public static String getBankEmiEndpoint() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406161102911", "");
    }

    /**
     * Value stored by configureEndpoints for PRODUCTION or UAT; the host override loop never
     * touches it, and a CHIP-target call does not write it.
     */
    public static String getEncryptionKey() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406161103111", "");
    }

    /**
     * Stored as plain text, unlike the session token, and read back by getSecondaryToken; a null
     * argument removes the key, so the getter then returns "".
     */
    public static void setSecondaryToken(String secondaryToken) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("4406261100311", secondaryToken);
        preferencesEditor.commit();
    }

    /**
     * Decrypts the value written by setCustCode; any exception from WisepadUtils.decrypt is
     * swallowed and "" is returned, the same result as an unset code.
     */
    public static String getCustCode() {
        String encryptedCustCode = SdkConfig.prefs.getString("CustCode", "");

        try {
            return (WisepadUtils.decrypt(encryptedCustCode));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Paired with setCountry; the postal code and locality getters below follow the same pattern
     * with their own keys.
     */
    public static String getCountry() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100411", "");
    }

    public static String getPostalCode() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100511", "");
    }

    public static String getLocality() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100711", "");
    }

    /**
     * Returns the plain-text token from setSecondaryToken, or "" when none was stored.
     */
    public static String getSecondaryToken() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100311", "");
    }

    /** card sale request kept for recovery while its result is not delivered, "" when none */
    public static String getStoredKey() {
        // Uses the same key that setPendingTransactionData writes, so the two must stay in step.
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("pendingtrxdata", "");
    }

    /**
     * The string is stored verbatim and unencrypted; passing null removes the key, after which
     * getStoredKey reports "", meaning no pending request.
     */
    public static void setPendingTransactionData(String pendingTransactionData) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("pendingtrxdata", pendingTransactionData);
        preferencesEditor.commit();
    }

    /**
     * Returns the value from setReferenceId, or "" when unset.
     */
    public static String getReferenceId() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("referenceid", "");
    }

    /**
     * Web service URL written in every configureEndpoints branch, then possibly rehosted by the
     * http override.
     */
    public static String getWebServiceUrl() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406161100211", "");
    }

    /**
     * Encrypts before storing. If WisepadUtils.encrypt throws, the exception is dropped and
     * nothing is committed, so getUserId keeps returning the previous value; setUserPassword,
     * setSessionToken and setCustCode behave the same way.
     */
    public static void setUserId(String userId) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        String encryptedUserId;

        try {
            encryptedUserId = WisepadUtils.encrypt(userId);
            preferencesEditor.putString("userId", encryptedUserId);
            preferencesEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Written in every configureEndpoints branch and subject to the http override.
     */
    public static String getVerificationUrl() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406161100611", "");
    }

    /**
     * Mirrors getCustCode for the encrypted value from setUserId, including the "" on any decrypt
     * failure.
     */
    public static String getUserId() {
        String encryptedUserId = SdkConfig.prefs.getString("userId", "");

        try {
            return (WisepadUtils.decrypt(encryptedUserId));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same decrypt-or-empty pattern, for the value stored by setUserPassword.
     */
    public static String getUserPassword() {
        String encryptedPassword = SdkConfig.prefs.getString("userPassword", "");

        try {
            return (WisepadUtils.decrypt(encryptedPassword));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Like getAppSecret, this key has no setter in this class and reads "" when absent.
     */
    public static String getClientSecret() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100611", "");
    }

    /**
     * Same as getClientSecret, for its own key.
     */
    public static String getLicenseKey() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100811", "");
    }

    /**
     * Reads the flag from setPinBypass; false when unset.
     */
    public static boolean isPinBypass() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getBoolean("pinbypass", false);
    }

    /**
     * Falls back to the same version string that configureEndpoints writes, so an empty or cleared
     * file still yields it.
     */
    public static String getSdkVersion() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("4406261100211", "VER4.0.0");
    }

    public static void setFirstName(String firstName) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("firstName", firstName);
        preferencesEditor.commit();
    }

    public static void setImei(String imei) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("imeino", imei);
        preferencesEditor.commit();
    }

    /**
     * Written under the key that getCountry reads; setPostalCode and setLocality pair with their
     * getters the same way.
     */
    public static void setCountry(String country) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("4406261100411", country);
        preferencesEditor.commit();
    }

    public static void setPostalCode(String postalcode) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("4406261100511", postalcode);
        preferencesEditor.commit();
    }

    public static void setLocality(String locality) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("4406261100711", locality);
        preferencesEditor.commit();
    }

    public static void setPrintSignature(boolean printsignature) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("printsignature", printsignature);
        preferencesEditor.commit();
    }

    public static void setPrinterSupport(boolean printerSupport) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("printerSupport", printerSupport);
        preferencesEditor.commit();
    }

    public static void setReceiptEnabled(boolean receiptEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("receiptEnabled", receiptEnabled);
        preferencesEditor.commit();
    }

    public static void setRefundEnabled(boolean refundEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("refundEnabled", refundEnabled);
        preferencesEditor.commit();
    }

    public static void setSaleWithCashEnabled(boolean saleWithCashEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("saleWithCashEnabled", saleWithCashEnabled);
        preferencesEditor.commit();
    }

    public static void setReferenceId(String referenceId) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("referenceid", referenceId);
        preferencesEditor.commit();
    }

    /**
     * The session token is stored encrypted and read back decrypted by getSessionToken; an encrypt
     * failure leaves the old token in place.
     */
    public static void setSessionToken(String sessionToken) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        String encryptedSessionToken;

        try {
            encryptedSessionToken = WisepadUtils.encrypt(sessionToken);
            preferencesEditor.putString("sessiontoken", encryptedSessionToken);
            preferencesEditor.commit();
        } catch (Exception e) {
        }
    }

    public static void setState(String state) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("state", state);
        preferencesEditor.commit();
    }

    public static void setTid(String tid) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("tid", tid);
        preferencesEditor.commit();
    }

    /**
     * Encrypted like setUserId and read back by getUserPassword.
     */
    public static void setUserPassword(String password) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        String encryptedPassword;

        try {
            encryptedPassword = WisepadUtils.encrypt(password);
            preferencesEditor.putString("userPassword", encryptedPassword);
            preferencesEditor.commit();
        } catch (Exception e) {
        }
    }

    public static void setPreauthEnabled(boolean preauthEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("preauthEnabled", preauthEnabled);
        preferencesEditor.commit();
    }

    public static void setNetworkSource(MSWisepadController.NETWORK_SOURCE networkSource) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        // Stores the enum ordinal, which getNetworkSource maps back by position, so reordering
        // NETWORK_SOURCE constants changes the meaning of values already stored; a null argument
        // throws NullPointerException here.
        preferencesEditor.putInt("4406461100311", networkSource.ordinal());
        preferencesEditor.commit();
    }

    public static void setCustCode(String custCode) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        // Starts as the plain code and is replaced by its encrypted form before it is put, so only
        // the encrypted form reaches the file.
        String encryptedCustCode = custCode;

        try {
            encryptedCustCode = WisepadUtils.encrypt(encryptedCustCode);
            preferencesEditor.putString("CustCode", encryptedCustCode);
            preferencesEditor.commit();
        } catch (Exception e) {
        }
    }

    public static void setPinBypass(boolean pinBypass) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("pinbypass", pinBypass);
        preferencesEditor.commit();
    }

    /**
     * Decrypts the value from setSessionToken; returns "" when decrypt throws.
     */
    public static String getSessionToken() {
        String encryptedSessionToken = SdkConfig.prefs.getString("sessiontoken", "");

        try {
            return (WisepadUtils.decrypt(encryptedSessionToken));
        } catch (Exception e) {
            return ("");
        }
    }

    public static void setEmiEnabled(boolean emiEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("emiEnabled", emiEnabled);
        preferencesEditor.commit();
    }

    public static void setG2User(boolean g2user) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("g2user", g2user);
        preferencesEditor.commit();
    }

    public static void setGroupLoginUser(boolean hasGroupLoginUser) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("groupLoginUser", hasGroupLoginUser);
        preferencesEditor.commit();
    }

    public static void setMvisa(boolean mvisa) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("mvisa", mvisa);
        preferencesEditor.commit();
    }

    public static void setPinBasedUserLogin(boolean pinBasedUserLogin) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("pinBasedUserLogin", pinBasedUserLogin);
        preferencesEditor.commit();
    }

    public static void setMid(String mid) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("mid", mid);
        preferencesEditor.commit();
    }

    public static void setMerchantAccNo(String merchantAccNo) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("merchantAccNo", merchantAccNo);
        preferencesEditor.commit();
    }

    public static void setMerchantAddress(String merchantAddress) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("merchantAddress", merchantAddress);
        preferencesEditor.commit();
    }

    public static void setMerchantBankName(String merchantBankName) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("merchantBankName", merchantBankName);
        preferencesEditor.commit();
    }

    public static void setMerchantName(String merchantName) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("merchantName", merchantName);
        preferencesEditor.commit();
    }

    public static void setTipEnabled(boolean tipEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("tipenabled", tipEnabled);
        preferencesEditor.commit();
    }

    public static void setVoidEnabled(boolean voidEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("voidEnabled", voidEnabled);
        preferencesEditor.commit();
    }

    public static void setMcc(String mcc) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("mcc", mcc);
        preferencesEditor.commit();
    }

    /**
     * Removes every key in the file, including endpoints, the gateway environment and encrypted
     * credentials. Afterwards getGatewayEnvironment returns LABS, getCurrencyCode returns "inr",
     * and the URL getters return "" until configureEndpoints runs again.
     */
    public static void clearAll() {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.clear();
        preferencesEditor.commit();
    }

    public static void setCashSaleEnabled(boolean cashSaleEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("cashSaleEnabled", cashSaleEnabled);
        preferencesEditor.commit();
    }

    /**
     * The key text must match the one in setCurrencyCode exactly; the "inr" fallback equals the
     * initial SdkConfig.currencyCode.
     */
    public static String getCurrencyCode() {
        SharedPreferences prefs = SdkConfig.prefs;
        return prefs.getString("currenyCode", "inr");
    }

    public static void setAdminUser(boolean isAdminUser) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("adminuser", isAdminUser);
        preferencesEditor.commit();
    }

    public static void setConveniencePercentage(float conveniencePercentage) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putFloat("conveniencePercentage", conveniencePercentage);
        preferencesEditor.commit();
    }

    public static void setCity(String city) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("city", city);
        preferencesEditor.commit();
    }

    /**
     * Maps the stored ordinal back through values(), defaulting to LABS's ordinal when unset; an
     * ordinal at or past values().length, for example after a constant is removed, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MSWisepadController.GATEWAY_ENVIRONMENT getGatewayEnvironment() {
        MSWisepadController.GATEWAY_ENVIRONMENT defaultGatewayEnvironment = MSWisepadController.GATEWAY_ENVIRONMENT.LABS;
        int gatewayEnvironmentOrdinal = SdkConfig.prefs.getInt("4406461100111", defaultGatewayEnvironment.ordinal());
        return MSWisepadController.GATEWAY_ENVIRONMENT.values()[gatewayEnvironmentOrdinal];
    }

    /**
     * Only records the choice; the URLs stay as they are until configureEndpoints is called with
     * an environment.
     */
    public static void setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT gatewayEnvironment) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putInt("4406461100111", gatewayEnvironment.ordinal());
        preferencesEditor.commit();
    }

    /**
     * Same ordinal scheme as getGatewayEnvironment, with SIM as the default.
     */
    public static MSWisepadController.NETWORK_SOURCE getNetworkSource() {
        MSWisepadController.NETWORK_SOURCE defaultNetworkSource = MSWisepadController.NETWORK_SOURCE.SIM;
        int networkSourceOrdinal = SdkConfig.prefs.getInt("4406461100311", defaultNetworkSource.ordinal());
        return MSWisepadController.NETWORK_SOURCE.values()[networkSourceOrdinal];
    }

    public static void setCaatEnabled(boolean caatEnabled) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putBoolean("caatenabled", caatEnabled);
        preferencesEditor.commit();
    }

    /**
     * A null argument removes the key, so getCurrencyCode then falls back to "inr".
     */
    public static void setCurrencyCode(String currencyCode) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putString("currenyCode", currencyCode);
        preferencesEditor.commit();
    }

    public static void setServicePercentageOnConvenience(float servicePercentageOnConvenience) {
        SharedPreferences.Editor preferencesEditor = SdkConfig.prefs.edit();
        preferencesEditor.putFloat("servicePercentageOnConvenience", servicePercentageOnConvenience);
        preferencesEditor.commit();
    }
}
