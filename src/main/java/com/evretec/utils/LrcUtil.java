package com.evretec.utils;

/**
 * Longitudinal redundancy check of a frame.
 */
public class LrcUtil {

    /**
     * @return XOR of all the bytes
     */
    public static byte lrc_check(byte[] data) {
        byte lrc = 0;
        for (byte b : data) {
            lrc ^= b;
        }
        return lrc;
    }
}
