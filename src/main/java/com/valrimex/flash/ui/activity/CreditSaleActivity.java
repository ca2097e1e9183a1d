/*
 * Runs a card-reader sale for one delivery task. It reads the task, payment record and amount from
 * the launching intent, connects to a Bluetooth card reader through the callbacks of
 * MSWisepadView, and shows the reader's connection and transaction states in a status text and a
 * ripple animation. When the reader reaches an online-processing state, the sale is sent to the
 * payment gateway. An approval saves a PaymentStatus record and reports completion through
 * TransactionPresenter, whose onSuccess or onFailure shows a dialog and finishes. Exits from the
 * back key or onStop go through doneWithCreditSale, which starts one short EMVProcessTask delay;
 * mEMVPPROCESSTASTTYPE tells that task whether to finish the activity.
 */
package com.valrimex.flash.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.uk.rushorm.core.RushSearch;

import com.valrimex.flash.FlashApplication;
import com.valrimex.flash.R;
import com.valrimex.flash.constants.Constant;
import com.valrimex.flash.data.PaymentComplete;
import com.valrimex.flash.data.PaymentStatus;
import com.valrimex.flash.di.component.DaggerActivityComponent;
import com.valrimex.flash.models.Item;
import com.valrimex.flash.models.PaymentResponse;
import com.valrimex.flash.models.TaskItem;
import com.valrimex.flash.payment.mswipe.MSWisepadView;
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;
import com.valrimex.flash.presenter.TransactionPresenter;
import com.valrimex.flash.presenter.presenter_view.TransactionView;
import com.valrimex.flash.type.PaymentType;
import com.valrimex.flash.util.FlashUtilKt;
import com.valrimex.flash.util.PreferenceHelper;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.device.WisePadTransactionState;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.skyfishjy.library.RippleBackground;

import java.util.Collections;
import java.util.List;

/**
 * The base reader view calls the setWisePad* and show* overrides below as the reader changes
 * state, and TransactionPresenter calls onSuccess and onFailure after reporting a payment.
 */
public class CreditSaleActivity extends MSWisepadView implements TransactionView {
    /**
     * Latch set by the first doneWithCreditSale call, so later back presses or onStop cannot start
     * a second exit task; nothing in this class clears it.
     */
    public boolean onDoneWithCreditSaleCalled = false;
    /**
     * True while the reader waits for a card; then the back key needs two presses within 2 seconds
     * to exit.
     */
    public boolean mIsIgnoreBackDevicekeyOnCardProcess = false;
    public ImageView imgBlueToothStatus;
    public EMVProcessTask mEMVProcessTask = null;
    /**
     * Tells EMVProcessTask how long to wait and whether to finish; set by doneWithCreditSale and
     * reset to NO_TASK when the task ends or is cancelled.
     */
    public EMVPPROCESSTASTTYPE mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;
    ImageView ivBack;
    Button mBluetoothButton;
    MSWisepadController msWisepadController;
    TransactionPresenter transactionPresenter;
    private String TAG = CreditSaleActivity.class.getSimpleName();
    private TaskItem taskItem;
    private PaymentResponse paymentResponse;
    private String amount, packageId;
    private boolean partialDelivery;
    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press can never
     * count as the second of a pair.
     */
    private long mBackPressed = 0;
    TextView txtProgMsg = null;
    TextView txtAmount = null;
    RippleBackground mRippleButton = null;
    boolean isPinBypassed = false;
    public boolean mIsPreAuth = false;
    public CardSaleResponseData mCardSaleResponseData = null;
    protected WisePadGatewayConncetionListener mWisePadGatewayConncetionListener = null;
    MSWisepadController.NETWORK_SOURCE mNetworkSource = null;
    MSWisepadController.GATEWAY_ENVIRONMENT mGatewayEnvironment = null;
    private long lastRequestTime = 0;
    /**
     * Counts asterisk updates during PIN entry rather than the digit count the reader reports;
     * cleared on zero digits, on PIN results and on any error.
     */
    int pinCount = 0;

    /**
     * Kind of exit requested; of these values, only STOP_BLUETOOTH makes EMVProcessTask finish the
     * activity.
     */
    public enum EMVPPROCESSTASTTYPE {
        NO_TASK,
        STOP_BLUETOOTH,
        BACK_BUTTON,
        ONLINE_SUBMIT,
        SHOW_SIGNATURE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_credit_sale);

        mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;
        mIsPreAuth = getIntent().getBooleanExtra("preauthsale", false);
        partialDelivery = getIntent().getBooleanExtra("partialDelivery", false);
        mWisePadGatewayConncetionListener = new WisePadGatewayConncetionListener();
        // Gateway environment and network source come from the shared preferences singleton; the
        // same call is repeated in onStop and processCardSaleOnline to get the shared controller.
        msWisepadController = MSWisepadController.getSharedMSWisepadController(CreditSaleActivity.this, AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), mWisePadGatewayConncetionListener);
        // initViews must run first because it parses the amount extra; initDagger then injects and
        // attaches the presenter that the callbacks use.
        initViews();
        initDagger();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Animation stops whenever the screen leaves the foreground; connection callbacks restart
        // it.
        mRippleButton.stopRippleAnimation();
    }

    @Override
    protected void onStop() {
        MSWisepadController msWisepadController = MSWisepadController.getSharedMSWisepadController(CreditSaleActivity.this, AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), mWisePadGatewayConncetionListener);
        // The gateway connection is stopped on every stop, even when an exit is already under way.
        msWisepadController.stopMSGatewayConnection();
        // If no exit has begun, a STOP_BLUETOOTH exit is started so the delay task runs and then
        // finishes the activity; super.onStop runs in both branches.
        if (!onDoneWithCreditSaleCalled) {
            doneWithCreditSale(EMVPPROCESSTASTTYPE.STOP_BLUETOOTH);
            super.onStop();
        } else {
            super.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        // Task fields are filled only when a taskItem extra exists; otherwise they stay null and
        // the amount parse below and the later sale calls fail.
        if (getIntent().hasExtra("taskItem")) {
            taskItem = (TaskItem) getIntent().getSerializableExtra("taskItem");
            paymentResponse = (PaymentResponse) getIntent().getSerializableExtra("paymentResponse");
            amount = getIntent().getStringExtra("amount");
            packageId = getIntent().getStringExtra("packageId");
        }

        imgBlueToothStatus = (ImageView) findViewById(R.id.topbar_IMG_position1);
        txtProgMsg = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);
        txtAmount = (TextView) findViewById(R.id.creditsale_totalamountview_LBL_totalamount);
        mRippleButton = (RippleBackground) findViewById(R.id.creditsale_swiperview_BTN_swipe);
        ivBack = (ImageView) findViewById(R.id.idTicktoInprogressBack);
        // The on-screen back icon is hidden, so leaving is handled only by the back key in
        // onKeyDown.
        ivBack.setVisibility(View.INVISIBLE);
        // A tap on the ripple connects to the reader and asks the base view to begin a card check
        // automatically once connected.
        mRippleButton.setOnClickListener(view -> {
                    CreditSaleActivity.this.setWisepadStatusMsg(getString(R.string.connecting));
                    CreditSaleActivity.this.processDeviceConnetionWithAutoInitiation(AutoInitiationDevice.CHECKCARD);
                }
        );

        mBluetoothButton = (Button) findViewById(R.id.creditsale_swiperview_BTN_connect_bluetooth);
        // This button appears only after a Bluetooth-disabled state and just starts the reader
        // connection again.
        mBluetoothButton.setOnClickListener(view -> {
                    CreditSaleActivity.this.setWisepadStatusMsg(getString(R.string.connecting));
                    CreditSaleActivity.this.initiateWisepadConnection();
                }
        );
        // Only the displayed amount is rounded; the reader and gateway get the raw extra string,
        // and the gateway copy has its commas removed.
        txtAmount.setText(String.valueOf(FlashUtilKt.roundOff(Double.valueOf(amount))));
    }

    private void initDagger() {
        FlashApplication flashApplication = (FlashApplication) getApplication();
        // Fills the injected transactionPresenter field, which must happen before onAttachView is
        // called on it.
        DaggerActivityComponent.builder().networkComponent(flashApplication.getNetworkComponent()).build().inject(CreditSaleActivity.this);
        transactionPresenter.onAttachView(this, CreditSaleActivity.this);
    }

    @Override
    public void onSuccess() {
        hideProgress();
        success();
    }

    private void next() {
        // Returns RESULT_OK with an empty intent; the failure path finishes without setting a
        // result, so the caller sees the platform default of RESULT_CANCELED.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void success() {
        // Cannot be cancelled, so only the OK button, via next, closes the screen.
        new AlertDialog.Builder(this)
                .setTitle("Success")
                .setMessage("Payment Successful")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> next())
                .show();
    }

    private void fail(String reason) {
        // Shared by presenter errors and gateway declines; OK simply finishes.
        new AlertDialog.Builder(this)
                .setTitle("Failed")
                .setMessage(reason)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> finish())
                .show();
    }

    @Override
    public void onFailure(Throwable throwable) {
        hideProgress();
        fail(throwable.getMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy stops late presenter results from reaching this view.
        transactionPresenter.onDetachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While connecting, back only shows a toast. During a card wait, a press at 10000 ms
        // stores that time; a second at 11500 ms passes 10000 + 2000 > 11500 and exits, while one
        // at 12500 ms restarts the pair. Otherwise back exits at once. Returning true always
        // consumes the key, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getWisePadConnectionState() == WisePadConnection.WisePadConnection_CONNECTING) {
                Toast.makeText(CreditSaleActivity.this, "please wait connection in process", Toast.LENGTH_LONG).show();
            } else {
                if (isIgnoreBackDevicekeyOnCardProcess()) {
                    if (mBackPressed + 2000 > System.currentTimeMillis()) {
                        doneWithCreditSale(EMVPPROCESSTASTTYPE.STOP_BLUETOOTH);
                    } else {
                        Toast.makeText(CreditSaleActivity.this, getResources().getString(R.string.backpressed), Toast.LENGTH_SHORT).show();
                        mBackPressed = System.currentTimeMillis();
                    }
                } else {
                    doneWithCreditSale(EMVPPROCESSTASTTYPE.STOP_BLUETOOTH);
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean isIgnoreBackDevicekeyOnCardProcess() {
        return mIsIgnoreBackDevicekeyOnCardProcess;
    }

    public void setIgnoreBackDevicekeyOnCardProcess(boolean isIgnoreBackDevicekeyOnCardProcess) {
        this.mIsIgnoreBackDevicekeyOnCardProcess = isIgnoreBackDevicekeyOnCardProcess;
    }

    @Override
    public void setWisePadConnectionStateResult(WisePadConnection wisePadConnection) {
        // Each connection state maps to a status message and animation change; most branches also
        // clear the double-back guard, because a card wait cannot continue past them.
        if (wisePadConnection == WisePadConnection.WisePadConnection_CONNECTING) {
            setWisepadStatusMsg(getString(R.string.conenction_in_processt));
            mRippleButton.startRippleAnimation();
            setIgnoreBackDevicekeyOnCardProcess(false);
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_NOT_CONNECTED) {
            // A pending back or online-submit delay is cancelled once the reader is gone;
            // cancelling runs onCancelled, which only resets the type for these values.
            if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON) || (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT)) {
                if (mEMVProcessTask != null && mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mEMVProcessTask.cancel(true);
                }
            }

            mRippleButton.stopRippleAnimation();
            setIgnoreBackDevicekeyOnCardProcess(false);
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_CONNECTED) {
            // The ripple is disabled while connected so taps cannot start a second connection; the
            // Ready, CancelCheckCard and error paths enable it again.
            mRippleButton.setEnabled(false);
            setWisepadStatusMsg(getString(R.string.device_connected));
            setIgnoreBackDevicekeyOnCardProcess(false);
            mRippleButton.startRippleAnimation();
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {
            setWisepadStatusMsg(getString(R.string.device_notfound));
            if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON) || (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT)) {
                if (mEMVProcessTask != null && mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mEMVProcessTask.cancel(true);
                }
            }

            mRippleButton.stopRippleAnimation();
            setIgnoreBackDevicekeyOnCardProcess(false);
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_DIS_CONNECTED) {
            setWisepadStatusMsg(getString(R.string.device_disconnected));
            // Unlike the branches above, a disconnect also cancels a pending STOP_BLUETOOTH delay,
            // and onCancelled then finishes the activity at once.
            if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON) || (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT) || (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH)) {
                if (mEMVProcessTask != null && mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mEMVProcessTask.cancel(true);
                }
            }

            mRippleButton.stopRippleAnimation();
            setIgnoreBackDevicekeyOnCardProcess(false);
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
            if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON) || (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT) || (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH)) {
                if (mEMVProcessTask != null && mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mEMVProcessTask.cancel(true);
                }
            }

            setIgnoreBackDevicekeyOnCardProcess(false);

            // OK on this info dialog starts the STOP_BLUETOOTH exit; EMVProcessTask waits zero
            // steps in this connection state, so the finish is immediate.
            Dialog dialog = Constant.showDialog(CreditSaleActivity.this, mCardSaleDlgTitle, getResources().getString(R.string.no_paired_devices_found), Constant.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, getString(R.string.ok), "");
            Button btnok = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
            btnok.setOnClickListener(view -> {
                CreditSaleActivity.this.doneWithCreditSale(EMVPPROCESSTASTTYPE.STOP_BLUETOOTH);
            });
            dialog.show();
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_DEVICE_DETECTED) {
            setWisepadStatusMsg(getString(R.string.device_detected));
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {
            setWisepadStatusMsg(getString(R.string.fail_to_start_bluetooth));
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED) {
            // The connect button is shown only here, giving the user a way to retry after enabling
            // Bluetooth.
            mBluetoothButton.setVisibility(View.VISIBLE);
            setWisepadStatusMsg(getString(R.string.bluetooth_disabled_pls_enable));
        } else if (wisePadConnection == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
            TaskShowMultiplePairedDevices mTaskShowMultiplePairedDevices = new TaskShowMultiplePairedDevices();
            mTaskShowMultiplePairedDevices.execute();
        }
    }

    @Override
    public void setWisePadStateInfo(String stateInfo) {
        // The message is chosen by the reader's current transaction state rather than by its text,
        // and most states also clear isPinBypassed.
        if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_WaitingForCard) {
            isPinBypassed = false;
            setWisepadStatusMsg(stateInfo);
            mRippleButton.setEnabled(false);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Request) {
            isPinBypassed = false;
            // If the reader reports no PIN pad, that text is shown; any other text becomes the
            // generic prompt to enter the PIN on the reader.
            if (stateInfo.equalsIgnoreCase(getString(R.string.no_pin_pad_avilable))) {
                setWisepadStatusMsg(stateInfo);
            } else {
                setWisepadStatusMsg(getString(R.string.input_pin_on_wisepad));
            }
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
            isPinBypassed = false;
            pinCount = 0;
            setWisepadStatusMsg(stateInfo);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_ICC_SetAmount) {
            setWisepadStatusMsg(stateInfo);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_CheckCard) {
            isPinBypassed = false;
            setWisepadStatusMsg(stateInfo);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_CancelCheckCard) {
            Log.d(TAG, "setWisePadStateInfo" + stateInfo);
            mRippleButton.setEnabled(true);
            mRippleButton.stopRippleAnimation();
            setWisepadStatusMsg(stateInfo);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_Ready) {
            Log.d(TAG, "setWisePadStateInfo" + stateInfo);
            mRippleButton.setEnabled(true);
            mRippleButton.stopRippleAnimation();
            setWisepadStatusMsg(stateInfo);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Asterisk) {
            Log.d(TAG, "setWisePadStateInfo" + stateInfo);
            txtProgMsg.setVisibility(View.VISIBLE);
            // A non-numeric update leaves numberOfDigits at 0, which resets pinCount like a
            // cleared entry.
            int numberOfDigits = 0;

            try {
                numberOfDigits = Integer.parseInt(stateInfo);
            } catch (Exception e) {
            }
            // Updates "1", "2", "3" raise pinCount to 3 and show "* * *"; an update of "0" goes
            // back to the PIN prompt.
            if (numberOfDigits == 0) {
                pinCount = 0;
            } else {
                pinCount++;
            }
            if (pinCount == 0) {
                setWisepadStatusMsg(getString(R.string.input_pin_on_wisepad));
            } else {
                String string = "";
                // temp starts empty so the first asterisk has no leading space; after that, each
                // asterisk is preceded by one space.
                String temp = "";

                // show one asterisk per entered digit, at most six
                for (int index = 1; index <= pinCount; index++) {
                    if (index <= 6) {
                        string = string + temp + "*";
                        temp = " ";
                    }
                }
                setWisepadStatusMsg(string);
            }
        } else {
            Log.d(TAG, "step1");
            txtProgMsg.setVisibility(View.VISIBLE);
            setWisepadStatusMsg(stateInfo);
        }

    }

    @Override
    public void setWisePadStateErrorInfo(String errorInfo) {
        Log.d(TAG, "setWisePadStateErrorInfo" + errorInfo);
        // Any error ends the attempt, so the PIN count resets and the ripple can be tapped to
        // start again.
        pinCount = 0;
        mRippleButton.setEnabled(true);
        mRippleButton.stopRippleAnimation();
        if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
            isPinBypassed = false;
            setWisepadStatusMsg(errorInfo);
        } else if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_Ready) {
            // In the Ready state, a PIN-not-verified error gets the _00 string and a colon in
            // front; other errors show unchanged.
            if (errorInfo.equalsIgnoreCase(getString(R.string.pin_not_verified))) {
                setWisepadStatusMsg(getString(R.string._00) + ": " + errorInfo);
            } else {
                setWisepadStatusMsg(errorInfo);
            }
        } else {
            setWisepadStatusMsg(errorInfo);
        }

    }

    @Override
    public void setWisepadAmount() {
        Log.d(TAG, "setWisepadAmount");
        if (mMSWisepadDeviceController != null) {
            // The unmodified amount string goes to the reader, commas included, as a goods
            // transaction; nothing is sent if the base view has no device controller yet.
            mMSWisepadDeviceController.setAmount(String.valueOf(amount), MSWisepadDeviceControllerResponseListener.TransactionType.GOODS);
        }
    }

    @Override
    public void setWisepadWaitingForCardResult() {
        // Arms the double-press back rule for as long as the reader waits for a card.
        setIgnoreBackDevicekeyOnCardProcess(true);
    }

    private void setWisepadStatusMsg(String errorInfo) {
        Log.d(TAG, "setWisepadStatusMsg");
        // A null message is ignored, so the previous status text stays on screen.
        if (errorInfo != null) {
            txtProgMsg.setText(errorInfo);
        }
    }

    @Override
    public void showAmexPinEntry() {

        // The accept button requires exactly four characters after trimming; anything else shows
        // an info dialog and returns focus to the field. Bypass only dismisses the prompt, and the
        // entered text is not passed on.
        final Dialog promptDialog = Constant.showDialogPin(
                CreditSaleActivity.this,
                mCardSaleDlgTitle,
                getString(com.mivanor.wisepad.sdk.R.string.creditsale_amexcardpinentryview_enter_pin_of_amex),
                "ok",
                "cancel", "");

        final EditText editText = (EditText) promptDialog
                .findViewById(R.id.custompindlg_TXT_pin);

        View BTN_accept = promptDialog
                .findViewById(R.id.custompindlg_BTN_accept);

        BTN_accept.setOnClickListener(view -> {
                    if (editText.getText().toString().trim().length() != 4) {
                        final Dialog dialog1 = Constant.showDialog(CreditSaleActivity.this, mCardSaleDlgTitle,
                                getResources().getString(R.string.amex_pin_is_4_digits),
                                Constant.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                        final Button BTN_yes = (Button) dialog1.findViewById(R.id.customdlg_BTN_yes);
                        BTN_yes.setOnClickListener(view1 -> {
                                    dialog1.dismiss();
                                    editText.requestFocus();
                                }
                        );
                        dialog1.show();
                    } else {
                        promptDialog.dismiss();
                        // Proceeds only if the reader is already in an online-process state, as
                        // checked in showCardDetails.
                        showCardDetails();
                    }
                }
        );

        View BTN_bypass = promptDialog
                .findViewById(R.id.custompindlg_BTN_bypass);

        BTN_bypass.setOnClickListener(view -> {
                    promptDialog.dismiss();
                }
        );

        promptDialog.show();
    }

    @Override
    public void showCardDetails() {
        Log.d(TAG, "showCardDetails");
        // Only ICC or magnetic-stripe online-process states reach the gateway; the reader's
        // Bluetooth id is saved to default preferences under a fixed key first.
        if (getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_ICC_Online_Process || getWisePadTranscationState() == WisePadTransactionState.WisePadTransactionState_MAG_Online_Process) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CreditSaleActivity.this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("mswipeLastConnectedDeviceClassName", mBlueToothMcId);
            editor.apply();
            processCardSaleOnline();
        }
    }

    public void processCardSaleOnline() {
        // Needs taskItem and paymentResponse from the intent; the contact gets "+91" prepended and
        // the payment id goes with the sale.
        Log.d("payment", "" + taskItem);
        Log.v("com.valrimex.flash", "payment " + AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId());
        // Only whether a session token exists is logged, not its value.
        Log.v("com.valrimex.flash", "payment session token " + (AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken() != null ? "set" : "missing"));
        showProgress();
        MSWisepadController msWisepadController = MSWisepadController.getSharedMSWisepadController(CreditSaleActivity.this, AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), mWisePadGatewayConncetionListener);
        // The amount is passed with commas removed, so "1,250.00" becomes "1250.00". Blank strings
        // and zero coordinates fill the optional fields, and the result arrives in
        // MSWisepadControllerResponseListenerObserver.
        msWisepadController.processCardSaleOnline(
                AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(),
                AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(),
                removeChar(amount, ','),
                "",
                "+91" + taskItem.getContact(),
                paymentResponse.getPaymentId(), "", "",
                AppSharedPrefrences.getAppSharedPrefrencesInstace().getTipEnabled(),
                AppSharedPrefrences.getAppSharedPrefrencesInstace().isReceiptEnabled(),
                "", 0.0d, 0.0d,
                "", "", "", "",
                "", "", "", "",
                "", "",
                new MSWisepadControllerResponseListenerObserver());

    }

    /**
     * All gateway connection events are received and ignored; the screen reacts only to reader
     * connection states.
     */
    class WisePadGatewayConncetionListener implements MSGatewayConnectionListener {

        @Override
        public void Connecting(String str) {
        }

        @Override
        public void Connected(String str) {
        }

        @Override
        public void disConnect(String str) {
        }

    }

    /**
     * Waits in 500 ms steps before acting on mEMVPPROCESSTASTTYPE: 2 steps (1 s) for
     * STOP_BLUETOOTH, 4 steps (2 s) otherwise, and none when no paired devices were found.
     */
    @SuppressLint("StaticFieldLeak")
    class EMVProcessTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int seconds = 2;
            if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH) {
                seconds = 2;
            } else {
                seconds = 4;
            }

            if (getWisePadConnectionState() == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
                seconds = 0;
            }

            // isCancelled is checked before each step, and cancel(true) interrupts the sleep; the
            // interruption is swallowed so the check ends the loop.
            for (int i = 0; !isCancelled() & (i < seconds); i++) {
                try {
                    Thread.sleep(500);
                } catch (Exception exception) {

                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // The whole condition holds only when the type is STOP_BLUETOOTH; then the activity
            // finishes. The type always goes back to NO_TASK afterwards.
            if (mEMVPPROCESSTASTTYPE != EMVPPROCESSTASTTYPE.BACK_BUTTON && mEMVPPROCESSTASTTYPE != EMVPPROCESSTASTTYPE.ONLINE_SUBMIT && mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH) {
                finish();
                mRippleButton.stopRippleAnimation();
            }

            mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On a normal end of the delay, the same rule applies: only STOP_BLUETOOTH finishes,
            // and the type resets either way.
            if (mEMVPPROCESSTASTTYPE != EMVPPROCESSTASTTYPE.BACK_BUTTON && mEMVPPROCESSTASTTYPE != EMVPPROCESSTASTTYPE.ONLINE_SUBMIT && mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH) {
                finish();
                mRippleButton.stopRippleAnimation();
            }

            mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;
        }
    }


    class MSWisepadControllerResponseListenerObserver implements MSWisepadControllerResponseListener {

        @Override
        public void onReponseData(MSDataStore cardSaleResponseData) {
            // Progress is hidden first; responses of any other MSDataStore type are then dropped
            // without a message.
            hideProgress();
            if (cardSaleResponseData instanceof CardSaleResponseData) {
                mCardSaleResponseData = (CardSaleResponseData) cardSaleResponseData;
                // A declined sale shows the gateway's failure reason in the failure dialog, which
                // finishes on OK.
                if (!mCardSaleResponseData.getResponseStatus()) {
                    Log.v("com.valrimex.flash", " FAILED " + mCardSaleResponseData.getResponseCode());

                    fail(mCardSaleResponseData.getResponseFailureReason());
                } else {
                    Log.v("com.valrimex.flash", " SUCCESS " + mCardSaleResponseData.getCardSaleApprovedMessage() + " " + mCardSaleResponseData.getReceiptData());
                    // The receipt is saved locally for every successful response, even one whose
                    // message is not the approved string.
                    paymentStatus(mCardSaleResponseData, mCardSaleResponseData.getCardSaleApprovedMessage()).save();
                    // Completion is reported only when the approved message equals the
                    // payment_approved resource; any other message leaves the screen open with the
                    // progress hidden.
                    if (mCardSaleResponseData.getCardSaleApprovedMessage().equals(getString(R.string.payment_approved))) {
                        showProgress();

                        // Reports the task, shipment and trip with payment type CAD, the amount
                        // parsed as a double, and the returned items from getReturnedItems.
                        transactionPresenter.paymentComplete(
                                new PaymentComplete(taskItem.getShipmentId(),
                                        taskItem.getTaskId().toString(),
                                        String.valueOf(PreferenceHelper.INSTANCE.getTripId()),
                                        PaymentType.CAD.name(),
                                        Double.valueOf(amount),
                                        partialDelivery,
                                        getReturnedItems(),
                                        null,
                                        packageId));
                    }
                }
            }
        }
    }

    private List<Item> getReturnedItems() {
        // For a partial delivery, selected items are loaded through RushORM and each quantity is
        // replaced by its selected quantity; for example, 5 ordered with 2 selected is sent as 2.
        // These edits are not saved here. A full delivery sends an empty list.
        if (partialDelivery) {
            List<Item> items = new RushSearch().whereEqual("selected", true).find(Item.class);
            for (Item item : items) {
                item.setQuantity(item.getSelectedQuantity());
            }
            return items;
        } else {
            return Collections.emptyList();
        }
    }

    private PaymentStatus paymentStatus(CardSaleResponseData receiptData, String status)
    {
        // Combines this screen's amount, payment, task and shipment ids with the gateway receipt
        // fields, the approval message as status and the response code.
        return new PaymentStatus(
         amount,
                paymentResponse.getPaymentId(),
                taskItem.getTaskId().toString(),
                 taskItem.getShipmentId(),
                receiptData.getReceiptData().dateTime,
                receiptData.getReceiptData().mId,
                receiptData.getReceiptData().tId,
                receiptData.getReceiptData().batchNo,
                receiptData.getReceiptData().voucherNo,
                receiptData.getReceiptData().refNo,
                receiptData.getReceiptData().trxType,
                receiptData.getReceiptData().authCode,
                receiptData.getReceiptData().rrNo,
                receiptData.getReceiptData().billNo,
                receiptData.getReceiptData().invoiceNo,
                receiptData.getReceiptData().trxDate,
                status,
                 receiptData.getResponseCode());
    }

    public void doneWithCreditSale(EMVPPROCESSTASTTYPE emvpproctasttype) {
        // Only the first call has any effect; it cancels an unfinished task, then sets the type
        // before execute, because doInBackground and the completion handlers read it.
        if (!onDoneWithCreditSaleCalled) {
            if (mEMVProcessTask != null && mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                mEMVProcessTask.cancel(true);
            }

            mEMVPPROCESSTASTTYPE = emvpproctasttype;
            mEMVProcessTask = new EMVProcessTask();
            mEMVProcessTask.execute();
            onDoneWithCreditSaleCalled = true;
        }
    }

    public String removeChar(String s, char c) {
        // Copies every character except c: "1,234,567" with ',' gives "1234567", and an empty
        // string gives an empty string; a null string throws.
        String r = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) r += s.charAt(i);
        }
        return r;
    }
}
