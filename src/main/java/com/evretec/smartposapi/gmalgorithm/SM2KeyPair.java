package com.evretec.smartposapi.gmalgorithm;

/** An SM2 key pair made by the secure processor: public key (x || y, 64 bytes) and private key (32 bytes). */
public class SM2KeyPair {
    private byte[] publicKey;
    private byte[] privateKey;

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }
}
