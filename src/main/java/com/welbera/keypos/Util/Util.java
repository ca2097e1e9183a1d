/*
 * Converts byte arrays to uppercase hex text and back, two characters per byte.
 * StringToBytes(BytesToString(b)) returns the same bytes for any non-null b.
 */
package com.welbera.keypos.Util;

public class Util {
    public static String BytesToString(byte[] b) {
        byte[] buff = b;
        if (buff == null)
            return null;
        if (buff.length == 0)
            return "";
        StringBuffer sb = new StringBuffer(buff.length);
        for (int i = 0; i < buff.length; i++) {
            // Masking with 0xFF stops sign extension, so the byte 0xFF becomes "ff" and not
            // "ffffffff".
            String hex = Integer.toHexString(buff[i] & 0xFF);
            // Values below 0x10 give a single digit, so a zero is added in front to keep two
            // characters per byte: 0x0A becomes "0A".
            if (hex.length() < 2)
                sb.append(0);
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }


    public static byte[] StringToBytes(String data) {
        // data must not be null. Lowercase input and surrounding whitespace are accepted because
        // of this normalisation.
        String hexString = data.toUpperCase().trim();
        if (hexString.length() % 2 != 0)
            return null;

        byte[] retData = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;
            char hex_char = hexString.charAt(i);
            // Subtracting 48 ('0') gives the digit's value. Subtracting 55 maps 'A' (65) to 10 and
            // so on up to 'F', which gives 15.
            if (hex_char >= '0' && hex_char <= '9')
                int_ch = (hex_char - 48) * 16;
            else {
                if (hex_char >= 'A' && hex_char <= 'F')
                    int_ch = (hex_char - 55) * 16;
                else {
                    return null;
                }
            }
            // Each loop pass reads a pair of characters. This step moves i to the low digit, and
            // the loop's own i++ then moves to the next pair.
            i++;
            hex_char = hexString.charAt(i);
            if (hex_char >= '0' && hex_char <= '9') {
                int_ch += hex_char - 48;
            } else if (hex_char >= 'A' && hex_char <= 'F') {
                int_ch += hex_char - 55;
            } else {
                return null;
            }
            // i is odd at this point, so i / 2 is the index of the pair. For "0A1F", 0x0A goes to
            // index 0 (i=1) and 0x1F goes to index 1 (i=3).
            retData[i / 2] = (byte) int_ch;
        }

        return retData;
    }

}
