package com.bbpos.codec;

/**
 * The two checks of the reader protocol: the LRC (XOR of the bytes) that closes data blocks, and the CRC-8
 * (polynomial x^8 + x^2 + x + 1, initial value 0) of packets and of encrypted card data.
 */
final class Checksum {
    static final byte[] mask = {(byte) 0x5A, (byte) 0x0C, (byte) 0xE1, (byte) 0x37};

    static int checksum(byte[] data) {
        int lrc = 0;
        for (int i = 0; i < data.length; i++) {
            lrc ^= data[i];
        }
        return lrc & 0xFF;
    }

    static byte crc8(byte[] data) {
        int crc = 0;
        for (int i = 0; i < data.length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
        }
        return (byte) crc;
    }
}
