package com.evretec.smartposapi.ped;

import android.content.Context;

import com.evretec.utils.StringUtil;

/**
 * SafetyPed's entry on the secure touch screen: TouchPinAsynTask's polling with SafetyPed's listener; the PIN
 * block comes with its KSN, and an empty PIN is confirmed only when the caller asked for it (confirmReturnTag).
 */
class TouchPedAsynTask extends TouchPinAsynTask {
    private final boolean confirmReturnTag;
    private final OperationPedListener listener;

    TouchPedAsynTask(Context context, int keyIndex, int pinblockType, int keysType, byte desType, String pan,
                     byte[] random, boolean encrypted, boolean confirmReturnTag, OperationPedListener listener) {
        super(context, keyIndex, pinblockType, keysType, desType, pan, random, encrypted, null, null);
        this.confirmReturnTag = confirmReturnTag;
        this.listener = listener;
    }

    @Override
    void input(int length, int key) {
        listener.onInput(length, key);
    }

    @Override
    void confirmed(int length) {
        if (length == 0) {
            if (confirmReturnTag) {
                listener.onConfirm(null, null, true);
            } else {
                listener.onError(PedConstant.ERROR_CODE_PLAIN_NULL);
            }
            return;
        }
        String[] block = encryptPin();
        if (block == null) {
            listener.onError(PedConstant.ERROR_CODE_ENCRYPT_FAIL);
        } else if (StringUtil.isEmpty(block[0])) {
            listener.onError(PedConstant.ERROR_CODE_CIPHER_NULL);
        } else {
            listener.onConfirm(StringUtil.hexStr2Bytes(block[0]), block[1], false);
        }
    }

    @Override
    void cancelled() {
        listener.onCancel();
    }

    @Override
    void failed(int errorCode) {
        listener.onError(errorCode);
    }

    @Override
    void release() {
        SafetyPed.setTouchPinModel2(context, false);
    }
}
