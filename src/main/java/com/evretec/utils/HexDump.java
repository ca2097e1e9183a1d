package com.evretec.utils;

/**
 * Hex string conversions.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * @param array  bytes
     * @param offset first byte to write
     * @param length number of bytes to write
     * @return the bytes as upper-case hex, two digits per byte
     */
    public static String toHexString(byte[] array, int offset, int length) {
        char[] buf = new char[length * 2];
        int pos = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = array[i];
            buf[pos++] = HEX_DIGITS[(b >> 4) & 0x0F];
            buf[pos++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * @param hexString hex digits, two per byte, upper or lower case
     * @return the bytes
     */
    public static byte[] hexStringToByteArray(String hexString) {
        int length = hexString.length();
        byte[] buffer = new byte[length / 2];
        for (int i = 0; i < length - 1; i += 2) {
            int high = Character.digit(hexString.charAt(i), 16);
            int low = Character.digit(hexString.charAt(i + 1), 16);
            buffer[i / 2] = (byte) ((high << 4) | low);
        }
        return buffer;
    }
}
