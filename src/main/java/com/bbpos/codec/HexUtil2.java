package com.bbpos.codec;

/** Hex text of the codec (lower case, as CommandParser expects), over ValueConverter's conversions. */
final class HexUtil2 {
    static final byte[] mask = {(byte) 0x93, (byte) 0x2E, (byte) 0x48, (byte) 0xB5};

    static String byteToHex(byte value) {
        return ValueConverter.byteToHex(value);
    }

    static String bytesToHex(byte[] value) {
        return ValueConverter.bytesToHex(value);
    }

    static byte[] hexToBytes(String value) {
        return ValueConverter.hexToBytes(value);
    }
}
