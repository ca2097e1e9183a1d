/*
 * Holds the outcome of a second authorization: a status string that may be null, field 55 TLV data
 * and an integer result.
 */
package com.evretec.smartposapi.emv.emvl2;

/**
 * 二次授权
 */
public class TwiceAuthorResult {
    private String status;  // PBOC交易状态   可能为null
    private String tlv;     // 55域两次授权tlv数据
    private int result;

    public int getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getTlv() {
        return tlv;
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
        // Omits result, which stays 0 unless set.
        return "TwiceAuthorResponse [status=" + status + ", tlv=" + tlv
                + "]";
    }
}
