package com.evretec.aidl.pinservice;

/** What the PIN service's entry reports to the caller of Ped.startPinInput. */
public interface OperationPinListener {
    void onInput(int length, int key);

    void onConfirm(byte[] pinBlock, boolean isNonePin);

    void onCancel();

    void onError(int errorCode);
}
