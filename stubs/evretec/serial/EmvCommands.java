/*
 * Stand-in of the secure processor's EMV kernel (group 1C of com.evretec.command.emv.EmvCommand; not a part of
 * this program). It keeps the terminal parameters (1C 11) and the AID and CAPK parameters (1C 12 / 1C 13:
 * 01 clear, 02 add, 03 delete, 04 read the next one), and runs a transaction (1C 14) with the chip card of
 * insertCard on a thread of its own. Each step is an event frame that the host reads unasked and waits for its
 * confirmation: 15 application choice (when the card wants one), 16 card number check, 17 online PIN (when the
 * card's CVM list asks for it); then 20 the first result (DF75 03: go online, with the card's cryptogram).
 * The issuer's answer (1C 22, TLV with 8A) leads to the second GENERATE AC: DF75 00 approved (TC) or 02 declined
 * (AAC). 1C 05 runs a transaction in one go up to the first GENERATE AC. 1C 21 and 1C 25 read and set tags of
 * the transaction, 1C 23 reads the EC balance (DF75 0C contact, 11 contactless), 1C 28 ends the transaction.
 * Results of a transaction that cannot go on: F8 no application, F0 the card refused its reading, FC cancelled
 * (or no confirmation within 60 s).
 */
package evretec.serial;

import evretec.emv.EmvKernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmvCommands {
    private static final byte[] OK = {0x00};
    private final SecureProcessor device;
    private final Map<Integer, byte[]> terminal = new HashMap<>();
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> capks = new ArrayList<>();
    private final int[] cursors = new int[2];
    private final Map<Integer, byte[]> confirmations = new HashMap<>();
    private EmvCard card;
    private EmvKernel kernel;

    public EmvCommands(SecureProcessor device) {
        this.device = device;
        device.register(0x1C, 0x05, params -> TerminalCommands.llvar(quick(TerminalCommands.llvarData(params, 0))));
        device.register(0x1C, 0x11, params -> {
            EmvKernel.parse(TerminalCommands.llvarData(params, 0), terminal);
            return OK;
        });
        device.register(0x1C, 0x12, params -> list(aids, 0, params, 0x9F06));
        device.register(0x1C, 0x13, params -> list(capks, 1, params, 0x9F06, 0x9F22));
        device.register(0x1C, 0x14, params -> {
            EmvKernel transaction = newKernel();
            EmvKernel.parse(TerminalCommands.llvarData(params, 0), transaction.data);
            synchronized (confirmations) {
                kernel = transaction;
                confirmations.clear();
            }
            new Thread(() -> run(transaction)).start();
            return null;
        });
        for (int step = 0x15; step <= 0x19; step++) {
            int cmd = step;
            device.register(0x1C, cmd, params -> {
                synchronized (confirmations) {
                    confirmations.put(cmd, params);
                    confirmations.notifyAll();
                }
                return null;
            });
        }
        device.register(0x1C, 0x21, params -> {
            Map<Integer, byte[]> request = new HashMap<>();
            EmvKernel.parse(TerminalCommands.llvarData(params, 0), request);
            return TerminalCommands.llvar(objects(request.getOrDefault(0xDF35, new byte[0])));
        });
        device.register(0x1C, 0x22, params -> TerminalCommands.llvar(secondAc(TerminalCommands.llvarData(params, 0))));
        device.register(0x1C, 0x23, params -> TerminalCommands.llvar(balance(params[0])));
        device.register(0x1C, 0x25, params -> {
            byte[] data = TerminalCommands.llvarData(params, 2);
            if (params[0] == 0x00) {
                EmvKernel.parse(data, kernel().data);
                return OK;
            }
            return EmvKernel.concat(OK, TerminalCommands.llvar(objects(data)));
        });
        device.register(0x1C, 0x27, params -> OK);
        device.register(0x1C, 0x28, params -> {
            synchronized (confirmations) {
                kernel = null;
                confirmations.notifyAll();
            }
            return null;
        });
    }

    /** Puts the chip card into the IC slot, where the kernel reads it. */
    public void insertCard(EmvCard card) {
        this.card = card;
        device.cards.insertCard(card);
    }

    /** A list of parameter TLVs, each known by the values of its key tags. */
    private byte[] list(List<byte[]> list, int cursor, byte[] params, int... keyTags) throws SecureProcessor.Refusal {
        byte[] data = params.length > 2 ? TerminalCommands.llvarData(params, 1) : new byte[0];
        switch (params[0]) {
            case 0x01:
                list.clear();
                return OK;
            case 0x02:
                list.removeIf(item -> key(item, keyTags).equals(key(data, keyTags)));
                list.add(data);
                return OK;
            case 0x03:
                return list.removeIf(item -> key(item, keyTags).equals(key(data, keyTags))) ? OK : new byte[] {0x01};
            case 0x04:
                if (list.isEmpty()) {
                    return new byte[] {0x02, 0x00, 0x00};
                }
                byte[] item = list.get(cursors[cursor] % list.size());
                cursors[cursor] = (cursors[cursor] + 1) % list.size();
                return EmvKernel.concat(new byte[] {(byte) (cursors[cursor] == 0 ? 0x01 : 0x00)}, TerminalCommands.llvar(item));
            default:
                throw new SecureProcessor.Refusal("02");
        }
    }

    private static String key(byte[] tlv, int... keyTags) {
        Map<Integer, byte[]> tags = new HashMap<>();
        EmvKernel.parse(tlv, tags);
        StringBuilder key = new StringBuilder();
        for (int tag : keyTags) {
            key.append(TerminalCommands.hex(tags.getOrDefault(tag, new byte[0]))).append('/');
        }
        return key.toString();
    }

    private EmvKernel newKernel() throws SecureProcessor.Refusal {
        if (card == null) {
            throw new SecureProcessor.Refusal("06");
        }
        EmvKernel transaction = new EmvKernel(card::exchange);
        transaction.data.putAll(terminal);
        return transaction;
    }

    private EmvKernel kernel() throws SecureProcessor.Refusal {
        EmvKernel transaction = kernel;
        if (transaction == null) {
            throw new SecureProcessor.Refusal("06");
        }
        return transaction;
    }

    /** The transaction's steps, as events. */
    private void run(EmvKernel transaction) {
        List<Map<Integer, byte[]>> candidates = transaction.candidates(names());
        if (candidates.isEmpty()) {
            result(transaction, "F8");
            return;
        }
        int index = 0;
        if (EmvKernel.confirmationRequired(candidates)) {
            byte[] list = {(byte) candidates.size()};
            for (Map<Integer, byte[]> candidate : candidates) {
                byte[] name = candidate.getOrDefault(0x50, candidate.get(0x84));
                list = EmvKernel.concat(list, EmvKernel.concat(list.length > 1 ? new byte[] {(byte) 0x84} : new byte[0],
                        EmvKernel.concat(new byte[] {(byte) name.length}, name)));
            }
            byte[] choice = step(transaction, 0x15, TerminalCommands.llvar(list));
            if (choice == null || choice[0] != 0x01 || choice[1] < 1 || choice[1] > candidates.size()) {
                result(transaction, "FC");
                return;
            }
            index = choice[1] - 1;
        }
        if (!transaction.readApplication(candidates.get(index).get(0x84))) {
            result(transaction, "F0");
            return;
        }
        if (step(transaction, 0x16, TerminalCommands.llvar(EmvKernel.tlv(0x5A, transaction.data.get(0x5A)))) == null) {
            result(transaction, "FC");
            return;
        }
        if (transaction.onlinePin()) {
            byte[] pin = step(transaction, 0x17, new byte[] {0x03, 0x03, 0x3C});
            if (pin == null) {
                result(transaction, "FC");
                return;
            }
            transaction.data.put(0x99, TerminalCommands.llvarData(pin, 24));
        }
        int type = transaction.generateAc(EmvKernel.ARQC, false);
        result(transaction, type == EmvKernel.ARQC ? "03" : type == EmvKernel.TC ? "01" : type == EmvKernel.AAC ? "02" : "FB");
    }

    /** Sends the event of a step and waits for its confirmation; null when the transaction ended. */
    private byte[] step(EmvKernel transaction, int cmd, byte[] data) {
        device.answer((byte) 1, (byte) 0x1C, (byte) cmd, "00", data);
        long end = System.currentTimeMillis() + 60000;
        synchronized (confirmations) {
            while (kernel == transaction && !confirmations.containsKey(cmd) && System.currentTimeMillis() < end) {
                try {
                    confirmations.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return kernel == transaction ? confirmations.remove(cmd) : null;
        }
    }

    private void result(EmvKernel transaction, String code) {
        transaction.data.put(0xDF75, EmvKernel.unhex(code));
        device.answer((byte) 1, (byte) 0x1C, (byte) 0x20, "00", TerminalCommands.llvar(
                transaction.objects(Arrays.asList(0xDF75, 0x9F26, 0x9F27, 0x9F36, 0x9F10, 0x5A))));
    }

    /** A transaction in one go up to the first GENERATE AC: the result and the tags the request's DF35 lists. */
    private byte[] quick(byte[] request) throws SecureProcessor.Refusal {
        EmvKernel transaction = newKernel();
        EmvKernel.parse(request, transaction.data);
        List<Map<Integer, byte[]>> candidates = transaction.candidates(names());
        String result = candidates.isEmpty() ? "F8" : transaction.readApplication(candidates.get(0).get(0x84)) ? null : "F0";
        if (result == null) {
            int type = transaction.generateAc(EmvKernel.ARQC, false);
            result = type == EmvKernel.ARQC ? "03" : type == EmvKernel.AAC ? "02" : "FB";
        }
        kernel = transaction;
        byte[] tags = transaction.objects(EmvKernel.tags(transaction.data.getOrDefault(0xDF35, new byte[0])));
        return EmvKernel.concat(EmvKernel.tlv(0xDF75, EmvKernel.unhex(result)), EmvKernel.tlv(0xDF35, tags));
    }

    /** The issuer's answer and the second GENERATE AC. */
    private byte[] secondAc(byte[] answer) throws SecureProcessor.Refusal {
        EmvKernel transaction = kernel();
        EmvKernel.parse(answer, transaction.data);
        boolean approved = Arrays.equals(transaction.data.get(0x8A), "00".getBytes());
        int type = transaction.generateAc(approved ? EmvKernel.TC : EmvKernel.AAC, true);
        transaction.data.put(0xDF75, new byte[] {(byte) (type == EmvKernel.TC ? 0x00 : type == EmvKernel.AAC ? 0x02 : 0xFB)});
        transaction.data.put(0x9B, new byte[] {(byte) 0xE8, 0x00});
        return transaction.objects(Arrays.asList(0xDF75, 0x9B, 0x50, 0x9F26, 0x9F36, 0x9F37, 0x95));
    }

    /** Reads the EC balance of the card's application. */
    private byte[] balance(byte flag) throws SecureProcessor.Refusal {
        EmvKernel transaction = newKernel();
        List<Map<Integer, byte[]>> candidates = transaction.candidates(names());
        if (candidates.isEmpty() || !transaction.readApplication(candidates.get(0).get(0x84))) {
            return EmvKernel.tlv(0xDF75, new byte[] {(byte) 0xF0});
        }
        transaction.data.put(0xDF75, new byte[] {(byte) (flag == 0 ? 0x0C : 0x11)});
        transaction.data.put(0x9F79, transaction.getData(0x9F79));
        transaction.data.put(0x9F51, transaction.getData(0x9F51));
        transaction.data.values().removeIf(value -> value == null);
        return transaction.objects(Arrays.asList(0xDF75, 0x9F79, 0x9F51));
    }

    private byte[] objects(byte[] tagList) throws SecureProcessor.Refusal {
        return kernel().objects(EmvKernel.tags(tagList));
    }

    private List<byte[]> names() {
        List<byte[]> names = new ArrayList<>();
        for (byte[] aid : aids) {
            Map<Integer, byte[]> tags = new HashMap<>();
            EmvKernel.parse(aid, tags);
            if (tags.containsKey(0x9F06)) {
                names.add(tags.get(0x9F06));
            }
        }
        return names;
    }
}
