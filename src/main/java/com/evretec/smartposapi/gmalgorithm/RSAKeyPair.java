/*
 * Mutable holder for eight byte-array RSA key components: the public exponent and public key, the
 * private key, two factors, two exponents and a CRT coefficient. The getters and setters store and
 * return the arrays themselves, with no copying or checks. A change made to an array after passing
 * it in therefore shows through here, and a change made to a returned array alters this object.
 * Any field that is never set stays null.
 */
package com.evretec.smartposapi.gmalgorithm;

import java.util.Arrays;

public class RSAKeyPair {
    
    private byte[] publicKeyExponent;
    private byte[] publicKey;
    private byte[] privateKey;
    private byte[] privateKeyFactor1;
    private byte[] privateKeyFactor2;
    private byte[] privateKeyExponent1;
    private byte[] privateKeyExponent2;
    private byte[] CRTCoefficient;
    public byte[] getCRTCoefficient() {
        return CRTCoefficient;
    }
    public byte[] getPrivateKey() {
        return privateKey;
    }
    public byte[] getPrivateKeyExponent1() {
        return privateKeyExponent1;
    }
    public byte[] getPrivateKeyExponent2() {
        return privateKeyExponent2;
    }
    public byte[] getPrivateKeyFactor1() {
        return privateKeyFactor1;
    }
    public byte[] getPrivateKeyFactor2() {
        return privateKeyFactor2;
    }
    public byte[] getPublicKey() {
        return publicKey;
    }
    public byte[] getPublicKeyExponent() {
        return publicKeyExponent;
    }
    
    
    /**
     * The parameter name differs from the capitalised field, so the assignment works without this.
     */
    public void setCRTCoefficient(byte[] cRTCoefficient) {
        CRTCoefficient = cRTCoefficient;
    }
    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }
    public void setPrivateKeyExponent1(byte[] privateKeyExponent1) {
        this.privateKeyExponent1 = privateKeyExponent1;
    }
    public void setPrivateKeyExponent2(byte[] privateKeyExponent2) {
        this.privateKeyExponent2 = privateKeyExponent2;
    }
    public void setPrivateKeyFactor1(byte[] privateKeyFactor1) {
        this.privateKeyFactor1 = privateKeyFactor1;
    }
    public void setPrivateKeyFactor2(byte[] privateKeyFactor2) {
        this.privateKeyFactor2 = privateKeyFactor2;
    }
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
    public void setPublicKeyExponent(byte[] publicKeyExponent) {
        this.publicKeyExponent = publicKeyExponent;
    }
    /**
     * Prints every component element by element with Arrays.toString, including the private parts.
     * Any null field prints as null.
     */
    @Override
    public String toString() {
        return "RSAKeyPair [publicKeyExponent=" + Arrays.toString(publicKeyExponent) + ", publicKey="
                + Arrays.toString(publicKey) + ", privateKey=" + Arrays.toString(privateKey) + ", privateKeyFactor1="
                + Arrays.toString(privateKeyFactor1) + ", privateKeyFactor2=" + Arrays.toString(privateKeyFactor2)
                + ", privateKeyExponent1=" + Arrays.toString(privateKeyExponent1) + ", privateKeyExponent2="
                + Arrays.toString(privateKeyExponent2) + ", CRTCoefficient=" + Arrays.toString(CRTCoefficient) + "]";
    }
    
    
}
