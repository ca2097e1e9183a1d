/*
 * Stand-in for the card steps of an EMV level-2 kernel (the kernels are outside this program: the native library
 * behind EmvApi, see EmvL2Lib, and the one in the secure processor, see evretec.serial.EmvCommands). Over an APDU
 * channel to the chip it selects the applications by AID, reads the application (GET PROCESSING OPTIONS, READ
 * RECORD of the AFL), says whether the card asks for an online PIN (first rule of the CVM list) and sends the two
 * GENERATE AC with the data their DOLs name. Terminal and card data are kept together, tag -> value.
 */
package evretec.emv;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmvKernel {
    /** Cryptogram information data: the types of application cryptogram. */
    public static final int AAC = 0x00, TC = 0x40, ARQC = 0x80;

    /** The card: an APDU in, data and SW1 SW2 out; null when the reader fails. */
    public interface Channel {
        byte[] exchange(byte[] apdu);
    }

    public final Map<Integer, byte[]> data = new HashMap<>();
    private final Channel card;

    public EmvKernel(Channel card) {
        this.card = card;
        byte[] unpredictable = new byte[4];
        new SecureRandom().nextBytes(unpredictable);
        data.put(0x9F37, unpredictable);
        data.put(0x95, new byte[5]);
    }

    /** The terminal's AIDs that the card holds, each as the tags of its FCI (84 name, 50 label, 87 priority). */
    public List<Map<Integer, byte[]>> candidates(List<byte[]> aids) {
        List<Map<Integer, byte[]>> candidates = new ArrayList<>();
        for (byte[] aid : aids) {
            byte[] fci = command(0x00, 0xA4, 0x04, 0x00, aid);
            if (fci != null) {
                Map<Integer, byte[]> tags = new HashMap<>();
                parse(fci, tags);
                candidates.add(tags);
            }
        }
        return candidates;
    }

    /** Whether the card wants the cardholder to confirm the application (priority indicator, bit 8). */
    public static boolean confirmationRequired(List<Map<Integer, byte[]>> candidates) {
        byte[] priority = candidates.get(0).get(0x87);
        return candidates.size() > 1 || priority != null && (priority[0] & 0x80) != 0;
    }

    /** Selects the application and reads its records; false when the card refuses a step. */
    public boolean readApplication(byte[] aid) {
        byte[] fci = command(0x00, 0xA4, 0x04, 0x00, aid);
        if (fci == null) {
            return false;
        }
        parse(fci, data);
        data.put(0x4F, aid);
        byte[] pdol = dol(data.get(0x9F38));
        byte[] gpo = command(0x80, 0xA8, 0x00, 0x00, concat(new byte[] {(byte) 0x83, (byte) pdol.length}, pdol));
        if (gpo == null) {
            return false;
        }
        if (gpo[0] == (byte) 0x80) {
            data.put(0x82, Arrays.copyOfRange(gpo, 2, 4));
            data.put(0x94, Arrays.copyOfRange(gpo, 4, gpo.length));
        } else {
            parse(gpo, data);
        }
        byte[] afl = data.get(0x94);
        for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
            for (int record = afl[i + 1]; record <= afl[i + 2]; record++) {
                byte[] content = command(0x00, 0xB2, record, (afl[i] & 0xF8) | 0x04, null);
                if (content == null) {
                    return false;
                }
                parse(content, data);
            }
        }
        return data.containsKey(0x5A) && data.containsKey(0x8C);
    }

    /** Whether the first rule of the card's CVM list is the online PIN. */
    public boolean onlinePin() {
        byte[] cvm = data.get(0x8E);
        return cvm != null && cvm.length >= 10 && (cvm[8] & 0x3F) == 0x02;
    }

    /** GENERATE AC asking for a cryptogram type, with the data of CDOL1 (first) or CDOL2; the type the card gave, -1 on failure. */
    public int generateAc(int type, boolean second) {
        byte[] answer = command(0x80, 0xAE, type, 0x00, dol(data.get(second ? 0x8D : 0x8C)));
        if (answer == null) {
            return -1;
        }
        if (answer[0] == (byte) 0x80) {
            data.put(0x9F27, new byte[] {answer[2]});
            data.put(0x9F36, Arrays.copyOfRange(answer, 3, 5));
            data.put(0x9F26, Arrays.copyOfRange(answer, 5, 13));
            data.put(0x9F10, Arrays.copyOfRange(answer, 13, answer.length));
        } else {
            parse(answer, data);
        }
        return data.get(0x9F27)[0] & 0xC0;
    }

    /** GET DATA of a card's data object; null when the card has none. */
    public byte[] getData(int tag) {
        byte[] answer = command(0x80, 0xCA, tag >> 8, tag & 0xFF, null);
        if (answer == null) {
            return null;
        }
        Map<Integer, byte[]> tags = new HashMap<>();
        parse(answer, tags);
        return tags.get(tag);
    }

    /** The tags' objects that the kernel holds, one after the other. */
    public byte[] objects(List<Integer> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tag : tags) {
            if (data.containsKey(tag)) {
                byte[] object = tlv(tag, data.get(tag));
                out.write(object, 0, object.length);
            }
        }
        return out.toByteArray();
    }

    /** The values of a data object list, each cut or zero-filled to its length. */
    byte[] dol(byte[] dol) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; dol != null && i < dol.length; ) {
            int tag = dol[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = tag << 8 | (dol[i] & 0xFF);
                } while ((dol[i++] & 0x80) != 0);
            }
            int length = dol[i++] & 0xFF;
            byte[] value = data.getOrDefault(tag, new byte[0]);
            out.write(Arrays.copyOf(value, length), 0, length);
        }
        return out.toByteArray();
    }

    /** Sends a command case 2 or 4 (Le 00); its data when the card answers 90 00, else null. */
    private byte[] command(int cla, int ins, int p1, int p2, byte[] body) {
        byte[] apdu = body == null ? new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2, 0x00}
                : concat(concat(new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2, (byte) body.length}, body), new byte[] {0x00});
        byte[] answer = card.exchange(apdu);
        if (answer == null || answer.length < 2 || answer[answer.length - 2] != (byte) 0x90 || answer[answer.length - 1] != 0) {
            return null;
        }
        return Arrays.copyOf(answer, answer.length - 2);
    }

    /** Parses BER-TLV objects into the map, going into the constructed ones. */
    public static void parse(byte[] tlv, Map<Integer, byte[]> into) {
        for (int i = 0; i < tlv.length; ) {
            if (tlv[i] == 0x00 || tlv[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            boolean constructed = (tlv[i] & 0x20) != 0;
            int tag = tlv[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = tag << 8 | (tlv[i] & 0xFF);
                } while ((tlv[i++] & 0x80) != 0);
            }
            int length = tlv[i++] & 0xFF;
            if (length > 0x80) {
                int bytes = length & 0x7F;
                length = 0;
                while (bytes-- > 0) {
                    length = length << 8 | (tlv[i++] & 0xFF);
                }
            }
            byte[] value = Arrays.copyOfRange(tlv, i, Math.min(i + length, tlv.length));
            i += length;
            if (constructed) {
                parse(value, into);
            } else {
                into.put(tag, value);
            }
        }
    }

    /** Tags of a tag list (DOL without lengths). */
    public static List<Integer> tags(byte[] list) {
        List<Integer> tags = new ArrayList<>();
        for (int i = 0; i < list.length; ) {
            int tag = list[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = tag << 8 | (list[i] & 0xFF);
                } while ((list[i++] & 0x80) != 0);
            }
            tags.add(tag);
        }
        return tags;
    }

    public static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift > 0; shift -= 8) {
            if (tag >>> shift != 0) {
                out.write(tag >>> shift);
            }
        }
        out.write(tag);
        if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** An amount in minor units as n12 (6 bytes BCD). */
    public static byte[] amount(long value) {
        byte[] out = new byte[6];
        for (int i = 5; i >= 0; i--, value /= 100) {
            out[i] = (byte) ((value % 100 / 10) << 4 | (value % 10));
        }
        return out;
    }
}
