package com.evretec.smartposapi.terminal;

/** Public key of a key pair the secure processor keeps (SafetyCertification.getKeyPair), or its refusal status. */
public class PbpvKeyPair {
    private byte status;
    private byte[] publicKeyExponent;
    private int publicKeyModelLength;
    private byte[] publicKey;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getPublicKeyExponent() {
        return publicKeyExponent;
    }

    public void setPublicKeyExponent(byte[] publicKeyExponent) {
        this.publicKeyExponent = publicKeyExponent;
    }

    public int getPublicKeyModelLength() {
        return publicKeyModelLength;
    }

    public void setPublicKeyModelLength(int publicKeyModelLength) {
        this.publicKeyModelLength = publicKeyModelLength;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
