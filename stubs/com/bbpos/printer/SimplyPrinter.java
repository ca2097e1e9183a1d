/*
 * Stand-in for the SimplyPrint Bluetooth printer (the device at the other end of PrinterLink; not a part of this
 * program). It reads the phone's frames one at a time on its own thread:
 *   AA | stuffed( F1, CMD, SUB, CHK ) | BB                          a simple command
 *   AA | stuffed( CMD, SUB | 80, LENhi, LENlo, DATA, CHK ) | BB     a command with data
 * (CHK the CRC-8, polynomial 07, of what precedes it; stuffing puts CC before AA, BB and CC) and answers with
 *   AA | stuffed( TYPE, LENhi, LENlo, PAYLOAD, CHK ) | BB,
 * the payload starting with the number of flag bytes, the flags, then the fields they announce:
 *   F1 08 (device info)        -> 09: USB, charging, battery, bootloader, firmware, hardware, serial number
 *   5A n DATA (data packet n)  -> 5B acknowledgement
 *   F1 5E n (print n packets)  -> 5F: packets received, packets announced, result 0 printed, 1 no paper,
 *                                 3 overheated; the printed bytes are kept (getPrinted)
 *   anything else              -> 5F result 2 (wrong command); a frame whose CHK is wrong gets no answer.
 */
package com.bbpos.printer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimplyPrinter {
    private static SimplyPrinter instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SimplyPrinter");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final ByteArrayOutputStream buffered = new ByteArrayOutputStream();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private volatile PrinterLink link;
    private volatile boolean switchedOn = true;
    private volatile boolean paper = true;
    private volatile boolean overheated;
    private int packetsReceived;

    public static synchronized SimplyPrinter getInstance() {
        if (instance == null) {
            instance = new SimplyPrinter();
        }
        return instance;
    }

    /** Puts a new printer in place: switched on, with paper, nothing printed. */
    public static synchronized SimplyPrinter reset() {
        if (instance != null) {
            instance.worker.shutdownNow();
        }
        instance = new SimplyPrinter();
        return instance;
    }

    public boolean isSwitchedOn() {
        return switchedOn;
    }

    public void setSwitchedOn(boolean switchedOn) {
        this.switchedOn = switchedOn;
    }

    public void setPaper(boolean paper) {
        this.paper = paper;
    }

    public void setOverheated(boolean overheated) {
        this.overheated = overheated;
    }

    /** Everything printed so far. */
    public synchronized byte[] getPrinted() {
        return printed.toByteArray();
    }

    void connect(PrinterLink link) {
        this.link = link;
    }

    void disconnect(PrinterLink link) {
        if (this.link == link) {
            this.link = null;
        }
    }

    synchronized void receive(byte[] data) {
        input.write(data, 0, data.length);
        byte[] buffer = input.toByteArray();
        int start = -1;
        int consumed = 0;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int i = 0; i < buffer.length; i++) {
            if (start < 0) {
                if (buffer[i] == (byte) 0xAA) {
                    start = i;
                    content.reset();
                }
            } else if (buffer[i] == (byte) 0xCC && i + 1 < buffer.length) {
                content.write(buffer[++i]);
            } else if (buffer[i] == (byte) 0xBB) {
                final byte[] frame = content.toByteArray();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(frame);
                    }
                });
                start = -1;
                consumed = i + 1;
            } else {
                content.write(buffer[i]);
            }
        }
        input.reset();
        input.write(buffer, consumed, buffer.length - consumed);
    }

    private void handle(byte[] frame) {
        if (frame.length < 4 || crc8(frame, frame.length - 1) != frame[frame.length - 1]) {
            return;
        }
        if (frame[0] == (byte) 0xF1 && frame.length == 4) {
            if (frame[1] == 0x08) {
                answer(0x09, deviceInfo());
            } else if (frame[1] == 0x5E) {
                print(frame[2] & 0xFF);
            } else {
                answer(0x5F, new byte[] {0x01, 0x20, 0x02});
            }
        } else if (frame[0] == 0x5A && (frame[1] & 0x80) != 0) {
            int length = (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF);
            buffered.write(frame, 4, length);
            packetsReceived++;
            answer(0x5B, new byte[] {0x00});
        } else {
            answer(0x5F, new byte[] {0x01, 0x20, 0x02});
        }
    }

    private void print(int packetsAnnounced) {
        int result = !paper ? 1 : overheated ? 3 : 0;
        if (result == 0) {
            synchronized (this) {
                byte[] data = buffered.toByteArray();
                printed.write(data, 0, data.length);
            }
        }
        answer(0x5F, new byte[] {0x01, (byte) 0xE0, (byte) packetsReceived, (byte) packetsAnnounced, (byte) result});
        buffered.reset();
        packetsReceived = 0;
    }

    private byte[] deviceInfo() {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(0x01);
        info.write(0xFE);
        info.write(0x00);
        info.write(0x00);
        info.write(0x4B);
        info.write(0x00);
        writeText(info, "1.0");
        writeText(info, "2.1");
        writeText(info, "A");
        info.write(4);
        info.write(new byte[] {0x12, 0x34, 0x56, 0x78}, 0, 4);
        return info.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        out.write(text.length());
        out.write(text.getBytes(), 0, text.length());
    }

    private void answer(int type, byte[] payload) {
        byte[] content = new byte[payload.length + 4];
        content[0] = (byte) type;
        content[1] = (byte) (payload.length >> 8);
        content[2] = (byte) payload.length;
        System.arraycopy(payload, 0, content, 3, payload.length);
        content[content.length - 1] = crc8(content, content.length - 1);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xAA);
        for (byte b : content) {
            if (b == (byte) 0xAA || b == (byte) 0xBB || b == (byte) 0xCC) {
                frame.write(0xCC);
            }
            frame.write(b);
        }
        frame.write(0xBB);
        PrinterLink current = link;
        if (current != null) {
            current.deliver(frame.toByteArray());
        }
    }

    private static byte crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
        }
        return (byte) crc;
    }
}
