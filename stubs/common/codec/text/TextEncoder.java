/*
 * Stand-in for the codec library that the SDK imports repackaged as common.codec (not a part of this program):
 * only the members the SDK calls.
 */
package common.codec.text;

import android.util.Base64;

import java.nio.charset.Charset;

/** Text forms of digests: lower-case hex of bytes, Base64 of a text. */
public class TextEncoder {

    public static String encodeBytes(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String encodeText(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
