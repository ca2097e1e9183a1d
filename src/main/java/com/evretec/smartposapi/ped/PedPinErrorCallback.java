package com.evretec.smartposapi.ped;

import com.evretec.aidl.pinpadservice.PinPadErrorListener;

/** Hands the PIN pad's errors to PedVeriAuth's listener; the entry ends. */
class PedPinErrorCallback extends PinPadErrorListener.Stub {
    private final PedVeriAuth auth;

    PedPinErrorCallback(PedVeriAuth auth) {
        this.auth = auth;
    }

    @Override
    public void onError(int errorCode) {
        auth.isStartPinBlock = false;
        if (auth.operationListener != null) {
            auth.operationListener.onError(errorCode);
        }
    }
}
