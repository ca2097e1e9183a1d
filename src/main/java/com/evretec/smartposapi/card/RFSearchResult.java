/*
 * Mutable holder for one contactless search result: ATQA and SNR arrays, a type byte, a result
 * code byte and an info array. Setters fill it and getters read it, and the arrays are stored and
 * returned by reference.
 */
package com.evretec.smartposapi.card;

public class RFSearchResult {

    private byte[] ATQA;
    private byte[] SNR;
    private byte caryType;
    private byte code;
    private byte[] info;

    public byte[] getATQA() {
        return ATQA;
    }

    public byte getCaryType() {
        return caryType;
    }

    public byte getCode() {
        return code;
    }

    public byte[] getInfo() {
        return info;
    }

    public byte[] getSNR() {
        return SNR;
    }

    public void setATQA(byte[] atqa) {
        ATQA = atqa;
    }

    public void setCaryType(byte caryType) {
        this.caryType = caryType;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setInfo(byte[] info) {
        this.info = info;
    }

    public void setSNR(byte[] SNR) {
        this.SNR = SNR;
    }
}
