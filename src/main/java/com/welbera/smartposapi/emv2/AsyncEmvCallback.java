/*
 * Receives the final result code of a transaction run on the background thread.
 */
package com.welbera.smartposapi.emv2;

public interface AsyncEmvCallback {
    void processResult(int result);
}
