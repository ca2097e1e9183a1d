/*
 * Stand-in for the obfuscated BBPOS device SDK (com.bbpos.bbdevice001, not a part of this program): its controller
 * class, here only as the holder of the nested types that com.bbpos.codec.DeviceListener imports. bbb034zz is the
 * SDK's listener, declared with the callbacks DeviceListener implements; the enums carry only the constants the
 * codec names (the same names as the SDK's clear-name DeviceController enums).
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;

import java.util.Hashtable;
import java.util.List;

public class aaa015zz {
    public interface bbb034zz {
        void onUsbConnected();
        void aaa003();
        void aaa000();
        void onUsbDisconnected();
        void onSerialConnected();
        void onSerialDisconnected();
        void aaa000(BluetoothDevice device);
        void aaa009();
        void aaa000(List<BluetoothDevice> list);
        void aaa001(BluetoothDevice device);
        void aaa007();
        void onSessionInitialized();
        void aaa005();
        void aaa000(bbb037zz entryMode);
        void aaa001();
        void aaa001(byte[] data);
        void onRequestOnlineProcess(String data);
        void aaa002(byte[] data);
        void onReturnBatchData(String tlv);
        void aaa002();
        void aaa000(byte[] data);
        void onReturnReversalData(String tlv);
        void aaa001(String maskedPAN);
        void onPowerButtonPressed();
        void onReturnDeviceInfo(Hashtable<String, String> info);
        void aaa003(Hashtable<String, String> info);
        void aaa004();
        void aaa005(boolean isSuccess);
        void aaa003(boolean isSuccess);
        void aaa002(Hashtable<String, String> ksn);
        void aaa000(bbb069zz transactionResult);
        void aaa001(Hashtable<String, Object> tagValues);
        void onReturnReadAIDResult(Hashtable<String, Object> result);
        void aaa002(boolean isSuccess, Hashtable<String, String> result);
        void onEnterStandbyMode();
        void onDeviceHere(boolean isHere);
        void onDeviceReset();
        void onPowerDown();
        void aaa006();
        void aaa000(bbb053zz emvOption);
        void onRequestSetAmount();
        void aaa000(bbb040zz amountType);
        void aaa000(bbb046zz message);
        void aaa000(int asteriskCount);
        void onDeviceDisplayingPrompt();
        void onRequestKeypadResponse();
        void aaa001(boolean isSuccess);
        void aaa008();
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnAmount(Hashtable<String, String> result);
        void aaa004(String ksn);
        void aaa004(Hashtable<String, String> result);
        void aaa004(boolean isSuccess);
        void aaa001(boolean isSuccess, Hashtable<String, String> result);
        void aaa005(String powerSavingTimeout);
        void aaa000(boolean isSuccess, Hashtable<String, String> decryptData);
        void aaa001(String commandApduStr, String apduVerificationRule);
        void aaa001(int progress);
        void onRequestPrintData(int print, boolean sendCertainPacket);
        void onRequestFinalConfirm();
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void aaa000(bbb061zz pinEntrySource);
        void aaa000(bbb060zz pinStatus, Hashtable<String, String> additionalInfo);
        void aaa000(bbb045zz type);
        void aaa000(bbb041zz apduTest);
        void aaa000(bbb033zz errorState);
        void aaa000(double percentage);
        void aaa001(boolean isSuccess, String ksn);
        void aaa000(bbb038zz cardType, Hashtable<String, String> decodeData);
        void aaa000(bbb038zz cardType, byte[] decodeData);
        void aaa000(bbb038zz cardType, String cardNumber);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void aaa000(boolean isSuccess, String ksn);
        void onReturnEmvReportList(Hashtable<String, String> emvReportList);
        void aaa000(bbb031zz qlinkSdkVersion, int batteryLevel);
        void aaa000(boolean isSuccess);
        void aaa002(boolean isSuccess);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result);
        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> decryptPinblockData);
        void onReturnUpdateAIDResult(Hashtable<String, bbb068zz> result);
        void aaa000(bbb068zz status, String message);
        void aaa000(bbb068zz status);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean isSuccess, Hashtable<String, String> apduResult);
        void onReturnCAPKLocation(String capk);
        void aaa000(bbb035zz state);
        void aaa000(String apdu);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void aaa000(bbb063zz testType, String testMessage);
        void aaa000(bbb063zz testType, bbb064zz testResult, String testMessage);
        void aaa000(bbb063zz testType, boolean isCancelled);
        void aaa000(String message, boolean isWaiting);
        void aaa000(Hashtable<Integer, String> apduResult);
        void onReturnSetPinPadButtonsResult(boolean isSuccess);
        void aaa000(bbb052zz errorType, String errorMessage);
        void aaa000(bbb067zz errorType, String errorMessage);
        void aaa000(bbb058zz detectResult, Hashtable<String, Object> data);
        void aaa000(bbb071zz status, Hashtable<String, Object> data);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnDisableAccountSelectionResult(boolean isSuccess);
        void onReturnEnableAccountSelectionResult(boolean isSuccess);
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> response);
        void onRequestClearDisplay();
        void onReturnCAPKList(List<com.bbpos.bbdevice001.aaa019zz> list);
        void aaa000(com.bbpos.bbdevice001.aaa019zz capk);
        void aaa000(List<String> applicationNameList, boolean finalSelect);
        void aaa000(String first, String second);
        void aaa002(String keyIndex);
        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, bbb068zz> result);
        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, bbb068zz> result);
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> result);
        void aaa003(String externalCommand);
        void onRequestStartEmv();
        void onRequestTerminalTime();
        void onWaitingReprintOrPrintNext();
        void aaa000(String[] scriptLogs);
        void aaa001(String[] transLogs);
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        void onReturnEmvReport(String emvReport);
        void aaa000(bbb062zz printResultType);
        void aaa000(bbb059zz resultType, String phoneNumber);
        void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> tagsTable);
        void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> tagsTable);
        void onReturnControlLEDResult(boolean isSuccess, String errorMessage);
    }
    public enum bbb031zz { }
    public enum bbb033zz { INTERRUPTED, PHONE_NOT_SUPPORTED }
    public enum bbb035zz { LOW, CRITICALLY_LOW }
    public enum bbb037zz { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE }
    public enum bbb038zz { NO_CARD, BAD_SWIPE, MCR, MAG_HEAD_FAIL, INSERTED_CARD, NOT_ICC, TAP_CARD_DETECTED, MANUAL_PAN_ENTRY, CARD_NOT_SUPPORTED }
    public enum bbb040zz { }
    public enum bbb041zz { }
    public enum bbb045zz { }
    public enum bbb046zz { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CAPK_LOADING_FAILED, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, LAST_PIN_TRY, NOT_ACCEPTED, ONLINE_REQUIRED, PIN_OK, PLEASE_WAIT, PRESENT_ONLY_ONE_CARD, PROCESSING, PROCESSING_ERROR, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, TRANSACTION_TERMINATED, TRY_AGAIN, TRY_ANOTHER_INTERFACE, USE_CHIP_READER, USE_MAG_STRIPE, WELCOME, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED, TIMEOUT, APPLICATION_EXPIRED, FINAL_CONFIRM, SHOW_THANK_YOU, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD, CARD_INSERTED, CARD_REMOVED, NO_EMV_APPS, CTL_NO_EMV_APPS, CTL_APP_NOT_SUPPORTED, CTL_TRANSACTION_LIMIT_EXCEEDED }
    public enum bbb052zz { UNKNOWN, CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, TIMEOUT, DEVICE_BUSY, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, COMM_LINK_UNINITIALIZED, INVALID_FUNCTION_IN_CURRENT_MODE, WAITING_FOR_DEVICE, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, HARDWARE_NOT_SUPPORTED, TAMPER, PCI_ERROR }
    public enum bbb053zz { }
    public enum bbb058zz { WAITING_FOR_CARD, CARD_DETECTED, WAITING_CARD_REMOVAL, CARD_REMOVED, TIMEOUT, CARD_NOT_SUPPORTED, MULTIPLE_CARD_DETECTED }
    public enum bbb059zz { }
    public enum bbb060zz { }
    public enum bbb061zz { }
    public enum bbb062zz { }
    public enum bbb063zz { }
    public enum bbb064zz { }
    public enum bbb067zz { SessionError_FirmwareNotSupported, SessionError_InvalidSession, SessionError_InvalidVendorToken, SessionError_SessionNotInitialized }
    public enum bbb068zz { SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, INVALID_TLV_FORMAT, BOOTLOADER_NOT_SUPPORTED, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE }
    public enum bbb069zz { APPROVED, TERMINATED, DECLINED, CANCELED, CANCELED_OR_TIMEOUT, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, NOT_ACCEPTED, TIMEOUT }
    public enum bbb071zz { SUCCESS, VAS_DATA_NOT_FOUND, VAS_DATA_NOT_ACTIVATED, USER_INTERVENTION_REQUIRED, INCORRECT_COMMAND_DATA, UNSUPPORTED_APP_VERSION, NON_VAS_CARD_DETECTED }
}
