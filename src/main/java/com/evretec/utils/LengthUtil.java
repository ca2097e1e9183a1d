package com.evretec.utils;

/**
 * LLVAR length field of the secure processor protocol: two bytes of BCD,
 * the first holding len / 100 and the second len % 100
 * (for example 1234 -> {0x12, 0x34}).
 */
public class LengthUtil {

    /**
     * @param len length, 0 .. 9999
     * @return the two BCD bytes of the length
     */
    public static byte[] len2LLVAR(int len) {
        byte[] llvar = new byte[2];
        llvar[0] = toBcd(len / 100);
        llvar[1] = toBcd(len % 100);
        return llvar;
    }

    /**
     * @param high first byte of the length field (len / 100 as BCD)
     * @param low  second byte of the length field (len % 100 as BCD)
     * @return the length
     */
    public static int llvar2Len(byte high, byte low) {
        return fromBcd(high) * 100 + fromBcd(low);
    }

    /**
     * @param llvar the two bytes of the length field
     * @return the length
     */
    public static int llvar2Len(byte[] llvar) {
        return llvar2Len(llvar[0], llvar[1]);
    }

    private static byte toBcd(int value) {
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    private static int fromBcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }
}
