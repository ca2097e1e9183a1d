package evretec.middleware.util;

/**
 * Hex string conversions.
 */
public class HexDump {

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
