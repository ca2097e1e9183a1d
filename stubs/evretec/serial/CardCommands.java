/*
 * Stand-in of the secure processor's card commands (not a part of this program): the IC card reader, one PSAM
 * socket and the RF card type, in the command group 1E that com.evretec.command.icc.IccCommand and
 * com.evretec.command.rfcard.CmdRfCard define. Slots are 0 IC card, 1..3 PSAM1..3, 4 RF card.
 *
 * A test presents a card with insertCard (IC slot) or insertSam (PSAM1): its ATR and its answers, a map from the
 * command APDU in upper-case hex to the response (data SW1 SW2); an APDU the map does not hold is answered with
 * 6D 00 (instruction not supported). The RF slot and PSAM2/3 stay empty. Power on, reset, APDUs and the QR code
 * file for an empty slot, or an APDU for a card that is not powered, are refused with "06"; a slot number out of
 * range or data that do not parse with "02". Detect and power off answer for an empty slot too. The QR code
 * file is read from the IC card with READ BINARY (00 B0, P1 = 0x80 | file id, P2 00, Le 00).
 */
package evretec.serial;

import java.util.HashMap;
import java.util.Map;

public class CardCommands {
    public static final int SLOT_IC = 0;
    public static final int SLOT_PSAM1 = 1;
    public static final int SLOT_RF = 4;

    /** Detect states. */
    private static final byte NO_CARD = 0x00;
    private static final byte POWERED = 0x01;
    private static final byte PRESENT = 0x02;

    private static final String EMPTY_SLOT = "06";
    private static final byte[] INS_NOT_SUPPORTED = {0x6D, 0x00};

    /** A card in a slot. */
    private static class Card {
        final byte[] atr;
        final Map<String, byte[]> responses;
        boolean powered;

        Card(byte[] atr, Map<String, byte[]> responses) {
            this.atr = atr.clone();
            this.responses = new HashMap<>(responses);
        }

        byte[] exchange(byte[] apdu) {
            byte[] response = responses.get(TerminalCommands.hex(apdu));
            return response == null ? INS_NOT_SUPPORTED.clone() : response.clone();
        }
    }

    private final Card[] slots = new Card[5];
    private int rfCardType = -1;

    public CardCommands(SecureProcessor device) {
        // power on / reset: [slot] -> LL ATR
        on(device, 0x01, params -> powerOn(params[0]));
        // power off: [slot] -> [00]
        on(device, 0x02, params -> {
            Card card = slots[params[0]];
            if (card != null) {
                card.powered = false;
            }
            return new byte[] {0x00};
        });
        // APDU: [slot] LL apdu -> LL response
        on(device, 0x03, params -> TerminalCommands.llvar(powered(params[0]).exchange(TerminalCommands.llvarData(params, 1))));
        // detect: [slot] -> [state]
        on(device, 0x04, params -> {
            Card card = slots[params[0]];
            return new byte[] {card == null ? NO_CARD : card.powered ? POWERED : PRESENT};
        });
        // SAM APDU: [sam 1..3] [socket] LL apdu -> LL response; one socket (0) per SAM
        on(device, 0x05, params -> {
            int sam = sam(params[0]);
            if (params[1] != 0) {
                throw new SecureProcessor.Refusal(EMPTY_SLOT);
            }
            return TerminalCommands.llvar(powered(sam).exchange(TerminalCommands.llvarData(params, 2)));
        });
        // PSAM reset: [psam 0..2] [mode] -> LL ATR
        on(device, 0x06, params -> powerOn(sam(params[0] + 1)));
        // QR code file of the IC card: [file id] -> LL data SW1 SW2
        on(device, 0x07, params -> TerminalCommands.llvar(powered(SLOT_IC).exchange(
                new byte[] {0x00, (byte) 0xB0, (byte) (0x80 | params[0]), 0x00, 0x00})));
        // RF card type: [type] -> [00]
        on(device, 0x08, params -> {
            rfCardType = params[0] & 0xFF;
            return new byte[] {0x00};
        });
    }

    /** Registers a 1E command; a slot out of range or data that do not parse are refused with "02". */
    private void on(SecureProcessor device, int cmd2, SecureProcessor.Command command) {
        device.register(0x1E, cmd2, params -> {
            try {
                return command.run(params);
            } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
                throw new SecureProcessor.Refusal("02");
            }
        });
    }

    private byte[] powerOn(int slot) throws SecureProcessor.Refusal {
        Card card = slots[slot];
        if (card == null) {
            throw new SecureProcessor.Refusal(EMPTY_SLOT);
        }
        card.powered = true;
        return TerminalCommands.llvar(card.atr);
    }

    private Card powered(int slot) throws SecureProcessor.Refusal {
        Card card = slots[slot];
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

    /** Puts a card into the IC slot (not powered). */
    public void insertCard(byte[] atr, Map<String, byte[]> responses) {
        slots[SLOT_IC] = new Card(atr, responses);
    }

    public void removeCard() {
        slots[SLOT_IC] = null;
    }

    /** Puts a SAM into the PSAM1 socket (not powered). */
    public void insertSam(byte[] atr, Map<String, byte[]> responses) {
        slots[SLOT_PSAM1] = new Card(atr, responses);
    }

    public void removeSam() {
        slots[SLOT_PSAM1] = null;
    }

    public boolean isPowered(int slot) {
        return slots[slot] != null && slots[slot].powered;
    }

    /** The RF card type last set (1E 08), -1 before. */
    public int getRfCardType() {
        return rfCardType;
    }
}
