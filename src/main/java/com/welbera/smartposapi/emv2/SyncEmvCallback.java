/*
 * Lets the synchronous flow fetch an online result, then report the final code.
 */
package com.welbera.smartposapi.emv2;

public interface SyncEmvCallback {
    EmvOnlineResult onOnlineProc();

    void processResult(int result);
}
