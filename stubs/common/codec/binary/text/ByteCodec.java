/*
 * Stand-in for the codec library that the SDK imports repackaged as common.codec (not a part of this program):
 * only the members the SDK calls.
 */
package common.codec.binary.text;

import android.util.Base64;

/** Base64 (standard alphabet, padded, no line breaks) of the gateway messages. */
public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
