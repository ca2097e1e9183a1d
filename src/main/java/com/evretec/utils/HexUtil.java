package com.evretec.utils;

/**
 * Conversions used by the EMV commands.
 */
public class HexUtil {

    /**
     * Packs a string of hex digits two per byte ("4F4B" -> {0x4F, 0x4B}).
     * An odd number of digits gets a leading '0'.
     *
     * @return the bytes, null for null input
     */
    public static byte[] toBCD(String hex) {
        if (hex == null) {
            return null;
        }
        String src = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] out = new byte[src.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(src.charAt(i * 2), 16);
            int low = Character.digit(src.charAt(i * 2 + 1), 16);
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * One byte per character: the ASCII code of each character of the text
     * (card number and PIN data are sent this way, one digit per byte).
     *
     * @return the bytes, null for null input
     */
    public static byte[] toByte(String text) {
        if (text == null) {
            return null;
        }
        byte[] out = new byte[text.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) text.charAt(i);
        }
        return out;
    }
}
