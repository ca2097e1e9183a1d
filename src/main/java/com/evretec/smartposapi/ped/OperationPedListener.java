/*
 * Callbacks for keypad input: each key, confirmed data, cancellation, or an error code.
 */
package com.evretec.smartposapi.ped;

public interface OperationPedListener {
    void onCancel();

    void onConfirm(byte[] data, String text, boolean flag);

    void onError(int errorCode);

    void onInput(int length, int keyValue);
}
