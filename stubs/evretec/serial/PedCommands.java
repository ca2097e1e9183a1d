/*
 * Stand-in of the secure processor's PIN pad commands, group 1A (not a part of this program): its key store
 * (transfer keys, master keys, work keys for data / PIN / MAC, plain DES keys, DUKPT keys), the PIN keypad and the
 * touch screen it can take over, and the cryptography on those keys (DES / triple-DES, ANSI X9.9 and X9.19 MACs,
 * ISO 9564 PIN blocks formats 0 to 3, check values, ANSI X9.24 DUKPT key derivation).
 *
 * Keys are kept by type (PedCommands.TYPE_*) and index. A command answers response code "00" and a status byte
 * first: 00 done, 01 key index out of 1..100, 02 wrong key length, 03 no such key, 04 no card number, 05 parameter
 * or check value wrong. A test loads keys through the program and enters the PIN with press(): digits, B (delete),
 * R (clear), C (cancel) and E (confirm). The PIN held is used by the next PIN block and then forgotten.
 */
package evretec.serial;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PedCommands {
    public static final int TYPE_DATA = 1;
    public static final int TYPE_PIN = 2;
    public static final int TYPE_MAC = 3;
    public static final int TYPE_TRANSFER = 4;
    public static final int TYPE_MASTER = 5;
    public static final int TYPE_PLAIN_DES = 6;

    /** Touch entry states as the host polls them (1A 2D: state, PIN length, last key). */
    static final byte INPUT = 0;
    static final byte CONFIRMED = 1;
    static final byte CANCELLED = 2;
    static final byte TIMED_OUT = 3;

    private static final byte BAD_INDEX = 0x01;
    private static final byte BAD_LENGTH = 0x02;
    private static final byte NO_KEY = 0x03;
    private static final byte NO_PAN = 0x04;
    private static final byte BAD_PARAM = 0x05;
    private static final byte[] OK = {0x00};
    private static final byte[] PIN_VARIANT = hexBytes("00000000000000FF00000000000000FF");
    private static final byte[] MAC_VARIANT = hexBytes("000000000000FF00000000000000FF00");
    private static final byte[] DATA_VARIANT = hexBytes("0000000000FF00000000000000FF0000");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final Map<Integer, DukptKey> dukptKeys = new HashMap<>();
    private DukptKey lastDukpt;
    private final StringBuilder pin = new StringBuilder();
    private int maxPinLength = 12;
    private boolean touchOwned;
    private byte touchState;
    private long touchDeadline;
    private byte lastKey;

    /** A refusal carried in the status byte. */
    private static class Failure extends Exception {
        final byte status;

        Failure(byte status) {
            this.status = status;
        }
    }

    private interface Op {
        byte[] run(Reader in) throws Failure, GeneralSecurityException;
    }

    public PedCommands(SecureProcessor device) {
        on(device, 0x02, this::loadMasterKey);
        on(device, 0x03, in -> status(llvar(cipherByWorkKey(in.u8(), in.u8(), in.u8(), in.u8(), in))));
        on(device, 0x04, this::mac);
        on(device, 0x05, this::loadWorkKey);
        on(device, 0x17, this::loadDukptKey);
        on(device, 0x19, this::loadKek);
        on(device, 0x1A, this::encryptPin);
        on(device, 0x1B, in -> {
            int index = index(in.u8());
            keys.put(TYPE_PLAIN_DES << 8 | index, desKey(in.llvar()));
            return OK;
        });
        on(device, 0x1C, in -> {
            int index = in.u8();
            return status(kcv(key(in.u8(), index)));
        });
        on(device, 0x1D, this::desComputation);
        on(device, 0x1E, in -> {
            if (keys.remove(TYPE_MASTER << 8 | in.u8()) == null) {
                throw new Failure(NO_KEY);
            }
            return OK;
        });
        device.register(0x1A, 0x1F, params -> {
            keys.clear();
            dukptKeys.clear();
            lastDukpt = null;
            return null;
        });
        device.register(0x1A, 0x2A, params -> TerminalCommands.llvar(random(params[0] & 0xFF)));
        on(device, 0x2C, this::touchLayout);
        device.register(0x1A, 0x2D, params -> touchState());
        on(device, 0x2E, this::switchTouchScreen);
        device.register(0x1A, 0x2F, params -> null);
        on(device, 0x31, in -> status(llvar(dukpt(lastDukpt).ksn)));
        on(device, 0x32, in -> {
            if (dukpt(dukptKeys.remove(in.u8())) == lastDukpt) {
                lastDukpt = null;
            }
            return OK;
        });
        on(device, 0x33, in -> {
            dukpt(dukptKeys.get(in.u8()));
            return OK;
        });
        on(device, 0x34, this::dukptEncrypt);
    }

    private void on(SecureProcessor device, int cmd2, Op op) {
        device.register(0x1A, cmd2, params -> {
            try {
                return op.run(new Reader(params));
            } catch (Failure failure) {
                return new byte[] {failure.status};
            } catch (GeneralSecurityException | RuntimeException e) {
                throw new SecureProcessor.Refusal("02");
            }
        });
    }

    /** Keys pressed on the PIN keypad or on the touch screen the device took over. */
    public synchronized void press(String pressed) {
        for (char c : pressed.toCharArray()) {
            if (c >= '0' && c <= '9' && pin.length() < maxPinLength) {
                pin.append(c);
            } else if (c == 'B' && pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            } else if (c == 'R') {
                pin.setLength(0);
            } else if (c == 'C') {
                touchState = CANCELLED;
            } else if (c == 'E') {
                touchState = CONFIRMED;
            }
            lastKey = (byte) c;
        }
    }

    /** A PIN service's entry starts: the PIN held is cleared and takes up to maxLength digits. */
    public synchronized void startEntry(int maxLength) {
        pin.setLength(0);
        maxPinLength = maxLength;
    }

    public boolean isTouchScreenOwned() {
        return touchOwned;
    }

    /**
     * The PIN block of the PIN held, under the key that keysType and keyIndex name (0/4 MK/SK PIN key, 1/8 DUKPT
     * key, 2 plain DES key), in format 0 (codes 0, 2, 3), 1 (4), 2 (5) or 3 (6); 8 gives the PIN digits unencrypted.
     * An empty PIN gives an empty block. Its KSN (zeros when not DUKPT) is in the second element.
     */
    public synchronized byte[][] pinBlock(int keysType, int keyIndex, int format, String pan)
            throws SecureProcessor.Refusal {
        try {
            return pinBlock0(keysType, keyIndex, format, pan);
        } catch (Failure failure) {
            throw new SecureProcessor.Refusal(TerminalCommands.hex(new byte[] {failure.status}));
        } catch (GeneralSecurityException e) {
            throw new SecureProcessor.Refusal("02");
        }
    }

    private byte[][] pinBlock0(int keysType, int keyIndex, int format, String pan)
            throws Failure, GeneralSecurityException {
        String digits = pin.toString();
        pin.setLength(0);
        byte[] ksn = new byte[10];
        if (format == 8 || digits.isEmpty()) {
            return new byte[][] {digits.getBytes(StandardCharsets.US_ASCII), ksn};
        }
        if (format == 1 || format > 6) {
            throw new Failure(BAD_PARAM);
        }
        StringBuilder block = new StringBuilder();
        boolean withPan = format == 0 || format == 2 || format == 3 || format == 6;
        block.append(format == 4 ? '1' : format == 5 ? '2' : format == 6 ? '3' : '0');
        block.append(Integer.toHexString(digits.length()).toUpperCase()).append(digits);
        while (block.length() < 16) {
            block.append(format == 4 ? Integer.toHexString(RANDOM.nextInt(16))
                    : format == 6 ? Integer.toHexString(10 + RANDOM.nextInt(6)) : "F");
        }
        byte[] clear = hexBytes(block.toString().toUpperCase());
        if (withPan) {
            String number = pan == null ? "" : pan.replaceAll("[^0-9]", "");
            if (number.length() < 13) {
                throw new Failure(NO_PAN);
            }
            String account = number.substring(number.length() - 13, number.length() - 1);
            clear = xor(clear, hexBytes("0000" + account));
        }
        byte[] key;
        if (keysType == 1 || keysType == 8) {
            DukptKey dukpt = dukpt(dukptKeys.get(keyIndex));
            key = dukpt.next(PIN_VARIANT);
            ksn = dukpt.ksn.clone();
        } else if (keysType == 0 || keysType == 4) {
            key = key(TYPE_PIN, keyIndex);
        } else if (keysType == 2) {
            key = key(TYPE_PLAIN_DES, keyIndex);
        } else {
            throw new Failure(BAD_PARAM);
        }
        return new byte[][] {des(key, clear, true, null), ksn};
    }

    // ---- commands ----

    /** [kek type, index, decrypting key index, TMS flag, key form, LL key, LL check value, (LL IV)]. */
    private byte[] loadMasterKey(Reader in) throws Failure, GeneralSecurityException {
        int kekType = in.u8();
        int index = index(in.u8());
        int decryptIndex = in.u8();
        in.u8();
        int form = in.u8();
        byte[] data = in.llvar();
        byte[] checkValue = in.llvar();
        byte[] iv = in.more() ? in.llvar() : null;
        if (form != 1 && form != 2) {
            throw new Failure(BAD_PARAM);
        }
        if (form == 1) {
            int kek = kekType == 2 ? TYPE_MASTER : TYPE_TRANSFER;
            data = des(key(kek, index(decryptIndex)), data, false, iv == null || iv.length == 0 ? null : iv);
        }
        return store(kekType == 3 ? TYPE_TRANSFER : TYPE_MASTER, index, data, checkValue);
    }

    /** [work key type, master key index, work key index, LL key, decrypting key type, LL check value, (LL IV)]. */
    private byte[] loadWorkKey(Reader in) throws Failure, GeneralSecurityException {
        int type = in.u8();
        int masterIndex = index(in.u8());
        int index = index(in.u8());
        byte[] data = in.llvar();
        int decryptType = in.u8();
        byte[] checkValue = in.llvar();
        byte[] iv = in.more() ? in.llvar() : null;
        if (type < TYPE_DATA || type > TYPE_MAC || decryptType > 1) {
            throw new Failure(BAD_PARAM);
        }
        byte[] master = key(decryptType == 1 ? TYPE_TRANSFER : TYPE_MASTER, masterIndex);
        return store(type, index, des(master, data, false, iv == null || iv.length == 0 ? null : iv), checkValue);
    }

    /** [type, index, (check value, 3 bytes), LL key]: a plain transfer key (KEK). */
    private byte[] loadKek(Reader in) throws Failure {
        in.u8();
        int index = index(in.u8());
        byte[] checkValue = in.peekLength(3) ? in.fixed(3) : null;
        return store(TYPE_TRANSFER, index, in.llvar(), checkValue);
    }

    private byte[] store(int type, int index, byte[] key, byte[] checkValue) throws Failure {
        byte[] kcv = kcv(desKey(key));
        if (checkValue != null && checkValue.length > 0
                && !Arrays.equals(checkValue, Arrays.copyOf(kcv, Math.min(checkValue.length, 8)))) {
            throw new Failure(BAD_PARAM);
        }
        keys.put(type << 8 | index, key);
        return status(kcv);
    }

    /** [MK/SK key group, 0 work key / 1 DUKPT, key index, key type, LL data, IV, algorithm, LL ext, DES type]. */
    private byte[] mac(Reader in) throws Failure, GeneralSecurityException {
        in.u8();
        int inputMode = in.u8();
        int index = in.u8();
        int type = in.u8();
        byte[] data = in.llvar();
        byte[] iv = in.fixed(in.ivLength(1, 1));
        int algorithm = in.u8();
        byte[] key = inputMode == 1 ? dukpt(dukptKeys.get(index)).next(MAC_VARIANT) : key(type, index);
        byte[] chain = Arrays.copyOf(iv, 8);
        if (algorithm == 0 || algorithm == 4) {
            for (int i = 0; i < data.length; i += 8) {
                chain = des(key, xor(chain, Arrays.copyOfRange(data, i, i + 8)), true, null);
            }
        } else if (algorithm == 1) {
            byte[] left = Arrays.copyOf(key, 8);
            for (int i = 0; i < data.length; i += 8) {
                chain = des(left, xor(chain, Arrays.copyOfRange(data, i, i + 8)), true, null);
            }
            chain = des(left, des(Arrays.copyOfRange(key, 8, 16), chain, false, null), true, null);
        } else {
            throw new Failure(BAD_PARAM);
        }
        return status(chain);
    }

    /** Encrypts or decrypts in.llvar() with a work key: 1 CBC, 2 ECB encryption, 3 CBC, 4 ECB decryption. */
    private byte[] cipherByWorkKey(int index, int type, int algorithm, int mode, Reader in)
            throws Failure, GeneralSecurityException {
        byte[] data = in.llvar();
        byte[] iv = in.fixed(in.ivLength(0, 0));
        byte[] key = key(type, index);
        if (data.length % 8 != 0) {
            throw new Failure(BAD_PARAM);
        }
        boolean cbc = mode == 1 || mode == 3;
        boolean encrypt = mode == 1 || mode == 2 || mode == 0x0F;
        if (!encrypt && mode != 3 && mode != 4 && mode != 0xF0) {
            throw new Failure(BAD_PARAM);
        }
        return des(algorithm == 0 ? Arrays.copyOf(key, 8) : key, data, encrypt, cbc ? Arrays.copyOf(iv, 8) : null);
    }

    /** [key index, key type (0 plain DES key, 1 transfer key), 0 encrypt / 1 decrypt, 0 DES / 1 3DES, LL data]. */
    private byte[] desComputation(Reader in) throws Failure, GeneralSecurityException {
        int index = in.u8();
        int type = in.u8();
        boolean encrypt = in.u8() == 0;
        int desType = in.u8();
        byte[] key = key(type == 0 ? TYPE_PLAIN_DES : type == 1 ? TYPE_TRANSFER : -1, index);
        byte[] data = in.llvar();
        if (data.length % 8 != 0) {
            throw new Failure(BAD_PARAM);
        }
        return status(llvar(des(desType == 0 ? Arrays.copyOf(key, 8) : key, data, encrypt, null)));
    }

    /** [key index, keys type, PIN block format, custom data (20), LL card number, LL IV, DES type]. */
    private byte[] encryptPin(Reader in) throws Failure, GeneralSecurityException {
        int index = in.u8();
        int keysType = in.u8();
        int format = in.u8();
        in.fixed(20);
        String pan = new String(in.llvar(), StandardCharsets.US_ASCII);
        byte[][] block;
        synchronized (this) {
            block = pinBlock0(keysType, index, format, pan);
        }
        return status(concat(llvar(block[0]), block[1]));
    }

    /** [DUKPT index, key length, LL KSN, LL initial key, KSN range, LL check value]. */
    private byte[] loadDukptKey(Reader in) throws Failure {
        int index = in.u8();
        in.u8();
        byte[] ksn = in.llvar();
        byte[] key = in.llvar();
        in.u8();
        byte[] checkValue = in.llvar();
        if (ksn.length != 10) {
            throw new Failure(BAD_PARAM);
        }
        if (key.length != 16) {
            throw new Failure(BAD_LENGTH);
        }
        byte[] kcv = kcv(key);
        if (checkValue.length > 0 && !Arrays.equals(checkValue, Arrays.copyOf(kcv, Math.min(checkValue.length, 8)))) {
            throw new Failure(BAD_PARAM);
        }
        lastDukpt = new DukptKey(key, ksn);
        dukptKeys.put(index, lastDukpt);
        return status(llvar(kcv));
    }

    /** [method, DUKPT index, 0x?1 mode (high nibble 0 ECB, else CBC), MAC algorithm, mode, LL data, IV, LL ext]. */
    private byte[] dukptEncrypt(Reader in) throws Failure, GeneralSecurityException {
        in.u8();
        DukptKey dukpt = dukpt(dukptKeys.get(in.u8()));
        int mode = in.u8();
        in.u8();
        in.u8();
        byte[] data = in.llvar();
        byte[] iv = in.fixed(in.ivLength(0, 0));
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] cipher = des(dukpt.next(DATA_VARIANT), padded, true, (mode & 0xF0) == 0 ? null : Arrays.copyOf(iv, 8));
        return status(concat(dukpt.ksn.clone(), llvar(cipher)));
    }

    /** [0 take over: LL PIN lengths "4|6", timeout (s), encrypted flag] or [1 release, x, y]. */
    private synchronized byte[] switchTouchScreen(Reader in) {
        if (in.u8() != 0) {
            touchOwned = false;
            maxPinLength = 12;
            return null;
        }
        maxPinLength = 0;
        for (String length : new String(in.llvar(), StandardCharsets.US_ASCII).split("\\|")) {
            maxPinLength = Math.max(maxPinLength, Integer.parseInt(length.trim()));
        }
        int timeout = in.u8();
        touchDeadline = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout * 1000L;
        touchOwned = true;
        touchState = INPUT;
        pin.setLength(0);
        return null;
    }

    /** [display type, key count, LL keys "N|Z|l|t|r|b-..."]: digits drawn at random on the keys valued "Z". */
    private synchronized byte[] touchLayout(Reader in) {
        in.u8();
        in.u8();
        String keys = new String(in.llvar(), StandardCharsets.US_ASCII);
        List<Integer> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(i);
        }
        Collections.shuffle(digits, RANDOM);
        StringBuilder drawn = new StringBuilder();
        for (String key : keys.split("-")) {
            String[] fields = key.split("\\|");
            if (fields.length == 6 && "N".equals(fields[0]) && "Z".equals(fields[1]) && !digits.isEmpty()) {
                fields[1] = String.valueOf(digits.remove(0));
            }
            drawn.append(String.join("|", fields)).append('-');
        }
        return status(llvar(drawn.toString().getBytes(StandardCharsets.US_ASCII)));
    }

    private synchronized byte[] touchState() {
        if (touchState == INPUT && System.currentTimeMillis() > touchDeadline) {
            touchState = TIMED_OUT;
        }
        return new byte[] {touchState, (byte) pin.length(), lastKey};
    }

    // ---- keys ----

    private byte[] key(int type, int index) throws Failure {
        byte[] key = keys.get(type << 8 | index);
        if (key == null) {
            throw new Failure(NO_KEY);
        }
        return key;
    }

    private static int index(int index) throws Failure {
        if (index < 1 || index > 100) {
            throw new Failure(BAD_INDEX);
        }
        return index;
    }

    private static byte[] desKey(byte[] key) throws Failure {
        if (key.length != 8 && key.length != 16 && key.length != 24) {
            throw new Failure(BAD_LENGTH);
        }
        return key;
    }

    private static DukptKey dukpt(DukptKey key) throws Failure {
        if (key == null) {
            throw new Failure(NO_KEY);
        }
        return key;
    }

    private static byte[] kcv(byte[] key) {
        try {
            return des(key, new byte[8], true, null);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ANSI X9.24 DUKPT: the initial key and the KSN, whose 21-bit counter goes up for each key used. */
    private static class DukptKey {
        final byte[] initialKey;
        final byte[] ksn;

        DukptKey(byte[] initialKey, byte[] ksn) {
            this.initialKey = initialKey.clone();
            this.ksn = ksn.clone();
        }

        byte[] next(byte[] variant) throws GeneralSecurityException {
            int counter = ((ksn[7] & 0x1F) << 16 | (ksn[8] & 0xFF) << 8 | (ksn[9] & 0xFF)) + 1;
            ksn[7] = (byte) (ksn[7] & 0xE0 | counter >> 16 & 0x1F);
            ksn[8] = (byte) (counter >> 8);
            ksn[9] = (byte) counter;
            byte[] register = Arrays.copyOfRange(ksn, 2, 10);
            register[5] &= (byte) 0xE0;
            register[6] = 0;
            register[7] = 0;
            byte[] key = initialKey.clone();
            for (int bit = 0x100000; bit > 0; bit >>= 1) {
                if ((counter & bit) != 0) {
                    register[5] |= (byte) (bit >> 16);
                    register[6] |= (byte) (bit >> 8);
                    register[7] |= (byte) bit;
                    key = concat(halfKey(xor(key, hexBytes("C0C0C0C000000000C0C0C0C000000000")), register),
                            halfKey(key, register));
                }
            }
            return xor(key, variant);
        }

        private static byte[] halfKey(byte[] key, byte[] register) throws GeneralSecurityException {
            byte[] right = Arrays.copyOfRange(key, 8, 16);
            return xor(des(Arrays.copyOf(key, 8), xor(register, right), true, null), right);
        }
    }

    // ---- helpers ----

    /** DES (8-byte key) or triple DES (16 or 24), ECB, or CBC with the IV given. */
    static byte[] des(byte[] key, byte[] data, boolean encrypt, byte[] iv) throws GeneralSecurityException {
        boolean single = key.length == 8;
        byte[] full = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
        Cipher cipher = Cipher.getInstance((single ? "DES" : "DESede") + (iv == null ? "/ECB" : "/CBC") + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(full, single ? "DES" : "DESede");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    static byte[] random(int length) {
        byte[] random = new byte[length];
        RANDOM.nextBytes(random);
        return random;
    }

    private static byte[] status(byte[] data) {
        return concat(OK, data);
    }

    private static byte[] llvar(byte[] data) {
        return TerminalCommands.llvar(data);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    static byte[] hexBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Reads a command's parameters: bytes, LLVAR fields (two BCD length bytes) and fixed fields. */
    static class Reader {
        private final byte[] data;
        private int offset;

        Reader(byte[] data) {
            this.data = data == null ? new byte[0] : data;
        }

        int u8() {
            return data[offset++] & 0xFF;
        }

        byte[] llvar() {
            byte[] value = TerminalCommands.llvarData(data, offset);
            offset += 2 + value.length;
            return value;
        }

        byte[] fixed(int length) {
            byte[] value = Arrays.copyOfRange(data, offset, offset + length);
            offset += length;
            return value;
        }

        boolean more() {
            return offset < data.length;
        }

        /** Whether an LLVAR field after skip bytes ends exactly at the end of the parameters. */
        boolean peekLength(int skip) {
            return endsAt(offset + skip, 0);
        }

        /** The IV before an LLVAR field is 8 or 16 bytes (by device model), with before / after bytes around it. */
        int ivLength(int before, int after) {
            return endsAt(offset + 8 + before, after) ? 8 : 16;
        }

        private boolean endsAt(int at, int after) {
            return at + 2 <= data.length
                    && at + 2 + TerminalCommands.bcd(data[at]) * 100 + TerminalCommands.bcd(data[at + 1]) + after == data.length;
        }
    }
}
