package com.evretec.utils;

/**
 * BCD helpers for the printer header fields.
 */
public class BCDDecode {

    /**
     * Packs a string of digits two per byte ("0384" -> {0x03, 0x84}).
     * An odd number of digits gets a leading '0'.
     */
    public static byte[] str2Bcd(String digits) {
        return HexUtil.toBCD(digits);
    }
}
