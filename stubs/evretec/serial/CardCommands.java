/*
 * Stand-in of the secure processor's contact card readers (not a part of this program): the magnetic stripe
 * reader and card detection (group D1, CmdMagcard), the IC card reader, one PSAM socket and the RF card type
 * (group 1E, com.evretec.command.icc.IccCommand and com.evretec.command.rfcard.CmdRfCard) and memory cards in
 * the IC slot (group 3F, ParamCommand as LogicalCardDriver uses it). Slots are 0 IC card, 1..3 PSAM1..3,
 * 4 the contactless CPU card of RfCardCommands, 5 the ID card reader (its SAM; 1E 09 and 1E 0A read the
 * second-generation ID card laid on it, which presentIdCard gives: text fields and photo).
 *
 * A test presents cards: swipe (the tracks as the head reads them: start sentinel, data, end sentinel, LRC
 * character), insertCard / insertSam (ATR and files: a processor card answers SELECT by name or file id, READ
 * BINARY of the current file or of a short file id, GET CHALLENGE; other instructions get 6D 00), or
 * insertMemoryCard (a SLE4442-like card: main memory, PSC, three tries). An empty slot is refused with "06" for
 * power on, APDUs and the QR code file, and answered as empty by the detections. Encrypted tracks are the hex
 * text of the track under the reader's triple-DES track key (ECB, zero padded).
 */
package evretec.serial;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CardCommands {
    public static final int SLOT_IC = 0;
    public static final int SLOT_PSAM1 = 1;
    public static final int SLOT_RF = 4;
    public static final int SLOT_ID = 5;

    /** Detect states. */
    private static final byte NO_CARD = 0x00;
    private static final byte POWERED = 0x01;
    private static final byte PRESENT = 0x02;

    private static final String EMPTY_SLOT = "06";
    private static final byte[] OK = {0x00};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] ID_FIELDS = {30, 2, 4, 16, 70, 36, 30, 16, 16};

    /** A processor card: its ATR and its files, by DF name / file id / short file id in upper-case hex. */
    public static class Card {
        final byte[] atr;
        final Map<String, byte[]> files;
        boolean powered;
        private String current;

        Card(byte[] atr, Map<String, byte[]> files) {
            this.atr = atr.clone();
            this.files = new HashMap<>(files);
        }

        byte[] exchange(byte[] apdu) {
            if (apdu.length < 4) {
                return sw(0x6700);
            }
            int p1 = apdu[2] & 0xFF;
            int p2 = apdu[3] & 0xFF;
            int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
            int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + lc ? apdu[5 + lc] & 0xFF : 0;
            switch (apdu[1] & 0xFF) {
                case 0xA4: // SELECT: FCI with the DF name
                    byte[] id = Arrays.copyOfRange(apdu, 5, 5 + lc);
                    if (!files.containsKey(TerminalCommands.hex(id))) {
                        return sw(0x6A82);
                    }
                    current = TerminalCommands.hex(id);
                    byte[] name = RfCardCommands.concat(new byte[] {(byte) 0x84, (byte) lc}, id);
                    return RfCardCommands.concat(RfCardCommands.concat(new byte[] {0x6F, (byte) name.length}, name), sw(0x9000));
                case 0xB0: // READ BINARY
                    boolean sfi = (p1 & 0x80) != 0;
                    String file = sfi ? String.format("%02X", p1 & 0x1F) : current;
                    int offset = sfi ? p2 : p1 << 8 | p2;
                    byte[] content = file == null ? null : files.get(file);
                    if (content == null) {
                        return sw(file == null ? 0x6986 : 0x6A82);
                    }
                    if (offset > content.length) {
                        return sw(0x6B00);
                    }
                    int n = le == 0 ? content.length - offset : Math.min(le, content.length - offset);
                    return RfCardCommands.concat(Arrays.copyOfRange(content, offset, offset + n), sw(0x9000));
                case 0x84: // GET CHALLENGE
                    byte[] challenge = new byte[le == 0 ? 8 : le];
                    RANDOM.nextBytes(challenge);
                    return RfCardCommands.concat(challenge, sw(0x9000));
                default:
                    return sw(0x6D00);
            }
        }
    }

    /** A track read from the stripe: its data between the sentinels, and whether its LRC matched. */
    private static class Track {
        final String data;
        final boolean lrcOk;

        Track(String raw) {
            int base = raw.charAt(0) == '%' ? 0x20 : 0x30;
            int mask = base == 0x20 ? 0x3F : 0x0F;
            int end = raw.indexOf('?');
            int lrc = 0;
            for (int i = 0; i <= end; i++) {
                lrc ^= raw.charAt(i) - base;
            }
            data = raw.substring(1, end);
            lrcOk = end + 1 < raw.length() && (raw.charAt(end + 1) - base & mask) == (lrc & mask);
        }
    }

    /** A memory card (SLE4442-like): main memory, programmable security code and its error counter. */
    private static class MemoryCard {
        final int type;
        final byte[] memory;
        byte[] psc;
        int tries = 3;
        boolean powered;
        boolean verified;

        MemoryCard(int type, byte[] memory, byte[] psc) {
            this.type = type;
            this.memory = memory.clone();
            this.psc = psc.clone();
        }

        /** [code LL data]: 00 done, 01 refused (PSC), 0F not supported, FE out of range, FF no card. */
        byte[] communicate(int command, int area, int offset, int length, byte[] data) {
            if (!powered) {
                return answer(0xFF, null);
            }
            switch (command) {
                case 0x01:
                    if (area == 3) {
                        return answer(0, new byte[] {(byte) ((1 << tries) - 1), 0, 0, 0});
                    }
                    return area != 1 ? answer(0x0F, null) : offset + length > memory.length ? answer(0xFE, null)
                            : answer(0, Arrays.copyOfRange(memory, offset, offset + length));
                case 0x02:
                    if (area != 1 || offset + data.length > memory.length) {
                        return answer(area != 1 ? 0x0F : 0xFE, null);
                    }
                    if (verified) {
                        System.arraycopy(data, 0, memory, offset, data.length);
                    }
                    return answer(verified ? 0 : 1, null);
                case 0x04:
                    verified = tries > 0 && Arrays.equals(psc, data);
                    tries = verified ? 3 : Math.max(0, tries - 1);
                    return answer(verified ? 0 : 1, null);
                case 0x08:
                    if (verified) {
                        psc = data.clone();
                    }
                    return answer(verified ? 0 : 1, null);
                default:
                    return answer(0x0F, null);
            }
        }

        private static byte[] answer(int code, byte[] data) {
            return RfCardCommands.concat(new byte[] {(byte) code}, TerminalCommands.llvar(data == null ? new byte[0] : data));
        }
    }

    private final SecureProcessor device;
    private final Card[] slots = new Card[4];
    private final Card idReader = new Card(ascii("SAMV0512000001"), new HashMap<>());
    private byte[] idText;
    private byte[] idPhoto;
    private MemoryCard memoryCard;
    private int rfCardType = -1;
    private Track[] tracks;
    private boolean swipePending;
    private boolean readerOpen;
    private boolean checkLrc;
    private byte[] trackKey = new byte[16];

    public CardCommands(SecureProcessor device) {
        this.device = device;
        // power on / reset: [slot] -> LL ATR
        on(0x1E, 0x01, params -> powerOn(params[0]));
        // power off: [slot] -> [00]
        on(0x1E, 0x02, params -> {
            Card card = slot(params[0]);
            if (card != null) {
                card.powered = false;
            }
            return OK;
        });
        // APDU: [slot] LL apdu -> LL response
        on(0x1E, 0x03, params -> TerminalCommands.llvar(powered(params[0]).exchange(TerminalCommands.llvarData(params, 1))));
        // detect: [slot] -> [state]
        on(0x1E, 0x04, params -> {
            Card card = slot(params[0]);
            return new byte[] {card == null ? NO_CARD : card.powered ? POWERED : PRESENT};
        });
        // SAM APDU: [sam 1..3] [socket] LL apdu -> LL response; one socket (0) per SAM
        on(0x1E, 0x05, params -> {
            int sam = sam(params[0]);
            if (params[1] != 0) {
                throw new SecureProcessor.Refusal(EMPTY_SLOT);
            }
            return TerminalCommands.llvar(powered(sam).exchange(TerminalCommands.llvarData(params, 2)));
        });
        // PSAM reset: [psam 0..2] [mode] -> LL ATR
        on(0x1E, 0x06, params -> powerOn(sam(params[0] + 1)));
        // QR code file of the IC card: [file id] -> LL data SW1 SW2
        on(0x1E, 0x07, params -> TerminalCommands.llvar(powered(SLOT_IC).exchange(
                new byte[] {0x00, (byte) 0xB0, (byte) (0x80 | params[0]), 0x00, 0x00})));
        // RF card type: [type] -> [00]
        on(0x1E, 0x08, params -> {
            rfCardType = params[0] & 0xFF;
            return OK;
        });

        // ID card: on the reader -> [00] / [01]; read [flag (0 text and photo, 1 text)] -> [00] LL text LL photo / [01]
        on(0x1E, 0x09, params -> new byte[] {(byte) (powered(SLOT_ID) != null && idText != null ? 0 : 1)});
        on(0x1E, 0x0A, params -> powered(SLOT_ID) != null && idText == null ? new byte[] {0x01}
                : RfCardCommands.concat(OK, RfCardCommands.concat(TerminalCommands.llvar(idText),
                        TerminalCommands.llvar(params[0] == 0 ? idPhoto : new byte[0]))));

        // search [types(1 mag, 2 IC, 4 RF) time(4) 00] -> [01 01] swiped, [02 00] IC card, [04 type LL uid ...], [00 00]
        on(0xD1, 0x01, params -> {
            if ((params[0] & 1) != 0 && swipePending) {
                swipePending = false;
                return new byte[] {0x01, 0x01};
            }
            if ((params[0] & 2) != 0 && slots[SLOT_IC] != null) {
                return new byte[] {0x02, 0x00};
            }
            byte[] rf = device.rf.identity();
            return (params[0] & 4) != 0 && rf[0] == 0x04 ? rf : new byte[] {0x00, 0x00};
        });
        on(0xD1, 0x02, params -> {
            readerOpen = false;
            return OK;
        });
        // read tracks [tracks(bits 1, 2, 4) check LRC] -> [00 PAN(10) 00(21) LL tk1 LL tk2 LL tk3 LRC results]
        on(0xD1, 0x04, params -> {
            byte[] out = head();
            for (int i = 0; i < 3; i++) {
                boolean wanted = (params[0] >> i & 1) != 0 && tracks[i] != null;
                out = RfCardCommands.concat(out, TerminalCommands.llvar(wanted ? ascii(tracks[i].data) : new byte[0]));
            }
            int bad = 0;
            for (int i = 0; i < 3; i++) {
                bad |= tracks[i] != null && !tracks[i].lrcOk ? 1 << i : 0;
            }
            return RfCardCommands.concat(out, new byte[] {(byte) (checkLrc || params[1] == 1 ? bad : 0xFF)});
        });
        // encrypted tracks [key type, tracks, token(10), DES type, key, vendor(8), terminal(12), mode, LL, prompt]
        //   -> [00 PAN(10) 00(21) LL enc1 LL enc2 LL enc3 expiry(4) service code(3) 00(10) LL(none)]
        on(0xD1, 0x05, params -> {
            byte[] out = head();
            for (int i = 0; i < 3; i++) {
                boolean wanted = (params[1] >> i & 1) != 0 && tracks[i] != null;
                out = RfCardCommands.concat(out, TerminalCommands.llvar(wanted ? encrypt(tracks[i].data) : new byte[0]));
            }
            String track2 = tracks[1] == null ? "" : tracks[1].data;
            String after = track2.substring(track2.indexOf('=') + 1);
            return RfCardCommands.concat(out, RfCardCommands.concat(ascii(after.substring(0, 7)), new byte[12]));
        });
        on(0xD1, 0x06, params -> {
            checkLrc = params[0] == 1;
            return OK;
        });
        // open [00] / close [01] the stripe reader
        on(0xD1, 0x07, params -> {
            readerOpen = params[0] == 0;
            return OK;
        });
        // swiped -> [00] / [01]; inserted -> [02] processor card, [04] other card, [00]; RF -> search answer
        on(0xD1, 0x08, params -> {
            boolean swiped = readerOpen && swipePending;
            swipePending &= !swiped;
            return new byte[] {(byte) (swiped ? 0x00 : 0x01)};
        });
        on(0xD1, 0x09, params -> new byte[] {(byte) (slots[SLOT_IC] != null ? 0x02 : memoryCard != null ? 0x04 : 0x00)});
        on(0xD1, 0x0A, params -> device.rf.identity());

        // memory card: search [type] -> [type type] / [FF]; power [type 01 up / 02 down] -> [00], [01] / [02] no
        // card, [0F] other type; exchange [type command area offset(2) length(2) LL data] -> [code LL data]
        on(0x3F, 0x01, params -> memoryCard == null ? new byte[] {(byte) 0xFF}
                : new byte[] {(byte) memoryCard.type, (byte) memoryCard.type});
        on(0x3F, 0x02, params -> {
            if (memoryCard == null || memoryCard.type != params[0]) {
                return new byte[] {(byte) (memoryCard == null ? params[1] : 0x0F)};
            }
            memoryCard.powered = params[1] == 1;
            memoryCard.verified = false;
            return OK;
        });
        on(0x3F, 0x03, params -> memoryCard == null || memoryCard.type != params[0] ? MemoryCard.answer(0xFF, null)
                : memoryCard.communicate(params[1], params[2], (params[3] & 0xFF) << 8 | (params[4] & 0xFF),
                        (params[5] & 0xFF) << 8 | (params[6] & 0xFF), TerminalCommands.llvarData(params, 7)));
    }

    /** Registers a command; a slot out of range, a missing swipe or data that do not parse are refused. */
    private void on(int cmd1, int cmd2, SecureProcessor.Command command) {
        device.register(cmd1, cmd2, params -> {
            try {
                return command.run(params);
            } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
                throw new SecureProcessor.Refusal("02");
            } catch (NullPointerException e) {
                throw new SecureProcessor.Refusal(EMPTY_SLOT);
            }
        });
    }

    private Card slot(int slot) {
        return slot == SLOT_RF ? device.rf.chip() : slot == SLOT_ID ? idReader : slots[slot];
    }

    private byte[] powerOn(int slot) throws SecureProcessor.Refusal {
        Card card = slot(slot);
        if (card == null) {
            throw new SecureProcessor.Refusal(EMPTY_SLOT);
        }
        card.powered = true;
        return TerminalCommands.llvar(card.atr);
    }

    private Card powered(int slot) throws SecureProcessor.Refusal {
        Card card = slot(slot);
        if (card == null || !card.powered) {
            throw new SecureProcessor.Refusal(EMPTY_SLOT);
        }
        return card;
    }

    private static int sam(int sam) throws SecureProcessor.Refusal {
        if (sam < 1 || sam > 3) {
            throw new SecureProcessor.Refusal("02");
        }
        return sam;
    }

    /** [00] PAN (BCD, F padded, 10 bytes) and 21 bytes this reader leaves empty. */
    private byte[] head() {
        String pan = tracks[1] != null ? tracks[1].data.split("=")[0] : tracks[0].data.substring(1).split("\\^")[0];
        StringBuilder bcd = new StringBuilder(pan);
        while (bcd.length() < 20) {
            bcd.append('F');
        }
        byte[] digits = new byte[10];
        for (int i = 0; i < 10; i++) {
            digits[i] = (byte) Integer.parseInt(bcd.substring(2 * i, 2 * i + 2), 16);
        }
        return RfCardCommands.concat(RfCardCommands.concat(OK, digits), new byte[21]);
    }

    private byte[] encrypt(String track) {
        try {
            byte[] data = ascii(track);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RfCardCommands.concat(trackKey, Arrays.copyOf(trackKey, 8)), "DESede"));
            return ascii(TerminalCommands.hex(cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    /** Swipes a card: its tracks 1 to 3 as the head reads them (null for an empty track). */
    public void swipe(String... rawTracks) {
        tracks = new Track[3];
        for (int i = 0; i < rawTracks.length; i++) {
            tracks[i] = rawTracks[i] == null ? null : new Track(rawTracks[i]);
        }
        swipePending = true;
    }

    /** Lays an ID card on the reader: name, gender code, nation code, birthday, address, number, authority, from, to. */
    public void presentIdCard(byte[] photo, String... fields) {
        idText = new byte[256];
        for (int i = 0, offset = 0; i < fields.length; offset += ID_FIELDS[i++]) {
            byte[] text = String.format("%-" + ID_FIELDS[i] / 2 + "s", fields[i]).getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
            System.arraycopy(text, 0, idText, offset, ID_FIELDS[i]);
        }
        idPhoto = photo.clone();
    }

    public void removeIdCard() {
        idText = null;
    }

    public void setTrackKey(byte[] key) {
        trackKey = key.clone();
    }

    /** Puts a processor card into the IC slot (not powered). */
    public void insertCard(byte[] atr, Map<String, byte[]> files) {
        slots[SLOT_IC] = new Card(atr, files);
    }

    /** Puts a card of its own kind (e.g. an EmvCard) into the IC slot. */
    public void insertCard(Card card) {
        slots[SLOT_IC] = card;
    }

    /** Puts a memory card of a LogicalCardDriver.LOGICAL_CARD_TYPE_* into the IC slot. */
    public void insertMemoryCard(int type, byte[] memory, byte[] psc) {
        memoryCard = new MemoryCard(type, memory, psc);
    }

    public void removeCard() {
        slots[SLOT_IC] = null;
        memoryCard = null;
    }

    /** Puts a SAM into the PSAM1 socket (not powered). */
    public void insertSam(byte[] atr, Map<String, byte[]> files) {
        slots[SLOT_PSAM1] = new Card(atr, files);
    }

    public void removeSam() {
        slots[SLOT_PSAM1] = null;
    }

    public boolean isPowered(int slot) {
        return slot(slot) != null && slot(slot).powered;
    }

    public boolean isReaderOpen() {
        return readerOpen;
    }

    /** The RF card type last set (1E 08), -1 before. */
    public int getRfCardType() {
        return rfCardType;
    }
}
