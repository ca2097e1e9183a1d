package com.bbpos.codec;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Public entry point to the reader. Every method logs a tagged line and hands off to the single
 * DeviceController. Most methods return nothing; their results arrive later through the listener
 * that was given to DeviceController.
 */
public class EmvSwipeController {
    DeviceController deviceController;
    /**
     * Process-wide singleton. It is set only by getInstance and cleared only by releaseInstance.
     */
    static EmvSwipeController instance;
    /**
     * Static, so the value belongs to the process rather than one instance. It is written again
     * each time a controller is constructed.
     */
    static boolean otaAvailable;
    public static enum OperationResult { SUCCESS, FAIL }
    public static enum TerminalSettingResult { SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE }
    public static enum CardEntryMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE }
    public static enum ReadMode { READ_1ST, READ_NEXT }
    public static enum PinKeyMode { BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY }
    public static enum KeyType { TEK, TAK, TPK }
    public static enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, CASH }
    public static enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCELED_OR_TIMEOUT, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, CANCELED, TIMEOUT }
    public static enum EmvStartMode { START, START_WITH_FORCE_ONLINE }
    public static enum ReferralResult { APPROVED, DECLINED }
    public static enum PaddingType { ZERO_PADDING, PKCS7 }
    public static enum SessionError { FIRMWARE_NOT_SUPPORTED, INVALID_SESSION, INVALID_VENDOR_TOKEN, SESSION_NOT_INITIALIZED }
    public static enum EncryptionMode { TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2 }
    public static enum SwipeStatus { NONE, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2, USE_ICC_CARD, TAP_CARD_DETECTED, MANUAL_PAN_ENTRY, CARD_NOT_SUPPORTED }
    public static enum ReaderMode { VAS, DUAL, SINGLE, PAYMENT }
    public static enum CardDetectionStatus { WAITING_FOR_CARD, CARD_DETECTED, WAITING_CARD_REMOVAL, CARD_REMOVED, TIMEOUT, CARD_NOT_SUPPORTED, MULTIPLE_CARD_DETECTED }
    public static enum VasResult { SUCCESS, VAS_DATA_NOT_FOUND, VAS_DATA_NOT_ACTIVATED, USER_INTERVENTION_REQUIRED, INCORRECT_COMMAND_DATA, UNSUPPORTED_APP_VERSION, NON_VAS_CARD_DETECTED }
    public static enum DisplayMessage { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED, TIMEOUT, APPLICATION_EXPIRED, FINAL_CONFIRM, SHOW_THANK_YOU, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD, CARD_INSERTED, CARD_REMOVED, NO_EMV_APPS, CTL_NO_EMV_APPS, CTL_APP_NOT_SUPPORTED, CTL_TRANSACTION_LIMIT_EXCEEDED }
    public static enum DeviceError { UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, COMM_LINK_UNINITIALIZED, INVALID_FUNCTION_IN_CURRENT_MODE, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, HARDWARE_NOT_SUPPORTED, TAMPER, PCI_ERROR }
    public static enum ConnectionType { NONE, AUDIO, USB }
    public static enum BatteryLevel { LOW, CRITICALLY_LOW }
    public static enum PhoneStatus { PHONE_NOT_SUPPORTED, INTERRUPTED }
    enum IccPowerStatus { SUCCESS, NOT_YET_POWER_ON, NO_RESPONSE }
    /**
     * Callback interface for everything the reader reports back. Implementers must supply every
     * method, because the interface has no default bodies.
     */
    public interface EmvSwipeControllerListener {
        public void onRequestTerminalTime();
        public void onRequestDisplayMessage(DisplayMessage message);
        public void onRequestStandby();
        public void onRequestClearDisplay();
        public void onDeviceHere(boolean isDeviceHere);
        public void onDeviceReset();
        public void onReturnCAPKList(List<Capk> capkList);
        public void onReturnCAPKLocation(String capkLocation);
        public void onReturnCancelCheckCardResult(boolean isSuccess);
        public void onReturnCapkDetail(Capk capk);
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        public void onRequestPinEntry();
        public void onRequestOnlineProcess(String tlv);
        public void onReturnUpdateCAPKResult(boolean isSuccess);
        public void onReturnReversalData(String tlv);
        public void onReturnError(DeviceError error, String message);
        public void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
        public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        public void onReturnEmvReport(String report);
        public void onReturnEmvReportList(Hashtable<String, String> emvReportList);
        public void onEnterStandbyMode();
        public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> result);
        public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result);
        public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> result);
        public void onRequestSelectApplication(ArrayList<String> appList);
        public void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingResult> result);
        public void onRequestSetAmount();
        public void onRequestStartEmv();
        public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);
        public void onReturnEmvData(String tlv);
        public void onSessionInitialized();
        public void onReturnSessionError(SessionError error, String errorMessage);
        public void onUsbConnected();
        public void onUsbDisconnected();
        public void onBatteryLevelChanged(BatteryLevel batteryLevel);
        public void onPowerButtonPressed();
        public void onPowerDown();
        public void onReturnApduResponses(Hashtable<Integer, String> apduResponses);
        public void onReturnReadAIDResult(Hashtable<String, Object> aidData);
        public void onRequestDeviceData(Hashtable<String, Object> deviceData);
        public void onRequestAbort();
        public void onRequestRetry();
        public void onRequestConfirm();
        public void onReturnCardDetectionStatus(CardDetectionStatus cardDetectionStatus, Hashtable<String, Object> info);
        public void onReturnTerminalSettingData(TerminalSettingResult result, String data);
        public void onReturnBalance(double balance);
        public void onReturnVendorResult(String result);
        public void onRequestRemoveCard();
        public void onRequestFinalConfirm();
        public void onReturnCardSwipeResult(SwipeStatus swipeStatus, Hashtable<String, String> decodeData);
        public void onReturnTerminalSettingResult(TerminalSettingResult result);
        public void onReturnPhoneStatus(PhoneStatus phoneStatus);
        public void onReturnString(String result);
        public void onReturnVasResult(VasResult vasResult, Hashtable<String, Object> result);
        public void onRequestFinalStep();
        public void onReturnStatusWithCode(boolean isSuccess, String message, int code);
        public void onReturnFinalStatus(boolean isSuccess, String message);
        public void onReturnPowerOnIccResult(boolean isSuccess, String atr, String atrInfo, int atrLength);
        public void onReturnPowerOffIccResult(boolean isSuccess);
        public void onReturnStringArray(String[] result);
        public void onReturnDeviceStatusWithData(boolean isSuccess, String deviceStatusWithData);
        public void onRequestCardInput(CardEntryMode cardEntryMode);
        public void onReturnBatchDataResult(Hashtable<String, String> batchData);
        public void onReturnStringList(String[] result);
        public void onReturnBatchData(String batchData);
        public void onReturnStatusWithData(boolean isSuccess, String data);
        public void onReturnPinData(String pinData);
        public void onReturnMessage(String message);
        public void onReturnOperationResult(OperationResult result, String data);
        public void onRequestCancel();
    };
    /**
     * Package-private, so callers go through getInstance and the singleton stays the only
     * instance.
     */
    EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
        deviceController = new DeviceController(context, listener);
        // Checks whether the OTA controller class is on the classpath. The flag is true only when
        // that class can be loaded in this process.
        otaAvailable = isClassAvailable("com.bbpos.bbdevice.ota.BBDeviceOTAController");
    }
    /**
     * Gets an instance of the <code>EmvSwipeController</code> object.
     * @param context The context.
     * @param listener The <code>EmvSwipeControllerListener</code> object.
     * @return a <code>EmvSwipeController</code> instance.
     */
    public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
        // The listener is checked on every call. The context is checked only when a new instance
        // has to be built.
        DebugLog.log("[EmvSwipeController] [getInstance]");
        // This is rejected before any state changes, so a bad call never replaces the current
        // listener with null.
        if(listener == null) {
            throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
        }
        if(instance == null) {
            // A null context is accepted when an instance already exists, because the context is
            // only used to construct the controller.
            if(context == null) {
                throw new IllegalArgumentException("Context cannot be null");
            }
            // The context and listener are bound to the DeviceController only here. Later calls
            // cannot change the context without releaseInstance first.
            instance = new EmvSwipeController(context, listener);
        } else {
            // Later calls swap only the static listener on DeviceController, so callbacks go to
            // the most recent listener. The context passed on this call is ignored.
            DeviceController.listener = listener;
        }
        return instance;
    }
    /**
     * Reports whether a class can be loaded by name. Class.forName also initializes the class, so
     * its static initializers run here.
     */
    static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    /**
     * Gets the detail information of a CAPK by a input location.
     * @param location The CAPK location.
     * @see #findCapkLocation(Hashtable)
     */
    public void getCapkDetail(String location) {
        // The log tag is getCAPKDetail, not the method name, so search the logs for that spelling.
        DebugLog.log("[EmvSwipeController] [getCAPKDetail] location : " + location);
        deviceController.getCapkDetail(location);
    }
    /**
     * Gets the EMV transaction data of a specific application.
     * @param applicationIndex The application index.
     * @see #getEmvReportList()
     */
    public void getEmvReport(String applicationIndex){
        DebugLog.log("[EmvSwipeController] [getEmvReport] applicationIndex : " + applicationIndex);
        deviceController.getEmvReport(applicationIndex);
    }
    /**
     * Finds the CAPK location.
     * @param capkAction The CAPK search data.
     * @see #getCapkDetail(String)
     */
    public void findCapkLocation(Hashtable<String, String> capkAction){
        DebugLog.log("[EmvSwipeController] [findCAPKLocation] data : " + capkAction);
        deviceController.findCapkLocation(capkAction);
    }
    /**
     * Cancels the application selection during EMV transaction.
     * @see #selectApplication(int)
     */
    public void cancelSelectApplication() {
        DebugLog.log("[EmvSwipeController] [cancelSelectApplication]");
        deviceController.cancelSelectApplication();
    }
    /**
     * Sets the transaction data parameters.
     * @param staticData The transaction data.
     * @see #setAmount(String, String, String, TransactionType)
     * @see #checkCardWithData(Hashtable)
     * @return the result of setting the amount.
     */
    public boolean setAmountData(Hashtable<String, Object> staticData) {
        // This is logged under the setAmount tag, so its entries mix with those of setAmount.
        DebugLog.log("[EmvSwipeController] [setAmount] data : " + staticData);
        return deviceController.setAmountData(staticData);
    }
    /**
     * Starts checking for a card.
     * @see #setAmountData(Hashtable)
     * @see #checkCardWithData(Hashtable)
     * @see #setAmount(String, String, String, TransactionType)
     * @see #cancelCheckCard()
     */
    public void checkCard() {
        DebugLog.log("[EmvSwipeController] [checkCard]");
        deviceController.checkCard();
    }
    /**
     * Sends an APDU with PKCS7 padding to card.
     * @param apdu The APDU command.
     * @see #batchExchangeApdu(Hashtable)
     */
    public void sendApduWithPkcs7Padding(String apdu){
        DebugLog.log("[EmvSwipeController] [sendApduWithPkcs7Padding] apdu : " + apdu);
        deviceController.sendApduWithPkcs7Padding(apdu);
    }
    /**
     * Sends the result of online process.
     * @param onlineProcessResult The online process result data.
     * @see EmvSwipeControllerListener#onRequestOnlineProcess(String)
     * @see #sendReferralResult(ReferralResult)
     */
    public void sendOnlineProcessResult(String onlineProcessResult){
        DebugLog.log("[EmvSwipeController] [sendOnlineProcessResult] tlv : " + onlineProcessResult);
        deviceController.sendOnlineProcessResult(onlineProcessResult);
    }
    /**
     * Gets the list of CAPK.
     * @see #getCapkDetail(String)
     */
    public void getCapkList(){
        DebugLog.log("[EmvSwipeController] [getCAPKList]");
        deviceController.getCapkList();
    }
    /**
     * Gets device information.
     */
    public void getDeviceInfo(){
        DebugLog.log("[EmvSwipeController] [getDeviceInfo]");
        deviceController.getDeviceInfo();
    }
    /**
     * Gets the EMV card data.
     */
    public void getEmvCardData(){
        DebugLog.log("[EmvSwipeController] [getEmvCardData]");
        deviceController.getEmvCardData();
    }
    /**
     * Gets the EMV card number.
     */
    public void getEmvCardNumber(){
        DebugLog.log("[EmvSwipeController] [getEmvCardNumber]");
        deviceController.getEmvCardNumber();
    }
    /**
     * Gets the KSN.
     */
    public void getKsn(){
        DebugLog.log("[EmvSwipeController] [getKsn]");
        deviceController.getKsn();
    }
    /**
     * This method is being used internally.
     */
    public void internalFunction3(){
        DebugLog.log("[EmvSwipeController] [internalFunction3]");
        deviceController.internalFunction3();
    }
    /**
     * Checks if the reader is connected.
     */
    public void isDeviceHere(){
        DebugLog.log("[EmvSwipeController] [isDeviceHere]");
        deviceController.isDeviceHere();
    }
    /**
     * Checks if session is initialized.
     * @return true if session is initialized, false otherwise.
     * @see #initSession(String)
     */
    public boolean isSessionInitialized() {
        DebugLog.log("[EmvSwipeController] [isSessionInitialized]");
        return deviceController.isSessionInitialized();
    }
    /**
     * Powers off the ICC.
     */
    public void powerOffIcc() {
        DebugLog.log("[EmvSwipeController] [powerOffIcc]");
        deviceController.powerOffIcc();
    }
    /**
     * Powers on the ICC.
     */
    public void powerOnIcc() {
        DebugLog.log("[EmvSwipeController] [powerOnIcc]");
        deviceController.powerOnIcc();
    }
    /**
     * Resets the configuration.
     */
    public void resetConfig(){
        DebugLog.log("[EmvSwipeController] [resetConfig]");
        deviceController.resetConfig();
    }
    /**
     * Resets the session.
     * @see #initSession(String)
     * @see #isSessionInitialized()
     */
    public void resetSession(){
        DebugLog.log("[EmvSwipeController] [resetSession]");
        deviceController.resetSession();
    }
    /**
     * Starts detecting an audio signal.
     * @see #stopAudio()
     * @see #resetSession()
     */
    public void startAudio(){
        DebugLog.log("[EmvSwipeController] [startAudio]");
        deviceController.startAudio();
    }
    /**
     * Starts auto configuration.
     * @see #cancelAutoConfig()
     */
    public void startAutoConfig(){
        DebugLog.log("[EmvSwipeController] [startAutoConfig]");
        deviceController.startAutoConfig();
    }
    /**
     * Resets the session and stops detecting audio signal.
     * @see #startAudio()
     * @see #resetSession()
     */
    public void stopAudio(){
        DebugLog.log("[EmvSwipeController] [stopAudio]");
        // The session is reset before audio stops, so every stopAudio also ends the session.
        // Calling the public resetSession means this step is logged as well.
        resetSession();
        deviceController.stopAudio();
    }
    /**
     * Gets the EMV transaction data list.
     * @see #getEmvReport(String)
     */
    public void getEmvReportList(){
        DebugLog.log("[EmvSwipeController] [getEmvReportList]");
        deviceController.getEmvReportList();
    }
    /**
     * Encrypts data with the given settings.
     * @param encryptionData The encryption settings and data.
     * @see #encryptData(String)
     */
    public void encryptDataWithSettings(Hashtable<String, Object> encryptionData) {
        // Only the method name is logged, never the encryption data.
        DebugLog.log("[EmvSwipeController] [encryptDataWithSettings]");
        deviceController.encryptDataWithSettings(encryptionData);
    }
    /**
     * Cancels checking card.
     * @see #checkCard()
     */
    public void cancelCheckCard() {
        DebugLog.log("[EmvSwipeController] [cancelCheckCard]");
        deviceController.cancelCheckCard();
    }
    /**
     * Cancels PIN entry.
     * @see #sendPinEntryResult(String)
     */
    public void cancelPinEntry() {
        DebugLog.log("[EmvSwipeController] [cancelPinEntry]");
        deviceController.cancelPinEntry();
    }
    /**
     * Exchanges data with an NFC card.
     * @param nfcCommands The NFC commands.
     * @see #startNfcDetection(Hashtable)
     * @see #stopNfcDetection(Hashtable)
     */
    public void nfcDataExchange(Hashtable<String, Object> nfcCommands) {
        DebugLog.log("[EmvSwipeController] [nfcDataExchange] data : " + nfcCommands);
        deviceController.nfcDataExchange(nfcCommands);
    }
    /**
     * Cancels setting the amount.
     * @see #setAmount(String, String, String, TransactionType)
     */
    public void cancelSetAmount() {
        DebugLog.log("[EmvSwipeController] [cancelSetAmount]");
        deviceController.cancelSetAmount();
    }
    /**
     * Starts EMV transaction.
     * @param emvOption The EMV options.
     */
    public void startEmv(Hashtable<String, Object> emvOption) {
        DebugLog.log("[EmvSwipeController] [startEmv] data : " + emvOption);
        deviceController.startEmv(emvOption);
    }
    /**
     * Starts NFC detection.
     * @param nfcOptions The NFC detection options.
     * @see #stopNfcDetection(Hashtable)
     */
    public void startNfcDetection(Hashtable<String, Object> nfcOptions) {
        DebugLog.log("[EmvSwipeController] [startNfcDetection] data : " + nfcOptions);
        deviceController.startNfcDetection(nfcOptions);
    }
    /**
     * Stops NFC detection.
     * @param nfcOptions The NFC detection options.
     * @see #startNfcDetection(Hashtable)
     */
    public void stopNfcDetection(Hashtable<String, Object> nfcOptions) {
        DebugLog.log("[EmvSwipeController] [stopNfcDetection] data : " + nfcOptions);
        deviceController.stopNfcDetection(nfcOptions);
    }
    /**
     * Sends the result of PIN entry.
     * @param pinResult The result of PIN entry.
     * @see #cancelPinEntry()
     */
    public void sendPinEntryResult(String pinResult) {
        // Unlike most methods here, the PIN result is not written to the log.
        DebugLog.log("[EmvSwipeController] [sendPinEntryResult]");
        deviceController.sendPinEntryResult(pinResult);
    }
    /**
     * Sends the time to terminal.
     * @param timestamp The terminal time.
     * @see EmvSwipeControllerListener#onRequestTerminalTime()
     */
    public void sendTerminalTime(String timestamp){
        DebugLog.log("[EmvSwipeController] [sendTerminalTime] terminalTime : " + timestamp);
        deviceController.sendTerminalTime(timestamp);
    }
    /**
     * Sets the auto configuration.
     * @param configString The configuration settings.
     */
    public void setAutoConfig(String configString){
        DebugLog.log("[EmvSwipeController] [setAutoConfig] settings : " + configString);
        deviceController.setAutoConfig(configString);
    }
    /**
     * Updates the terminal setting.
     * @param tlv The setting data in TLV format.
     * @see #readTerminalSetting(String)
     */
    public void updateTerminalSetting(String tlv) {
        DebugLog.log("[EmvSwipeController] [updateTerminalSetting] tlv : " + tlv);
        deviceController.updateTerminalSetting(tlv);
    }
    /**
     * Sets the log as enabled or disabled.
     * @param isEnabled The value for the logging status. true if logging feature should be enabled, false otherwise.
     */
    public static void setLogEnabled(boolean isEnabled) {
        // Static, so it can be set before getInstance. It affects logging for every caller in the
        // process.
        DebugLog.setEnabled(isEnabled);
    }
    /**
     * Sends the server connectivity result to the controller.
     * @param isConnected The result of connectivity.
     */
    public void sendServerConnectivity(boolean isConnected) {
        DebugLog.log("[EmvSwipeController] [sendServerConnectivity] isConnected : " + isConnected);
        deviceController.sendServerConnectivity(isConnected);
    }
    /**
     * Encrypts a PIN.
     * @param encryptionData The encryption data.
     * @see #encryptData(String)
     */
    public void encryptPin(Hashtable<String, Object> encryptionData){
        // The encryption data is kept out of the log line.
        DebugLog.log("[EmvSwipeController] [encryptPin]");
        deviceController.encryptPin(encryptionData);
    }
    /**
     * This method is being used internally.
     */
    public void internalFunction2(String flag){
        DebugLog.log("[EmvSwipeController] [internalFunction2] arg0 : " + flag);
        deviceController.internalFunction2(flag);
    }
    /**
     * Reads the AID(s) by page number.
     * @param pageNumber The page number.
     * @see #updateAid(Hashtable)
     */
    public void readAid(String pageNumber){
        DebugLog.log("[EmvSwipeController] [readAID] pageNumber : " + pageNumber);
        deviceController.readAid(pageNumber);
    }
    /**
     * Reads the terminal setting.
     * @param tag The setting tag.
     * @see #updateTerminalSetting(String)
     */
    public void readTerminalSetting(String tag) {
        DebugLog.log("[EmvSwipeController] [readTerminalSetting] tag : " + tag);
        deviceController.readTerminalSetting(tag);
    }
    /**
     * Release the instance of <code>EmvSwipeController</code> that you previously got using {@link #getInstance(Context, EmvSwipeControllerListener)}.
     * After calling this API, Use getInstance() to get a new instance before calling other APIs.
     * @see #getInstance(Context, EmvSwipeControllerListener)
     */
    public void releaseInstance() {
        // The log tag is deleteEmvSwipeController, not releaseInstance.
        DebugLog.log("[EmvSwipeController] [deleteEmvSwipeController]");
        // The controller is released before the singleton is cleared. Any reference still held by
        // a caller points at a released controller, so calls on it must not be relied on.
        deviceController.release();
        // After this, the next getInstance builds a fresh controller and needs a non-null context
        // again.
        instance = null;
    }
    /**
     * Detects if the device has changed.
     * @return the result of the device change detection.
     * @see #setDetectDeviceChange(boolean)
     */
    public boolean detectDeviceChange() {
        DebugLog.log("[EmvSwipeController] [detectDeviceChange]");
        return deviceController.detectDeviceChange();
    }
    /**
     * Updates AID.
     * @param aidData The AID data.
     * @see #readAid(String)
     */
    public void updateAid(Hashtable<String, String> aidData) {
        DebugLog.log("[EmvSwipeController] [updateAID] data : " + aidData);
        deviceController.updateAid(aidData);
    }
    /**
     * Sends a batch of APDUs to card.
     * @param apdus The APDU commands.
     * @see #sendApdu(String, int)
     */
    public void batchExchangeApdu(Hashtable<Integer, String[]> apdus) {
        // Logged under the viposBatchExchangeApdu tag.
        DebugLog.log("[EmvSwipeController] [viposBatchExchangeApdu] apduCommands : " + apdus);
        deviceController.batchExchangeApdu(apdus);
    }
    /**
     * Initializes the session for connection.
     * @param vendorToken The vendor token.
     * @see #isSessionInitialized()
     * @see #resetSession()
     */
    public void initSession(String vendorToken){
        // The vendor token is not logged.
        DebugLog.log("[EmvSwipeController] [initSession]");
        deviceController.initSession(vendorToken);
    }
    /**
     * Cancels auto configuration.
     * @see #startAutoConfig()
     */
    public void cancelAutoConfig() {
        DebugLog.log("[EmvSwipeController] [cancelAutoConfig]");
        deviceController.cancelAutoConfig();
    }
    /**
     * Sets whether the controller detects device changes.
     * @param isEnabled The value for detecting device change.
     * @see #detectDeviceChange()
     */
    public void setDetectDeviceChange(boolean isEnabled) {
        DebugLog.log("[EmvSwipeController] [setDetectDeviceChange]");
        deviceController.setDetectDeviceChange(isEnabled);
    }
    /**
     * Updates a CAPK.
     * @param capk The CAPK.
     * @see #getCapkDetail(String)
     */
    public void updateCapk(Capk capk) {
        DebugLog.log("[EmvSwipeController] [updateCAPK] capk : " + capk);
        deviceController.updateCapk(capk);
    }
    /**
     * Sets the amount.
     * @param amount The transaction amount.
     * @param cashbackAmount The cashback amount.
     * @param currencyCode The currency code.
     * @param transactionType The transaction type.
     * @return the result of setting the amount.
     * @see #cancelSetAmount()
     */
    public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
        DebugLog.log("[EmvSwipeController] [setAmount] amount : " + amount + ", cashbackAmount : " + cashbackAmount + ", currencyCode : " + currencyCode + ", transactionType : " + transactionType);
        return deviceController.setAmount(amount, cashbackAmount, currencyCode, transactionType);
    }
    /**
     * Starts checking for a card with the given options.
     * @param checkCardMode The check card options.
     * @see #setAmount(String, String, String, TransactionType)
     * @see #setAmountData(Hashtable)
     * @see #cancelCheckCard()
     */
    public void checkCardWithData(Hashtable<String, Object> checkCardMode){
        // This shares the checkCard log tag with the no-argument checkCard.
        DebugLog.log("[EmvSwipeController] [checkCard] data : " + checkCardMode);
        deviceController.checkCardWithData(checkCardMode);
    }
    /**
     * Encrypts a plain text data.
     * @param plainTextData The data to be encrypted.
     * @see #encryptDataWithSettings(Hashtable)
     */
    public void encryptData(String plainTextData) {
        // The plain text to encrypt is not logged.
        DebugLog.log("[EmvSwipeController] [encryptData]");
        deviceController.encryptData(plainTextData);
    }
    /**
     * Selects an application to start the transaction.
     * @param applicationId The application index.
     * @see EmvSwipeControllerListener#onRequestSelectApplication(ArrayList)
     * @see #cancelSelectApplication()
     */
    public void selectApplication(int applicationId) {
        DebugLog.log("[EmvSwipeController] [selectApplication] index : " + applicationId);
        deviceController.selectApplication(applicationId);
    }
    /**
     * Bypasses PIN entry.
     * @see #sendPinEntryResult(String)
     */
    public void bypassPinEntry() {
        DebugLog.log("[EmvSwipeController] [bypassPinEntry]");
        deviceController.bypassPinEntry();
    }
    /**
     * Sends the referral result.
     */
    public void sendReferralResult(ReferralResult referralResult) {
        // Logged under the sendReferProcessResult tag.
        DebugLog.log("[EmvSwipeController] [sendReferProcessResult] referralResult : " + referralResult);
        deviceController.sendReferralResult(referralResult);
    }
    /**
     * Sends the final confirmation result.
     */
    public void sendFinalConfirmResult(boolean isSuccess){
        DebugLog.log("[EmvSwipeController] [sendFinalConfirmResult] isConfirmed : " + isSuccess);
        deviceController.sendFinalConfirmResult(isSuccess);
    }
    /**
     * Sends the final confirmation result with TLV data.
     */
    public void sendFinalConfirmResultWithTlv(boolean isSuccess, String tlv){
        // This uses the same log tag as sendFinalConfirmResult; the tlv field in the line tells
        // the two apart.
        DebugLog.log("[EmvSwipeController] [sendFinalConfirmResult] isConfirmed : " + isSuccess + ", tlv : " + tlv);
        deviceController.sendFinalConfirmResultWithTlv(isSuccess, tlv);
    }
    /**
     * Sends an APDU to card.
     * @param apdu The APDU command.
     * @param apduLength The APDU length.
     * @see #batchExchangeApdu(Hashtable)
     */
    public void sendApdu(String apdu, int apduLength){
        DebugLog.log("[EmvSwipeController] [sendApdu] apdu : " + apdu + ", apduLength " + apduLength);
        deviceController.sendApdu(apdu, apduLength);
    }
    /**
     * This method is being used internally.
     */
    public void internalFunction1(byte[] input) {
        // The raw bytes are logged as hex and then passed through unchanged. For example, bytes
        // 0x01 0xAB appear in the log as 01AB under the usual hex rendering.
        DebugLog.log("[EmvSwipeController] [internalFunction1] arg0 : " + ValueConverter.bytesToHex(input));
        deviceController.sendRaw(input);
    }
}
