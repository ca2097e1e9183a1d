/*
 * Callback contract through which the device controller reports to the app: connection changes,
 * display prompts, card-check steps, transaction outcomes, and printer, NFC and network-setting
 * results. The nested enums are the values these callbacks carry. Runnable tasks in this package
 * post some of them, such as NO_CARD, USE_ICC_CARD, PIN_ENTERED, PIN_BYPASS,
 * ON_REQUEST_ONLINEPROCESS and PROCESSING.
 */
package com.mivanor.wisepad.sdk.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

public interface MSWisepadDeviceControllerResponseListener {
    // region Enums
    enum NfcDetectCardResult {
        NFC_WAITING_FOR_CARD,
        NFC_CARD_DETECTED,
        NFC_WAITING_CARD_REMOVAL,
        NFC_CARD_REMOVED,
        NFC_TIMEOUT,
        NFC_CARD_NOT_SUPPORTED,
        NFC_MULTIPLE_CARD_DETECTED,
        NFC_CARD_DISCONNECTED
    }

    /**
     * Steps the reader asks the app to act on through onRequestWisePadCheckCardProcess; PIN entry
     * has separate ICC and magnetic-stripe values, chosen by the controller's magCard flag.
     */
    enum CheckCardProcess {
        CheckCardProcess_WAITING_FOR_CARD,
        CheckCardProcess_SET_AMOUNT,
        CheckCardProcess_PIN_ENTRY_ICC_CARD,
        CheckCardProcess_PIN_ENTRY_MAG_CARD,
        CheckCardProcess_SELECT_APPLICATION,
        CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT,
        CheckCardProcess_WAITING_FOR_SWIPE,
        CheckCardProcess_WAITING_FOR_INSERT,
        CheckCardProcess_WAITING_FOR_TAP,
        CheckCardProcess_WAITING_FOR_SWIPE_OR_TAP,
        CheckCardProcess_WAITING_FOR_INSERT_OR_TAP,
        CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP,
        CheckCardProcess_WAITING_FOR_QRCODE
    }

    /**
     * Messages passed to onRequestDisplayWispadStatusInfo for the app to show to the user,
     * PROCESSING among them.
     */
    enum DisplayText {
        APPROVED,
        CALL_YOUR_BANK,
        DECLINED,
        ENTER_AMOUNT,
        ENTER_PIN,
        INCORRECT_PIN,
        INSERT_CARD,
        NOT_ACCEPTED,
        PIN_OK,
        PLEASE_WAIT,
        REMOVE_CARD,
        USE_MAG_STRIPE,
        TRY_AGAIN,
        REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED,
        PROCESSING,
        LAST_PIN_TRY,
        PRESENT_CARD,
        SELECT_ACCOUNT,
        APPROVED_PLEASE_SIGN,
        PRESENT_CARD_AGAIN,
        AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD,
        MULTIPLE_CARDS_DETECTED,
        TIMEOUT,
        APPLICATION_EXPIRED,
        FINAL_CONFIRM,
        SHOW_THANK_YOU,
        PIN_TRY_LIMIT_EXCEEDED,
        NOT_ICC_CARD,
        CARD_INSERTED,
        CARD_REMOVED,
        NO_EMV_APPS,
        ENTER_PIN_BYPASS,
        LOW,
        CRITICALLY_LOW
    }

    /**
     * Outcome of a print job, passed to onPrintResult.
     */
    enum PrintResult {
        PRINT_UNKNOWN,
        PRINT_SUCCESS,
        PRINT_NO_PAPER_OR_COVER_OPENED,
        PRINT_WRONG_PRINTER_COMMAND,
        PRINT_OVERHEAT,
        PRINT_PRINTER_ERROR
    }

    enum CARDSCHEMERRESULTS {
        ICC_CARD,
        MAG_CARD,
        MAG_AMEXCARD
    }

    /**
     * Outcomes passed to onReturnWisePadOfflineCardTransactionResults. PIN_ENTERED, PIN_BYPASS and
     * ON_REQUEST_ONLINEPROCESS arrive with a Hashtable holding the card data under "cardData",
     * while NO_CARD and USE_ICC_CARD arrive with null.
     */
    enum CheckCardProcessResults {
        NO_CARD,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MSR,
        MAG_HEAD_FAIL,
        USE_ICC_CARD,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY,
        CANCEL_CHECK_CARD,
        PIN_ENTERED,
        PIN_BYPASS,
        PIN_CANCEL,
        PIN_TIMEOUT,
        PIN_WRONG_PIN_LENGTH,
        PIN_INCORRECT_PIN,
        PIN_UNKNOWN_ERROR,
        PIN_Asterisk,
        ON_REQUEST_ONLINEPROCESS,
        TRANSACTION_TERMINATED,
        TRANSACTION_DECLINED,
        TRANSACTION_CANCELED_OR_TIMEOUT,
        TRANSACTION_CAPK_FAIL,
        TRANSACTION_NOT_ICC,
        TRANSACTION_SELECT_APP_FAIL,
        TRANSACTION_DEVICE_ERROR,
        TRANSACTION_APPLICATION_BLOCKED,
        TRANSACTION_ICC_CARD_REMOVED,
        TRANSACTION_CARD_BLOCKED,
        TRANSACTION_CARD_NOT_SUPPORTED,
        TRANSACTION_CONDITION_NOT_SATISFIED,
        TRANSACTION_INVALID_ICC_DATA,
        TRANSACTION_MISSING_MANDATORY_DATA,
        TRANSACTION_NO_EMV_APPS,
        TRANSACTION_CARD_SCHEME_NOT_MATCHED,
        TRANSACTION_CANCELED,
        TRANSACTION_TIMEOUT,
        TRANSACTION_FAILED,
        UNKNOWN_ERROR
    }

    /**
     * Error codes passed to onError along with a message.
     */
    enum Error {
        UNKNOWN,
        CMD_NOT_AVAILABLE,
        TIMEOUT,
        DEVICE_BUSY,
        INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        CRC_ERROR,
        COMM_ERROR,
        FAIL_TO_START_BT,
        VOLUME_WARNING_NOT_ACCEPTED,
        FAIL_TO_START_AUDIO,
        INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
        COMM_LINK_UNINITIALIZED,
        @Deprecated
        BTV4_NOT_SUPPORTED,
        FAIL_TO_START_SERIAL,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED,
        CHANNEL_BUFFER_FULL,
        BLUETOOTH_PERMISSION_DENIED,
        HARDWARE_NOT_SUPPORTED,
        TAMPER,
        PCI_ERROR,
        AUDIO_PERMISSION_DENIED,
        BLUETOOTH_LOCATION_PERMISSION_DENIED,
        SERIAL_PERMISSION_DENIED
    }

    /**
     * Tells which network operation a result to onReturnWispadNetwrokSettingInfo belongs to: a
     * read or an update, of WiFi or GPRS settings.
     */
    enum WispadNetwrokSetting {
        WISEPAD_ReadWiFiSettingsResult,
        WISEPAD_UpdateWiFiSettingsResult,
        WISEPAD_ReadGprsSettingsResult,
        WISEPAD_UpdateGprsSettingsResult
    }

    enum TransactionType {
        GOODS,
        SERVICES,
        CASHBACK,
        INQUIRY,
        TRANSFER,
        PAYMENT,
        REFUND,
        VOID,
        REVERSAL
    }
    // endregion

    // region Callback Methods
    void onError(Error error, String message);

    /**
     * Delivers device information as string key-value pairs.
     */
    void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

    void onRequestDisplayWispadStatusInfo(DisplayText displayText);

    /**
     * The data table can be null, as it is for NO_CARD and USE_ICC_CARD, so implementations must
     * check it before reading "cardData".
     */
    void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults result, Hashtable<String, Object> data);

    /**
     * Reports a connection state together with the Bluetooth device it concerns.
     */
    void onReturnWisepadConnection(WisePadConnection connState, BluetoothDevice device);

    void onPrintResult(PrintResult printResult);

    void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> nfcTagData);

    /**
     * Reports whether an NFC APDU exchange succeeded, with its result data as string pairs.
     */
    void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> nfcApduResultData);

    /**
     * The prompts posted by the tasks in this package always pass null for options.
     */
    void onRequestWisePadCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> options);

    /**
     * Carries the operation, whether it succeeded, and the settings read or written.
     */
    void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting networkSetting, boolean success, Hashtable<String, Object> networkSettings);
    // endregion
}
