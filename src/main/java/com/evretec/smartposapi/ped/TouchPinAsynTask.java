package com.evretec.smartposapi.ped;

import android.content.Context;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.util.List;

/**
 * PedTouchPin's entry on the touch screen the secure processor took over: polls its touch state
 * (status, PIN length, last key) and, on confirm, has it encrypt the PIN entered.
 */
class TouchPinAsynTask extends Thread {
    static final byte STATE_INPUT = 0;
    static final byte STATE_CONFIRM = 1;
    static final byte STATE_CANCEL = 2;
    static final byte STATE_TIMEOUT = 3;
    private static final long POLL_MS = 100;

    final Context context;
    private final int keyId;
    private final int pinAlgMode;
    private final int keysType;
    private final byte desType;
    private final String pan;
    private final byte[] random;
    private final boolean encrypted;
    private final OperationPinListener listener;
    private volatile boolean cancelled;
    private volatile boolean stopGetStatus;

    TouchPinAsynTask(Context context, int keyId, int pinAlgMode, int keysType, byte desType, String pan, byte[] random,
                     boolean encrypted, List<PedTouchPin.KeyCoord> keyCoords, OperationPinListener listener) {
        this.context = context;
        this.keyId = keyId;
        this.pinAlgMode = pinAlgMode;
        this.keysType = keysType;
        this.desType = desType;
        this.pan = pan;
        this.random = random;
        this.encrypted = encrypted;
        this.listener = listener;
    }

    TouchPinAsynTask(Context context, int keyId, int pinAlgMode, String pan, boolean touchScreen,
                     List<PedTouchPin.KeyCoord> keyCoords, OperationPinListener listener) {
        this(context, keyId, pinAlgMode, pan, touchScreen, true, keyCoords, listener);
    }

    TouchPinAsynTask(Context context, int keyId, int pinAlgMode, String pan, boolean touchScreen, boolean encrypted,
                     List<PedTouchPin.KeyCoord> keyCoords, OperationPinListener listener) {
        this(context, keyId, pinAlgMode, touchScreen ? Ped.INPUT_PIN_TYPE_SCREEN : Ped.KEYS_TYPE_MK_SK, (byte) 1, pan,
                null, encrypted, keyCoords, listener);
    }

    void cancel() {
        cancelled = true;
        interrupt();
    }

    void setStopGetStatus(boolean stop) {
        stopGetStatus = stop;
    }

    @Override
    public void run() {
        int count = 0;
        boolean release = true;
        try {
            while (!cancelled) {
                byte[] state = stopGetStatus ? null : Ped.getInstance().getTouchScreenState();
                if (state != null && state.length >= 3) {
                    if (state[1] != count) {
                        count = state[1];
                        input(count, state[2]);
                    }
                    if (state[0] == STATE_CONFIRM) {
                        confirmed(count);
                        break;
                    } else if (state[0] == STATE_CANCEL) {
                        cancelled();
                        break;
                    } else if (state[0] == STATE_TIMEOUT) {
                        failed(PedConstant.ERROR_CODE_TIME_OUT);
                        break;
                    }
                }
                Thread.sleep(POLL_MS);
            }
        } catch (InterruptedException e) {
            release = cancelled;
        } catch (SDKException e) {
            failed(PedConstant.ERROR_CODE_INPUT_EXECPTION);
        }
        if (release) {
            release();
        }
    }

    /** The PIN block of the PIN entered ([block, KSN] in hex), or null when the secure processor refuses. */
    String[] encryptPin() {
        try {
            return Ped.getInstance().encryptPin(keyId, keysType, encrypted ? pinAlgMode : Ped.ALGORITHMTYPE_DO_NOTHING,
                    random, pan, null, desType);
        } catch (SDKException | PINPADException e) {
            return null;
        }
    }

    void input(int length, int key) {
        listener.onInput(length, key);
    }

    void confirmed(int length) {
        if (length == 0) {
            listener.onConfirm(null, true);
            return;
        }
        String[] block = encryptPin();
        if (block == null) {
            listener.onError(PedConstant.ERROR_CODE_ENCRYPT_FAIL);
        } else if (StringUtil.isEmpty(block[0])) {
            listener.onError(PedConstant.ERROR_CODE_CIPHER_NULL);
        } else {
            listener.onConfirm(StringUtil.hexStr2Bytes(block[0]), false);
        }
    }

    void cancelled() {
        listener.onCancel();
    }

    void failed(int errorCode) {
        listener.onError(errorCode);
    }

    void release() {
        PedTouchPin.setTouchPinModel(context, false);
    }
}
