package com.evretec.utils;

/**
 * Byte array helpers.
 */
public class ByteUtil {

    /**
     * @return a new array holding src followed by data
     */
    public static byte[] append(byte[] src, byte[] data) {
        byte[] result = new byte[src.length + data.length];
        System.arraycopy(src, 0, result, 0, src.length);
        System.arraycopy(data, 0, result, src.length, data.length);
        return result;
    }

    /**
     * @return the byte read as unsigned, 0 .. 255
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * @param b two bytes, high byte first
     * @return the unsigned value, 0 .. 0xFFFF
     */
    public static int bytesToIntWhereByteLengthEquals2(byte[] b) {
        return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
    }

    /**
     * The value written as four hex digits, that is two bytes, high byte first
     * (0x1A -> {0x00, 0x1A}).
     *
     * @param n value, 0 .. 0xFFFF
     */
    public static byte[] intToHexBytes(int n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n >> 8);
        b[1] = (byte) n;
        return b;
    }

    /**
     * @return a copy of length bytes of src starting at begin
     */
    public static byte[] subBytes(byte[] src, int begin, int length) {
        byte[] result = new byte[length];
        System.arraycopy(src, begin, result, 0, length);
        return result;
    }
}
