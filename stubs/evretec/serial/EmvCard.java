/*
 * Stand-in for an EMV chip card with one debit application (a card is outside this program), for the IC slot of
 * CardCommands. Besides SELECT it answers GET PROCESSING OPTIONS (AIP, AFL of one record), READ RECORD (track 2
 * equivalent, PAN, expiry, sequence number, CDOL1, CDOL2, CVM list: online PIN), GET DATA (ATC, EC balance and
 * its currency) and GENERATE AC: the first one always asks to go online (ARQC, or AAC when the terminal asks for
 * it), the second gives a TC when the terminal asks for one and the issuer's response code (first CDOL2 field)
 * is "00", else an AAC. Cryptograms are the first 8 bytes of SHA-256 over the card key, ATC and DOL data.
 */
package evretec.serial;

import evretec.emv.EmvKernel;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EmvCard extends CardCommands.Card {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private final byte[] aid;
    private final byte[] label;
    private final byte[] record;
    private final byte[] key = "card master key".getBytes();
    private final Map<Integer, byte[]> getData = new HashMap<>();
    private int atc;
    private boolean firstAcDone;

    /** A card of the application aid (hex) with the PAN and expiry date (YYMM), label and EC balance in cents. */
    public EmvCard(String aid, String pan, String expiry, String label, long ecBalance) {
        super(new byte[] {0x3B, 0x6E, 0x00, 0x00}, Collections.<String, byte[]>emptyMap());
        this.aid = EmvKernel.unhex(aid);
        this.label = label.getBytes();
        String track2 = pan + "D" + expiry + "220000000000";
        track2 += track2.length() % 2 == 0 ? "" : "F";
        record = tlv(0x70, join(tlv(0x57, EmvKernel.unhex(track2)),
                tlv(0x5A, EmvKernel.unhex(pan.length() % 2 == 0 ? pan : pan + "F")),
                tlv(0x5F24, EmvKernel.unhex(expiry + "31")), tlv(0x5F34, new byte[] {0x01}),
                tlv(0x8C, EmvKernel.unhex("9F02069F03069F1A0295055F2A029A039C019F3704")),
                tlv(0x8D, EmvKernel.unhex("8A0295059F3704")),
                tlv(0x8E, EmvKernel.unhex("000000000000000042031F00"))));
        getData.put(0x9F79, EmvKernel.amount(ecBalance));
        getData.put(0x9F51, new byte[] {0x01, 0x56});
    }

    @Override
    byte[] exchange(byte[] apdu) {
        int p1 = apdu[2] & 0xFF;
        byte[] body = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        switch ((apdu[0] & 0xFF) << 8 | (apdu[1] & 0xFF)) {
            case 0x00A4:
                if (!Arrays.equals(body, aid)) {
                    return sw(0x6A82);
                }
                return answer(tlv(0x6F, join(tlv(0x84, aid), tlv(0xA5, join(tlv(0x50, label), tlv(0x87, new byte[] {(byte) 0x81}))))));
            case 0x80A8:
                firstAcDone = false;
                return answer(join(new byte[] {(byte) 0x80, 0x06, 0x18, 0x00}, new byte[] {0x08, 0x01, 0x01, 0x00}));
            case 0x00B2:
                return p1 == 1 && (apdu[3] & 0xFF) == 0x0C ? answer(record) : sw(0x6A83);
            case 0x80CA:
                int tag = p1 << 8 | (apdu[3] & 0xFF);
                byte[] value = tag == 0x9F36 ? new byte[] {(byte) (atc >> 8), (byte) atc} : getData.get(tag);
                return value == null ? sw(0x6A88) : answer(tlv(tag, value));
            case 0x80AE:
                int type = p1 & 0xC0;
                if (!firstAcDone) {
                    firstAcDone = true;
                    atc++;
                    type = type == EmvKernel.AAC ? EmvKernel.AAC : EmvKernel.ARQC;
                } else {
                    type = type == EmvKernel.TC && body.length >= 2 && body[0] == '0' && body[1] == '0' ? EmvKernel.TC : EmvKernel.AAC;
                }
                byte[] ac = Arrays.copyOf(sha256(join(key, new byte[] {(byte) (atc >> 8), (byte) atc}, body)), 8);
                byte[] out = join(new byte[] {(byte) type, (byte) (atc >> 8), (byte) atc}, ac, new byte[] {0x07, 0x01, 0x01, 0x03, (byte) 0xA0, 0x00, 0x00});
                return answer(join(new byte[] {(byte) 0x80, (byte) out.length}, out));
            default:
                return super.exchange(apdu);
        }
    }

    private static byte[] answer(byte[] data) {
        return join(data, OK);
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] tlv(int tag, byte[] value) {
        return EmvKernel.tlv(tag, value);
    }

    private static byte[] join(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] part : parts) {
            out = EmvKernel.concat(out, part);
        }
        return out;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
