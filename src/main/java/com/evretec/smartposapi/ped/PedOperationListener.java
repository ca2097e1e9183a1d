package com.evretec.smartposapi.ped;

import com.evretec.aidl.pinpadservice.OperationPinListener;

/** The listener of PedVeriAuth's blocking waitForPin: records the outcome its loop waits for. */
class PedOperationListener implements OperationPinListener {
    private final PedVeriAuth auth;

    PedOperationListener(PedVeriAuth auth) {
        this.auth = auth;
    }

    @Override
    public void onInput(int length, int key) {
    }

    @Override
    public void onConfirm(byte[] pinBlock, boolean isNonePin) {
        auth.mPin = pinBlock;
        auth.isConfirm = true;
    }

    @Override
    public void onCancel() {
        auth.isUserCancel = true;
    }

    @Override
    public void onError(int errorCode) {
        auth.mResult = errorCode;
        auth.isError = true;
    }
}
