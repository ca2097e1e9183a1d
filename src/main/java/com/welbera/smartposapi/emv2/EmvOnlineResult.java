/*
 * Carries the host response code and field 55 bytes that the synchronous flow returns to the
 * kernel.
 */
package com.welbera.smartposapi.emv2;

public class EmvOnlineResult {
    private int resultCode;
    private byte[] field55;

    public byte[] getField55() {
        return this.field55;
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
