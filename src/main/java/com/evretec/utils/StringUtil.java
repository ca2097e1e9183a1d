package com.evretec.utils;

import java.nio.charset.Charset;

/**
 * String and hex helpers used by the command layer.
 * Hex output is always upper case; hex input may be upper or lower case.
 */
public class StringUtil {

    private static final Charset GBK = Charset.forName("GBK");
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Bytes to an upper-case hex string, two digits per byte.
     *
     * @return hex string, "" for null or empty input
     */
    public static String byte2HexStr(byte[] b) {
        if (b == null) {
            return "";
        }
        return toHex(b);
    }

    /**
     * One byte to two upper-case hex digits.
     */
    public static String byte2HexStr(byte b) {
        return toHex(new byte[]{b});
    }

    /**
     * Bytes to an upper-case hex string, two digits per byte.
     *
     * @return hex string, null for null input
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        return toHex(src);
    }

    /**
     * Hex string to bytes, two digits per byte ("0156" -> {0x01, 0x56}).
     */
    public static byte[] hexStr2Bytes(String src) {
        return fromHex(src);
    }

    /**
     * Hex string to bytes, two digits per byte.
     */
    public static byte[] hexString2Bytes(String hex) {
        return fromHex(hex);
    }

    /**
     * Hex string to bytes, two digits per byte.
     */
    public static byte[] hexStringToByte(String hex) {
        return fromHex(hex);
    }

    /**
     * Bytes of an ASCII text (track data, versions, serial numbers) to a String.
     */
    public static String byteToStr(byte[] b) {
        return new String(b, ASCII);
    }

    /**
     * Bytes of a GBK text to a String.
     */
    public static String byteToGBK(byte[] b) {
        return new String(b, GBK);
    }

    /**
     * String to its GBK bytes.
     */
    public static byte[] str2bytesGBK(String str) {
        return str.getBytes(GBK);
    }

    /**
     * int to 4 bytes, high byte first.
     */
    public static byte[] intToBytes2(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n >> 24);
        b[1] = (byte) (n >> 16);
        b[2] = (byte) (n >> 8);
        b[3] = (byte) n;
        return b;
    }

    /**
     * short to 2 bytes, high byte first.
     */
    public static byte[] shortToByteArrayTwo(short s) {
        byte[] b = new byte[2];
        b[0] = (byte) (s >> 8);
        b[1] = (byte) s;
        return b;
    }

    private static String toHex(byte[] b) {
        char[] out = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            out[i * 2] = HEX_DIGITS[(b[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[b[i] & 0x0F];
        }
        return new String(out);
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
