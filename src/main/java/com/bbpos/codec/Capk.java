package com.bbpos.codec;

/** A certification authority public key as the reader stores it (all fields hex text). */
public class Capk {
    public String location;
    public String rid;
    public String index;
    public String exponent;
    public String modulus;
    public String checksum;
    public String size;
    public String checkValue;
    public String expiryDate;
    public String hashValue;
}
