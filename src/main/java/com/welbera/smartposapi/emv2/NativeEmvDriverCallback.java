/*
 * Empty callback object passed to the EmvApi constructor when EmvL2 is first built.
 */
package com.welbera.smartposapi.emv2;

public class NativeEmvDriverCallback {
    public NativeEmvDriverCallback() {
    }
}
