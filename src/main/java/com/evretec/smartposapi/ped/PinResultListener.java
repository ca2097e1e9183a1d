package com.evretec.smartposapi.ped;

import com.evretec.aidl.pinservice.PinInputListener;

/** Hands the PIN service's key and result callbacks to Ped's listener. */
class PinResultListener extends PinInputListener.Stub {
    private final Ped ped;

    PinResultListener(Ped ped) {
        this.ped = ped;
    }

    @Override
    public void onInput(int length, int key) {
        if (ped.listener != null) {
            ped.listener.onInput(length, key);
        }
    }

    @Override
    public void onConfirm(byte[] pinBlock, boolean isNonePin) {
        if (ped.listener != null) {
            ped.listener.onConfirm(pinBlock, isNonePin);
        }
    }

    @Override
    public void onCancel() {
        if (ped.listener != null) {
            ped.listener.onCancel();
        }
    }
}
