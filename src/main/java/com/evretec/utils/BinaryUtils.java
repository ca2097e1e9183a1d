package com.evretec.utils;

/**
 * Conversions between bytes and strings of '0' / '1' characters, most
 * significant bit first (used for printer dot rows and status bits).
 */
public class BinaryUtils {

    /**
     * Packs a string of '0' / '1' characters eight per byte, the first
     * character going to the highest bit. A last incomplete byte is filled
     * with 0 bits.
     */
    public static byte[] byte2String(String bits) {
        byte[] out = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                out[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return out;
    }

    /**
     * @return eight '0' / '1' characters per byte, highest bit first
     */
    public static String bytes2BinaryStr(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 8);
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                sb.append(((b >> bit) & 0x01) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }
}
