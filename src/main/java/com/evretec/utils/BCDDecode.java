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
        String src = digits.length() % 2 == 0 ? digits : "0" + digits;
        byte[] out = new byte[src.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(src.charAt(i * 2), 16);
            int low = Character.digit(src.charAt(i * 2 + 1), 16);
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
