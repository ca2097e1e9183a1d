package com.evretec.smartposapi.ped;

import com.evretec.aidl.pinpadservice.PinPadInputListener;

/** Hands the PIN pad's key and result callbacks to PedVeriAuth's listener; the entry ends on confirm or cancel. */
class PedPinInputCallback extends PinPadInputListener.Stub {
    private final PedVeriAuth auth;

    PedPinInputCallback(PedVeriAuth auth) {
        this.auth = auth;
    }

    @Override
    public void onInput(int length, int key) {
        if (auth.operationListener != null) {
            auth.operationListener.onInput(length, key);
        }
    }

    @Override
    public void onConfirm(byte[] pinBlock, boolean isNonePin) {
        auth.isStartPinBlock = false;
        if (auth.operationListener != null) {
            auth.operationListener.onConfirm(pinBlock, isNonePin);
        }
    }

    @Override
    public void onCancel() {
        auth.isStartPinBlock = false;
        if (auth.operationListener != null) {
            auth.operationListener.onCancel();
        }
    }
}
