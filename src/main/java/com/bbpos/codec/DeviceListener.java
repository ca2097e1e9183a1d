/*
 * Turns the callbacks of the bbb034zz interface into calls on a single DeviceController, which the
 * constructor stores. Most callbacks pass their arguments straight to a matching handle method.
 * Library enums are converted to EmvSwipeController enums, either by inline switches that drop any
 * value they do not list or by ValueConverter helpers. The USB disconnect callback and the USB and
 * audio error cases also write the static connection fields on DeviceController, then stop audio
 * and close the device before reporting. Many callbacks only call the no-op trace method, and some
 * are empty, so those events reach no handler.
 */
package com.bbpos.codec;

import android.bluetooth.BluetoothDevice;

import com.bbpos.bbdevice001.aaa015zz.bbb031zz;
import com.bbpos.bbdevice001.aaa015zz.bbb033zz;
import com.bbpos.bbdevice001.aaa015zz.bbb034zz;
import com.bbpos.bbdevice001.aaa015zz.bbb035zz;
import com.bbpos.bbdevice001.aaa015zz.bbb037zz;
import com.bbpos.bbdevice001.aaa015zz.bbb038zz;
import com.bbpos.bbdevice001.aaa015zz.bbb040zz;
import com.bbpos.bbdevice001.aaa015zz.bbb041zz;
import com.bbpos.bbdevice001.aaa015zz.bbb045zz;
import com.bbpos.bbdevice001.aaa015zz.bbb046zz;
import com.bbpos.bbdevice001.aaa015zz.bbb052zz;
import com.bbpos.bbdevice001.aaa015zz.bbb053zz;
import com.bbpos.bbdevice001.aaa015zz.bbb058zz;
import com.bbpos.bbdevice001.aaa015zz.bbb059zz;
import com.bbpos.bbdevice001.aaa015zz.bbb060zz;
import com.bbpos.bbdevice001.aaa015zz.bbb061zz;
import com.bbpos.bbdevice001.aaa015zz.bbb062zz;
import com.bbpos.bbdevice001.aaa015zz.bbb063zz;
import com.bbpos.bbdevice001.aaa015zz.bbb064zz;
import com.bbpos.bbdevice001.aaa015zz.bbb067zz;
import com.bbpos.bbdevice001.aaa015zz.bbb068zz;
import com.bbpos.bbdevice001.aaa015zz.bbb069zz;
import com.bbpos.bbdevice001.aaa015zz.bbb071zz;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Package-private and final, so only code in this package creates it, and each instance serves the
 * one controller given to its constructor.
 */
final class DeviceListener implements bbb034zz {

    /**
     * Every forwarding callback dereferences this field without a null check, so it must refer to
     * a live controller before the first forwarding callback arrives.
     */
    DeviceController controller;
    /**
     * Set true by onUsbConnected and by the no-argument aaa003, and set false by the no-argument
     * aaa000. onUsbDisconnected does not touch it. This class only writes it; package code may
     * read it, since the field is package-private.
     */
    boolean deviceAttached = false;

    /**
     * Keeps the reference as given. Nothing here checks for null or registers the listener with
     * the library.
     */
    DeviceListener(DeviceController controller) {
        this.controller = controller;
    }

    // Callback tracing is disabled.
    private void log(String message) {
    }

    @Override
    public void onUsbConnected() {
        log("[onUsbConnected]");
        // The flag is set before the controller is notified, so it already reads true while
        // handleUsbConnected runs.
        deviceAttached = true;
        controller.handleUsbConnected();
    }

    /**
     * Marks the device attached like onUsbConnected does, but makes no controller call, so only
     * code that reads deviceAttached sees this event.
     */
    @Override
    public void aaa003() {
        log("[onDevicePlugged]");
        deviceAttached = true;
    }

    /**
     * Clears the attached flag and nothing else. The static USB fields and the controller are left
     * untouched, unlike onUsbDisconnected.
     */
    @Override
    public void aaa000() {
        log("[onDeviceUnplugged]");
        deviceAttached = false;
    }

    /**
     * Tears down in a fixed order. It clears the shared static USB state, then stops audio, then
     * closes the device, and only then notifies the controller, so the notification arrives after
     * teardown is complete.
     */
    @Override
    public void onUsbDisconnected() {
        log("[onUsbDisconnected]");
        // These are static fields on DeviceController, so clearing them affects every controller
        // instance in the process, not just this listener's controller.
        DeviceController.usbConnected = false;
        DeviceController.usbDevice = null;

        controller.stopAudio();
        controller.closeDevice();

        controller.notifyUsbDisconnected();
    }

    /**
     * This callback and the serial and Bluetooth connection callbacks after it only call the trace
     * method. They change no state and reach no controller handler.
     */
    @Override
    public void onSerialConnected() {
        log("[onSerialConnected]");
    }

    @Override
    public void onSerialDisconnected() {
        log("[onSerialDisconnected]");
    }

    @Override
    public void aaa000(BluetoothDevice device) {
        log("[onBTv4Connected]");
    }

    @Override
    public void aaa009() {
        log("[onBTv2Disconnected]");
    }

    @Override
    public void aaa000(List<BluetoothDevice> list) {
        log("[onBTv2DeviceListRefresh]");
    }

    @Override
    public void aaa001(BluetoothDevice device) {
        log("[onBTv2Connected]");
    }

    @Override
    public void aaa007() {
        log("[onBTv4Disconnected]");
    }

    /**
     * The controller handles session setup; this listener keeps no session state of its own.
     */
    @Override
    public void onSessionInitialized() {
        log("[onSessionInitialized]");
        controller.handleSessionInitialized();
    }

    /**
     * Forwarded with no arguments; deviceAttached is not changed here.
     */
    @Override
    public void aaa005() {
        log("[onNoDeviceDetected]");
        controller.handleNoDeviceDetected();
    }

    /**
     * The library entry-mode enum is mapped by ValueConverter.toCardEntryMode before forwarding,
     * so the controller only ever sees its own enum type.
     */
    @Override
    public void aaa000(bbb037zz entryMode) {
        log("[onWaitingForCard]");
        controller.handleWaitingForCard(ValueConverter.toCardEntryMode(entryMode));
    }

    @Override
    public void aaa001() {
        log("[onBatchDataDetected]");
        controller.handleBatchDataDetected();
    }

    /**
     * Only the String form, onRequestOnlineProcess, is forwarded; this byte-array form is traced
     * and dropped.
     */
    @Override
    public void aaa001(byte[] data) {
        log("[onRequestOnlineProcessByteArray]");
    }

    @Override
    public void onRequestOnlineProcess(String data) {
        log("[onRequestOnlineProcess]");
        // The string is passed through unchanged, with no null or format check in this class.
        controller.handleOnlineProcessRequest(data);
    }

    /**
     * Byte-array form, traced only; the TLV string form below is the one forwarded to
     * handleBatchData.
     */
    @Override
    public void aaa002(byte[] data) {
        log("[onReturnBatchDataByteArray]");
    }

    @Override
    public void onReturnBatchData(String tlv) {
        log("[onReturnBatchData]");
        controller.handleBatchData(tlv);
    }

    @Override
    public void aaa002() {
        log("[onReversalDataDetected]");
        controller.handleReversalDataDetected();
    }

    /**
     * Byte-array form, traced only; onReturnReversalData carries the same event to the controller
     * as a string.
     */
    @Override
    public void aaa000(byte[] data) {
        log("[onReturnReversalDataByteArray]");
    }

    @Override
    public void onReturnReversalData(String tlv) {
        log("[onReturnReversalData]");
        controller.handleReversalData(tlv);
    }

    /**
     * The masked PAN string is passed to handleVerifyId as received.
     */
    @Override
    public void aaa001(String maskedPAN) {
        log("[onRequestVerifyID]");
        controller.handleVerifyId(maskedPAN);
    }

    @Override
    public void onPowerButtonPressed() {
        controller.handlePowerButtonPressed();
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> info) {
        log("[onReturnDeviceInfo]");
        controller.handleDeviceInfo(info);
    }

    /**
     * Traced only; device information reaches the controller only through onReturnDeviceInfo.
     */
    @Override
    public void aaa003(Hashtable<String, String> info) {
        log("[onReturnDeviceInfoFlow1]");
    }

    @Override
    public void aaa004() {
        log("[onOnlineProcessDataDetected]");
        controller.handleOnlineProcessDataDetected();
    }

    @Override
    public void aaa005(boolean isSuccess) {
        log("[onReturnEnableBluetoothResult]");
    }

    @Override
    public void aaa003(boolean isSuccess) {
        log("[onReturnDisableInjectMasterKey]");
    }

    /**
     * The KSN table is forwarded as the same Hashtable object; this method neither copies nor
     * inspects it.
     */
    @Override
    public void aaa002(Hashtable<String, String> ksn) {
        log("[onReturnKsn]");
        controller.handleKsn(ksn);
    }

    /**
     * Maps the library's transaction result to EmvSwipeController.TransactionResult. Each listed
     * value maps to the constant of the same name, apart from NOT_ACCEPTED. Any value not listed
     * returns early, so the controller is not called at all.
     */
    @Override
    public void aaa000(bbb069zz transactionResult) {
        log("[onReturnTransactionResult]");
        // Starts as null, but every case that falls through to the handler call assigns a non-null
        // constant, so handleTransactionResult never receives null.
        EmvSwipeController.TransactionResult result = null;
        switch (transactionResult) {
            case APPROVED:
                result = EmvSwipeController.TransactionResult.APPROVED;
                break;
            case TERMINATED:
                result = EmvSwipeController.TransactionResult.TERMINATED;
                break;
            case DECLINED:
                result = EmvSwipeController.TransactionResult.DECLINED;
                break;
            case CANCELED:
                result = EmvSwipeController.TransactionResult.CANCELED;
                break;
            case CANCELED_OR_TIMEOUT:
                result = EmvSwipeController.TransactionResult.CANCELED_OR_TIMEOUT;
                break;
            case CAPK_FAIL:
                result = EmvSwipeController.TransactionResult.CAPK_FAIL;
                break;
            case NOT_ICC:
                result = EmvSwipeController.TransactionResult.NOT_ICC;
                break;
            case DEVICE_ERROR:
                result = EmvSwipeController.TransactionResult.DEVICE_ERROR;
                break;
            case CARD_NOT_SUPPORTED:
                result = EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED;
                break;
            case MISSING_MANDATORY_DATA:
                result = EmvSwipeController.TransactionResult.MISSING_MANDATORY_DATA;
                break;
            case INVALID_ICC_DATA:
                result = EmvSwipeController.TransactionResult.INVALID_ICC_DATA;
                break;
            case NOT_ACCEPTED:
                // Reported to the controller as declined.
                result = EmvSwipeController.TransactionResult.DECLINED;
                break;
            case APPLICATION_BLOCKED:
                result = EmvSwipeController.TransactionResult.APPLICATION_BLOCKED;
                break;
            case ICC_CARD_REMOVED:
                result = EmvSwipeController.TransactionResult.ICC_CARD_REMOVED;
                break;
            case NO_EMV_APPS:
                result = EmvSwipeController.TransactionResult.NO_EMV_APPS;
                break;
            case CONDITION_NOT_SATISFIED:
                result = EmvSwipeController.TransactionResult.CONDITION_NOT_SATISFIED;
                break;
            case CARD_BLOCKED:
                result = EmvSwipeController.TransactionResult.CARD_BLOCKED;
                break;
            case TIMEOUT:
                result = EmvSwipeController.TransactionResult.TIMEOUT;
                break;
            default:
                return;
        }
        // A new, empty Hashtable is passed on every call, because this callback carries no extra
        // data; the handler can modify it without affecting later calls.
        controller.handleTransactionResult(result, new Hashtable<String, String>());
    }

    /**
     * The raw tag table goes through ValueConverter.normalizeResponseMap before forwarding, so the
     * controller receives the converted map and not the library's Hashtable.
     */
    @Override
    public void aaa001(Hashtable<String, Object> tagValues) {
        log("[onReturnReadTerminalSettingResult]");
        controller.handleReadTerminalSetting(ValueConverter.normalizeResponseMap(tagValues));
    }

    /**
     * Same conversion as the terminal-setting read above, but with no trace call.
     */
    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> result) {
        controller.handleReadAidResult(ValueConverter.normalizeResponseMap(result));
    }

    /**
     * Pulls the keys "atr", "atrLength" and "ksn" out of the table. The handler takes them in the
     * order ksn, atr, length, which differs from the order they are read in.
     */
    @Override
    public void aaa002(boolean isSuccess, Hashtable<String, String> result) {
        log("[onReturnPowerOnIccResult]");
        // result must be non-null, and atrLength must hold a decimal integer. Integer.parseInt
        // throws NumberFormatException on a missing key or non-numeric text, and nothing here
        // catches it. For example, "16" gives 16.
        String atr = result.get("atr");
        int atrLength = Integer.parseInt(result.get("atrLength"));
        String ksn = result.get("ksn");
        controller.handlePowerOnIccResult(isSuccess, ksn, atr, atrLength);
    }

    @Override
    public void onEnterStandbyMode() {
        controller.handleStandbyMode();
    }

    @Override
    public void onDeviceHere(boolean isHere) {
        log("[onDeviceHere]");
        controller.handleDeviceHere(isHere);
    }

    @Override
    public void onDeviceReset() {
        controller.handleDeviceReset();
    }

    @Override
    public void onPowerDown() {
        log("[onPowerDown]");
        controller.handlePowerDown();
    }

    @Override
    public void aaa006() {
    }

    @Override
    public void aaa000(bbb053zz emvOption) {
    }

    /**
     * Forwarded with no arguments; the amount itself is supplied later through the controller, not
     * through this listener.
     */
    @Override
    public void onRequestSetAmount() {
        log("[onRequestSetAmount]");
        controller.handleSetAmountRequest();
    }

    @Override
    public void aaa000(bbb040zz amountType) {
    }

    /**
     * Maps each listed library display message to the EmvSwipeController.DisplayMessage of the
     * same name, one handler call per message. Values outside the list hit the empty default and
     * are dropped without notifying the controller.
     */
    @Override
    public void aaa000(bbb046zz message) {
        log("[onRequestDisplayText]");
        switch (message) {
            case AMOUNT:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.AMOUNT);
                break;
            case AMOUNT_OK_OR_NOT:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.AMOUNT_OK_OR_NOT);
                break;
            case APPROVED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.APPROVED);
                break;
            case CALL_YOUR_BANK:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CALL_YOUR_BANK);
                break;
            case CANCEL_OR_ENTER:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CANCEL_OR_ENTER);
                break;
            case CAPK_LOADING_FAILED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CAPK_LOADING_FAILED);
                break;
            case CARD_ERROR:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CARD_ERROR);
                break;
            case DECLINED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.DECLINED);
                break;
            case ENTER_AMOUNT:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.ENTER_AMOUNT);
                break;
            case ENTER_PIN:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.ENTER_PIN);
                break;
            case INCORRECT_PIN:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.INCORRECT_PIN);
                break;
            case INSERT_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.INSERT_CARD);
                break;
            case LAST_PIN_TRY:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.LAST_PIN_TRY);
                break;
            case NOT_ACCEPTED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.NOT_ACCEPTED);
                break;
            case ONLINE_REQUIRED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.ONLINE_REQUIRED);
                break;
            case PIN_OK:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.PIN_OK);
                break;
            case PLEASE_WAIT:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.PLEASE_WAIT);
                break;
            case PRESENT_ONLY_ONE_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.PRESENT_ONLY_ONE_CARD);
                break;
            case PROCESSING:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.PROCESSING);
                break;
            case PROCESSING_ERROR:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.PROCESSING_ERROR);
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE);
                break;
            case REMOVE_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.REMOVE_CARD);
                break;
            case TRANSACTION_TERMINATED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.TRANSACTION_TERMINATED);
                break;
            case TRY_AGAIN:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.TRY_AGAIN);
                break;
            case TRY_ANOTHER_INTERFACE:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.TRY_ANOTHER_INTERFACE);
                break;
            case USE_CHIP_READER:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.USE_CHIP_READER);
                break;
            case USE_MAG_STRIPE:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.USE_MAG_STRIPE);
                break;
            case WELCOME:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.WELCOME);
                break;
            case INSERT_OR_TAP_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.INSERT_OR_TAP_CARD);
                break;
            case SELECT_ACCOUNT:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.SELECT_ACCOUNT);
                break;
            case APPROVED_PLEASE_SIGN:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.APPROVED_PLEASE_SIGN);
                break;
            case TAP_CARD_AGAIN:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.TAP_CARD_AGAIN);
                break;
            case AUTHORISING:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.AUTHORISING);
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
                break;
            case INSERT_OR_SWIPE_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.INSERT_OR_SWIPE_CARD);
                break;
            case MULTIPLE_CARDS_DETECTED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.MULTIPLE_CARDS_DETECTED);
                break;
            case TIMEOUT:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.TIMEOUT);
                break;
            case APPLICATION_EXPIRED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.APPLICATION_EXPIRED);
                break;
            case FINAL_CONFIRM:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.FINAL_CONFIRM);
                break;
            case SHOW_THANK_YOU:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.SHOW_THANK_YOU);
                break;
            case PIN_TRY_LIMIT_EXCEEDED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED);
                break;
            case NOT_ICC_CARD:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.NOT_ICC_CARD);
                break;
            case CARD_INSERTED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CARD_INSERTED);
                break;
            case CARD_REMOVED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CARD_REMOVED);
                break;
            case NO_EMV_APPS:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.NO_EMV_APPS);
                break;
            case CTL_NO_EMV_APPS:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CTL_NO_EMV_APPS);
                break;
            case CTL_APP_NOT_SUPPORTED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CTL_APP_NOT_SUPPORTED);
                break;
            case CTL_TRANSACTION_LIMIT_EXCEEDED:
                controller.handleDisplayMessage(EmvSwipeController.DisplayMessage.CTL_TRANSACTION_LIMIT_EXCEEDED);
                break;
            default:
                break;
        }
    }

    /**
     * Only the trace call runs; the asterisk count is not forwarded.
     */
    @Override
    public void aaa000(int asteriskCount) {
        log("[onRequestDisplayAsterix]");
    }

    @Override
    public void onDeviceDisplayingPrompt() {
    }

    @Override
    public void onRequestKeypadResponse() {
    }

    @Override
    public void aaa001(boolean isSuccess) {
        log("[onReturnPanConfirmResult]");
    }

    @Override
    public void aaa008() {
        log("[onRequestPanConfirm]");
    }

    @Override
    public void onReturnAmountConfirmResult(boolean isSuccess) {
        log("[onReturnAmountConfirmResult]");
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> result) {
        log("[onReturnAmount]");
    }

    @Override
    public void aaa004(String ksn) {
    }

    @Override
    public void aaa004(Hashtable<String, String> result) {
    }

    @Override
    public void aaa004(boolean isSuccess) {
    }

    /**
     * Success flag and result table are forwarded unchanged to handleDataResult.
     */
    @Override
    public void aaa001(boolean isSuccess, Hashtable<String, String> result) {
        controller.handleDataResult(isSuccess, result);
    }

    @Override
    public void aaa005(String powerSavingTimeout) {
    }

    /**
     * The key-exchange table is passed through as received, with no check for null or expected
     * keys.
     */
    @Override
    public void aaa000(boolean isSuccess, Hashtable<String, String> decryptData) {
        log("[onReturnKeyExchangeResult]");
        controller.handleKeyExchangeResult(isSuccess, decryptData);
    }

    @Override
    public void aaa001(String commandApduStr, String apduVerificationRule) {
    }

    @Override
    public void aaa001(int progress) {
    }

    @Override
    public void onRequestPrintData(int print, boolean sendCertainPacket) {
        log("[onRequestPrintData]");
    }

    /**
     * Forwarded with no arguments; any confirmation from the user goes back through the
     * controller.
     */
    @Override
    public void onRequestFinalConfirm() {
        log("[onRequestFinalConfirm]");
        controller.handleFinalConfirmRequest();
    }

    @Override
    public void onPrintDataCancelled() {
        log("[onPrintDataCancelled]");
    }

    @Override
    public void onPrintDataEnd() {
        log("[onPrintDataEnd]");
    }

    /**
     * The entry-source argument is dropped; handlePinEntryRequest takes no parameters, so the
     * controller cannot tell sources apart through this path.
     */
    @Override
    public void aaa000(bbb061zz pinEntrySource) {
        log("[onRequestPinEntry]");
        controller.handlePinEntryRequest();
    }

    /**
     * The PIN entry result and its extra info are traced only and never reach the controller.
     */
    @Override
    public void aaa000(bbb060zz pinStatus, Hashtable<String, String> additionalInfo) {
        log("[onReturnPinEntryResult]");
    }

    @Override
    public void aaa000(bbb045zz type) {
    }

    @Override
    public void aaa000(bbb041zz apduTest) {
    }

    /**
     * Only INTERRUPTED and PHONE_NOT_SUPPORTED are mapped to EmvSwipeController.PhoneStatus. Any
     * other error state returns without a controller call.
     */
    @Override
    public void aaa000(bbb033zz errorState) {
        log("[onAutoConfigError]");
        switch (errorState) {
            case INTERRUPTED:
                controller.handleAutoConfigError(EmvSwipeController.PhoneStatus.INTERRUPTED);
                break;
            case PHONE_NOT_SUPPORTED:
                controller.handleAutoConfigError(EmvSwipeController.PhoneStatus.PHONE_NOT_SUPPORTED);
                break;
            default:
                return;
        }
    }

    /**
     * Keeps reported progress from moving backwards. When the incoming percentage is below the
     * stored static value, that value is raised by 1.0 and reported instead. If the result reaches
     * 100.0, it is stepped back so a regression never reports completion. Example: stored 42.0,
     * incoming 10.0, gives 43.0. Stored 99.0, incoming 5.0, gives 100.0 and then back to 99.0.
     */
    @Override
    public void aaa000(double percentage) {
        log("[onAutoConfigProgressUpdate]");
        // The stored value is shared static state on DeviceController. This method writes it only
        // in the backwards branch; in the other branch it reports the incoming percentage without
        // storing it here.
        double previousAutoConfigPercentage = DeviceController.autoConfigProgress;
        if (percentage < previousAutoConfigPercentage) {
            DeviceController.autoConfigProgress += 1.0;
            if (DeviceController.autoConfigProgress >= 100.0) {
                DeviceController.autoConfigProgress -= 1.0;
            }
            controller.handleAutoConfigProgress(DeviceController.autoConfigProgress);
        } else {
            // An equal or higher percentage is reported as given, so a repeated value is passed on
            // again rather than incremented.
            controller.handleAutoConfigProgress(percentage);
        }
    }

    /**
     * On failure the ksn string is written to DebugLog before forwarding. The same string still
     * goes to the controller whether or not the call succeeded.
     */
    @Override
    public void aaa001(boolean isSuccess, String ksn) {
        log("[onAutoConfigCompleted]");
        if (!isSuccess) {
            DebugLog.log(ksn);
        }
        controller.handleAutoConfigCompleted(isSuccess, ksn);
    }

    /**
     * Maps the library card type to EmvSwipeController.SwipeStatus. Names match except NO_CARD,
     * which becomes NONE. Unlisted types return early, so the decoded data is dropped in that
     * case.
     */
    @Override
    public void aaa000(bbb038zz cardType, Hashtable<String, String> decodeData) {
        log("[onReturnCheckCardResult]");
        EmvSwipeController.SwipeStatus cardStatus = null;
        switch (cardType) {
            case MCR:
                cardStatus = EmvSwipeController.SwipeStatus.MCR;
                break;
            case TAP_CARD_DETECTED:
                cardStatus = EmvSwipeController.SwipeStatus.TAP_CARD_DETECTED;
                break;
            case MANUAL_PAN_ENTRY:
                cardStatus = EmvSwipeController.SwipeStatus.MANUAL_PAN_ENTRY;
                break;
            case INSERTED_CARD:
                cardStatus = EmvSwipeController.SwipeStatus.INSERTED_CARD;
                break;
            case NOT_ICC:
                cardStatus = EmvSwipeController.SwipeStatus.NOT_ICC;
                break;
            case NO_CARD:
                cardStatus = EmvSwipeController.SwipeStatus.NONE;
                break;
            case BAD_SWIPE:
                cardStatus = EmvSwipeController.SwipeStatus.BAD_SWIPE;
                break;
            case MAG_HEAD_FAIL:
                cardStatus = EmvSwipeController.SwipeStatus.MAG_HEAD_FAIL;
                break;
            case CARD_NOT_SUPPORTED:
                cardStatus = EmvSwipeController.SwipeStatus.CARD_NOT_SUPPORTED;
                break;
            default:
                return;
        }
        // decodeData is forwarded as the same table the library supplied, with no copy or key
        // check.
        controller.handleCheckCardResult(cardStatus, decodeData);
    }

    /**
     * The byte-array and the card-number variants of the card check result are traced only; the
     * Hashtable form above is the one forwarded.
     */
    @Override
    public void aaa000(bbb038zz cardType, byte[] decodeData) {
        log("[onReturnCheckCardResultByteArray]");
    }

    @Override
    public void aaa000(bbb038zz cardType, String cardNumber) {
        log("[onReturnMagStripeCardNumber]");
    }

    /**
     * Success flag forwarded unchanged.
     */
    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
        log("[onReturnCancelCheckCardResult]");
        controller.handleCancelCheckCardResult(isSuccess);
    }

    /**
     * Both arguments are forwarded unchanged to handleEmvCardBalance.
     */
    @Override
    public void aaa000(boolean isSuccess, String ksn) {
        log("[onReturnEmvCardBalance]");
        controller.handleEmvCardBalance(isSuccess, ksn);
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> emvReportList) {
        log("[onReturnEmvReportList]");
        controller.handleEmvReportList(emvReportList);
    }

    @Override
    public void aaa000(bbb031zz qlinkSdkVersion, int batteryLevel) {
    }

    /**
     * Forwarded unchanged; no state here depends on the integrity result.
     */
    @Override
    public void aaa000(boolean isSuccess) {
        log("[onReturnIntegrityCheckResult]");
        controller.handleIntegrityCheckResult(isSuccess);
    }

    @Override
    public void aaa002(boolean isSuccess) {
    }

    /**
     * The result table is forwarded as received; this method does not copy it.
     */
    @Override
    public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result) {
        log("[onReturnEncryptDataResult]");
        controller.handleEncryptDataResult(isSuccess, result);
    }

    /**
     * The PIN block table is handed to the controller as the same object, not copied here.
     */
    @Override
    public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> decryptPinblockData) {
        log("[onReturnEncryptPinResult]");
        controller.handleEncryptPinResult(isSuccess, decryptPinblockData);
    }

    /**
     * The library's per-key status values are converted by ValueConverter.toResultCodeMap into the
     * controller's result codes before forwarding.
     */
    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, bbb068zz> result) {
        controller.handleUpdateAidResult(ValueConverter.toResultCodeMap(result));
    }

    /**
     * The status is converted with ValueConverter.toResultCode, and the message is passed
     * alongside it unchanged.
     */
    @Override
    public void aaa000(bbb068zz status, String message) {
        log("[onReturnReadTerminalSettingResult]");
        controller.handleTerminalSettingStatus(ValueConverter.toResultCode(status), message);
    }

    /**
     * Same status conversion as above, with no accompanying message.
     */
    @Override
    public void aaa000(bbb068zz status) {
        log("[onReturnUpdateTerminalSettingResult]");
        controller.handleUpdateTerminalSettingResult(ValueConverter.toResultCode(status));
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
        log("[onReturnPowerOffIccResult]");
        controller.handlePowerOffIccResult(isSuccess);
    }

    /**
     * Builds an APDU string and length for the controller. A null table gives "" and 0. A missing
     * "apdu" entry is treated as "". The length defaults to the string length and is replaced by
     * "apduLength" when that parses as an integer. Example: apdu "9000" with no length entry gives
     * length 4.
     */
    @Override
    public void onReturnApduResult(boolean isSuccess, Hashtable<String, String> apduResult) {
        log("[onReturnApduResult]");
        if (apduResult == null) {
            controller.handleApduResult(isSuccess, "", 0);
        } else {
            String apduResultApdu = apduResult.get("apdu");
            if (apduResultApdu == null) {
                apduResultApdu = "";
            }
            int apduResultLength = apduResultApdu.length();
            try {
                // Integer.parseInt throws NumberFormatException on null or non-numeric text. The
                // broad catch turns both into the default length instead of failing the callback.
                apduResultLength = Integer.parseInt(apduResult.get("apduLength"));
            } catch (Exception e) {
                // Keep the length of the returned string.
            }

            // The length passed can differ from the string length when the device reports its own
            // "apduLength"; this method does not reconcile the two.
            controller.handleApduResult(isSuccess, apduResultApdu, apduResultLength);
        }
    }

    @Override
    public void onReturnCAPKLocation(String capk) {
        log("[onReturnCAPKLocation]");
        controller.handleCapkLocation(capk);
    }

    /**
     * Only CRITICALLY_LOW and LOW map to EmvSwipeController.BatteryLevel. Any other state is
     * ignored without notifying the controller.
     */
    @Override
    public void aaa000(bbb035zz state) {
        log("[onBatteryLow]");
        switch (state) {
            case CRITICALLY_LOW:
                controller.handleBatteryLevel(EmvSwipeController.BatteryLevel.CRITICALLY_LOW);
                break;
            case LOW:
                controller.handleBatteryLevel(EmvSwipeController.BatteryLevel.LOW);
                break;
            default:
                break;
        }
    }

    /**
     * The response string is forwarded unchanged to handleExchangeApduResult.
     */
    @Override
    public void aaa000(String apdu) {
        log("[onReturnViposExchangeApduResult]");
        controller.handleExchangeApduResult(apdu);
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean isSuccess) {
        log("[onReturnUpdateCAPKResult]");
        controller.handleUpdateCapkResult(isSuccess);
    }

    /**
     * The production-test callbacks, including this one, are traced only and do not reach the
     * controller.
     */
    @Override
    public void aaa000(bbb063zz testType, String testMessage) {
        log("[onProductionTest]");
    }

    @Override
    public void aaa000(bbb063zz testType, bbb064zz testResult, String testMessage) {
        log("[onProductionTestResult]");
    }

    @Override
    public void aaa000(bbb063zz testType, boolean isCancelled) {
        log("[onProductionTestCancel]");
    }

    @Override
    public void aaa000(String message, boolean isWaiting) {
    }

    /**
     * The Integer-keyed result table is forwarded unchanged to handleBatchExchangeApduResult.
     */
    @Override
    public void aaa000(Hashtable<Integer, String> apduResult) {
        log("[onReturnViposBatchExchangeApduResult]");
        controller.handleBatchExchangeApduResult(apduResult);
    }

    @Override
    public void onReturnSetPinPadButtonsResult(boolean isSuccess) {
        log("[onReturnSetPinPadButtonsResult]");
    }

    /**
     * Maps library error types to EmvSwipeController.DeviceError and always passes the message
     * along. Several values collapse: CMD_NOT_SUPPORT becomes CMD_NOT_AVAILABLE, and
     * WAITING_FOR_DEVICE becomes DEVICE_BUSY. The audio and USB cases reset connection state
     * before reporting. Unlisted types are dropped.
     */
    @Override
    public void aaa000(bbb052zz errorType, String errorMessage) {
        log("[onError]");
        switch (errorType) {
            case CMD_NOT_AVAILABLE:
                controller.handleError(EmvSwipeController.DeviceError.CMD_NOT_AVAILABLE, errorMessage);
                break;
            case CMD_NOT_SUPPORT:
                controller.handleError(EmvSwipeController.DeviceError.CMD_NOT_AVAILABLE, errorMessage);
                break;
            case COMM_ERROR:
                controller.handleError(EmvSwipeController.DeviceError.COMM_ERROR, errorMessage);
                break;
            case COMM_LINK_UNINITIALIZED:
                controller.handleError(EmvSwipeController.DeviceError.COMM_LINK_UNINITIALIZED, errorMessage);
                break;
            case CRC_ERROR:
                controller.handleError(EmvSwipeController.DeviceError.CRC_ERROR, errorMessage);
                break;
            case DEVICE_BUSY:
                controller.handleError(EmvSwipeController.DeviceError.DEVICE_BUSY, errorMessage);
                break;
            case INPUT_INVALID:
                controller.handleError(EmvSwipeController.DeviceError.INPUT_INVALID, errorMessage);
                break;
            case CASHBACK_NOT_SUPPORTED:
                controller.handleError(EmvSwipeController.DeviceError.CASHBACK_NOT_SUPPORTED, errorMessage);
                break;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                controller.handleError(EmvSwipeController.DeviceError.INVALID_FUNCTION_IN_CURRENT_MODE, errorMessage);
                break;
            case TIMEOUT:
                controller.handleError(EmvSwipeController.DeviceError.TIMEOUT, errorMessage);
                break;
            case UNKNOWN:
                controller.handleError(EmvSwipeController.DeviceError.UNKNOWN, errorMessage);
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                controller.handleError(EmvSwipeController.DeviceError.VOLUME_WARNING_NOT_ACCEPTED, errorMessage);
                break;
            case WAITING_FOR_DEVICE:
                controller.handleError(EmvSwipeController.DeviceError.DEVICE_BUSY, errorMessage);
                break;
            case FAIL_TO_START_AUDIO:
                // The audio failure clears only the connected flag and stops audio; usbDevice is
                // kept and the device is not closed, unlike the USB cases below.
                DeviceController.usbConnected = false;
                controller.stopAudio();
                controller.handleError(EmvSwipeController.DeviceError.FAIL_TO_START_AUDIO, errorMessage);
                break;
            case USB_DEVICE_NOT_FOUND:
                // Each USB failure repeats the onUsbDisconnected teardown (clear static state,
                // stop audio, close device) before reporting, so the handler runs with the
                // connection already torn down.
                DeviceController.usbConnected = false;
                DeviceController.usbDevice = null;
                controller.stopAudio();
                controller.closeDevice();
                controller.handleError(EmvSwipeController.DeviceError.USB_DEVICE_NOT_FOUND, errorMessage);
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                DeviceController.usbConnected = false;
                DeviceController.usbDevice = null;
                controller.stopAudio();
                controller.closeDevice();
                controller.handleError(EmvSwipeController.DeviceError.USB_DEVICE_PERMISSION_DENIED, errorMessage);
                break;
            case USB_NOT_SUPPORTED:
                DeviceController.usbConnected = false;
                DeviceController.usbDevice = null;
                controller.stopAudio();
                controller.closeDevice();
                controller.handleError(EmvSwipeController.DeviceError.USB_NOT_SUPPORTED, errorMessage);
                break;
            case HARDWARE_NOT_SUPPORTED:
                controller.handleError(EmvSwipeController.DeviceError.HARDWARE_NOT_SUPPORTED, errorMessage);
                break;
            case TAMPER:
                controller.handleError(EmvSwipeController.DeviceError.TAMPER, errorMessage);
                break;
            case PCI_ERROR:
                controller.handleError(EmvSwipeController.DeviceError.PCI_ERROR, errorMessage);
                break;
            default:
                break;
        }
    }

    /**
     * The library session error is converted by ValueConverter.toSessionError; the message is
     * passed through unchanged.
     */
    @Override
    public void aaa000(bbb067zz errorType, String errorMessage) {
        log("[onSessionError]");
        controller.handleSessionError(ValueConverter.toSessionError(errorType), errorMessage);
    }

    /**
     * Only the detect result is converted. The data table goes to the controller as the same
     * object.
     */
    @Override
    public void aaa000(bbb058zz detectResult, Hashtable<String, Object> data) {
        log("[onReturnNfcDetectCardResult]");
        controller.handleNfcDetectCardResult(ValueConverter.toNfcDetectCardResult(detectResult), data);
    }

    /**
     * Converts the status with ValueConverter.toStatus and forwards it with the data table, with
     * no trace call.
     */
    @Override
    public void aaa000(bbb071zz status, Hashtable<String, Object> data) {
        controller.handleStatusResult(ValueConverter.toStatus(status), data);
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {
        log("[onReturnDisableInputAmountResult]");
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
        log("[onReturnEnableInputAmountResult]");
    }

    @Override
    public void onReturnDisableAccountSelectionResult(boolean isSuccess) {
    }

    @Override
    public void onReturnEnableAccountSelectionResult(boolean isSuccess) {
    }

    /**
     * Both arguments are forwarded unchanged to handleNfcDataExchangeResult.
     */
    @Override
    public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> response) {
        log("[onReturnNfcDataExchangeResult]");
        controller.handleNfcDataExchangeResult(isSuccess, response);
    }

    @Override
    public void onRequestClearDisplay() {
        log("[onRequestClearDisplay]");
        controller.handleClearDisplayRequest();
    }

    /**
     * Converts each library CAPK entry with ValueConverter.toCapk into a new ArrayList, keeping
     * the library's order. An empty list yields an empty list for the controller. A null list
     * throws NullPointerException at size().
     */
    @Override
    public void onReturnCAPKList(List<com.bbpos.bbdevice001.aaa019zz> list) {
        log("[onReturnCAPKList]");

        List<Capk> capkList = new ArrayList<Capk>();
        for (int i = 0; i < list.size(); i++) {
            capkList.add(ValueConverter.toCapk(list.get(i)));
        }

        controller.handleCapkList(capkList);
    }

    /**
     * A single CAPK entry gets the same ValueConverter.toCapk conversion as each list item above.
     */
    @Override
    public void aaa000(com.bbpos.bbdevice001.aaa019zz capk) {
        log("[onReturnCAPKDetail]");
        controller.handleCapkDetail(ValueConverter.toCapk(capk));
    }

    /**
     * The cast requires the runtime list to be an ArrayList; any other List implementation throws
     * ClassCastException. The finalSelect flag is not forwarded.
     */
    @Override
    public void aaa000(List<String> applicationNameList, boolean finalSelect) {
        log("[onRequestSelectApplication]");
        controller.handleSelectApplicationRequest((ArrayList<String>) applicationNameList);
    }

    @Override
    public void aaa000(String first, String second) {

    }

    @Override
    public void aaa002(String keyIndex) {
    }

    @Override
    public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, bbb068zz> result) {
    }

    @Override
    public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, bbb068zz> result) {
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> result) {
        log("[onReturnInjectSessionKeyResult]");
    }

    @Override
    public void aaa003(String externalCommand) {
    }

    /**
     * Forwarded with no trace call; starting the EMV flow is left to the controller.
     */
    @Override
    public void onRequestStartEmv() {
        controller.handleStartEmvRequest();
    }

    /**
     * The controller is expected to answer with the time; this listener only relays the request.
     */
    @Override
    public void onRequestTerminalTime() {
        log("[onRequestTerminalTime]");
        controller.handleTerminalTimeRequest();
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        log("[onWaitingReprintOrPrintNext]");
    }

    /**
     * The log array is passed itself, not copied, so the controller sees the same array the
     * library supplied.
     */
    @Override
    public void aaa000(String[] scriptLogs) {
        log("[onReturnEmvLoadLog]");
        controller.handleEmvLoadLog(scriptLogs);
    }

    /**
     * As with the load log, the transaction log array is passed by reference.
     */
    @Override
    public void aaa001(String[] transLogs) {
        log("[onReturnEmvTransactionLog]");
        controller.handleEmvTransactionLog(transLogs);
    }

    /**
     * Both the flag and the TLV string are forwarded unchanged, even when the call did not
     * succeed.
     */
    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
        log("[onReturnEmvCardDataResult]");
        controller.handleEmvCardData(isSuccess, tlv);
    }

    /**
     * The card number string is forwarded as received, together with the success flag.
     */
    @Override
    public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
        log("[onReturnEmvCardNumber]");
        controller.handleEmvCardNumber(isSuccess, cardNumber);
    }

    /**
     * The report string goes to handleEmvReport without any parsing here.
     */
    @Override
    public void onReturnEmvReport(String emvReport) {
        log("[onReturnEmvReport]");
        controller.handleEmvReport(emvReport);
    }

    /**
     * The print result and the phone-number callbacks are traced only and do not reach the
     * controller.
     */
    @Override
    public void aaa000(bbb062zz printResultType) {
        log("[onReturnPrintResult]");
    }

    @Override
    public void aaa000(bbb059zz resultType, String phoneNumber) {
        log("[onReturnPhoneNumber]");
    }

    /**
     * The settings-read callbacks here and the LED result below have empty bodies, so these events
     * reach no handler.
     */
    @Override
    public void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> tagsTable) {
    }

    @Override
    public void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> tagsTable) {
    }

    @Override
    public void onReturnControlLEDResult(boolean isSuccess, String errorMessage) {
    }
}
