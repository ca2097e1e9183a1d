package com.evretec.command;

/**
 * Frame codec of the link to the secure processor.
 * <pre>
 * host -> device:  02 | LEN | SEQ CMD1 CMD2 PARAMS          | 03 | LRC
 * device -> host:  02 | LEN | SEQ CMD1 CMD2 RC1 RC2 DATA    | 03 | LRC
 * </pre>
 * LEN is the body length as 2 bytes of BCD, LRC the XOR of the body and ETX. RC1 RC2 is the response code in
 * ASCII ("00" = success). SEQ runs 1..255; a frame that expects no answer carries SEQ 0.
 */
public class ResponseCodeMap {
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    public byte[] packFrame(byte sequence, byte[] commands, byte[] params) {
        return pack(sequence, commands, params);
    }

    public byte[] packSendOnlyFrame(byte sequence, byte[] commands, byte[] params) {
        return pack((byte) 0, commands, params);
    }

    /** Parses a frame from after LEN (body, ETX, LRC) that answers the request {@code commands}. */
    public Response2 parseResponse(byte[] frame, byte[] commands) {
        Response2 response = parseFrame(frame);
        if (response.getExecuteId() == 0 && commands != null
                && (frame[1] != commands[0] || frame[2] != commands[1])) {
            response.setExecuteId(-1);
        }
        return response;
    }

    /** Parses a frame from after LEN (body, ETX, LRC) whatever command it answers. */
    public Response2 parseFrame(byte[] frame) {
        Response2 response = new Response2();
        int bodyLength = frame.length - 2;
        if (lrc(frame, 0, bodyLength + 1) != frame[frame.length - 1]) {
            return response.setExecuteId(-2);
        }
        if (bodyLength < 5) {
            return response.setExecuteId(-3);
        }
        response.setCmd(frame[2]);
        response.setRespCode(new String(frame, 3, 2));
        byte[] data = new byte[bodyLength - 5];
        System.arraycopy(frame, 5, data, 0, data.length);
        response.setParams(data);
        return response.setExecuteId(0);
    }

    private byte[] pack(byte sequence, byte[] commands, byte[] params) {
        int paramLength = params == null ? 0 : params.length;
        int bodyLength = 3 + paramLength;
        byte[] frame = new byte[bodyLength + 5];
        frame[0] = STX;
        frame[1] = (byte) bcd(bodyLength / 100);
        frame[2] = (byte) bcd(bodyLength % 100);
        frame[3] = sequence;
        frame[4] = commands.length > 0 ? commands[0] : 0;
        frame[5] = commands.length > 1 ? commands[1] : 0;
        if (paramLength > 0) {
            System.arraycopy(params, 0, frame, 6, paramLength);
        }
        frame[3 + bodyLength] = ETX;
        frame[4 + bodyLength] = lrc(frame, 3, bodyLength + 1);
        return frame;
    }

    private static int bcd(int value) {
        return (value / 10 << 4) | (value % 10);
    }

    public static byte lrc(byte[] data, int offset, int length) {
        byte lrc = 0;
        for (int i = offset; i < offset + length; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }
}
