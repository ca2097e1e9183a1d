/*
 * Stand-in for the smart-POS secure processor (the K21 chip behind the serial port; not a part of this program).
 * It reads the frames that SerialPortBase hands it (com.evretec.command.ResponseCodeMap's format), runs each
 * command on its own small state and answers with a frame: response code "00" and the command's data, or the
 * code of the refusal ("01" for a command it does not know, "05" for a frame whose LRC is wrong). A frame with
 * sequence 0 gets no answer. Bytes outside frames (such as the "SUDO" of the boot mode) go to the raw listeners.
 * Each group of commands is a module that registers its handlers here.
 */
package evretec.serial;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecureProcessor {
    /** One command: takes the request parameters, gives the response data. */
    public interface Command {
        byte[] run(byte[] params) throws Refusal;
    }

    /** Bytes written outside a frame. */
    public interface RawListener {
        void onRaw(byte[] data);
    }

    /** A command refused with a response code. */
    public static class Refusal extends Exception {
        public final String code;

        public Refusal(String code) {
            super(code);
            this.code = code;
        }
    }

    private static SecureProcessor instance;

    private final Map<Integer, Command> commands = new HashMap<>();
    private final List<RawListener> rawListeners = new ArrayList<>();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int baudRate;
    private int commandsRun;

    public final TerminalCommands terminal;
    public final PrinterCommands printer;
    public final CardCommands cards;
    public final PedCommands ped;
    public final GmCommands gm;
    public final EmvCommands emv;
    public final RfCardCommands rf;
    public final ScannerCommands scanner;
    public final SecondFraming second;

    public static synchronized SecureProcessor getInstance() {
        if (instance == null) {
            instance = new SecureProcessor();
        }
        return instance;
    }

    /** Puts a new device in place (its state back to the factory's). */
    public static synchronized SecureProcessor reset() {
        instance = new SecureProcessor();
        return instance;
    }

    private SecureProcessor() {
        terminal = new TerminalCommands(this);
        printer = new PrinterCommands(this);
        cards = new CardCommands(this);
        ped = new PedCommands(this);
        gm = new GmCommands(this);
        emv = new EmvCommands(this);
        rf = new RfCardCommands(this);
        scanner = new ScannerCommands(this);
        second = new SecondFraming();
    }

    public void register(int cmd1, int cmd2, Command command) {
        commands.put((cmd1 & 0xff) << 8 | (cmd2 & 0xff), command);
    }

    public void addRawListener(RawListener listener) {
        rawListeners.add(listener);
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getCommandsRun() {
        return commandsRun;
    }

    synchronized boolean open(int baudRate) {
        this.baudRate = baudRate;
        return true;
    }

    synchronized void receive(byte[] data) {
        input.write(data, 0, data.length);
        byte[] buffer = input.toByteArray();
        int pos = 0;
        while (pos < buffer.length) {
            if (buffer[pos] != 0x02) {
                int end = pos;
                while (end < buffer.length && buffer[end] != 0x02) {
                    end++;
                }
                byte[] raw = new byte[end - pos];
                System.arraycopy(buffer, pos, raw, 0, raw.length);
                for (RawListener listener : rawListeners) {
                    listener.onRaw(raw);
                }
                pos = end;
                continue;
            }
            if (buffer.length - pos < 3) {
                break;
            }
            int length = bcd(buffer[pos + 1]) * 100 + bcd(buffer[pos + 2]);
            if (buffer.length - pos < length + 5) {
                break;
            }
            byte[] body = new byte[length];
            System.arraycopy(buffer, pos + 3, body, 0, length);
            boolean lrcOk = buffer[pos + 3 + length] == 0x03
                    && lrc(buffer, pos + 3, length + 1) == buffer[pos + 4 + length];
            pos += length + 5;
            handle(body, lrcOk);
        }
        input.reset();
        input.write(buffer, pos, buffer.length - pos);
        notifyAll();
    }

    private void handle(byte[] body, boolean lrcOk) {
        if (body.length < 3) {
            return;
        }
        byte sequence = body[0];
        byte[] params = new byte[body.length - 3];
        System.arraycopy(body, 3, params, 0, params.length);
        String code = "00";
        byte[] data = null;
        if (!lrcOk) {
            code = "05";
        } else {
            Command command = commands.get((body[1] & 0xff) << 8 | (body[2] & 0xff));
            if (command == null) {
                code = "01";
            } else {
                try {
                    commandsRun++;
                    data = command.run(params);
                } catch (Refusal refusal) {
                    code = refusal.code;
                }
            }
        }
        if (sequence != 0) {
            answer(sequence, body[1], body[2], code, data);
        }
    }

    /** Sends a frame of the device's own: an answer, or an event the host reads without asking. */
    public synchronized void answer(byte sequence, byte cmd1, byte cmd2, String code, byte[] data) {
        int length = 5 + (data == null ? 0 : data.length);
        byte[] frame = new byte[length + 5];
        frame[0] = 0x02;
        frame[1] = (byte) ((length / 1000) << 4 | (length / 100 % 10));
        frame[2] = (byte) ((length / 10 % 10) << 4 | (length % 10));
        frame[3] = sequence;
        frame[4] = cmd1;
        frame[5] = cmd2;
        frame[6] = (byte) code.charAt(0);
        frame[7] = (byte) code.charAt(1);
        if (data != null) {
            System.arraycopy(data, 0, frame, 8, data.length);
        }
        frame[3 + length] = 0x03;
        frame[4 + length] = lrc(frame, 3, length + 1);
        output.write(frame, 0, frame.length);
        notifyAll();
    }

    synchronized boolean read(byte[] buffer, int length, int timeoutMs) {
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

    private static int bcd(byte b) {
        return (b >> 4 & 0x0f) * 10 + (b & 0x0f);
    }

    private static byte lrc(byte[] data, int offset, int length) {
        byte lrc = 0;
        for (int i = offset; i < offset + length; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }
}
