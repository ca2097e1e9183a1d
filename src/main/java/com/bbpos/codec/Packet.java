package com.bbpos.codec;

/**
 * One packet between the phone and the reader, both ways:
 * <pre>
 *   02 | LEN (2 bytes, big endian: CMD + FLAGS + PAYLOAD) | CMD | FLAGS | PAYLOAD | CRC-8 (LEN .. PAYLOAD) | 03
 * </pre>
 * The phone asks with even commands, the reader answers and reports with odd ones (CommandParser). A set FLAGS byte
 * marks a packet the reader sends again; bit 0x80 says that a (total, number) pair leads the payload.
 */
final class Packet {
    static final byte[] mask = {(byte) 0xC8, (byte) 0x53, (byte) 0x9F, (byte) 0x26};

    static final byte STX = 0x02;
    static final byte ETX = 0x03;

    private final byte command;
    private final byte flags;
    private final byte[] payload;

    Packet(byte command, byte flags, byte[] payload) {
        this.command = command;
        this.flags = flags;
        this.payload = payload == null ? new byte[0] : payload;
    }

    byte command() {
        return command;
    }

    byte flags() {
        return flags;
    }

    byte[] payload() {
        return payload;
    }

    byte[] toBytes() {
        int length = payload.length + 2;
        byte[] frame = new byte[length + 5];
        frame[0] = STX;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = command;
        frame[4] = flags;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[length + 3] = crcOf(frame, length);
        frame[length + 4] = ETX;
        return frame;
    }

    /** Length of the whole frame that begins at data[offset] (an STX), or 0 while its length is not in yet. */
    static int frameLength(byte[] data, int offset, int count) {
        if (count < 3) {
            return 0;
        }
        return ((data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF)) + 5;
    }

    /** The packet in a whole frame, or null if the frame is too short, its trailer is not ETX or its CRC is wrong. */
    static Packet fromBytes(byte[] frame) {
        int length = frame.length - 5;
        if (length < 2 || frame[0] != STX || frame[frame.length - 1] != ETX
                || crcOf(frame, length) != frame[length + 3]) {
            return null;
        }
        byte[] payload = new byte[length - 2];
        System.arraycopy(frame, 5, payload, 0, payload.length);
        return new Packet(frame[3], frame[4], payload);
    }

    private static byte crcOf(byte[] frame, int length) {
        byte[] covered = new byte[length + 2];
        System.arraycopy(frame, 1, covered, 0, covered.length);
        return Checksum.crc8(covered);
    }
}
