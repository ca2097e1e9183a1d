/*
 * Holds the SDK's process-wide state in static fields: build-time targets, the shared
 * SharedPreferences handle, device details, and the numbers and card state of the current
 * transaction. Static getters and setters expose those fields, reset and resetTransaction return
 * groups of them to their initial values, and a lazily created instance carries the application
 * Context and typefaces. init must run before AppPreferences or loadTypefaces are used, since it
 * sets both the static prefs and the instance's context. Apart from what goes through prefs, these
 * values live only in memory and are lost when the process ends.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.bbpos.bbdevice.BBDeviceController;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.evretec.smartposapi.magcard.CardInfo;

public class SdkConfig {

    /**
     * These three are compile-time constants; AppPreferences.configureEndpoints tests
     * distributionType and serverTarget, so changing them here selects which endpoint sets are
     * written.
     */
    public static final DistributionType distributionType = SdkConfig.DistributionType.SDK;
    public static final ServerTarget serverTarget = ServerTarget.UAT;
    public static final BrandType brandType = SdkConfig.BrandType.MSWIPE;
    public static BBDeviceController.CurrencyCharacter[] currencyCharacters = {BBDeviceController.CurrencyCharacter.RUPEE};
    /**
     * Null until init runs; every AppPreferences method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    public static SharedPreferences prefs = null;
    public static boolean debugMode = false;
    public static MSWisepadController.GATEWAY_ENVIRONMENT environment = MSWisepadController.GATEWAY_ENVIRONMENT.LABS;
    public static String deviceSerial = "";
    public static String deviceModel = "";
    public static String deviceFirmware = "";
    public static String receiptNo = "";
    public static String rrNo = "";
    public static String stanNo = "";
    public static String batchNo = "";
    public static String voucherNo = "";
    public static String lastTrxDate = "";
    public static String tidNo = "";
    public static String terminalId = "";
    public static String merchantId = "";
    public static String sdkVersion = "";
    public static String username = "";
    public static String userId = "";
    public static MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResult = MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;
    public static String cardType = "";
    public static String trxAmount = "";
    public static String invoiceNo = "";
    public static String authCode = "";
    public static String referenceNo = "";
    /**
     * Boxed Boolean fields like this one accept null through their setters, and the is... getters
     * then hand null to any caller that unboxes it.
     */
    public static Boolean pinRequired = false;
    public static String customerMobile = "";
    public static Boolean sessionActive = false;
    public static Boolean cardReadSuccess = false;
    public static Boolean cardPresent = false;
    /**
     * Kept as the text "true", not a boolean; reset restores that text.
     */
    public static String autoPrint = "true";
    public static Boolean cardSwipeDone = false;
    public static Boolean readyForTrx = true;
    public static Boolean chipEnabled = false;
    public static CardInfo cardInfo = null;
    public static MSWisepadController.GATEWAY_ENVIRONMENT defaultEnvironment = MSWisepadController.GATEWAY_ENVIRONMENT.LABS;
    /**
     * Starts at "inr", the same fallback that AppPreferences.getCurrencyCode uses; nothing in this
     * class keeps the two in sync.
     */
    public static String currencyCode = "inr";
    /**
     * Created on the first getInstance call; only appContext and the typefaces are per-instance,
     * and everything else is static and shared.
     */
    private static SdkConfig instance = null;
    public static long lastTimestamp = 0;

    /**
     * Set by init; loadTypefaces dereferences it, so init must come first.
     */
    public Context appContext;

    //Roboto
    public Typeface robotoRegular = null;
    public Typeface robotoBold = null;
    public Typeface robotoMedium = null;
    public Typeface robotoLight = null;
    public Typeface robotoLightItalic = null;

    public static String getTerminalId() {
        return (terminalId);
    }

    public static void setTerminalId(String terminalId) {
        SdkConfig.terminalId = terminalId;
    }

    public static String getSdkVersion() {
        return (sdkVersion);
    }

    public static void setSdkVersion(String sdkVersion) {
        SdkConfig.sdkVersion = sdkVersion;
    }

    public static String getVoucherNo() {
        return (voucherNo);
    }

    public static String getCustomerMobile() {
        return (customerMobile);
    }

    public static String getAutoPrint() {
        return (autoPrint);
    }

    public static String getCardType() {
        return (cardType);
    }

    public static MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS getCardSchemeResult() {
        return (cardSchemeResult);
    }

    public static String getMerchantId() {
        return (merchantId);
    }

    public static String getTrxAmount() {
        return (trxAmount);
    }

    public static String getInvoiceNo() {
        return (invoiceNo);
    }

    public static Boolean isPinRequired() {
        return (pinRequired);
    }

    public static String getUserId() {
        return (userId);
    }

    public static String getUsername() {
        return (username);
    }

    public static String getReferenceNo() {
        return (referenceNo);
    }

    public static String getAuthCode() {
        return (authCode);
    }

    public static Boolean isCardPresent() {
        return (cardPresent);
    }

    public static Boolean isCardSwipeDone() {
        return (cardSwipeDone);
    }

    public static Boolean isCardReadSuccess() {
        return (cardReadSuccess);
    }

    public static void setPinRequired(Boolean pinRequired) {
        SdkConfig.pinRequired = pinRequired;
    }

    public static void setCardType(String cardType) {
        SdkConfig.cardType = cardType;
    }

    public static void setTrxAmount(String trxAmount) {
        SdkConfig.trxAmount = trxAmount;
    }

    public static void setAutoPrint(String autoPrint) {
        SdkConfig.autoPrint = autoPrint;
    }

    public static void setAuthCode(String authCode) {
        SdkConfig.authCode = authCode;
    }

    public static void setReferenceNo(String referenceNo) {
        SdkConfig.referenceNo = referenceNo;
    }

    public static void setUserId(String userId) {
        SdkConfig.userId = userId;
    }

    public static void setUsername(String username) {
        SdkConfig.username = username;
    }

    public static Boolean isSessionActive() {
        return (sessionActive);
    }

    public static Boolean isReadyForTrx() {
        return (readyForTrx);
    }

    public static Boolean isChipEnabled() {
        return (chipEnabled);
    }

    public static void setReadyForTrx(Boolean readyForTrx) {
        SdkConfig.readyForTrx = readyForTrx;
    }

    public static void setCardPresent(Boolean cardPresent) {
        SdkConfig.cardPresent = cardPresent;
    }

    public static void setCardReadSuccess(Boolean cardReadSuccess) {
        SdkConfig.cardReadSuccess = cardReadSuccess;
    }

    public static void setCardSchemeResult(MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResult) {
        SdkConfig.cardSchemeResult = cardSchemeResult;
    }

    public static void setMerchantId(String merchantId) {
        SdkConfig.merchantId = merchantId;
    }

    public static void setInvoiceNo(String invoiceNo) {
        SdkConfig.invoiceNo = invoiceNo;
    }

    public static void setSessionActive(Boolean sessionActive) {
        SdkConfig.sessionActive = sessionActive;
    }

    public static void setChipEnabled(Boolean chipEnabled) {
        SdkConfig.chipEnabled = chipEnabled;
    }

    public static void setLastTrxDate(String lastTrxDate) {
        SdkConfig.lastTrxDate = lastTrxDate;
    }

    public static void setBatchNo(String batchNo) {
        SdkConfig.batchNo = batchNo;
    }

    public static void setRrNo(String rrNo) {
        SdkConfig.rrNo = rrNo;
    }

    public static void setVoucherNo(String voucherNo) {
        SdkConfig.voucherNo = voucherNo;
    }

    public static void setStanNo(String stanNo) {
        SdkConfig.stanNo = stanNo;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }

        return (instance);
    }

    /**
     * Clears the login, merchant, card and transaction fields back to their initial values,
     * including autoPrint "true" and readyForTrx true. It leaves device details, sessionActive,
     * cardPresent, cardReadSuccess, cardSwipeDone, chipEnabled, cardInfo, currencyCode,
     * environment and prefs as they are.
     */
    public static void reset() {
        SdkConfig.tidNo =  "";
        SdkConfig.batchNo = "";
        SdkConfig.rrNo = "";
        SdkConfig.stanNo = "";
        SdkConfig.voucherNo = "";
        SdkConfig.receiptNo = "";
        SdkConfig.lastTrxDate = "";

        SdkConfig.tidNo = ""; //tid
        SdkConfig.terminalId = ""; //terminal_id
        SdkConfig.merchantId = ""; //merchant_id

        SdkConfig.sdkVersion = "";

        SdkConfig.username = "";
        SdkConfig.userId = "";

        SdkConfig.cardSchemeResult = MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;

        SdkConfig.cardType = "";
        SdkConfig.trxAmount = "";
        SdkConfig.invoiceNo = "";
        SdkConfig.authCode = "";
        SdkConfig.referenceNo = "";
        SdkConfig.pinRequired = false;
        SdkConfig.customerMobile = "";
        SdkConfig.autoPrint = "true";
        SdkConfig.readyForTrx = true;
    }

    /**
     * Clears only the seven per-transaction numbers and dates that reset also clears first,
     * leaving terminalId, merchantId, user and card fields intact.
     */
    public static void resetTransaction() {
        SdkConfig.tidNo =  "";
        SdkConfig.batchNo = "";
        SdkConfig.rrNo = "";
        SdkConfig.stanNo = "";
        SdkConfig.voucherNo = "";
        SdkConfig.receiptNo = "";
        SdkConfig.lastTrxDate = "";
    }

    /**
     * Opens the private preferences file that every AppPreferences method uses and keeps the
     * context for loadTypefaces. Android returns the same SharedPreferences object for the same
     * file name within a process, so calling init again leaves stored values intact.
     */
    public void init(Context context) {
        appContext = context;

        SdkConfig.prefs = context.getSharedPreferences("mswipeprefrences", Context.MODE_PRIVATE);
    }

    /**
     * Loads five font files from the app's assets into this instance; it needs init to have set
     * appContext, and Typeface.createFromAsset throws a RuntimeException when a path is not found
     * among the assets.
     */
    public void loadTypefaces() {
        robotoRegular = Typeface.createFromAsset(appContext.getAssets(),  "fonts/english/roboto/Roboto-Regular.ttf");
        robotoBold = Typeface.createFromAsset(appContext.getAssets(),  "fonts/english/roboto/Roboto-Bold.ttf");
        robotoMedium = Typeface.createFromAsset(appContext.getAssets(),  "fonts/english/roboto/Roboto-Medium.ttf");
        robotoLight = Typeface.createFromAsset(appContext.getAssets(),  "fonts/english/roboto/Roboto-Light.ttf");
        robotoLightItalic = Typeface.createFromAsset(appContext.getAssets(),  "fonts/english/roboto/Roboto-LightItalic.ttf");
    }

    /**
     * Only SDK is tested by configureEndpoints; with APP or APK_KIT, the endpoint branches write
     * nothing.
     */
    public enum DistributionType {
        SDK, APP, APK_KIT
    }

    /**
     * Consulted only on the non-production path of configureEndpoints: CHIP writes three endpoint
     * keys, and UAT writes the full test set.
     */
    public enum ServerTarget {
        CHIP, UAT
    }

    public enum BrandType {
        MSWIPE, JET, MVENTRY, OTHER
    }
}
