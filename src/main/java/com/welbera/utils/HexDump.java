package com.welbera.utils;

/**
 * Hex string conversions.
 */
public class HexDump {

    /**
     * @param hexString hex digits, two per byte, upper or lower case
     * @return the bytes
     */
    public static byte[] hexStringToByteArray(String hexString) {
        return com.evretec.utils.HexDump.hexStringToByteArray(hexString);
    }
}
