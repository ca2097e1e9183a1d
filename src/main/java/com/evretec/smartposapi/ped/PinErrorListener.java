package com.evretec.smartposapi.ped;

import com.evretec.aidl.pinservice.PinInputErrorListener;

/** Hands the PIN service's errors to Ped's listener. */
class PinErrorListener extends PinInputErrorListener.Stub {
    private final Ped ped;

    PinErrorListener(Ped ped) {
        this.ped = ped;
    }

    @Override
    public void onError(int errorCode) {
        if (ped.listener != null) {
            ped.listener.onError(errorCode);
        }
    }
}
