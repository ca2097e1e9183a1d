/*
 * Background thread that pauses one second, then decides whether the signature screen should
 * submit. With signature printing off it always submits; with it on, it submits only if a
 * connection was pending, and clears that flag first.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import com.mivanor.wisepad.sdk.data.AppPreferences;

/**
 * Waits one second, then submits the signature if still required.
 */
final class DelayedSignatureCheckThread extends Thread {
    final MSCashSaleSignatureView.PrinterCallback owner;

    DelayedSignatureCheckThread(MSCashSaleSignatureView.PrinterCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
            if (AppPreferences.isPrintSignature()) {
                if (owner.signatureView.connectPending) {
                    // Clearing the flag before submitting means a later check finds nothing
                    // pending and does not submit the same signature again.
                    owner.signatureView.connectPending = false;
                    owner.signatureView.submitSignature();
                }
            } else {
                owner.signatureView.submitSignature();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
