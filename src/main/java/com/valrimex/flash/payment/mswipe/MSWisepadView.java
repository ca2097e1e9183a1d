package com.valrimex.flash.payment.mswipe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.valrimex.flash.ui.activity.BaseActivity;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.device.WisePadTransactionState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/** Base of the card-sale screen: binds the SDK's WisePad device controller and reports its states to the screen. */
public abstract class MSWisepadView extends BaseActivity implements MSWisepadDeviceControllerResponseListener {

    public enum AutoInitiationDevice { CHECKCARD, NONE }

    protected String mCardSaleDlgTitle = "Card Sale";
    protected String mBlueToothMcId = "";
    protected MSWisepadDeviceController mMSWisepadDeviceController;
    private WisePadConnection connectionState = WisePadConnection.WisePadConnection_NOT_CONNECTED;
    private WisePadTransactionState transactionState = WisePadTransactionState.WisePadTransactionState_Ready;
    private AutoInitiationDevice autoInitiation = AutoInitiationDevice.NONE;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMSWisepadDeviceController = ((MSWisepadDeviceController.LocalBinder) service).getService();
            mMSWisepadDeviceController.initMswipeWisepadDeviceController(MSWisepadView.this,
                    autoInitiation == AutoInitiationDevice.CHECKCARD, false, autoInitiation == AutoInitiationDevice.CHECKCARD, false, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMSWisepadDeviceController = null;
        }
    };

    public abstract void setWisePadConnectionStateResult(WisePadConnection wisePadConnection);

    public abstract void setWisePadStateInfo(String stateInfo);

    public abstract void setWisePadStateErrorInfo(String errorInfo);

    public abstract void setWisepadAmount();

    public abstract void setWisepadWaitingForCardResult();

    public abstract void showAmexPinEntry();

    public abstract void showCardDetails();

    public WisePadConnection getWisePadConnectionState() {
        return connectionState;
    }

    public WisePadTransactionState getWisePadTranscationState() {
        return transactionState;
    }

    public void processDeviceConnetionWithAutoInitiation(AutoInitiationDevice device) {
        autoInitiation = device;
        initiateWisepadConnection();
    }

    public void initiateWisepadConnection() {
        connectionState = WisePadConnection.WisePadConnection_CONNECTING;
        bindService(new Intent(this, MSWisepadDeviceController.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mMSWisepadDeviceController != null) unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onReturnWisepadConnection(WisePadConnection connState, BluetoothDevice device) {
        connectionState = connState;
        if (device != null) mBlueToothMcId = device.getAddress();
        setWisePadConnectionStateResult(connState);
    }

    @Override
    public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
        if (displayText == DisplayText.ENTER_AMOUNT) {
            transactionState = WisePadTransactionState.WisePadTransactionState_ICC_SetAmount;
            setWisepadAmount();
        }
        setWisePadStateInfo(displayText.name());
    }

    @Override
    public void onRequestWisePadCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> options) {
        transactionState = WisePadTransactionState.WisePadTransactionState_WaitingForCard;
        setWisepadWaitingForCardResult();
    }

    @Override
    public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults result, Hashtable<String, Object> data) {
        transactionState = WisePadTransactionState.WisePadTransactionState_ICC_Online_Process;
        showCardDetails();
    }

    @Override
    public void onError(Error error, String message) {
        setWisePadStateErrorInfo(message);
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {}

    @Override
    public void onPrintResult(PrintResult printResult) {}

    @Override
    public void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> nfcTagData) {}

    @Override
    public void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> nfcApduResultData) {}

    @Override
    public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting networkSetting, boolean success, Hashtable<String, Object> networkSettings) {}

    /** Looks up the paired readers before connecting; none found is reported as NO_PAIRED_DEVICES_FOUND. */
    public class TaskShowMultiplePairedDevices extends AsyncTask<Void, Void, Set<BluetoothDevice>> {
        @Override
        protected Set<BluetoothDevice> doInBackground(Void... voids) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null : adapter.getBondedDevices();
        }

        @Override
        protected void onPostExecute(Set<BluetoothDevice> devices) {
            if (devices == null || devices.isEmpty()) {
                connectionState = WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND;
                setWisePadConnectionStateResult(connectionState);
            } else {
                initiateWisepadConnection();
            }
        }
    }
}
