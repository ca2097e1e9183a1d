/*
 * Holder pairing a PIN string with a KSN string. Both are set once in the constructor, and there
 * are no setters.
 */
package com.evretec.smartposapi.gmalgorithm;

public class PinResult {
    private String PIN;
    private String KSN;
    public PinResult(String PIN, String KSN) {
        super();
        this.PIN = PIN;
        this.KSN = KSN;
    }
    public String getKSN() {
        return KSN;
    }
    public String getPIN() {
        return PIN;
    }
    @Override
    public String toString() {
        return "PINResult [PIN=" + PIN + ", KSN=" + KSN + "]";
    }
    
    
}
