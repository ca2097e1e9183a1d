/*
 * Runs a card sale on a Bluetooth card reader through a bound device-controller service, turning
 * the controller's callbacks into calls on abstract hooks that subclasses supply, such as
 * showPrompt, showMessage, onConnectionChanged and onOnlineProcessRequired.
 * ControllerResponseHandler receives connection, check-card, transaction-result and display events
 * and maps each enum value to a string resource or a hook. Some events open dialogs: a picker for
 * paired readers, a picker for card applications, or a custom input dialog. The handlers share
 * wisepadController, which most methods check for null first, and pinBypassed, which is set when
 * the PIN is bypassed and read when online processing is requested. onCreate creates the listener,
 * onStart schedules device setup one second later, and onStop unbinds the service.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardData;
import com.mivanor.wisepad.sdk.data.DeviceAdapter;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.device.WisePadTransactionState;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class CardSaleActivity extends Activity {
    /**
     * Starts null and is never assigned in this class; most methods test it for null first, so
     * they do nothing until it is set.
     */
    public MSWisepadDeviceController wisepadController = null;
    /**
     * Created in onCreate, so it is null before the activity has been created.
     */
    public ControllerResponseHandler responseListener = null;
    /**
     * Replaced by the CardData taken from the controller's decode data when online processing is
     * requested; until then it is an empty instance.
     */
    public CardData cardData = new CardData();
    /**
     * Used as the title of the information dialogs in onActivityResult and performOperation; it is
     * empty unless a subclass sets it.
     */
    public String dialogTitle = "";
    public boolean requestPending = false;
    public boolean enabled = true;
    public boolean alreadyRunning = false;
    /**
     * connectWisepad sets this flag, so later calls skip connect() for as long as it stays true.
     */
    protected boolean connecting = false;
    /**
     * Filled from the device name when the connection reports CONNECTED; if reading the name
     * throws, it keeps its earlier value.
     */
    protected String wisepadName = "";
    /**
     * Set true by the PIN_BYPASS result and cleared by WAITING_FOR_CARD and by checkCard(); read
     * when online processing is requested to decide whether AppPreferences.isPinBypass() is
     * consulted.
     */
    public boolean pinBypassed = false;
    public String message = "";
    /**
     * unbindController unbinds only while this is true, and it clears the flag afterwards.
     */
    public boolean bound;
    /**
     * Created once per activity because Android's unbindService must receive the same
     * ServiceConnection instance that was given to bindService.
     */
    private ServiceConnection serviceConnection = new DeviceServiceConnection2(this);

    /**
     * Called once card data is in cardData and the PIN-bypass rules in
     * onReturnWisePadOfflineCardTransactionResults allow the sale to go online.
     */
    public abstract void onOnlineProcessRequired();

    /**
     * Receives progress text and the PIN key-press text from the controller; showMessage receives
     * error and outcome text instead.
     */
    public abstract void showPrompt(String message);

    /**
     * Called when the reader starts waiting for a card, before the waiting prompt is shown.
     */
    public abstract void onWaitingForCard();

    public abstract void showMessage(String message);

    /**
     * Does nothing by default; ControllerResponseHandler.onReturnDeviceInfo forwards the
     * controller's device-info table here, so subclasses override it to use the table.
     */
    public void onDeviceInfo(Hashtable<String, String> decodeData) {
    }

    public abstract void onReset();

    /**
     * Called when the reader asks for the amount; a "processing" prompt follows straight after.
     */
    public abstract void onAmountRequested();

    /**
     * Receives each connection state the controller reports, passed through unchanged.
     */
    public abstract void onConnectionChanged(WisePadConnection connectionState);

    /**
     * performOperation treats CHECKCARD as a card check and every other value, START or
     * DEVICE_INFO, as a device-info request.
     */
    public enum CheckOperation {
        CHECKCARD,
        START,
        DEVICE_INFO
    }

    /**
     * The background step only returns an empty string; the work happens in onPostExecute on the
     * UI thread, where the paired-reader list dialog is built and shown.
     */
    public class DeviceListTask extends AsyncTask<String, Void, String> {
        /**
         * Gives the listeners that receive this task a reference to the enclosing activity.
         */
        final CardSaleActivity activity = CardSaleActivity.this;
        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String values) {

            /**
             *
             *
             * display device list dialog
             */
            Dialog listDialog = WisepadUtils.createSdkDialog(CardSaleActivity.this, getResources().getString(R.string.mswisepadview_select_wisepad));
            listDialog.setCancelable(true);
            // Reads the controller without a null check, so it expects the controller to be set
            // when the task runs.
            ArrayList<BluetoothDevice> pairedDevices = wisepadController.getMswipeWisepadPairedDevices();
            ArrayList<String> deviceNames = new ArrayList<String>();
            // Names are added in device order, so row i of the list stands for
            // pairedDevices.get(i); the click listener depends on that match.
            for (int loopIndex = 0; loopIndex < pairedDevices.size(); loopIndex++) {
                deviceNames.add(pairedDevices.get(loopIndex).getName());
            }
            ListView deviceList = (ListView) listDialog.findViewById(R.id.customapplicationdlg_LST_applications);
            DeviceAdapter deviceAdapter = new DeviceAdapter(CardSaleActivity.this, deviceNames);
            deviceList.setAdapter(deviceAdapter);
            // The listener gets the same device list and the dialog, so a tap at a row position
            // can be mapped back to its BluetoothDevice.
            deviceList.setOnItemClickListener(new DeviceItemClickListener(this, pairedDevices, listDialog));
            View cancel_Btn = listDialog.findViewById(R.id.customapplicationdlg_BTN_cancel);
            cancel_Btn.setOnClickListener(new DeviceDialogDismissListener(this, listDialog));

            /**
             *
             *
             * show dialog
             */
            listDialog.show();

        }
    }

    /**
     * Listener handed to the controller; each callback runs the outer activity's hooks or dialogs
     * and reads and writes the activity's shared fields.
     */
    class ControllerResponseHandler implements MSWisepadDeviceControllerResponseListener {
        final CardSaleActivity activity = CardSaleActivity.this;
        @Override
        public void onReturnWisepadConnection(WisePadConnection state, BluetoothDevice device) {


            // One branch per state, each forwarding that same state; two branches also act, with
            // BLUETOOTH_SWITCHEDOFF asking the user to turn Bluetooth on and
            // MULTIPLE_PAIRED_DEVCIES_FOUND opening the reader picker. A state that matches no
            // branch is not forwarded.
            if (state == WisePadConnection.WisePadConnection_CONNECTED) {
                // Any exception from reading the name, including a null device, is swallowed so
                // onConnectionChanged still fires.
                try {
                    wisepadName = device.getName();
                } catch (Exception e) {

                }
                onConnectionChanged(WisePadConnection.WisePadConnection_CONNECTED);
            } else if (state == WisePadConnection.WisePadConnection_CONNECTING) {

                onConnectionChanged(WisePadConnection.WisePadConnection_CONNECTING);
            } else if (state == WisePadConnection.WisePadConnection_DEVICE_DETECTED) {

                onConnectionChanged(WisePadConnection.WisePadConnection_DEVICE_DETECTED);
            } else if (state == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {

                onConnectionChanged(WisePadConnection.WisePadConnection_DEVICE_NOTFOUND);
            } else if (state == WisePadConnection.WisePadConnection_NOT_CONNECTED) {

                onConnectionChanged(WisePadConnection.WisePadConnection_NOT_CONNECTED);
            } else if (state == WisePadConnection.WisePadConnection_DIS_CONNECTED) {

                onConnectionChanged(WisePadConnection.WisePadConnection_DIS_CONNECTED);
            } else if (state == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {


                onConnectionChanged(WisePadConnection.WisePadConnection_FAIL_TO_START_BT);
            } else if (state == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED) {


                onConnectionChanged(WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED);
            } else if (state == WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF) {
                onConnectionChanged(WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF);
                // The system prompt's answer comes back through onActivityResult with request code
                // 0.
                requestBluetoothEnable();
            } else if (state == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
                onConnectionChanged(WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND);
                showPairedDevicesDialog();
            } else if (state == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {

                onConnectionChanged(WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND);
            }
        }

        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onRequestWisePadCheckCardProcess(final CheckCardProcess result, ArrayList<String> applicationsList) {

            // Clearing pinBypassed here keeps a bypass from an earlier card from carrying into the
            // next card's online-process decision.
            if (result == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD) {
                pinBypassed = false;
                onWaitingForCard();
                // The prompt depends on the controller's current check mode:
                // swipe-or-insert-or-tap gets the text that mentions tapping, and any other mode
                // gets the generic waiting text.
                CheckCardProcess processType = wisepadController.getCheckCardProcess();
                if (processType == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP) {
                    showPrompt(getString(R.string.waiting_for_insert_swipe_tap_card));
                } else {
                    showPrompt(getString(R.string.waiting_for_card));
                }
            } else if (result == CheckCardProcess.CheckCardProcess_SET_AMOUNT) {
                onAmountRequested();
                showPrompt(getString(R.string.processing));
            } else if (result == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD) {
                showPrompt(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if (result == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD) {
                showPrompt(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if (result == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION) {
                showPrompt(getString(R.string.please_select_app));
                // With exactly one application it is chosen at index 0 with no dialog; with more,
                // a radio list opens with the first entry preselected.
                if (applicationsList.size() == 1) {
                    if (wisepadController != null) {
                        wisepadController.selectApplication(0);
                    }
                } else {
                    /**
                     *
                     *
                     * display app list dialog
                     */
                    Activity context = CardSaleActivity.this;
                    Dialog listDialog = WisepadUtils.createApplicationDialog(context, getResources().getString(R.string.please_select_app), getString(R.string.done), "");
                    // Plain array copy of the application names, handed to the row-click listener.
                    String array_spinner[] = new String[applicationsList.size()];
                    for (int i = 0; i < array_spinner.length; i++) {
                        array_spinner[i] = applicationsList.get(i);
                    }
                    ListView appLst = (ListView) listDialog.findViewById(R.id.application_customdlg_LST_applications);
                    // List parallel to applicationsList holding "yes" for a selected row and "no"
                    // otherwise, with only index 0 set at first; for three applications it starts
                    // as [yes, no, no].
                    ArrayList<String> checkItems = new ArrayList<String>();
                    for (int i = 0; i < applicationsList.size(); i++) {
                        if (i == 0) {
                            checkItems.add("yes");
                        } else {
                            checkItems.add("no");
                        }
                    }
                    WisepadDeviceAdapter arrayAdapter = new WisepadDeviceAdapter(CardSaleActivity.this, applicationsList, checkItems);
                    appLst.setAdapter(arrayAdapter);
                    // The click listener receives the same checkItems list and adapter instance
                    // that draw the rows, so both work on one selection list.
                    appLst.setOnItemClickListener(new ListSelectionItemClickListener(this, appLst, array_spinner, checkItems, arrayAdapter));

                    RelativeLayout yesView = (RelativeLayout) listDialog.findViewById(R.id.application_customdlg_RLT_yes);
                    // The confirm area receives the same checkItems list and the dialog.
                    yesView.setOnClickListener(new ApplicationSelectConfirmListener(this, checkItems, listDialog));

                    /**
                     *
                     *
                     * show dialog
                     */
                    listDialog.show();
                }
            }

        }

        @Override
        public void onError(Error errorState, String message) {

            // Chained conditional expression mapping each Error value to a string resource;
            // UNKNOWN and any value not listed end at the unknown-error text.
            String msg = errorState == Error.UNKNOWN ? getString(R.string.unknown_error) : errorState == Error.CMD_NOT_AVAILABLE ? getString(R.string.command_not_available) :
                    errorState == Error.TIMEOUT ? getString(R.string.device_no_response) : errorState == Error.DEVICE_BUSY ? getString(R.string.device_busy) :
                            errorState == Error.INPUT_OUT_OF_RANGE ? getString(R.string.out_of_range) : errorState == Error.INPUT_INVALID_FORMAT ? getString(R.string.invalid_format) : errorState == Error.INPUT_INVALID ?
                                    getString(R.string.input_invalid) : errorState == Error.CASHBACK_NOT_SUPPORTED ? getString(R.string.cashback_not_supported) : errorState == Error.CRC_ERROR ?
                                    getString(R.string.crc_error) : errorState == Error.COMM_ERROR ? getString(R.string.comm_error) : errorState == Error.FAIL_TO_START_BT ? getString(R.string.fail_to_start_bluetooth_v2) : errorState == Error.FAIL_TO_START_AUDIO ?
                                            getString(R.string.fail_to_start_audio) : errorState == Error.COMM_LINK_UNINITIALIZED ? getString(R.string.comm_link_uninitialized) : getString(R.string.unknown_error);

            showMessage(msg);
        }

        @Override
        public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults result, Hashtable<String, Object> decodeData) {
            // For an online-process request the card scheme picks the path: a chip or swipe card
            // whose PIN was not bypassed goes online; a bypassed PIN goes online only when
            // AppPreferences.isPinBypass() allows it; a swiped card with "MAG_AMEXCARD" opens the
            // custom input dialog whatever the bypass flag says.
            if (result == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
                // Replaces the shared cardData field, so onOnlineProcessRequired and later code
                // see this card's data.
                cardData = (CardData) decodeData.get("cardData");
                if (cardData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD) {
                    if (pinBypassed) {
                        if (AppPreferences.isPinBypass()) {
                            onOnlineProcessRequired();
                        } else {

                            if (wisepadController != null) {
                                // For a chip card whose PIN was bypassed while bypass is not
                                // allowed, null is passed back to the controller as the online
                                // result instead of going online.
                                wisepadController.sendOnlineProcessResult(null);
                            }
                        }
                    } else {
                        onOnlineProcessRequired();
                    }
                } else if (cardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD) {
                    if (pinBypassed) {
                        if (AppPreferences.isPinBypass()) {
                            onOnlineProcessRequired();
                        } else {

                            // For a swiped card in the same case only a message is shown, and
                            // nothing is sent to the controller.
                            showMessage(getString(R.string.creditsale_swiperview_pin_bypass_disabled));
                        }
                    } else {
                        onOnlineProcessRequired();
                    }
                } else if (cardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD) {
                    showCustomInputDialog();
                }
            } else if (result == CheckCardProcessResults.NO_CARD) {
                showMessage(getString(R.string.no_card_detected));
            } else if (result == CheckCardProcessResults.NOT_ICC) {
                showMessage(getString(R.string.card_inserted));
            } else if (result == CheckCardProcessResults.BAD_SWIPE) {
                showMessage(getString(R.string.bad_swipe));
            } else if (result == CheckCardProcessResults.MAG_HEAD_FAIL) {
                showMessage(getString(R.string.mag_head_fail));
            } else if (result == CheckCardProcessResults.USE_ICC_CARD) {
                showMessage(getString(R.string.please_use_chip_card));
            } else if (result == CheckCardProcessResults.PIN_ENTERED) {
                showPrompt(getString(R.string.pin_entered));
            } else if (result == CheckCardProcessResults.PIN_BYPASS) {
                // Stored here so the later ON_REQUEST_ONLINEPROCESS result can apply the bypass
                // rules.
                pinBypassed = true;
                showPrompt(getString(R.string.bypass));
            } else if (result == CheckCardProcessResults.PIN_CANCEL) {
                showMessage(getString(R.string.pin_canceled));
            } else if (result == CheckCardProcessResults.PIN_TIMEOUT) {
                showMessage(getString(R.string.pin_timeout));
            } else if (result == CheckCardProcessResults.PIN_UNKNOWN_ERROR) {
                showMessage(getString(R.string.key_error));
            } else if (result == CheckCardProcessResults.PIN_Asterisk) {
                // The text under "key" is cast to String and shown as the prompt as it is.
                String value = (String) decodeData.get("key");
                showPrompt(value);
            } else if (result == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH) {
                showMessage(getString(R.string.pin_wrong_pin_length));
            } else if (result == CheckCardProcessResults.PIN_INCORRECT_PIN) {
                showMessage(getString(R.string.no_pin));
            } else if (result == CheckCardProcessResults.TRANSACTION_TERMINATED) {
                showMessage(getString(R.string.transaction_terminated));
            } else if (result == CheckCardProcessResults.TRANSACTION_DECLINED) {
                showMessage(getString(R.string.transaction_declined));
            } else if (result == CheckCardProcessResults.TRANSACTION_CANCELED) {
                // the card ended the sale cancelled (its PIN cancelled): the screen returns as the back key ends it
                setResult(RESULT_CANCELED, new Intent().putExtra("status", false).putExtra("statusMessage", "transaction cancelled").putExtra("errNo", 0));
                // setResult comes before finish so the caller gets RESULT_CANCELED with extras
                // status=false, statusMessage and errNo=0.
                finish();
            } else if (result == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT) {
                showMessage(getString(R.string.transaction_cancel));
            } else if (result == CheckCardProcessResults.TRANSACTION_CAPK_FAIL) {
                showMessage(getString(R.string.transaction_capk_fail));
            } else if (result == CheckCardProcessResults.TRANSACTION_NOT_ICC) {
                showMessage(getString(R.string.transaction_not_icc));
            } else if (result == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL) {
                showMessage(getString(R.string.transaction_app_fail));
            } else if (result == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR) {
                showMessage(getString(R.string.transaction_device_error));
            } else if (result == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED) {
                showMessage(getString(R.string.transaction_application_blocked));
            } else if (result == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED) {
                showMessage(getString(R.string.transaction_icc_card_removed));
            } else if (result == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED) {
                showMessage(getString(R.string.transaction_card_blocked));
            } else if (result == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED) {
                showMessage(getString(R.string.transaction_card_not_supported));
            } else if (result == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED) {
                showMessage(getString(R.string.transaction_condition_not_satisfied));
            } else if (result == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA) {
                showMessage(getString(R.string.transaction_invalid_icc_data));
            } else if (result == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA) {
                showMessage(getString(R.string.transaction_missing_mandatory_data));
            } else if (result == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS) {
                showMessage(getString(R.string.transaction_no_emv_apps));
            } else if (result == CheckCardProcessResults.CANCEL_CHECK_CARD) {
                showMessage(getString(R.string.canceled_please_try_again));
            } else if (result == CheckCardProcessResults.TRANSACTION_FAILED) {
                showMessage(getString(R.string.transaction_failed));
            } else {
                showMessage(getString(R.string.unknown_error));
            }
        }

        @Override
        public void onRequestDisplayWispadStatusInfo(DisplayText message) {

            // Progress states go to showPrompt and outcomes and warnings go to showMessage; a
            // value not listed shows nothing.
            if (message == DisplayText.APPROVED) {
                showPrompt(getString(R.string.approved));
            } else if (message == DisplayText.CALL_YOUR_BANK) {
                showMessage(getString(R.string.call_your_bank));
            } else if (message == DisplayText.DECLINED) {
                showMessage(getString(R.string.decline));
            } else if (message == DisplayText.ENTER_PIN_BYPASS) {
                showPrompt(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if (message == DisplayText.ENTER_PIN) {
                showPrompt(getString(R.string.enter_pin));
            } else if (message == DisplayText.INCORRECT_PIN) {
                showMessage(getString(R.string.incorrect_pin));
            } else if (message == DisplayText.INSERT_CARD) {
                showPrompt(getString(R.string.insert_card));
            } else if (message == DisplayText.NOT_ACCEPTED) {
                showMessage(getString(R.string.not_accepted));
            } else if (message == DisplayText.PIN_OK) {
                showPrompt(getString(R.string.pin_ok));
            } else if (message == DisplayText.PLEASE_WAIT) {
                // PLEASE_WAIT is dropped while the transaction is in the PIN-entry-results state,
                // so the wait prompt does not replace the text shown for the PIN result.
                if (getTransactionState() != WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
                    showPrompt(getString(R.string.wait));
                }
            } else if (message == DisplayText.REMOVE_CARD) {
                showPrompt(getString(R.string.remove_card));
            } else if (message == DisplayText.USE_MAG_STRIPE) {
                showMessage(getString(R.string.use_mag_stripe));
            } else if (message == DisplayText.TRY_AGAIN) {
                showMessage(getString(R.string.try_again));
            } else if (message == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
                showMessage(getString(R.string.refer_payment_device));
            } else if (message == DisplayText.TRANSACTION_TERMINATED) {
                showMessage(getString(R.string.transaction_terminated));
            } else if (message == DisplayText.PROCESSING) {
                showPrompt(getString(R.string.processing));
            } else if (message == DisplayText.LAST_PIN_TRY) {
                showMessage(getString(R.string.last_pin_try));
            } else if (message == DisplayText.SELECT_ACCOUNT) {
                showPrompt(getString(R.string.select_account));
            } else if (message == DisplayText.LOW) {
                showMessage(getString(R.string.battery_low));
            } else if (message == DisplayText.CRITICALLY_LOW) {
                showMessage(getString(R.string.battery_critically_low));
            }

        }

        @Override
        public void onPrintResult(PrintResult printResult) {

        }

        @Override
        public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting returnWispadNetwrokSettingInfo, boolean bError, Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> result) {
            // Forwards to the overridable onDeviceInfo, which does nothing unless a subclass
            // overrides it.
            onDeviceInfo(result);
        }
    }

    /**
     * Radio-button list adapter over row titles and a parallel list of "yes"/"no" flags; getCount
     * uses the titles list, so the flags list must be at least that long, and because getItem
     * returns null and getItemId returns 0, click handling works by row position only.
     */
    public class WisepadDeviceAdapter extends BaseAdapter {
        ArrayList<String> titles;
        ArrayList<String> selections;
        Context context;

        public WisepadDeviceAdapter(Context context, ArrayList<String> appTitles, ArrayList<String> checkItems) {
            super();
            titles = null;
            selections = null;
            titles = appTitles;
            selections = checkItems;
            this.context = context;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflates a row only when the list has no recycled view to reuse.
                convertView = LayoutInflater.from(context).inflate(R.layout.ms_appcustomlstitem, null);
            }

            TextView appTitle = (TextView) convertView.findViewById(R.id.appcustomlistitem_TXT_title);
            if (titles.get(position) != null) {
                appTitle.setText(titles.get(position));
            }

            ImageView radioBtn = (ImageView) convertView.findViewById(R.id.appcustomlistitem_IMG_radiobutton);
            // Only "no", matched ignoring case, draws the inactive button; "yes" or any other text
            // draws the active one.
            if (selections.get(position).equalsIgnoreCase("no")) {
                radioBtn.setBackgroundResource(R.drawable.ms_radio_button_inactive);
            } else {
                radioBtn.setBackgroundResource(R.drawable.ms_radio_button_active);
            }

            return (convertView);
        }

        public int getCount() {
            return (titles.size());
        }
    }

    /**
     * BIND_AUTO_CREATE starts the controller service if it is not already running; the outcome is
     * reported to serviceConnection.
     */
    void bindController() {
        Intent intent = new Intent(this, MSWisepadDeviceController.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindController() {
        // The guard matters because Android throws IllegalArgumentException when unbinding a
        // connection that is not bound.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Without a controller this reports NOT_CONNECTED.
     */
    public WisePadConnection getConnectionState() {
        if (wisepadController != null) {
            return wisepadController.getWisepadConnectionState();
        }
        return WisePadConnection.WisePadConnection_NOT_CONNECTED;
    }

    /**
     * Without a controller this reports the Ready state, so a PLEASE_WAIT display is not
     * suppressed.
     */
    public WisePadTransactionState getTransactionState() {
        if (wisepadController != null) {
            return wisepadController.getWisePadTransactionState();
        }
        return WisePadTransactionState.WisePadTransactionState_Ready;
    }

    /**
     * The flag is set whether or not a controller exists, so once the first call has run, later
     * calls do nothing while the flag stays true.
     */
    public void connectWisepad() {
        if (!connecting) {
            if (wisepadController != null) {
                wisepadController.connect();
            }
            connecting = true;
        }
    }

    public void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 0 is the value onActivityResult matches to handle the user's answer.
        startActivityForResult(enableBtIntent, 0);
    }

    public void cancelOnlineProcess() {
        if (wisepadController != null) {
            wisepadController.cancelOnlineProcess();
        }
    }

    /**
     * Clears the bypass flag before starting a swipe-or-insert check, so the next online decision
     * starts fresh.
     */
    public void checkCard() {
        if (wisepadController != null) {
            pinBypassed = false;
            wisepadController.checkCard(MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
        }
    }

    /**
     * Builds the paired-reader picker as a radio list with the first reader preselected and a
     * confirm area; deviceNames, checkItems and pairedDevices share indexes, so row i is
     * pairedDevices.get(i).
     */
    private void showPairedDevicesDialog() {
        Dialog listDialog = WisepadUtils.createApplicationDialog(CardSaleActivity.this, getResources().getString(R.string.mswisepadview_select_wisepad), getString(R.string.done), "");

        listDialog.setCancelable(true);
        ArrayList<BluetoothDevice> pairedDevices = wisepadController.getMswipeWisepadPairedDevices();
        ArrayList<String> deviceNames = new ArrayList<String>();
        for (int loopIndex = 0; loopIndex < pairedDevices.size(); loopIndex++) {
            deviceNames.add(pairedDevices.get(loopIndex).getName());
        }
        ListView deviceList = (ListView) listDialog.findViewById(R.id.application_customdlg_LST_applications);
        ArrayList<String> checkItems = new ArrayList<String>();
        for (int i = 0; i < deviceNames.size(); i++) {
            if (i == 0) {
                checkItems.add("yes");
            } else {
                checkItems.add("no");
            }
        }
        WisepadDeviceAdapter deviceAdapter = new WisepadDeviceAdapter(CardSaleActivity.this, deviceNames, checkItems);
        deviceList.setAdapter(deviceAdapter);
        // Row taps go to a listener that shares checkItems and the adapter with the list.
        deviceList.setOnItemClickListener(new SingleChoiceItemClickListener(this, deviceNames, checkItems, deviceAdapter));

        RelativeLayout yesView = (RelativeLayout) listDialog.findViewById(R.id.application_customdlg_RLT_yes);
        // The confirm listener gets the names, selection flags and devices together with the
        // dialog, so it can find the chosen device by index.
        yesView.setOnClickListener(new DeviceSelectConfirmListener(this, deviceNames, checkItems, pairedDevices, listDialog));

        /**
         * show dialog
         */
        listDialog.show();
    }

    /**
     * Opened for a swiped card with "MAG_AMEXCARD"; touching outside does not close it, but the
     * back key does, and the OK button's listener receives the text field and the dialog.
     */
    public void showCustomInputDialog() {
        final Dialog customdialog = new Dialog(this, R.style.styleCustDlg);
        customdialog.setContentView(R.layout.ms_custom_input_dlg);
        customdialog.setCanceledOnTouchOutside(false);
        customdialog.setCancelable(true);
        final EditText inputTxt = (EditText) customdialog.findViewById(R.id.customdlg_sdk_TXT_Info);
        Button okBtn = (Button) customdialog.findViewById(R.id.customdlg_BTN_yes);
        okBtn.setOnClickListener(new PinConfirmListener(this, inputTxt, customdialog));
        Button cancelBtn = (Button) customdialog.findViewById(R.id.customdlg_BTN_no);
        cancelBtn.setOnClickListener(new DismissDialogClickListener2(this, customdialog));
        customdialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the sale; a failure to add the flag is ignored.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        // Created here so the listener exists before the device setup that onStart schedules.
        responseListener = new ControllerResponseHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the Bluetooth-enable request; a refusal shows an explanation dialog,
        // and any other result connects at once.
        if (requestCode == 0) {
            if (resultCode == RESULT_CANCELED) {

                Dialog customdialog = WisepadUtils.createDialogWithButtons(this, dialogTitle, "bluetooth should be enabled to perform cardsale", WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, getString(R.string.ok), "");
                Button okBtnView = (Button) customdialog.findViewById(R.id.customdlg_sdk_BTN_yes);
                okBtnView.setOnClickListener(new CancelDialogClickListener(this, customdialog));
                customdialog.show();
            } else {

                if (wisepadController != null) {
                    // Calls connect() directly rather than connectWisepad(), so the connecting
                    // flag neither blocks this call nor changes.
                    wisepadController.connect();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        Handler h = new Handler();
        // The Handler is created on the main thread in onStart, so DeviceInitRunnable runs on that
        // thread 1000 ms later.
        h.postDelayed(new DeviceInitRunnable(this), 1000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Exceptions from unbinding are only logged so super.onStop() still runs, which
            // Android requires.
            unbindController();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Three outcomes: with no controller, or one still connecting, a "connecting" dialog is shown;
     * with the reader absent, a not-connected dialog with a connect listener; otherwise CHECKCARD
     * starts a swipe-or-insert check and any other value asks for device info.
     */
    public void performOperation(CheckOperation type) {
        if ((wisepadController == null) || (wisepadController.getWisepadConnectionState() == WisePadConnection.WisePadConnection_CONNECTING)) {

            Dialog customdialog = WisepadUtils.createDialog(this, dialogTitle, getResources().getString(R.string.mswisepadview_connecting_to_wisepad_if_its_taking_longer_than_usual_please_restart_the_wisepad_and_try_reconnecting), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
            Button okBtnView = (Button) customdialog.findViewById(R.id.customdlg_sdk_BTN_yes);
            okBtnView.setOnClickListener(new DismissClickListener(this, customdialog));
            customdialog.show();
        } else {
            if ((wisepadController != null) && (!wisepadController.isDevicePresent())) {

                String message = getString(R.string.mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on);

                Dialog customdialog = WisepadUtils.createDialogWithButtons(this, dialogTitle, message, WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, getString(R.string.ok), "");
                Button okBtnView = (Button) customdialog.findViewById(R.id.customdlg_sdk_BTN_yes);
                okBtnView.setOnClickListener(new ConnectDialogListener(this, customdialog));
                customdialog.show();
            } else {
                if (wisepadController != null) {
                    if (type == CheckOperation.CHECKCARD) {
                        // Unlike checkCard(), this path does not clear pinBypassed; the
                        // WAITING_FOR_CARD callback clears it instead.
                        wisepadController.checkCard(MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
                    } else {
                        wisepadController.getDeviceInfo();
                    }
                }
            }
        }

    }
}
