/*
 * Result of twiceAuthorization. status is 00 when the kernel's onlineProcess returned 0 and FF
 * otherwise, tlv is always the empty string there, and result holds the kernel's return code.
 * toString prints only status and tlv.
 */
package com.welbera.smartposapi.emv2;

public class TwiceAuthorResult {
    private String status;
    private String tlv;
    private int result;

    public TwiceAuthorResult() {
    }

    /**
     * Used for the rejected-input path; result is fixed at -1.
     */
    public TwiceAuthorResult(String status, String tlv) {
        this.status = status;
        this.tlv = tlv;
        this.result = -1;
    }

    public String getStatus() {
        return this.status;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    @Override
    public String toString() {
        return "TwiceAuthorResponse [status=" + this.status + ", tlv=" + this.tlv + "]";
    }
}
