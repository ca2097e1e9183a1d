package com.evretec.aidl.pinpadservice;

/** What the PIN service's entry reports to the caller of PedVeriAuth.listenForPinBlock. */
public interface OperationPinListener {
    void onInput(int length, int key);

    void onConfirm(byte[] pinBlock, boolean isNonePin);

    void onCancel();

    void onError(int errorCode);
}
