/*
 * Holds terminal-wide settings: capabilities, country and currency codes, merchant and terminal
 * identifiers and the terminal type. These are the values that EmvApi.getTermConfig returns and
 * setTermConfig takes. Values are raw byte arrays or plain numbers stored as given with no checks,
 * and getters return the same array references the setters received.
 */
package evretec.middleware.emvl2lib;

import java.util.Arrays;

public class EmvTermConfig {
    @Override
    public String toString() {
        // Arrays print through Arrays.toString, so an unset array shows as null and a two-byte
        // code such as {0x01, 0x56} shows as [1, 86].
        return "EmvTermConfig{" +
                "capability=" + Arrays.toString(capability) +
                ", countryCode=" + Arrays.toString(countryCode) +
                ", extCapability=" + Arrays.toString(extCapability) +
                ", merchCateCode=" + Arrays.toString(merchCateCode) +
                ", merchId=" + Arrays.toString(merchId) +
                ", merchName=" + Arrays.toString(merchName) +
                ", referCurrCode=" + Arrays.toString(referCurrCode) +
                ", referCurrCon=" + referCurrCon +
                ", referCurrExp=" + referCurrExp +
                ", termId=" + Arrays.toString(termId) +
                ", termType=" + termType +
                ", transCurrCode=" + Arrays.toString(transCurrCode) +
                ", transCurrExp=" + transCurrExp +
                ", ics=" + Arrays.toString(ics) +
                ", isOfflinePinSafe=" + isOfflinePinSafe;
    }

    /**
     * Byte-array fields stay null and numeric fields stay 0 until set, since the constructor
     * assigns nothing.
     */
    private byte[] capability;
    private byte[] countryCode;
    private byte[] extCapability;
    private byte[] merchCateCode;
    private byte[] merchId;
    private byte[] merchName;
    private byte[] referCurrCode;
    private long referCurrCon;
    private int referCurrExp;
    private byte[] termId;
    private int termType;
    private byte[] transCurrCode;
    private int transCurrExp;
    private byte[] ics;
    private int isOfflinePinSafe;

    /**
     * Creates an instance with every field at its default; the setters then fill it one value at a
     * time.
     */
    public EmvTermConfig() {
    }

    public byte[] getCapability() {
        return capability;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public byte[] getExtCapability() {
        return extCapability;
    }

    public byte[] getMerchCateCode() {
        return merchCateCode;
    }

    public byte[] getMerchId() {
        return merchId;
    }

    public byte[] getMerchName() {
        return merchName;
    }

    public byte[] getReferCurrCode() {
        return referCurrCode;
    }

    public int getReferCurrExp() {
        return referCurrExp;
    }

    public byte[] getTermId() {
        return termId;
    }

    public int getTermType() {
        return termType;
    }

    public byte[] getTransCurrCode() {
        return transCurrCode;
    }

    public int getTransCurrExp() {
        return transCurrExp;
    }

    /**
     * Setters store the caller's array without copying, so editing it afterwards also changes this
     * configuration.
     */
    public void setCapability(byte[] capability) {
        this.capability = capability;
    }

    public void setCountryCode(byte[] countryCode) {
        this.countryCode = countryCode;
    }

    public void setExtCapability(byte[] extCapability) {
        this.extCapability = extCapability;
    }

    public void setIsOfflinePinSafe(int isOfflinePinSafe) {
        this.isOfflinePinSafe = isOfflinePinSafe;
    }

    public void setMerchCateCode(byte[] merchCateCode) {
        this.merchCateCode = merchCateCode;
    }

    public void setMerchId(byte[] merchId) {
        this.merchId = merchId;
    }

    public void setMerchName(byte[] merchName) {
        this.merchName = merchName;
    }

    public void setReferCurrCode(byte[] referCurrCode) {
        this.referCurrCode = referCurrCode;
    }

    public void setReferCurrExp(int referCurrExp) {
        this.referCurrExp = referCurrExp;
    }

    public void setTermId(byte[] termId) {
        this.termId = termId;
    }

    public void setTermType(int termType) {
        this.termType = termType;
    }

    public void setTransCurrCode(byte[] transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    public void setTransCurrExp(int transCurrExp) {
        this.transCurrExp = transCurrExp;
    }
}
