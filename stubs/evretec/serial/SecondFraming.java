/*
 * Stand-in of the secure processor's second framing (the one of com.evretec.command.protocol; not a part of this
 * program): 02 | length (2 bytes, binary) | data | LRC (XOR of the data) | 03. A request's data is the command
 * (2 bytes) and its parameters; the answer's data is the command again and the result. Commands of group 10:
 * ping (10 41), status (10 19), reset (10 14), text field (10 01 sets it, 10 08 reads it). A frame without a
 * command (the host's "initialize" and pairs) gets no answer; bytes outside frames are echoed back, as the raw
 * transmit of that firmware expects. A command it does not know gets no answer.
 */
package evretec.serial;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SecondFraming {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private byte[] field = new byte[0];
    private byte status;

    public synchronized void receive(byte[] data) {
        if (data.length < 5 || data[0] != 0x02 || data[data.length - 1] != 0x03) {
            output.write(data, 0, data.length);
            notifyAll();
            return;
        }
        int length = (data[1] & 0xff) << 8 | data[2] & 0xff;
        byte[] body = Arrays.copyOfRange(data, 3, 3 + length);
        if (data.length != length + 5 || lrc(body) != data[3 + length] || length < 2 || body[0] != 0x10) {
            return;
        }
        byte[] params = Arrays.copyOfRange(body, 2, body.length);
        byte[] result = new byte[0];
        switch (body[1]) {
            case 0x41:
                break;
            case 0x19:
                result = new byte[] {status};
                break;
            case 0x14:
                field = new byte[0];
                break;
            case 0x01:
                field = params;
                break;
            case 0x08:
                result = field;
                break;
            default:
                return;
        }
        byte[] answer = new byte[2 + result.length];
        answer[0] = body[0];
        answer[1] = body[1];
        System.arraycopy(result, 0, answer, 2, result.length);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x02);
        frame.write(answer.length >> 8);
        frame.write(answer.length);
        frame.write(answer, 0, answer.length);
        frame.write(lrc(answer));
        frame.write(0x03);
        output.write(frame.toByteArray(), 0, frame.size());
        notifyAll();
    }

    public synchronized boolean read(byte[] buffer, int length, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (output.size() < length) {
            long wait = end - System.currentTimeMillis();
            if (wait <= 0) {
                return false;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                return false;
            }
        }
        byte[] all = output.toByteArray();
        System.arraycopy(all, 0, buffer, 0, length);
        output.reset();
        output.write(all, length, all.length - length);
        return true;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    private static byte lrc(byte[] data) {
        byte lrc = 0;
        for (byte b : data) {
            lrc ^= b;
        }
        return lrc;
    }
}
