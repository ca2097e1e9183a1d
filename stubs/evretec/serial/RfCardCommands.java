/*
 * Stand-in of the secure processor's contactless reader (not a part of this program): the RF field, card search
 * and frame exchange (group 2E, RfCommand), Mifare Classic (E2, MifareCommand), Mifare Plus (5F,
 * MifarePlusCommand) and Felica (4F, FelicaCommand), for the one card a test or run presents.
 *
 * A card is presented with one of the present* methods: a CPU card of type A or B (its ATR and files, as the IC
 * card of CardCommands), a Mifare Classic 1K card (its 64 blocks; keys A and B in each sector trailer), a
 * Mifare Plus card (security level 0: personalised with writeKey, raised with finishWriteKey; AES sector keys at
 * 0x4000 + 2 * sector + (key B ? 1 : 0)), an NTAG (pages, password, PACK, first protected page) or a Felica card
 * (IDm, PMm, system code, 16-byte blocks of one service). Search answers [04 type LL uid LL atqa LL sak], or [00]
 * with no card. Mifare answers carry a status byte: 00 done, 01 no such card, 02 wrong key, 03 sector not
 * authenticated, 04 not a value block, 05 block out of range; E2 03, whose answer holds no status, is refused
 * with "06" instead. Mifare Plus answers 00 done or 01 failed.
 */
package evretec.serial;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RfCardCommands {
    public static final int TYPE_A = 0x14;
    public static final int TYPE_B = 0x24;
    public static final int TYPE_FELICA = 0x28;
    public static final int TYPE_M1 = 0x44;

    private static final byte[] OK = {0x00};
    private static final byte NTAG_ACK = 0x0A;
    private static final byte NTAG_NAK_ARGUMENT = 0x00;
    private static final byte NTAG_NAK_AUTHENTICATION = 0x04;

    /** A contactless card: what the search sees, and its answer to a frame (null: no answer). */
    private static class RfCard {
        final int type;
        final byte[] uid;
        final byte[] atqa;
        final byte sak;

        RfCard(int type, byte[] uid, byte[] atqa, int sak) {
            this.type = type;
            this.uid = uid.clone();
            this.atqa = atqa.clone();
            this.sak = (byte) sak;
        }

        byte[] transceive(byte[] frame) {
            return null;
        }
    }

    private static class CpuCard extends RfCard {
        final CardCommands.Card chip;

        CpuCard(int type, byte[] uid, byte[] atqa, int sak, CardCommands.Card chip) {
            super(type, uid, atqa, sak);
            this.chip = chip;
        }

        @Override
        byte[] transceive(byte[] frame) {
            return chip.exchange(frame);
        }
    }

    private static class MifareCard extends RfCard {
        final byte[][] blocks;
        int sector = -1;

        MifareCard(int type, byte[] uid, byte[] atqa, int sak, byte[] memory) {
            super(type, uid, atqa, sak);
            blocks = new byte[memory.length / 16][];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = Arrays.copyOfRange(memory, i * 16, i * 16 + 16);
            }
        }

        int auth(byte keyType, byte[] key, int block, byte[] uid) {
            sector = -1;
            if (!Arrays.equals(uid, this.uid)) {
                return 1;
            }
            if (block >= blocks.length) {
                return 5;
            }
            byte[] trailer = blocks[block / 4 * 4 + 3];
            int from = (keyType & 1) == 0 ? 0 : 10;
            if (key == null || !Arrays.equals(key, Arrays.copyOfRange(trailer, from, from + 6))) {
                return 2;
            }
            sector = block / 4;
            return 0;
        }

        int check(int block) {
            return block >= blocks.length ? 5 : block / 4 == sector ? 0 : 3;
        }

        byte[] read(int block) {
            int status = check(block);
            return status != 0 ? new byte[] {(byte) status} : concat(OK, blocks[block]);
        }

        int write(int block, byte[] data) {
            int status = check(block);
            if (status == 0) {
                blocks[block] = data.clone();
            }
            return status;
        }

        /** Value of source plus delta into target, both value blocks of the sector authenticated. */
        int value(int source, int target, int delta) {
            int status = Math.max(check(source), check(target));
            if (status != 0) {
                return status;
            }
            byte[] b = blocks[source];
            int value = le(b, 0);
            if (value != le(b, 8) || value != ~le(b, 4)) {
                return 4;
            }
            int result = value + delta;
            byte[] v = new byte[16];
            for (int i = 0; i < 4; i++) {
                v[i] = v[8 + i] = (byte) (result >> 8 * i);
                v[4 + i] = (byte) ~v[i];
            }
            v[12] = v[14] = (byte) target;
            v[13] = v[15] = (byte) ~target;
            blocks[target] = v;
            return 0;
        }
    }

    private static class PlusCard extends MifareCard {
        final Map<Integer, byte[]> keys = new HashMap<>();
        final byte[] ats;
        final byte cardType;
        byte level;

        PlusCard(byte[] uid, byte[] ats, int cardType) {
            super(TYPE_A, uid, new byte[] {0x00, 0x44}, 0x20, new byte[cardType == 1 || cardType == 4 ? 4096 : 2048]);
            this.ats = ats.clone();
            this.cardType = (byte) cardType;
        }

        int auth(int address, byte[] key) {
            sector = -1;
            if (level != 3 || !Arrays.equals(key, keys.get(address))) {
                return 1;
            }
            sector = (address - 0x4000) / 2;
            return 0;
        }

        @Override
        int check(int block) {
            return super.check(block) == 0 ? 0 : 1;
        }
    }

    private static class NtagCard extends RfCard {
        final byte[] pages;
        final byte[] password;
        final byte[] pack;
        final int firstProtected;
        boolean authenticated;
        int pendingWrite = -1;

        NtagCard(byte[] uid, byte[] pages, byte[] password, byte[] pack, int firstProtected) {
            super(TYPE_M1, uid, new byte[] {0x00, 0x44}, 0x00);
            this.pages = pages.clone();
            this.password = password.clone();
            this.pack = pack.clone();
            this.firstProtected = firstProtected;
        }

        @Override
        byte[] transceive(byte[] frame) {
            int count = pages.length / 4;
            if (pendingWrite >= 0) {
                int page = pendingWrite;
                pendingWrite = -1;
                return write(page, Arrays.copyOf(frame, 4));
            }
            int page = frame.length > 1 ? frame[1] & 0xFF : count;
            switch (frame[0] & 0xFF) {
                case 0x30: // READ: four pages, rolling over to page 0
                    if (page >= count) {
                        return new byte[] {NTAG_NAK_ARGUMENT};
                    }
                    byte[] data = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        data[i] = pages[(page * 4 + i) % pages.length];
                    }
                    return data;
                case 0x3A: // FAST_READ start..end
                    int end = frame.length > 2 ? frame[2] & 0xFF : count;
                    if (page > end || end >= count) {
                        return new byte[] {NTAG_NAK_ARGUMENT};
                    }
                    return Arrays.copyOfRange(pages, page * 4, end * 4 + 4);
                case 0xA2: // WRITE
                    return frame.length < 6 ? new byte[] {NTAG_NAK_ARGUMENT} : write(page, Arrays.copyOfRange(frame, 2, 6));
                case 0xA0: // COMPATIBILITY_WRITE: the page now, its 16 bytes in the next frame
                    if (page >= count) {
                        return new byte[] {NTAG_NAK_ARGUMENT};
                    }
                    pendingWrite = page;
                    return new byte[] {NTAG_ACK};
                case 0x1B: // PWD_AUTH
                    authenticated = Arrays.equals(password, Arrays.copyOfRange(frame, 1, frame.length));
                    return authenticated ? pack.clone() : new byte[] {NTAG_NAK_AUTHENTICATION};
                default:
                    return null;
            }
        }

        private byte[] write(int page, byte[] data) {
            if (page < 2 || page >= pages.length / 4) {
                return new byte[] {NTAG_NAK_ARGUMENT};
            }
            if (page >= firstProtected && !authenticated) {
                return new byte[] {NTAG_NAK_AUTHENTICATION};
            }
            System.arraycopy(data, 0, pages, page * 4, 4);
            return new byte[] {NTAG_ACK};
        }
    }

    private static class FelicaCard extends RfCard {
        final byte[] pmm;
        final int systemCode;
        final byte[] blocks;

        FelicaCard(byte[] idm, byte[] pmm, int systemCode, byte[] blocks) {
            super(TYPE_FELICA, idm, new byte[0], 0);
            this.pmm = pmm.clone();
            this.systemCode = systemCode;
            this.blocks = blocks.clone();
        }

        /** Read (06) and Write (08) Without Encryption, two-byte block list elements. */
        @Override
        byte[] transceive(byte[] frame) {
            int cmd = frame[1] & 0xFF;
            if (cmd != 0x06 && cmd != 0x08 || !Arrays.equals(uid, Arrays.copyOfRange(frame, 2, 10))) {
                return null;
            }
            int at = 11 + 2 * (frame[10] & 0xFF);
            int count = frame[at++] & 0xFF;
            byte[] read = new byte[0];
            for (int i = 0; i < count; i++) {
                int block = frame[at + 2 * i + 1] & 0xFF;
                if (block * 16 >= blocks.length) {
                    return felicaAnswer(cmd + 1, new byte[] {(byte) 0xFF, (byte) 0xA8});
                }
                if (cmd == 0x08) {
                    System.arraycopy(frame, at + 2 * count + 16 * i, blocks, block * 16, 16);
                } else {
                    read = concat(read, Arrays.copyOfRange(blocks, block * 16, block * 16 + 16));
                }
            }
            return cmd == 0x08 ? felicaAnswer(0x09, new byte[] {0x00, 0x00})
                    : felicaAnswer(0x07, concat(new byte[] {0x00, 0x00, (byte) count}, read));
        }

        private byte[] felicaAnswer(int code, byte[] data) {
            byte[] answer = concat(concat(new byte[] {0, (byte) code}, uid), data);
            answer[0] = (byte) answer.length;
            return answer;
        }
    }

    private RfCard card;
    private boolean field;
    private final Map<String, byte[]> readerKeys = new HashMap<>();
    private byte[] loadedKey;

    public RfCardCommands(SecureProcessor device) {
        // RF: field on / off [type] -> [00]; search -> identity; card here [type] -> [00] / [01];
        // exchange [type] LL frame -> [00] LL answer / [01] no answer
        on(device, 0x2E, 0x01, p -> {
            field = true;
            return OK;
        });
        on(device, 0x2E, 0x03, p -> {
            field = false;
            return OK;
        });
        on(device, 0x2E, 0x04, p -> field ? identity() : new byte[] {0x00});
        on(device, 0x2E, 0x05, p -> new byte[] {(byte) (card == null ? 1 : 0)});
        on(device, 0x2E, 0x02, p -> {
            byte[] answer = card == null || !field ? null : card.transceive(TerminalCommands.llvarData(p, 1));
            return answer == null ? new byte[] {0x01} : concat(OK, TerminalCommands.llvar(answer));
        });

        // Mifare Classic: save key [type index key]; load key [type index]; authenticate with the loaded key
        // [type uid(4) block]; with a given key [type key(6) block uid(4)]; read [block]; write [block data(16)];
        // increment / decrement [block value(4, low byte first)]; copy a value [source target]
        on(device, 0xE2, 0x01, p -> {
            readerKeys.put((p[0] & 1) + ":" + p[1], Arrays.copyOfRange(p, 2, p.length));
            return OK;
        });
        on(device, 0xE2, 0x02, p -> {
            loadedKey = readerKeys.get((p[0] & 1) + ":" + p[1]);
            if (loadedKey == null) {
                throw new SecureProcessor.Refusal("02");
            }
            return OK;
        });
        on(device, 0xE2, 0x03, p -> {
            if (mifare() == null || mifare().auth(p[0], loadedKey, p[5] & 0xFF, Arrays.copyOfRange(p, 1, 5)) != 0) {
                throw new SecureProcessor.Refusal("06");
            }
            return OK;
        });
        on(device, 0xE2, 0x04, p -> status(mifare() == null ? 1
                : mifare().auth(p[0], Arrays.copyOfRange(p, 1, 7), p[7] & 0xFF, Arrays.copyOfRange(p, 8, 12))));
        on(device, 0xE2, 0x05, p -> mifare() == null ? status(1) : mifare().read(p[0] & 0xFF));
        on(device, 0xE2, 0x06, p -> status(mifare() == null ? 1
                : mifare().write(p[0] & 0xFF, Arrays.copyOfRange(p, 1, 17))));
        on(device, 0xE2, 0x07, p -> status(mifare() == null ? 1
                : mifare().value(p[0] & 0xFF, p[0] & 0xFF, le(p, 1))));
        on(device, 0xE2, 0x08, p -> status(mifare() == null ? 1
                : mifare().value(p[0] & 0xFF, p[0] & 0xFF, -le(p, 1))));
        on(device, 0xE2, 0x09, p -> status(mifare() == null ? 1
                : mifare().value(p[0] & 0xFF, p[1] & 0xFF, 0)));

        // Mifare Plus: field on (01) / off (0A); identity (02) [00 LL uid LL atqa LL sak]; ATS (03); type and
        // level (09); personalise [mode address(2) LL data] (05); commit [level] (06); first authentication
        // [type protocol card address(2) LL key LL caps1 LL caps2] (04) -> [00 LL caps1 LL caps2 LL (none)];
        // blocks [read 0 / write 1, mode, mac, mac, block(2), count, LL data] (07); values [0 add / 1 take,
        // mode, block(2), LL value] (08)
        on(device, 0x5F, 0x01, p -> OK);
        on(device, 0x5F, 0x0A, p -> OK);
        on(device, 0x5F, 0x02, p -> plus() == null ? status(1) : concat(OK, concat(TerminalCommands.llvar(card.uid),
                concat(TerminalCommands.llvar(card.atqa), TerminalCommands.llvar(new byte[] {card.sak})))));
        on(device, 0x5F, 0x03, p -> plus() == null ? status(1) : concat(OK, TerminalCommands.llvar(plus().ats)));
        on(device, 0x5F, 0x09, p -> plus() == null ? status(1) : new byte[] {0x00, plus().cardType, plus().level});
        on(device, 0x5F, 0x05, p -> {
            if (plus() == null || plus().level != 0) {
                return status(1);
            }
            int address = short2(p, 1);
            byte[] data = TerminalCommands.llvarData(p, 3);
            if (address >= 0x4000) {
                plus().keys.put(address, data);
            } else {
                plus().blocks[address] = Arrays.copyOf(data, 16);
            }
            return OK;
        });
        on(device, 0x5F, 0x06, p -> {
            if (plus() == null || plus().level != 0) {
                return status(1);
            }
            plus().level = p[0];
            return OK;
        });
        on(device, 0x5F, 0x04, p -> {
            byte[] key = TerminalCommands.llvarData(p, 5);
            int caps = 7 + key.length;
            if (plus() == null || plus().auth(short2(p, 3), key) != 0) {
                return status(1);
            }
            byte[] caps1 = TerminalCommands.llvarData(p, caps);
            byte[] caps2 = TerminalCommands.llvarData(p, caps + 2 + caps1.length);
            return concat(OK, concat(TerminalCommands.llvar(caps1), concat(TerminalCommands.llvar(caps2), new byte[2])));
        });
        on(device, 0x5F, 0x07, p -> {
            int block = short2(p, 4);
            int count = p[6] & 0xFF;
            byte[] data = p[0] == 1 ? TerminalCommands.llvarData(p, 7) : null;
            byte[] read = OK;
            for (int i = 0; i < count; i++) {
                if (plus() == null || plus().check(block + i) != 0) {
                    return status(1);
                }
                if (data != null) {
                    plus().write(block + i, Arrays.copyOfRange(data, 16 * i, 16 * i + 16));
                } else {
                    read = concat(read, plus().blocks[block + i]);
                }
            }
            return read;
        });
        on(device, 0x5F, 0x08, p -> {
            int block = short2(p, 2);
            int value = le(TerminalCommands.llvarData(p, 4), 0);
            return status(plus() == null || plus().value(block, block, p[0] == 0 ? value : -value) != 0 ? 1 : 0);
        });

        // Felica: power on (01) / off (04); polling [request system slot count] (02) -> [02 cards 00 LL (LEN 01
        // IDm PMm data(2))] or [00]; exchange [LL frame] (03) -> [00 LL answer] / [01]
        on(device, 0x4F, 0x01, p -> OK);
        on(device, 0x4F, 0x04, p -> OK);
        on(device, 0x4F, 0x02, p -> {
            if (!(card instanceof FelicaCard)) {
                return new byte[] {0x00};
            }
            FelicaCard felica = (FelicaCard) card;
            byte[] data = p[0] == 1 ? new byte[] {(byte) (felica.systemCode >> 8), (byte) felica.systemCode}
                    : p[0] == 2 ? new byte[] {0x00, (byte) 0x83} : new byte[2];
            byte[] entry = concat(concat(new byte[] {20, 0x01}, felica.uid), concat(felica.pmm, data));
            return concat(new byte[] {0x02, 0x01, 0x00}, TerminalCommands.llvar(entry));
        });
        on(device, 0x4F, 0x03, p -> {
            byte[] answer = card instanceof FelicaCard ? card.transceive(TerminalCommands.llvarData(p, 0)) : null;
            return answer == null ? new byte[] {0x01} : concat(OK, TerminalCommands.llvar(answer));
        });
    }

    /** Registers a command; data that do not parse are refused with "02". */
    private static void on(SecureProcessor device, int cmd1, int cmd2, SecureProcessor.Command command) {
        device.register(cmd1, cmd2, params -> {
            try {
                return command.run(params);
            } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
                throw new SecureProcessor.Refusal("02");
            }
        });
    }

    /** The search answer for the card presented: [04 type LL uid LL atqa LL sak], or [00]. */
    byte[] identity() {
        if (card == null) {
            return new byte[] {0x00};
        }
        return concat(new byte[] {0x04, (byte) card.type}, concat(TerminalCommands.llvar(card.uid),
                concat(TerminalCommands.llvar(card.atqa), TerminalCommands.llvar(new byte[] {card.sak}))));
    }

    /** The chip of a contactless CPU card (slot 4 of the IC commands), or null. */
    CardCommands.Card chip() {
        return card instanceof CpuCard ? ((CpuCard) card).chip : null;
    }

    private MifareCard mifare() {
        return card instanceof MifareCard && !(card instanceof PlusCard) ? (MifareCard) card : null;
    }

    private PlusCard plus() {
        return card instanceof PlusCard ? (PlusCard) card : null;
    }

    public void presentCpuCard(int type, byte[] uid, byte[] atr, Map<String, byte[]> files) {
        card = new CpuCard(type, uid, type == TYPE_B ? new byte[] {0x50} : new byte[] {0x00, 0x04}, 0x20,
                new CardCommands.Card(atr, files));
    }

    /** A Mifare Classic 1K card: memory holds its 64 blocks. */
    public void presentMifare(byte[] uid, byte[] memory) {
        card = new MifareCard(TYPE_M1, uid, new byte[] {0x00, 0x04}, 0x08, memory);
    }

    /** A Mifare Plus card in security level 0; cardType as MifarePlusDriver.CARD_TYPE_*. */
    public void presentMifarePlus(byte[] uid, byte[] ats, int cardType) {
        card = new PlusCard(uid, ats, cardType);
    }

    /** An NTAG: its pages (4 bytes each), password and PACK; pages from firstProtected on need the password. */
    public void presentNtag(byte[] uid, byte[] pages, byte[] password, byte[] pack, int firstProtected) {
        card = new NtagCard(uid, pages, password, pack, firstProtected);
    }

    public void presentFelica(byte[] idm, byte[] pmm, int systemCode, byte[] blocks) {
        card = new FelicaCard(idm, pmm, systemCode, blocks);
    }

    public void removeCard() {
        card = null;
    }

    public boolean isFieldOn() {
        return field;
    }

    private static byte[] status(int status) {
        return new byte[] {(byte) status};
    }

    private static int le(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    private static int short2(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
