/*
 * Stand-in for the BBPOS EMV swipe reader (the device at the other end of ReaderLink; not a part of this program).
 * It reads the phone's packets (02 | LEN(2) | CMD | FLAGS | PAYLOAD | CRC-8 | 03, the format of
 * com.bbpos.codec.Packet) one at a time on its own thread, and answers as the reader does for a card that the run
 * or the test presents: a magnetic card given by its tracks, or a chip card given by its EMV tags.
 *   70 version   -> 71 (50 01 00 LEN TLV{D7 firmware, D3 product, D4 format, DF3A packet size} CRC-8)
 *   04 power up  -> 05;  08 device info -> 09;  2A KSNs -> 2B;  52 session token -> 39 ack
 *   7A check card (mode, timeout s) -> 7B: 04 + card data (format 54, tracks under the reader's key) for a swipe,
 *                  01 for an inserted chip card, 00 when the timeout passes first; 84 cancels -> 85 (00 / 01)
 *   26 amount (TLV 9F02 9F03 5F2A 9C) -> 39 ack
 *   10 start EMV -> 21 display, then 17 the online request (card tags, terminal data, 9F26 ARQC, 9F27 80);
 *                  11 05 (not ICC) without a chip card, 11 0E without an amount
 *   12 online result (TLV with 8A) -> 0F batch data (9F27 40 TC, or 00 AAC) and 11 00 approved / 11 02 declined
 *   anything else -> 85 01
 * Messages of more than one packet carry (total, number) before their part.
 */
package com.bbpos.reader;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EmvReader {
    private static final byte[] TRACK_KEY = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF,
            (byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x98, 0x76, 0x54, 0x32, 0x10};
    private static final int PART_SIZE = 200;

    private static EmvReader instance;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EmvReader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private volatile ReaderLink link;
    private volatile boolean plugged = true;

    private String track1;
    private String track2;
    private Map<String, String> chipTags;
    private boolean waitingForCard;
    private int checkCardRequest;
    private String amountTlv;
    private boolean emvStarted;
    private String arqc;
    private int ksnCounter;
    private int packetsHandled;

    public static synchronized EmvReader getInstance() {
        if (instance == null) {
            instance = new EmvReader();
        }
        return instance;
    }

    /** Puts a new reader in place: no card, no amount, plugged in. */
    public static synchronized EmvReader reset() {
        if (instance != null) {
            instance.worker.shutdownNow();
        }
        instance = new EmvReader();
        return instance;
    }

    public boolean isPlugged() {
        return plugged;
    }

    /** Pulls the reader out of the phone. */
    public void unplug() {
        plugged = false;
        ReaderLink current = link;
        link = null;
        if (current != null) {
            current.unplugged();
        }
    }

    /** A magnetic card swiped through the reader; it answers a waiting check-card at once. */
    public void swipeCard(final String track1, final String track2) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                EmvReader.this.track1 = track1;
                EmvReader.this.track2 = track2;
                chipTags = null;
                if (waitingForCard) {
                    reportCard();
                }
            }
        });
    }

    /** A chip card in the slot, given by its EMV data (tag to value, hex). */
    public void insertCard(final Map<String, String> tags) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                chipTags = new LinkedHashMap<String, String>(tags);
                track1 = null;
                track2 = null;
                if (waitingForCard) {
                    reportCard();
                }
            }
        });
    }

    public void removeCard() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                chipTags = null;
                track1 = null;
                track2 = null;
            }
        });
    }

    /** Packets read so far (a count that settles once the reader has caught up). */
    public int getPacketsHandled() {
        return packetsHandled;
    }

    void connect(ReaderLink link) {
        this.link = link;
    }

    void disconnect(ReaderLink link) {
        if (this.link == link) {
            this.link = null;
        }
    }

    synchronized void receive(byte[] data) {
        input.write(data, 0, data.length);
        byte[] buffer = input.toByteArray();
        int pos = 0;
        while (pos < buffer.length) {
            if (buffer[pos] != 0x02) {
                pos++;
                continue;
            }
            if (buffer.length - pos < 3) {
                break;
            }
            int length = (buffer[pos + 1] & 0xFF) << 8 | (buffer[pos + 2] & 0xFF);
            if (buffer.length - pos < length + 5) {
                break;
            }
            byte[] covered = new byte[length + 2];
            System.arraycopy(buffer, pos + 1, covered, 0, covered.length);
            boolean valid = length >= 2 && buffer[pos + length + 4] == 0x03 && crc8(covered) == buffer[pos + length + 3];
            if (valid) {
                final byte command = buffer[pos + 3];
                final byte[] payload = new byte[length - 2];
                System.arraycopy(buffer, pos + 5, payload, 0, payload.length);
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        packetsHandled++;
                        handle(command, payload);
                    }
                });
            }
            pos += length + 5;
        }
        input.reset();
        input.write(buffer, pos, buffer.length - pos);
    }

    private void handle(byte command, byte[] payload) {
        switch (command & 0xFF) {
            case 0x70:
                answerVersion();
                break;
            case 0x04:
                answer(0x05, new byte[0]);
                break;
            case 0x08:
                answer(0x09, deviceInfo());
                break;
            case 0x2A:
                answer(0x2B, concat(ksn(), concat(ksn(), concat(ksn(), hex("000102030405060708090A0B")))));
                break;
            case 0x52:
                answer(0x39, new byte[] {0x00});
                break;
            case 0x7A:
                checkCard(payload[1] & 0xFF);
                break;
            case 0x84:
                answer(0x85, new byte[] {(byte) (waitingForCard ? 0x00 : 0x01)});
                waitingForCard = false;
                break;
            case 0x26:
                amountTlv = toHex(payload);
                answer(0x39, new byte[] {0x00});
                break;
            case 0x10:
                startEmv();
                break;
            case 0x12:
                if (addPart(payload)) {
                    onlineResult(toHex(message.toByteArray()));
                }
                break;
            default:
                answer(0x85, new byte[] {0x01});
                break;
        }
    }

    private void answerVersion() {
        String tlv = "D703" + toHex("2.4".getBytes()) + "D302" + "4D31" + "D40154" + "DF3A020080";
        byte[] value = concat(hex("500100"), concat(new byte[] {0x00, (byte) (tlv.length() / 2)}, hex(tlv)));
        answer(0x71, concat(value, new byte[] {crc8(value)}));
    }

    private byte[] deviceInfo() {
        byte[] info = new byte[56];
        info[1] = 0x7B;
        info[2] = 1;
        info[4] = 1;
        info[5] = 2;
        info[6] = 2;
        info[7] = 4;
        info[10] = 0x46;
        info[11] = (byte) 0xD7;
        info[12] = 'A';
        info[13] = 0x07;
        byte[] ksn = ksn();
        System.arraycopy(ksn, 0, info, 14, 10);
        System.arraycopy(ksn, 0, info, 24, 10);
        System.arraycopy(ksn, 0, info, 34, 10);
        System.arraycopy(hex("000102030405060708090A0B"), 0, info, 44, 12);
        return info;
    }

    private void checkCard(int timeoutSeconds) {
        waitingForCard = true;
        final int request = ++checkCardRequest;
        if (track2 != null || chipTags != null) {
            reportCard();
        } else if (timeoutSeconds > 0) {
            worker.schedule(new Runnable() {
                @Override
                public void run() {
                    if (waitingForCard && checkCardRequest == request) {
                        waitingForCard = false;
                        answer(0x7B, new byte[] {0x00});
                    }
                }
            }, timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    private void reportCard() {
        waitingForCard = false;
        if (chipTags != null) {
            answer(0x7B, new byte[] {0x01});
        } else {
            answer(0x7B, concat(new byte[] {0x04}, swipeData()));
            // a swipe is read once: the next check-card waits for a card again
            track1 = null;
            track2 = null;
        }
    }

    /** Card data format 54: flags FE, masked PAN, expiry, name, KSN, service code, track 1 and track 2 encrypted. */
    private byte[] swipeData() {
        int separator = track2.indexOf('=');
        String pan = track2.substring(0, separator);
        String expiry = track2.substring(separator + 1, separator + 5);
        String serviceCode = track2.substring(separator + 5, separator + 8);
        String name = track1 == null ? "" : track1.split("\\^")[1];
        ksnCounter++;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x54);
        data.write(0x00);
        data.write(0xFE);
        data.write(pan.length());
        data.write(hex(pan.substring(0, 6)), 0, 3);
        data.write(hex(pan.substring(pan.length() - 4)), 0, 2);
        data.write(hex(expiry), 0, 2);
        byte[] nameField = pad(name.getBytes(), 26, (byte) ' ');
        data.write(nameField, 0, 26);
        data.write(ksn(), 0, 10);
        data.write(hex("0" + serviceCode), 0, 2);
        byte[] encTrack1 = encrypt(pad(track1 == null ? new byte[0] : track1.getBytes(), 64, (byte) 0));
        data.write(encTrack1, 0, 64);
        String packed = track2.replace('=', 'D');
        byte[] encTrack2 = encrypt(pad(hex(packed.length() % 2 == 0 ? packed : packed + "F"), 24, (byte) 0xFF));
        data.write(encTrack2, 0, 24);
        return data.toByteArray();
    }

    private void startEmv() {
        if (chipTags == null) {
            answer(0x11, new byte[] {0x05});
            return;
        }
        if (amountTlv == null) {
            answer(0x11, new byte[] {0x0E});
            return;
        }
        emvStarted = true;
        answer(0x21, new byte[] {0x0E});
        StringBuilder tlv = new StringBuilder();
        for (Map.Entry<String, String> tag : chipTags.entrySet()) {
            tlv.append(tlv(tag.getKey(), tag.getValue()));
        }
        tlv.append(amountTlv);
        tlv.append(tlv("9A", "250101")).append(tlv("9F21", "120000")).append(tlv("9F37", "1A2B3C4D"));
        tlv.append(tlv("95", "0000000000"));
        arqc = cryptogram(tlv.toString());
        tlv.append(tlv("9F26", arqc)).append(tlv("9F27", "80"));
        sendMessage(0x17, hex(tlv.toString()));
    }

    private void onlineResult(String tlv) {
        if (!emvStarted) {
            answer(0x85, new byte[] {0x01});
            return;
        }
        emvStarted = false;
        amountTlv = null;
        String responseCode = find(tlv, "8A");
        boolean approved = "3030".equals(responseCode);
        String batch = tlv("9F27", approved ? "40" : "00") + tlv("9F26", cryptogram(arqc + tlv)) + tlv("8A",
                responseCode == null ? "5A33" : responseCode);
        sendMessage(0x0F, hex(batch));
        answer(0x11, new byte[] {(byte) (approved ? 0x00 : 0x02)});
    }

    private boolean addPart(byte[] payload) {
        if (payload[1] == 1) {
            message.reset();
        }
        message.write(payload, 2, payload.length - 2);
        return payload[0] == payload[1];
    }

    private void sendMessage(int command, byte[] data) {
        int total = Math.max(1, (data.length + PART_SIZE - 1) / PART_SIZE);
        for (int number = 1; number <= total; number++) {
            int offset = (number - 1) * PART_SIZE;
            int length = Math.min(PART_SIZE, data.length - offset);
            byte[] part = new byte[length + 2];
            part[0] = (byte) total;
            part[1] = (byte) number;
            System.arraycopy(data, offset, part, 2, length);
            answer(command, part);
        }
    }

    private void answer(int command, byte[] payload) {
        int length = payload.length + 2;
        byte[] frame = new byte[length + 5];
        frame[0] = 0x02;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) command;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        byte[] covered = new byte[length + 2];
        System.arraycopy(frame, 1, covered, 0, covered.length);
        frame[length + 3] = crc8(covered);
        frame[length + 4] = 0x03;
        ReaderLink current = link;
        if (current != null) {
            current.deliver(frame);
        }
    }

    private byte[] ksn() {
        byte[] ksn = hex("FFFF9876543210E00000");
        ksn[7] |= (byte) (ksnCounter >> 16 & 0x1F);
        ksn[8] = (byte) (ksnCounter >> 8);
        ksn[9] = (byte) ksnCounter;
        return ksn;
    }

    private static byte[] encrypt(byte[] data) {
        try {
            byte[] key = new byte[24];
            System.arraycopy(TRACK_KEY, 0, key, 0, 16);
            System.arraycopy(TRACK_KEY, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cryptogram(String data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(hex(data))).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of a (primitive, top-level) tag in TLV hex, or null. */
    private static String find(String tlv, String tag) {
        int pos = 0;
        while (pos + 4 <= tlv.length()) {
            int tagEnd = pos + 2;
            if ((Integer.parseInt(tlv.substring(pos, pos + 2), 16) & 0x1F) == 0x1F) {
                while ((Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
                    tagEnd += 2;
                }
                tagEnd += 2;
            }
            int length = Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16);
            String value = tlv.substring(tagEnd + 2, tagEnd + 2 + length * 2);
            if (tlv.substring(pos, tagEnd).equalsIgnoreCase(tag)) {
                return value;
            }
            pos = tagEnd + 2 + length * 2;
        }
        return null;
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static byte[] pad(byte[] data, int length, byte filler) {
        byte[] padded = new byte[length];
        java.util.Arrays.fill(padded, filler);
        System.arraycopy(data, 0, padded, 0, Math.min(length, data.length));
        return padded;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
        }
        return (byte) crc;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
