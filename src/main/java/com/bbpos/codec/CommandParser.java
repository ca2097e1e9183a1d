/*
 * Decodes response packets from a card-reading device and reports each result to a
 * DeviceController callback. handlePacket dispatches on the command byte. Its branches read fixed
 * payload offsets, turn bytes into hex strings, numbers or enum values, usually record the packet
 * through updateLastPacket, and then call one callback method. Multi-packet responses pass through
 * reassembleMessage or assembleMultiPacket, which share packetBuffer and packetCounter, so
 * fragments numbered 1 to total must arrive in order. The nested CardData2 and EncryptedCardData
 * classes unpack card-data layouts into string maps.
 */
package com.bbpos.codec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Keeps decoding state from one packet to the next. handlePacket is synchronized, so one packet at
 * a time updates the duplicate-detection fields and the shared reassembly buffer. getLastStatus
 * and reset read and write lastStatus without that lock.
 */
final class CommandParser {

    /**
     * Ascending battery voltages, 101 entries with indices 0 to 100. handlePacket reports as
     * battery percentage the highest index whose voltage is below the measured one, or 0 when none
     * is. For example, 3.7 V passes entry 42 (3.698) but not entry 43 (3.702), which gives 42. Any
     * voltage above 4.110 gives 100. Keep the values ascending, because the search stops at the
     * first entry the voltage does not exceed.
     */
    private static final double[] batteryVoltageTable = {3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.710, 3.714, 3.717, 3.721, 3.726, 3.730, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.830, 3.837, 3.843, 3.850, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.940, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.110};

    /**
     * Combined byte by byte with XorKeyF.mask to form the last four bytes of the key that
     * CardData2 uses for format 0x60 card data.
     */
    static final byte[] headerMagic = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    static final byte[] cipherSpec = {(byte) 0x44, (byte) 0x45, (byte) 0x53, (byte) 0x65, (byte) 0x64, (byte) 0x65, (byte) 0x2F, (byte) 0x45};

    //-----------private variables-----------//
    private byte lastStatus;
    /**
     * Together with lastStatus, this remembers the most recent packet recorded by
     * updateLastPacket. handlePacket compares command and payload contents against it to recognise
     * a repeated packet; reset clears both.
     */
    private byte[] lastPayload;

    /**
     * Receives every decoded result. The background threads started for command 0x43 and for
     * unrecognised commands also call it after handlePacket has returned.
     */
    private DeviceController callback;

    /**
     * Text list being collected for command 0x07. A fragment numbered 1 replaces it with a new
     * list instead of clearing it, so a list already handed to onTextList is not reused by a later
     * sequence that starts with fragment 1.
     */
    private ArrayList<String> textParts;

    /**
     * Shared by reassembleMessage and assembleMultiPacket. A fragment numbered 1 of any command
     * resets it, so only one multi-packet response can be collected at a time.
     */
    private ByteArrayOutputStream packetBuffer;
    /**
     * Number of fragments accepted in the current sequence; the next fragment must carry
     * packetCounter + 1. The 0x07 text-list branch uses the same counter, so a text list and a
     * buffered response cannot be collected at the same time either.
     */
    private int packetCounter;

    /**
     * Creates a parser that reports to the given controller.
     *
     * @param callback callback handler
     */
    CommandParser(DeviceController callback) {
        // The buffer grows as fragments are written and is reset only when a fragment numbered 1
        // arrives.
        packetBuffer = new ByteArrayOutputStream();
        packetCounter = 0;

        this.callback = callback;
    }


    //-----------private methods-----------//

    private Hashtable<String, String> parseTerminalTags(List<TlvNode> nodes) {
        // Builds a map from the DF24 value to the 9F06 value of each FF8240 template in the
        // top-level node list; other top-level tags and other child tags are ignored. A template
        // missing DF24 or 9F06 contributes an empty string in its place. A later template with the
        // same DF24 value overwrites the earlier entry.
        Hashtable<String, String> settingsMap = new Hashtable<String, String>();
        for (int i = 0; i < nodes.size(); i++) {
            TlvNode node = nodes.get(i);
            if (node.tag.equalsIgnoreCase("FF8240")) {
                List<TlvNode> settingNodes = node.children;
                String tagToDelete = "";
                String tagValue = "";
                for (int j = 0; j < settingNodes.size(); j++) {
                    // Reuses the outer loop's node variable. The outer loop fetches nodes.get(i)
                    // again on each pass, so its iteration is not disturbed.
                    node = settingNodes.get(j);
                    if (node.tag.equalsIgnoreCase("DF24")) {
                        tagToDelete = node.value;
                    } else if (node.tag.equalsIgnoreCase("9F06")) {
                        tagValue = node.value;
                    }
                }
                // Writes one entry per FF8240 template after all its children have been scanned,
                // so when a child tag repeats, its last occurrence wins.
                settingsMap.put(tagToDelete, tagValue);
            }
        }
        return settingsMap;
    }

    /**
     * Collects one fragment of a response whose payload ends in an extra trailer byte that the
     * caller has already checked. When the last fragment arrives it returns the hex text of all
     * collected fragment bodies. It returns null for earlier fragments and for an out-of-order
     * fragment, in which case onCommandError has already been reported.
     */
    private String assembleMultiPacket(Packet packet) {
        byte[] payload = packet.payload();
        // Drops the trailer byte. For the payload 02 01 AA BB CC 5E the content is 02 01 AA BB CC:
        // two fragments in total, this is fragment 1, and its body is AA BB CC.
        byte[] payloadContent = new byte[payload.length - 1];
        System.arraycopy(payload, 0, payloadContent, 0, payloadContent.length);
        // Byte 0 is the fragment total and byte 1 the fragment number, both read unsigned. A
        // payload shorter than three bytes makes this read or the array allocation fail, and
        // handlePacket's catch reports onCommandError.
        int packetTotal = 0xFF & payloadContent[0];
        int packetNum = 0xFF & payloadContent[1];
        // Fragment 1 always starts a new sequence and discards any partial data from an earlier,
        // unfinished one.
        if (packetNum == 1) {
            packetBuffer.reset();
            packetCounter = 0;
        }
        // check if packet arrive in order
        if (packetCounter + 1 != packetNum) {
            // A fragment other than packetCounter + 1, for example fragment 3 right after fragment
            // 1, is reported and dropped. The counter and buffer stay unchanged, so the expected
            // fragment may still follow.
            callback.onCommandError(packet.command());
            return null;
        }
        // Appends the body without its two header bytes. The counter advances and the status is
        // recorded only for accepted fragments.
        packetBuffer.write(payloadContent, 2, payloadContent.length - 2);
        packetCounter++;
        updateLastPacket(packet);
        // With a total of 2, fragment 2 ends the sequence and the concatenated bodies are returned
        // as hex. A total of 0 never matches a fragment number, so such a sequence never
        // completes.
        if (packetNum == packetTotal) {
            return HexUtil2.bytesToHex(packetBuffer.toByteArray());
        }
        return null;
    }

    /**
     * Records the packet as the latest one for duplicate detection and reports its command byte
     * through onStatus. Most branches call this before their own result callback, so onStatus
     * reaches the controller first.
     */
    private void updateLastPacket(Packet packet) {
        lastStatus = packet.command();
        lastPayload = packet.payload();
        callback.onStatus(lastStatus);
    }

    /**
     * Decodes one packet and reports it. The first check suppresses duplicates; after that the
     * command byte selects exactly one branch. Any exception thrown while decoding, such as a
     * payload too short for the offsets read, is caught at the end and reported as onCommandError
     * for that command. Commands without a branch of their own go to a background thread.
     */
    synchronized void handlePacket(Packet packet) {
        byte command = packet.command();
        // A packet with nonzero flags whose command and payload equal the last recorded packet is
        // not decoded again; only the status is refreshed. With flags 0, an identical packet is
        // decoded and reported again.
        if (packet.flags() != 0x00
                && command == lastStatus
                && arraysEqual(packet.payload(), lastPayload)) {
            updateLastPacket(packet);
            return;
        }
        try {
            // Swipe status: payload byte 0 selects the status. Codes 0x00 to 0x0a are handled; any
            // other code produces no callback and no status update.
            if (command == (byte) 0x7B) { // swipe status
                byte[] payload = packet.payload();
                if (payload[0] == (byte) 0x00) { // no card
                    updateLastPacket(packet);
                    callback.onSwipeStatus(EmvSwipeController.SwipeStatus.NONE);
                } else if (payload[0] == (byte) 0x01) { // inserted card
                    updateLastPacket(packet);
                    callback.onSwipeStatus(EmvSwipeController.SwipeStatus.INSERTED_CARD);
                } else if (payload[0] == (byte) 0x02) { // not ICC
                    updateLastPacket(packet);
                    callback.onSwipeStatus(EmvSwipeController.SwipeStatus.NOT_ICC);
                } else if (payload[0] == (byte) 0x03) { // bad swipe
                    updateLastPacket(packet);
                    callback.onSwipeStatus(EmvSwipeController.SwipeStatus.BAD_SWIPE);
                } else if (payload[0] == (byte) 0x04) { // MCR swiped
                    // The card data is the payload after the status byte. CardData2 picks its
                    // layout from the first byte of this array, so a payload holding only the
                    // status byte fails there and ends in onCommandError.
                    byte[] cardData = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, cardData, 0, cardData.length);
                    CardData2 cardData2 = new CardData2(cardData);
                    // The status is recorded only after CardData2 has parsed without throwing. A
                    // failed parse therefore leaves the previous packet as the last status.
                    updateLastPacket(packet);
                    callback.onSwipeStatusWithData(EmvSwipeController.SwipeStatus.MCR, cardData2.toHashtable());
                } else if (payload[0] == (byte) 0x05) { // magnetic head fail
                    updateLastPacket(packet);
                    callback.onSwipeStatus(EmvSwipeController.SwipeStatus.MAG_HEAD_FAIL);
                } else if (payload[0] == (byte) 0x06) { // no response
                    updateLastPacket(packet);
                    callback.onSwipeStatus(EmvSwipeController.SwipeStatus.NO_RESPONSE);
                } else if (payload[0] == (byte) 0x07) { // track 2 only
                    byte[] cardData = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, cardData, 0, cardData.length);
                    CardData2 cardData2 = new CardData2(cardData);
                    updateLastPacket(packet);
                    callback.onSwipeStatusWithData(EmvSwipeController.SwipeStatus.TRACK2_ONLY, cardData2.toHashtable());
                } else if (payload[0] == (byte) 0x08) { // NFC track 2
                    byte[] cardData = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, cardData, 0, cardData.length);
                    CardData2 cardData2 = new CardData2(cardData);
                    updateLastPacket(packet);
                    callback.onSwipeStatusWithData(EmvSwipeController.SwipeStatus.NFC_TRACK2, cardData2.toHashtable());
                } else if (payload[0] == (byte) 0x09) { // use ICC card
                    // USE_ICC_CARD may come with or without card data; a lone status byte reports
                    // the plain status.
                    if (payload.length > 1) {
                        byte[] cardData = new byte[payload.length - 1];
                        System.arraycopy(payload, 1, cardData, 0, cardData.length);
                        CardData2 cardData2 = new CardData2(cardData);
                        updateLastPacket(packet);
                        callback.onSwipeStatusWithData(EmvSwipeController.SwipeStatus.USE_ICC_CARD, cardData2.toHashtable());
                    } else {
                        updateLastPacket(packet);
                        callback.onSwipeStatus(EmvSwipeController.SwipeStatus.USE_ICC_CARD);
                    }
                } else if (payload[0] == (byte) 0x0a) { // invalid input
                    updateLastPacket(packet);
                    // Invalid input is reported as a device error rather than as a swipe status.
                    callback.onDeviceError(EmvSwipeController.DeviceError.INPUT_INVALID, "");
                }
            } else if (command == (byte) 0x85) {
                // Command 0x85. A one-byte payload is a result code: 0 means success and anything
                // else means failure. A ten-byte payload is data, reported as hex with SUCCESS.
                // Any other length is a command error and records no status.
                byte[] data = packet.payload();
                if (data.length == 1) {
                    if (data[0] == 0) {
                        updateLastPacket(packet);
                        callback.onOperationResult(EmvSwipeController.OperationResult.SUCCESS);
                    } else {
                        updateLastPacket(packet);
                        callback.onOperationResult(EmvSwipeController.OperationResult.FAIL);
                    }
                } else if (data.length == 10) {
                    updateLastPacket(packet);
                    callback.onOperationResultWithData(EmvSwipeController.OperationResult.SUCCESS, HexUtil2.bytesToHex(data));
                } else {
                    callback.onCommandError(command);
                }
            } else if (command == (byte) 0x05) { // power up
                // The power-up, power-down, reset, shutdown, busy and idle notifications use no
                // payload data. Each records the status and then calls its own callback.
                updateLastPacket(packet);
                callback.onPowerUp();
            } else if (command == (byte) 0x07) { // multi-packet text list
                // Command 0x07 carries text in numbered fragments: byte 0 is the total, byte 1 the
                // number, and the text starts at byte 2. Out-of-order fragments are dropped
                // silently here, unlike in reassembleMessage, which reports them.
                byte[] packetData = packet.payload();
                int packetTotal = (0xFF & packetData[0]);
                int packetNumber = (0xFF & packetData[1]);

                // check if packet arrive in order
                if (packetNumber == 1) {
                    // Fragment 1 starts a new list and resets the counter that buffered reassembly
                    // also uses.
                    textParts = new ArrayList<String>();
                    packetCounter = 0;
                }
                if (packetCounter + 1 != packetNumber) {
                    return;
                }
                ByteArrayOutputStream textPart = new ByteArrayOutputStream();
                // Copies text up to the first zero byte or the end of the payload. Zero padding
                // after the text is left out, and text that contains a zero byte is cut there.
                for (int i = 2; i < packetData.length && packetData[i] != 0x00; i++) { // to handle the 00 padding at the end of the byte array
                    textPart.write(packetData[i]);
                }
                // The text of fragment 1 is read but never added. With a total of 3, the list
                // holds the texts of fragments 2 and 3.
                if (packetNumber != 1) {
                    // new String(byte[]) decodes with the platform's default charset.
                    textParts.add(new String(textPart.toByteArray()));
                }
                packetCounter++;
                updateLastPacket(packet);

                // payload is now complete
                if (packetNumber == packetTotal) {
                    // Delivered after the fragment whose number equals the total; the callback
                    // receives the field's list object itself.
                    callback.onTextList(textParts);
                }
            } else if (command == (byte) 0x0B) { // power down
                updateLastPacket(packet);
                callback.onPowerDown();
            } else if (command == (byte) 0x09) { // device info
                // Device information. Payload layout: byte 1 track-support code, bytes 2-3
                // hardware version, 4-5 bootloader, 6-7 firmware, 8 USB flag, 9 charging flag,
                // 10-11 battery reading, 12 firmware suffix, 13 capability bits, 14-55 KSNs and
                // UID, 64-73 CSN, 74 CSN length, then the format ID. The first twelve bytes must
                // be present; later groups are read only when the payload is long enough.
                byte[] data = packet.payload();

                Hashtable<String, String> deviceInfo = new Hashtable<String, String>();
                String vendorID = "";
                String productID = "";
                String hardwareVersion = "";
                String bootloaderVersion = "";
                String firmwareVersion = "";
                String formatID = "";
                String pinKsn = "";
                String trackKsn = "";
                String emvKsn = "";
                String uid = "";
                String csn = "";
                String terminalSettingVersion = "";
                String deviceSettingVersion = "";

                // supported track
                if (data[1] == (byte) 0x0C) {
                    // Sets track support from byte 1 for three known codes. Any other code leaves
                    // the track keys unset unless byte 13 is present, which overrides them below.
                    deviceInfo.put("isSupportedTrack1", "true");
                    deviceInfo.put("isSupportedTrack2", "true");
                    deviceInfo.put("isSupportedTrack3", "false");
                } else if (data[1] == (byte) 0x17) {
                    deviceInfo.put("isSupportedTrack1", "false");
                    deviceInfo.put("isSupportedTrack2", "true");
                    deviceInfo.put("isSupportedTrack3", "true");
                } else if (data[1] == (byte) 0x7B) {
                    deviceInfo.put("isSupportedTrack1", "true");
                    deviceInfo.put("isSupportedTrack2", "true");
                    deviceInfo.put("isSupportedTrack3", "true");
                }

                // hardware version
                if (data[2] == (byte) 0xFF || data[3] == (byte) 0xFF) {
                    // 0xFF in either hardware version byte means there is no hardware version. An
                    // empty value also suppresses batteryPercentage later.
                    hardwareVersion = "";
                } else {
                    // Bytes are masked to unsigned, so 0x01 0x0A gives 1.10, and 0x80 gives 128
                    // rather than -128.
                    hardwareVersion = (0xFF & data[2]) + "." + (0xFF & data[3]);
                }

                // bootloader version
                bootloaderVersion = (0xFF & data[4]) + "." + (0xFF & data[5]);

                // firmware version
                firmwareVersion = (0xFF & data[6]) + "." + (0xFF & data[7]);

                // USB connection status
                boolean isUsbConnected = false;
                // Only exactly 0x01 counts as connected; every other value gives false. The
                // charging flag at byte 9 follows the same rule.
                if (data[8] == (byte) 0x01) {
                    isUsbConnected = true;
                } else {
                    isUsbConnected = false;
                }

                // charging status
                boolean isCharging = false;
                if (data[9] == (byte) 0x01) {
                    isCharging = true;
                } else {
                    isCharging = false;
                }

                // battery level
                byte[] levelBytes = new byte[2];
                // Bytes 10-11 form a big-endian reading. Their hex text is parsed in base 16, so
                // 0x43 0x35 gives 17205.
                System.arraycopy(data, 10, levelBytes, 0, levelBytes.length);
                int batteryADC = Integer.parseInt(HexUtil2.bytesToHex(levelBytes), 16);
                // Scales the reading to volts, rounded to three decimals. 17205 / 47 * 69 / 5 * 3
                // / 4.096 is about 3699.96, which rounds to 3700 and divides by 1000 to give 3.7.
                double batteryVoltage = Math.round(batteryADC / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0;
                // The voltage text, for example 3.7, is both reported and parsed back for the
                // percentage lookup.
                String batteryLevel = "" + batteryVoltage;

                // firmware version suffix
                if (data.length >= 13) {
                    if ((0xFF & data[6]) > 8) {
                        firmwareVersion += "." + new String(new byte[]{data[12]});
                    } else if ((0xFF & data[6]) < 8) {
                        firmwareVersion += new String(new byte[]{data[12]});
                    } else {
                        if ((0xFF & data[7]) > 2) {
                            firmwareVersion += "." + new String(new byte[]{data[12]});
                        } else {
                            firmwareVersion += new String(new byte[]{data[12]});
                        }
                    }
                }

                // check NFC/track support
                deviceInfo.put("isSupportedNfc", "");
                // When byte 13 is present, its bits give NFC (0x10), track 3 (0x04), track 2
                // (0x02) and track 1 (0x01), overwriting the values set from byte 1. Without byte
                // 13, isSupportedNfc stays empty.
                if (data.length >= 14) {
                    if (((byte) (data[13] & (byte) 0x10)) != (byte) 0x00) {
                        deviceInfo.put("isSupportedNfc", "true");
                    } else {
                        deviceInfo.put("isSupportedNfc", "false");
                    }
                    if (((byte) (data[13] & (byte) 0x04)) != (byte) 0x00) {
                        deviceInfo.put("isSupportedTrack3", "true");
                    } else {
                        deviceInfo.put("isSupportedTrack3", "false");
                    }
                    if (((byte) (data[13] & (byte) 0x02)) != (byte) 0x00) {
                        deviceInfo.put("isSupportedTrack2", "true");
                    } else {
                        deviceInfo.put("isSupportedTrack2", "false");
                    }
                    if (((byte) (data[13] & (byte) 0x01)) != (byte) 0x00) {
                        deviceInfo.put("isSupportedTrack1", "true");
                    } else {
                        deviceInfo.put("isSupportedTrack1", "false");
                    }
                }

                // KSN
                if (data.length >= 56) {
                    // The KSNs need at least 56 bytes: PIN KSN at 14, track KSN at 24 and EMV KSN
                    // at 34, ten bytes each, plus a twelve-byte UID at 44, all reported as hex.
                    // Shorter payloads report them empty.
                    byte[] pinKsnBytes = new byte[10];
                    System.arraycopy(data, 14, pinKsnBytes, 0, pinKsnBytes.length);
                    pinKsn = HexUtil2.bytesToHex(pinKsnBytes);

                    byte[] trackKsnBytes = new byte[10];
                    System.arraycopy(data, 24, trackKsnBytes, 0, trackKsnBytes.length);
                    trackKsn = HexUtil2.bytesToHex(trackKsnBytes);

                    byte[] emvKsnBytes = new byte[10];
                    System.arraycopy(data, 34, emvKsnBytes, 0, emvKsnBytes.length);
                    emvKsn = HexUtil2.bytesToHex(emvKsnBytes);

                    byte[] uidBytes = new byte[12];
                    System.arraycopy(data, 44, uidBytes, 0, uidBytes.length);
                    uid = HexUtil2.bytesToHex(uidBytes);

                    // When the PIN KSN starts with 888888 and the track KSN starts with 8001 to
                    // 8008, the PIN KSN's first six hex digits are replaced by the track KSN's
                    // first four followed by 01. With track KSN 8003..., 888888 followed by R
                    // becomes 800301 followed by R. Command 0x2B applies the same rewrite.
                    if (pinKsn.startsWith("888888") && (trackKsn.startsWith("8001") || trackKsn.startsWith("8002")
                            || trackKsn.startsWith("8003") || trackKsn.startsWith("8004") || trackKsn.startsWith("8005")
                            || trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008"))) {
                        pinKsn = trackKsn.substring(0, 4) + "01" + pinKsn.substring(6);
                    }
                }

                // battery percentage

                if (!hardwareVersion.equals("")) {
                    // The percentage is reported only when a hardware version was read. The loop
                    // leaves index at the highest table position whose voltage is below the
                    // measured one: 3.7 V stops at position 43 and reports 42.
                    double voltage = Double.parseDouble(batteryLevel);
                    int index = 0;
                    int i = 0;
                    while (i < batteryVoltageTable.length && voltage > batteryVoltageTable[i]) {
                        index = i++;
                    }
                    int percentage = index;
                    deviceInfo.put("batteryPercentage", "" + percentage);
                }

                // CSN
                if (data.length >= 74) {
                    // A fixed ten-byte CSN at offset 64, read when the payload has at least 74
                    // bytes.
                    byte[] csnBytes = new byte[10];
                    System.arraycopy(data, 64, csnBytes, 0, csnBytes.length);
                    csn = HexUtil2.bytesToHex(csnBytes);
                }

                // length-prefixed CSN, then formatID
                int pos = 74;
                // Byte 74, when present, is a CSN length. A positive length replaces the fixed CSN
                // with that many bytes from 75, and pos moves past them. With length 8 the CSN is
                // bytes 75-82 and the format ID is read from 83. With length 0 the fixed CSN stays
                // and the format ID is at 75. If there are too few bytes for the declared CSN, the
                // branch ends with onCommandError and reports no device info.
                if (data.length >= 75) {
                    byte lengthOfCsn = data[74];
                    if (lengthOfCsn > 0) {
                        if (data.length >= 75 + lengthOfCsn) {
                            byte[] csnBytes = new byte[lengthOfCsn];
                            System.arraycopy(data, 75, csnBytes, 0, csnBytes.length);
                            csn = HexUtil2.bytesToHex(csnBytes);
                        } else {
                            callback.onCommandError(command);
                            return;
                        }
                    }
                    pos = 74 + 1 + lengthOfCsn;
                }
                // The format ID byte is reported as hex and also appended to the firmware version
                // after a dot, so firmware 1.2 with format byte 0x05 becomes 1.2.05.
                if (data.length >= pos + 1) {
                    formatID = HexUtil2.byteToHex(data[pos]);
                    firmwareVersion += "." + HexUtil2.byteToHex(data[pos]);
                }

                deviceInfo.put("terminalSettingVersion", terminalSettingVersion);
                deviceInfo.put("deviceSettingVersion", deviceSettingVersion);
                deviceInfo.put("bootloaderVersion", bootloaderVersion);
                deviceInfo.put("firmwareVersion", firmwareVersion);
                deviceInfo.put("isUsbConnected", "" + isUsbConnected);
                deviceInfo.put("isCharging", "" + isCharging);
                deviceInfo.put("batteryLevel", batteryLevel);
                deviceInfo.put("hardwareVersion", hardwareVersion);
                deviceInfo.put("pinKsn", pinKsn);
                deviceInfo.put("trackKsn", trackKsn);
                deviceInfo.put("emvKsn", emvKsn);
                deviceInfo.put("uid", uid);
                deviceInfo.put("csn", csn);
                deviceInfo.put("formatID", formatID);
                deviceInfo.put("productID", productID);
                deviceInfo.put("vendorID", vendorID);
                // The status is recorded only after every field has been decoded, so a throw above
                // leaves the previous packet as the last status.
                updateLastPacket(packet);
                callback.onDeviceInfo(deviceInfo);
            } else if (command == (byte) 0x0D) { // reset
                updateLastPacket(packet);
                callback.onReset();
            } else if (command == (byte) 0x0F) {
                // Command 0x0F: fragments are collected until the last one. reassembleMessage
                // returns null before that and after an order error, and nothing more is reported
                // then.
                String payload = reassembleMessage(packet);
                if (payload == null) {
                    return;
                }

                // Hex text starting with FF61 is an envelope whose last byte is a CRC-8 over the
                // bytes between its first byte and that last byte. Upper-casing with a fixed
                // locale makes the test independent of hex case and of the default locale.
                if (payload.toUpperCase(Locale.ENGLISH).startsWith("FF61")) { // encrypted card data
                    byte[] encryptedPayload = HexUtil2.hexToBytes(payload);
                    // For n envelope bytes, the CRC covers n - 2 bytes starting at index 1. For a
                    // 30-byte envelope that is indices 1 to 28, checked against index 29.
                    byte[] payloadWithoutCrc = new byte[encryptedPayload.length - 2];
                    System.arraycopy(encryptedPayload, 1, payloadWithoutCrc, 0, payloadWithoutCrc.length);
                    if (Checksum.crc8(payloadWithoutCrc) != encryptedPayload[encryptedPayload.length - 1]) {
                        callback.onDeviceError(EmvSwipeController.DeviceError.CRC_ERROR, "");
                        return;
                    }
                    // Only the finalMessage field of the parsed envelope is reported; text without
                    // the FF61 prefix is reported unchanged.
                    EncryptedCardData encryptedCardData = new EncryptedCardData(HexUtil2.hexToBytes(payload));
                    Hashtable<String, String> decodeData = encryptedCardData.toHashtable();
                    callback.onFinalMessage(decodeData.get("finalMessage"));
                } else {
                    callback.onFinalMessage(payload);
                }
            } else if (command == (byte) 0x15) {
                // Command 0x15 uses the same reassembly and FF61 envelope check as 0x0F but
                // reports through onEncryptedMessage.
                String payload = reassembleMessage(packet);
                if (payload == null) {
                    return;
                }

                if (payload.toUpperCase(Locale.ENGLISH).startsWith("FF61")) { // encrypted card data
                    byte[] encryptedPayload = HexUtil2.hexToBytes(payload);
                    byte[] payloadWithoutCrc = new byte[encryptedPayload.length - 2];
                    System.arraycopy(encryptedPayload, 1, payloadWithoutCrc, 0, payloadWithoutCrc.length);
                    if (Checksum.crc8(payloadWithoutCrc) != encryptedPayload[encryptedPayload.length - 1]) {
                        callback.onDeviceError(EmvSwipeController.DeviceError.CRC_ERROR, "");
                        return;
                    }
                    EncryptedCardData encryptedCardData = new EncryptedCardData(HexUtil2.hexToBytes(payload));
                    Hashtable<String, String> decodeData = encryptedCardData.toHashtable();
                    callback.onEncryptedMessage(decodeData.get("finalMessage"));
                } else {
                    callback.onEncryptedMessage(payload);
                }
            } else if (command == (byte) 0x17) {
                // Command 0x17 reports the reassembled hex text without any envelope check.
                String payload = reassembleMessage(packet);
                if (payload == null) {
                    return;
                }

                callback.onEmvString(payload);
            } else if (command == (byte) 0x19) {
                // Command 0x19 checks an FF61 envelope like 0x0F does, then strips the envelope
                // header and trailer instead of parsing it. Text without the prefix is reported
                // unchanged.
                String payload = reassembleMessage(packet);
                if (payload == null) {
                    return;
                }

                if (payload.toUpperCase(Locale.ENGLISH).startsWith("FF61")) { // encrypted card data
                    byte[] encryptedPayload = HexUtil2.hexToBytes(payload);
                    byte[] payloadWithoutCrc = new byte[encryptedPayload.length - 2];
                    System.arraycopy(encryptedPayload, 1, payloadWithoutCrc, 0, payloadWithoutCrc.length);
                    if (Checksum.crc8(payloadWithoutCrc) != encryptedPayload[encryptedPayload.length - 1]) {
                        callback.onDeviceError(EmvSwipeController.DeviceError.CRC_ERROR, "");
                        return;
                    }
                    // Within an FF61 envelope, bytes 2-3 give a data length. The hex substring
                    // from character 8 keeps that many bytes starting at byte 4. A length of 3
                    // keeps characters 8 to 13, which are bytes 4 to 6, dropping the header and
                    // the CRC.
                    int dataCount = (0xFF & encryptedPayload[2]) << 8 | (0xFF & encryptedPayload[3]);
                    payload = payload.substring(4 * 2, (dataCount * 2) + 4 * 2);
                }
                callback.onFormattedData(payload);
            } else if (command == (byte) 0x11) { // transaction result
                EmvSwipeController.TransactionResult res;
                // The transaction result code is payload byte 0, read unsigned. Codes 0x00 to 0x0D
                // and 0x14 map to results, and 0x0E is reported as invalid input. Every other code
                // is a command error and records no status.
                int resByte = 0xFF & packet.payload()[0];
                if (resByte == 0x00) {
                    res = EmvSwipeController.TransactionResult.APPROVED;
                } else if (resByte == 0x01) {
                    res = EmvSwipeController.TransactionResult.TERMINATED;
                } else if (resByte == 0x02) {
                    res = EmvSwipeController.TransactionResult.DECLINED;
                } else if (resByte == 0x03) {
                    res = EmvSwipeController.TransactionResult.CANCELED_OR_TIMEOUT;
                } else if (resByte == 0x04) {
                    res = EmvSwipeController.TransactionResult.CAPK_FAIL;
                } else if (resByte == 0x05) {
                    res = EmvSwipeController.TransactionResult.NOT_ICC;
                } else if (resByte == 0x06) {
                    res = EmvSwipeController.TransactionResult.CARD_BLOCKED;
                } else if (resByte == 0x07) {
                    res = EmvSwipeController.TransactionResult.DEVICE_ERROR;
                } else if (resByte == 0x08) {
                    res = EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED;
                } else if (resByte == 0x09) {
                    res = EmvSwipeController.TransactionResult.MISSING_MANDATORY_DATA;
                } else if (resByte == 0x0A) {
                    res = EmvSwipeController.TransactionResult.NO_EMV_APPS;
                } else if (resByte == 0x0B) {
                    res = EmvSwipeController.TransactionResult.INVALID_ICC_DATA;
                } else if (resByte == 0x0C) {
                    res = EmvSwipeController.TransactionResult.CONDITION_NOT_SATISFIED;
                } else if (resByte == 0x0D) {
                    res = EmvSwipeController.TransactionResult.APPLICATION_BLOCKED;
                } else if (resByte == 0x0E) {
                    updateLastPacket(packet);
                    callback.onDeviceError(EmvSwipeController.DeviceError.INPUT_INVALID, "");
                    return;
                } else if (resByte == 0x14) {
                    res = EmvSwipeController.TransactionResult.ICC_CARD_REMOVED;
                } else {
                    callback.onCommandError(command);
                    return;
                }
                // The card data map passed with the result is always empty in this branch.
                Hashtable<String, String> cardData = new Hashtable<String, String>();
                updateLastPacket(packet);
                callback.onTransactionResult(res, cardData);
            } else if (command == (byte) 0x1B) {
                // The reassembled hex text goes to onAid once the last fragment has arrived.
                String payload = reassembleMessage(packet);
                if (payload == null) {
                    return;
                }

                callback.onAid(payload);
            } else if (command == (byte) 0x1D) {
                // Command 0x1D reports the whole payload as hex text.
                String payload = HexUtil2.bytesToHex(packet.payload());
                updateLastPacket(packet);
                callback.onTimeString(payload);
            } else if (command == (byte) 0x81) { // shutdown
                updateLastPacket(packet);
                callback.onShutdown();
            } else if (command == (byte) 0x21) { // display message
                EmvSwipeController.DisplayMessage msg;
                // Payload byte 0 is read signed, so only values below 0x80 can match. Codes 0x01
                // to 0x1B and 0x1F select a message. Any other code records the status but reports
                // no message.
                int msgByte = packet.payload()[0];
                if (msgByte == 0x01) {
                    msg = EmvSwipeController.DisplayMessage.AMOUNT;
                } else if (msgByte == 0x02) {
                    msg = EmvSwipeController.DisplayMessage.AMOUNT_OK_OR_NOT;
                } else if (msgByte == 0x03) {
                    msg = EmvSwipeController.DisplayMessage.APPROVED;
                } else if (msgByte == 0x04) {
                    msg = EmvSwipeController.DisplayMessage.CALL_YOUR_BANK;
                } else if (msgByte == 0x05) {
                    msg = EmvSwipeController.DisplayMessage.CANCEL_OR_ENTER;
                } else if (msgByte == 0x06) {
                    msg = EmvSwipeController.DisplayMessage.CARD_ERROR;
                } else if (msgByte == 0x07) {
                    msg = EmvSwipeController.DisplayMessage.DECLINED;
                } else if (msgByte == 0x08) {
                    msg = EmvSwipeController.DisplayMessage.ENTER_AMOUNT;
                } else if (msgByte == 0x09) {
                    msg = EmvSwipeController.DisplayMessage.ENTER_PIN;
                } else if (msgByte == 0x0A) {
                    msg = EmvSwipeController.DisplayMessage.INCORRECT_PIN;
                } else if (msgByte == 0x0B) {
                    msg = EmvSwipeController.DisplayMessage.INSERT_CARD;
                } else if (msgByte == 0x0C) {
                    msg = EmvSwipeController.DisplayMessage.NOT_ACCEPTED;
                } else if (msgByte == 0x0D) {
                    msg = EmvSwipeController.DisplayMessage.PIN_OK;
                } else if (msgByte == 0x0E) {
                    msg = EmvSwipeController.DisplayMessage.PLEASE_WAIT;
                } else if (msgByte == 0x0F) {
                    msg = EmvSwipeController.DisplayMessage.PROCESSING_ERROR;
                } else if (msgByte == 0x10) {
                    msg = EmvSwipeController.DisplayMessage.REMOVE_CARD;
                } else if (msgByte == 0x11) {
                    msg = EmvSwipeController.DisplayMessage.USE_CHIP_READER;
                } else if (msgByte == 0x12) {
                    msg = EmvSwipeController.DisplayMessage.USE_MAG_STRIPE;
                } else if (msgByte == 0x13) {
                    msg = EmvSwipeController.DisplayMessage.TRY_AGAIN;
                } else if (msgByte == 0x14) {
                    msg = EmvSwipeController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                } else if (msgByte == 0x15) {
                    msg = EmvSwipeController.DisplayMessage.TRANSACTION_TERMINATED;
                } else if (msgByte == 0x16) {
                    msg = EmvSwipeController.DisplayMessage.TRY_ANOTHER_INTERFACE;
                } else if (msgByte == 0x17) {
                    msg = EmvSwipeController.DisplayMessage.ONLINE_REQUIRED;
                } else if (msgByte == 0x18) {
                    msg = EmvSwipeController.DisplayMessage.PROCESSING;
                } else if (msgByte == 0x19) {
                    msg = EmvSwipeController.DisplayMessage.WELCOME;
                } else if (msgByte == 0x1A) {
                    msg = EmvSwipeController.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                } else if (msgByte == 0x1B) {
                    msg = EmvSwipeController.DisplayMessage.CAPK_LOADING_FAILED;
                } else if (msgByte == 0x1F) {
                    msg = EmvSwipeController.DisplayMessage.LAST_PIN_TRY;
                } else {
                    updateLastPacket(packet);
                    return;
                }

                updateLastPacket(packet);
                callback.onDisplayMessage(msg);
            } else if (command == (byte) 0x23) { // busy
                updateLastPacket(packet);
                callback.onBusy();
            } else if (command == (byte) 0x25) { // idle
                updateLastPacket(packet);
                callback.onIdle();
            } else if (command == (byte) 0x27) {
                // Amount result. Layout: bytes 0-9 reported as hex, bytes 10-11 a big-endian
                // response code, byte 12 up to the second-to-last byte as tag data, and a final
                // byte that must equal Checksum.checksum of all bytes before it. A 20-byte payload
                // yields seven bytes of tags, indices 12 to 18.
                byte[] payload = packet.payload();

                // empty payload means no result
                if (payload == null || payload.length == 0) {
                    updateLastPacket(packet);
                    callback.onAmountResult(false, "", "", 0);
                } else {
                    // check LRC
                    byte[] payloadContent = new byte[payload.length - 1];
                    System.arraycopy(payload, 0, payloadContent, 0, payloadContent.length);

                    // The device's check byte is read unsigned and compared with the computed
                    // checksum; a mismatch is reported as an unknown device error.
                    int lrcFromDevice = (0xFF & payload[payload.length - 1]); // last byte

                    if (lrcFromDevice == Checksum.checksum(payloadContent)) {
                        byte[] atcBytes = new byte[10];
                        System.arraycopy(payload, 0, atcBytes, 0, atcBytes.length);

                        int responseCode = (0xFF & payload[10]) << 8 | (0xFF & payload[11]);

                        byte[] tags = new byte[payload.length - 13];
                        System.arraycopy(payload, 12, tags, 0, tags.length);

                        updateLastPacket(packet);
                        callback.onAmountResult(true, HexUtil2.bytesToHex(atcBytes), HexUtil2.bytesToHex(tags), responseCode);
                    } else {
                        updateLastPacket(packet);
                        callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                    }
                }
            } else if (command == (byte) 0x29) {
                // Any nonzero first payload byte means not confirmed. The status is recorded
                // before the callback in both cases.
                updateLastPacket(packet);
                if (packet.payload()[0] != 0) { // not ok
                    callback.onFinalConfirm(false);
                } else { // ok
                    callback.onFinalConfirm(true);
                }
            } else if (command == (byte) 0x77) {
                // Typed data with a check byte. Once the check passes, byte 0 selects type A
                // (0x21) or type B (0x1B), byte 1 gives the data length, and the data starts at
                // byte 2. Any other type byte reports an unknown device error after the status is
                // recorded.
                byte[] payload = packet.payload();

                // empty payload means no result
                if (payload == null || payload.length == 0) {
                    updateLastPacket(packet);
                    callback.onStringResult("");
                } else {
                    // check LRC
                    byte[] payloadContent = new byte[payload.length - 1];
                    System.arraycopy(payload, 0, payloadContent, 0, payloadContent.length);

                    int lrcFromDevice = (0xFF & payload[payload.length - 1]); // last byte

                    if (lrcFromDevice == Checksum.checksum(payloadContent)) {
                        byte[] signatureLogBytes = new byte[(0xFF & payload[1])];
                        System.arraycopy(payload, 2, signatureLogBytes, 0, signatureLogBytes.length);

                        updateLastPacket(packet);
                        if (payload[0] == (byte) 0x21) {
                            callback.onTypeAData(HexUtil2.bytesToHex(signatureLogBytes));
                        } else if (payload[0] == (byte) 0x1B) {
                            callback.onTypeBData(HexUtil2.bytesToHex(signatureLogBytes));
                        } else {
                            callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                        }
                    } else {
                        updateLastPacket(packet);
                        callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                    }
                }
            } else if (command == (byte) 0x79) {
                byte[] payload = packet.payload();

                // empty payload means no result
                if (payload == null || payload.length == 0) {
                    updateLastPacket(packet);
                    // DeviceController.legacyProtocol chooses between the string-only callback and
                    // the one that also carries an order number. Both receive false and empty
                    // values here.
                    if (DeviceController.legacyProtocol) {
                        callback.onKsnStringResult(false, "");
                    } else {
                        callback.onKsnResult(false, "", 0);
                    }
                } else {
                    // check LRC
                    String externalPinKsn = reassembleMessage(packet);
                    if (externalPinKsn == null) {
                        return;
                    }
                    byte[] ksnDeviceBytes = HexUtil2.hexToBytes(externalPinKsn);
                    byte[] ksnBytes = new byte[ksnDeviceBytes.length - 1];
                    System.arraycopy(ksnDeviceBytes, 0, ksnBytes, 0, ksnBytes.length);

                    // In the assembled data, the last byte is a checksum over all earlier bytes,
                    // bytes 0-1 are a big-endian order number, and the rest is the KSN. For 13
                    // assembled bytes, the KSN is bytes 2 to 11.
                    int lrcFromDevice = (0xFF & ksnDeviceBytes[ksnDeviceBytes.length - 1]); // last byte

                    if (lrcFromDevice == Checksum.checksum(ksnBytes)) {
                        int orderNumber = (0xFF & ksnDeviceBytes[0]) << 8 | (0xFF & ksnDeviceBytes[1]);
                        byte[] ksnBytes2 = new byte[ksnDeviceBytes.length - 3];
                        System.arraycopy(ksnDeviceBytes, 2, ksnBytes2, 0, ksnBytes2.length);
                        if (DeviceController.legacyProtocol) { // legacy
                            callback.onKsnStringResult(true, HexUtil2.bytesToHex(ksnBytes2));
                        } else {
                            callback.onKsnResult(true, HexUtil2.bytesToHex(ksnBytes2), orderNumber);
                        }
                    } else {
                        callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                    }
                }
            } else if (command == (byte) 0x2D) {
                byte[] payload = packet.payload();

                // empty payload means no result
                if (payload == null || payload.length == 0) {
                    updateLastPacket(packet);
                    callback.onFinalConfirmWithTlv(false, "");
                } else {
                    // A non-empty payload goes through reassembleMessage, and the assembled hex is
                    // reported as TLV text. Only the final fragment reaches the callback.
                    String tlvData = reassembleMessage(packet);
                    if (tlvData == null) {
                        return;
                    }
                    callback.onFinalConfirmWithTlv(true, tlvData);
                }
            } else if (command == (byte) 0x37) {
                byte[] payload = packet.payload();

                // empty payload means no result
                if (payload == null || payload.length == 0) {
                    updateLastPacket(packet);
                    callback.onCountedResult(false, "", 0);
                } else {
                    // Bytes 0-1 form a big-endian response code, and the remaining bytes are
                    // reported as hex. A one-byte payload fails on the second byte and ends in
                    // onCommandError.
                    int responseCode = (0xFF & payload[0]) << 8 | (0xFF & payload[1]);
                    byte[] slotBytes = new byte[payload.length - 2];
                    System.arraycopy(payload, 2, slotBytes, 0, slotBytes.length);

                    updateLastPacket(packet);
                    callback.onCountedResult(true, HexUtil2.bytesToHex(slotBytes), responseCode);
                }
            } else if (command == (byte) 0x39) {
                // Only 0x00 in byte 0 is a positive acknowledgement.
                if (packet.payload()[0] == (byte) 0x00) {
                    updateLastPacket(packet);
                    callback.onAck(true);
                } else {
                    updateLastPacket(packet);
                    callback.onAck(false);
                }
            } else if (command == (byte) 0x41) {
                byte[] payload = packet.payload();
                byte[] ksnBytes = new byte[10];
                // Fixed layout: a ten-byte KSN at 0 followed by an eight-byte EPB at 10. Success
                // is always reported, and a payload shorter than 18 bytes ends in onCommandError.
                System.arraycopy(payload, 0, ksnBytes, 0, ksnBytes.length);

                byte[] epbBytes = new byte[8];
                System.arraycopy(payload, 10, epbBytes, 0, epbBytes.length);

                updateLastPacket(packet);
                Hashtable<String, String> epbData = new Hashtable<String, String>();
                epbData.put("epb", HexUtil2.bytesToHex(epbBytes));
                epbData.put("ksn", HexUtil2.bytesToHex(ksnBytes));
                callback.onEpbResult(true, epbData);
            } else if (command == (byte) 0x43) {
                byte[] payload = packet.payload();
                // A one-byte payload is a communication error rather than a fragment.
                if (payload.length == 1) {
                    updateLastPacket(packet);
                    callback.onDeviceError(EmvSwipeController.DeviceError.COMM_ERROR, "");
                    return;
                }
                // Each fragment is checked on its own: its last byte must equal the checksum of
                // all bytes before it. assembleMultiPacket then removes that same byte before
                // collecting the body.
                byte[] payloadContent = new byte[payload.length - 1];
                System.arraycopy(payload, 0, payloadContent, 0, payloadContent.length);
                int lrcFromDevice = (0xFF & payload[payload.length - 1]); // last byte

                if (lrcFromDevice == Checksum.checksum(payloadContent)) {
                    String encryptedData = assembleMultiPacket(packet);
                    if (encryptedData != null) {
                        // The assembled data begins with 20 hex characters, a ten-byte KSN, and
                        // the rest is the encrypted data. So 26 assembled bytes give 20 characters
                        // of KSN and 32 of data. Assembled data shorter than 10 bytes makes
                        // substring throw and ends in onCommandError.
                        String ksn = encryptedData.substring(0, 20);
                        String encData = encryptedData.substring(20);

                        Hashtable<String, String> result = new Hashtable<String, String>();
                        result.put("ksn", ksn);
                        result.put("encData", encData);
                        callback.onEncryptedData(true, result);
                    } else { // no complete data yet, report after a short delay
                        // Runs for every fragment that does not complete the data, including one
                        // rejected as out of order. A new thread waits 100 ms and then reports a
                        // null result, outside the lock held by handlePacket. An interrupt only
                        // cuts the wait short; the callback still runs.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                callback.onEncryptedDataResult(null);
                            }
                        }).start();
                    }
                } else { // LRC incorrect
                    updateLastPacket(packet);
                    callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                }
            } else if (command == (byte) 0x45) {
                byte[] payload = packet.payload();
                String dukptKsn = "";
                // A null or empty payload is reported as an empty KSN string.
                if (payload != null && payload.length > 0) {
                    dukptKsn = HexUtil2.bytesToHex(payload);
                }
                updateLastPacket(packet);
                callback.onKsnString(dukptKsn);
            } else if (command == (byte) 0x47) {
                byte result = packet.payload()[0];
                // The status is recorded before the result code is examined, so an unknown code
                // still updates it before the unknown device error is reported.
                updateLastPacket(packet);
                if (result == (byte) 0x00) { // successful
                    callback.onTerminalSettingResult(EmvSwipeController.TerminalSettingResult.SUCCESS);
                } else if (result == (byte) 0x01) { // tag not found
                    callback.onTerminalSettingResult(EmvSwipeController.TerminalSettingResult.TAG_NOT_FOUND);
                } else if (result == (byte) 0x02) { // length incorrect
                    callback.onTerminalSettingResult(EmvSwipeController.TerminalSettingResult.LENGTH_INCORRECT);
                } else if (result == (byte) 0x03) { // TLV incorrect
                    callback.onTerminalSettingResult(EmvSwipeController.TerminalSettingResult.TLV_INCORRECT);
                } else {
                    callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                }
            } else if (command == (byte) 0x49) {
                // Code 0x00 is followed by TLV data, reported as hex. Here 0x02 means TLV
                // incorrect, while command 0x47 uses 0x02 for length incorrect.
                byte result = packet.payload()[0];
                if (result == (byte) 0x00) { // successful
                    byte[] tlvBytes = new byte[packet.payload().length - 1];
                    System.arraycopy(packet.payload(), 1, tlvBytes, 0, tlvBytes.length);
                    String value = HexUtil2.bytesToHex(tlvBytes);
                    updateLastPacket(packet);
                    callback.onTerminalSettingResultWithData(EmvSwipeController.TerminalSettingResult.SUCCESS, value);
                } else if (result == (byte) 0x01) { // tag not found
                    updateLastPacket(packet);
                    callback.onTerminalSettingResultWithData(EmvSwipeController.TerminalSettingResult.TAG_NOT_FOUND, "");
                } else if (result == (byte) 0x02) { // TLV incorrect
                    updateLastPacket(packet);
                    callback.onTerminalSettingResultWithData(EmvSwipeController.TerminalSettingResult.TLV_INCORRECT, "");
                } else {
                    updateLastPacket(packet);
                    callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                }
            } else if (command == (byte) 0x4B) {
                // Compares the payload with AckSender.ackBytes and passes the outcome to
                // AckSender.sendAck. This branch neither records the status nor calls the
                // callback.
                if (arraysEqual(packet.payload(), AckSender.ackBytes)) {
                    AckSender.sendAck(true);
                } else {
                    AckSender.sendAck(false);
                }
            } else if (command == (byte) 0x51) {
                byte[] payload = packet.payload();
                byte[] result = new byte[3];
                // Flag bit 0x80 decides where the three result bytes start: offset 0 when clear,
                // offset 2 when set. Too few bytes is a command error, and neither path records
                // the status.
                if ((packet.flags() & 0x80) == 0) {
                    if (payload.length >= result.length) {
                        System.arraycopy(payload, 0, result, 0, result.length);
                        callback.onRawBytes(result);
                    } else {
                        callback.onCommandError(command);
                    }
                } else {
                    if (payload.length >= (2 + result.length)) {
                        System.arraycopy(payload, 2, result, 0, result.length);
                        callback.onRawBytes(result);
                    } else {
                        callback.onCommandError(command);
                    }
                }
            } else if (command == (byte) 0x3B) {
                byte[] packetData = packet.payload();
                // A payload of zero or one byte means there is no response data.
                if (packetData == null || packetData.length == 0 || packetData.length == 1) { // no response data
                    updateLastPacket(packet);
                    callback.onIccResponse(EmvSwipeController.IccPowerStatus.NO_RESPONSE, "", 0);
                } else {
                    // Bytes 0-1 are a big-endian fragment number and the rest is the response. On
                    // fragment 1, a single byte 01 means no response and 02 means not yet powered
                    // on. So payload 00 01 02 reports NOT_YET_POWER_ON, while 00 02 02 reports
                    // SUCCESS with response 02 and number 2.
                    int packetNumber = (0xFF & packetData[0]) << 8 | (0xFF & packetData[1]);
                    byte[] responseContent = new byte[packetData.length - 2];
                    System.arraycopy(packetData, 2, responseContent, 0, responseContent.length);

                    updateLastPacket(packet);
                    String responseContentHex = HexUtil2.bytesToHex(responseContent);
                    if (responseContentHex.equals("01") && packetNumber == 1) {
                        callback.onIccResponse(EmvSwipeController.IccPowerStatus.NO_RESPONSE, "", 0);
                    } else if (responseContentHex.equals("02") && packetNumber == 1) {
                        callback.onIccResponse(EmvSwipeController.IccPowerStatus.NOT_YET_POWER_ON, "", 0);
                    } else {
                        callback.onIccResponse(EmvSwipeController.IccPowerStatus.SUCCESS, HexUtil2.bytesToHex(responseContent), packetNumber);
                    }
                }
            } else if (command == (byte) 0x3D) {
                // Works like command 0x3B, with three differences: the last byte is a checksum
                // over all earlier bytes, no status is recorded, and on success the reported hex
                // is packetContent, which still begins with the two fragment-number bytes.
                byte[] packetData = packet.payload();
                if (packetData == null || packetData.length == 0 || packetData.length == 1) { // no response data
                    callback.onIccResponseData(EmvSwipeController.IccPowerStatus.NO_RESPONSE, "");
                } else {
                    byte[] packetContent = new byte[packetData.length - 1];
                    System.arraycopy(packetData, 0, packetContent, 0, packetContent.length);

                    int lrcFromDevice = (0xFF & packetData[packetData.length - 1]); // last byte

                    if (lrcFromDevice == Checksum.checksum(packetContent)) {
                        int packetNumber = (0xFF & packetData[0x00]) << 8 | (0xFF & packetData[0x01]);
                        byte[] responseContent = new byte[packetContent.length - 2];
                        System.arraycopy(packetContent, 2, responseContent, 0, responseContent.length);
                        String responseContentHex = HexUtil2.bytesToHex(responseContent);
                        if (responseContentHex.equals("01") && packetNumber == 1) {
                            callback.onIccResponseData(EmvSwipeController.IccPowerStatus.NO_RESPONSE, "");
                        } else if (responseContentHex.equals("02") && packetNumber == 1) {
                            callback.onIccResponseData(EmvSwipeController.IccPowerStatus.NOT_YET_POWER_ON, "");
                        } else {
                            callback.onIccResponseData(EmvSwipeController.IccPowerStatus.SUCCESS, HexUtil2.bytesToHex(packetContent));
                        }
                    } else { // LRC incorrect
                        callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                    }
                }
            } else if (command == (byte) 0x2B) {
                // KSN map. Layout: PIN KSN at 0, track KSN at 10 and EMV KSN at 20, ten bytes
                // each; a twelve-byte UID at 30; an optional ten-byte CSN at 42; and an optional
                // CSN length at 52. A payload shorter than 42 bytes ends in onCommandError.
                byte[] payload = packet.payload();
                if (payload == null || payload.length == 0) {
                    updateLastPacket(packet);
                    callback.onKsnMap(null);
                } else {
                    Hashtable<String, String> result = new Hashtable<String, String>();

                    byte[] pinKsn = new byte[10];
                    byte[] trackKsn = new byte[10];
                    byte[] emvKsn = new byte[10];
                    byte[] uid = new byte[12];

                    System.arraycopy(payload, 0, pinKsn, 0, pinKsn.length);
                    System.arraycopy(payload, 10, trackKsn, 0, trackKsn.length);
                    System.arraycopy(payload, 20, emvKsn, 0, emvKsn.length);
                    System.arraycopy(payload, 30, uid, 0, uid.length);

                    String pinKsnHex = HexUtil2.bytesToHex(pinKsn);
                    String trackKsnHex = HexUtil2.bytesToHex(trackKsn);
                    String emvKsnHex = HexUtil2.bytesToHex(emvKsn);

                    if (pinKsnHex.startsWith("888888") && (trackKsnHex.startsWith("8001") || trackKsnHex.startsWith("8002")
                            || trackKsnHex.startsWith("8003") || trackKsnHex.startsWith("8004") || trackKsnHex.startsWith("8005")
                            || trackKsnHex.startsWith("8006") || trackKsnHex.startsWith("8007") || trackKsnHex.startsWith("8008"))) {
                        pinKsnHex = trackKsnHex.substring(0, 4) + "01" + pinKsnHex.substring(6);
                    }

                    String csnHex = "";
                    if (payload.length >= 52) {
                        byte[] csn = new byte[10];
                        System.arraycopy(payload, 42, csn, 0, csn.length);
                        csnHex = HexUtil2.bytesToHex(csn);
                    }
                    // Byte 52, when present, is a CSN length. If the payload holds that many bytes
                    // from 53, they replace the fixed CSN. With too few bytes, the fixed CSN, or
                    // an empty one, is kept.
                    if (payload.length >= 53) {
                        int csnByteLength = payload[52];
                        if (payload.length >= 53 + csnByteLength) {
                            byte[] csn = new byte[csnByteLength];
                            System.arraycopy(payload, 53, csn, 0, csn.length);
                            csnHex = HexUtil2.bytesToHex(csn);
                        }
                    }

                    result.put("pinKsn", pinKsnHex);
                    result.put("trackKsn", trackKsnHex);
                    result.put("emvKsn", emvKsnHex);
                    result.put("uid", HexUtil2.bytesToHex(uid));
                    result.put("csn", csnHex);

                    updateLastPacket(packet);
                    callback.onKsnMap(result);
                }
            } else if (command == (byte) 0x4D) {
                // Commands 0x4D, 0x95, 0x97 and 0x93 report the reassembled hex text unchanged
                // once the last fragment has arrived.
                String encryptedData = reassembleMessage(packet);
                if (encryptedData != null) {
                    callback.onEncryptedMessage(encryptedData);
                }
            } else if (command == (byte) 0x95) {
                String encryptedData = reassembleMessage(packet);
                if (encryptedData != null) {
                    callback.onFinalMessage(encryptedData);
                }
            } else if (command == (byte) 0x97) {
                String encryptedData = reassembleMessage(packet);
                if (encryptedData != null) {
                    callback.onFinalMessage(encryptedData);
                }
            } else if (command == (byte) 0x93) {
                String encryptedData = reassembleMessage(packet);
                if (encryptedData != null) {
                    callback.onEncryptedMessage(encryptedData);
                }
            }
            // EMV Start
            else if (command == (byte) 0x61) { // CAPK list
                // The reassembled hex text is parsed as TLV, and every CAPK record in it is
                // reported as a list, which may be empty.
                String lrcExcluded = reassembleMessage(packet);
                if (lrcExcluded == null) {
                    return;
                }
                // parse TLV
                List<TlvNode> nodes = TlvParser.parse(lrcExcluded);
                List<Capk> capkList = parseCardRecords(nodes);
                callback.onCapkList(capkList);
            } else if (command == (byte) 0x65) { // single CAPK
                String lrcExcluded = reassembleMessage(packet);
                if (lrcExcluded == null) {
                    return;
                }
                List<TlvNode> nodes = TlvParser.parse(lrcExcluded);
                // Reports only the first record found, or null when the data holds none.
                List<Capk> capkList = parseCardRecords(nodes);
                if (capkList.size() > 0) {
                    callback.onCapk(capkList.get(0));
                } else {
                    callback.onCapk(null);
                }
            } else if (command == (byte) 0x67) {
                if (packet.payload() == null || packet.payload().length == 0) {
                    updateLastPacket(packet);
                    callback.onConfigValue("");
                    return;
                }

                // Reports the value of the DF824A node found in the payload's TLV data. A null
                // value is reported as an empty string, as is an empty payload.
                String hex = HexUtil2.bytesToHex(packet.payload());
                List<TlvNode> nodes = TlvParser.parse(hex);
                TlvNode node = TlvParser.find(nodes, "DF824A");
                String value = node.value;
                if (value == null) {
                    updateLastPacket(packet);
                    callback.onConfigValue("");
                    return;
                }
                updateLastPacket(packet);
                callback.onConfigValue(value);
            } else if (command == (byte) 0x69) {
                updateLastPacket(packet);
                // Only 0x00 in byte 0 counts as success.
                if (packet.payload()[0] == 0x00) {
                    callback.onAidResult(true);
                } else {
                    callback.onAidResult(false);
                }
            } else if (command == (byte) 0x6B) { // terminal setting tags
                String lrcExcluded = reassembleMessage(packet);
                if (lrcExcluded == null) {
                    return;
                }
                // parse TLV
                List<TlvNode> nodes = TlvParser.parse(lrcExcluded);
                // Terminal setting tags are reported as the map built by parseTerminalTags.
                Hashtable<String, String> settingsMap = parseTerminalTags(nodes);
                callback.onSettingsMap(settingsMap);
            } else if (command == (byte) 0x6D) {
                String lrcExcluded = reassembleMessage(packet);
                if (lrcExcluded != null) {
                    // The reassembled hex text is reported as it is once complete.
                    callback.onTerminalSettingString(lrcExcluded);
                }
            }
            // EMV End
            else if (command == (byte) 0x4E) {
                // Sleep is reported without recording the status.
                callback.onSleep();
            } else {
                // Every other command is decoded on a new thread, so its callbacks run after
                // handlePacket has returned and without its lock. Only payloads beginning with the
                // decimal bytes 80 and 1 are processed. Others end silently, including payloads
                // shorter than two bytes, whose index error lands in the catch below.
                final byte[] payload = packet.payload();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (payload[0] == 80 && payload[1] == 1) {
                                byte[] payloadContent = new byte[payload.length - 1];
                                System.arraycopy(payload, 0, payloadContent, 0, payloadContent.length);
                                // First check: the last byte must equal the CRC-8 of all bytes
                                // before it. A mismatch reports CRC_ERROR. Either way, the pending
                                // data is cleared and the waiting thread is woken below.
                                if (Checksum.crc8(payloadContent) == payload[payloadContent.length]) {
                                    String hex = "";
                                    if (payload.length > 2) {
                                        if (payload[0] == 80 && payload[1] == 1) {
                                            if (payload.length >= 4 + 1) {
                                                // Bytes 3-4 give a big-endian value length. The
                                                // value starts at byte 5 and is followed by its own
                                                // CRC-8 over bytes 0 up to the end of the value.
                                                // With length 10, the value is bytes 5 to 14, and
                                                // the CRC over bytes 0 to 14 is byte 15. A failed
                                                // length or CRC check here reports nothing, though
                                                // the waiting thread is still released.
                                                int length = (0xFF & payload[3]) << 8 | (0xFF & payload[4]);
                                                if (payload.length >= 4 + 2 + length) {
                                                    byte[] value = new byte[4 + 1 + length];
                                                    System.arraycopy(payload, 0, value, 0, value.length);
                                                    if (Checksum.crc8(value) == payload[value.length]) {
                                                        byte[] valueContent = new byte[length];
                                                        System.arraycopy(payload, 5, valueContent, 0, valueContent.length);
                                                        hex = HexUtil2.bytesToHex(valueContent);

                                                        // The value is TLV text. The values of D7, D3, D4
                                                        // and DF3A are reported as firmware version, product
                                                        // ID, packet format ID and maximum send packet size.
                                                        List<TlvNode> nodes = TlvParser.parse(hex);
                                                        String firmwareVersion = TlvParser.find(nodes, "D7").value;
                                                        String productId = TlvParser.find(nodes, "D3").value;
                                                        String packetFormatId = TlvParser.find(nodes, "D4").value;
                                                        String maxSendPacketSize = TlvParser.find(nodes, "DF3A").value;

                                                        Hashtable<String, String> info = new Hashtable<String, String>();
                                                        info.put("firmwareVersion", firmwareVersion);
                                                        info.put("productId", productId);
                                                        info.put("packetFormatId", packetFormatId);
                                                        info.put("maxSendPacketSize", maxSendPacketSize);
                                                        callback.onDeviceVersion(info);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    callback.onDeviceError(EmvSwipeController.DeviceError.CRC_ERROR, "");
                                }
                                // Clears DeviceController.pendingData and wakes one thread waiting
                                // on DeviceController.lock. notify must be called while holding
                                // that monitor, which is why it sits in a synchronized block.
                                DeviceController.pendingData = new byte[0];
                                synchronized (DeviceController.lock) {
                                    DeviceController.lock.notify();
                                }
                            }
                        } catch (Exception e2) {
                            // Exceptions from payloads without the 80, 1 prefix, or shorter than
                            // two bytes, are ignored. Otherwise an unknown device error is
                            // reported and the waiting thread is released the same way as on the
                            // normal path.
                            if (payload.length < 2 || payload[0] != 80 || payload[1] != 1) {
                                return;
                            }
                            callback.onDeviceError(EmvSwipeController.DeviceError.UNKNOWN, "");
                            DeviceController.pendingData = new byte[0];
                            synchronized (DeviceController.lock) {
                                DeviceController.lock.notify();
                            }
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            // The stack trace goes to standard error; the caller learns of the failure only
            // through onCommandError with this command byte.
            e.printStackTrace();
            callback.onCommandError(command);
        }
    }

    /**
     * Returns the command byte of the packet last recorded by updateLastPacket, or 0 after reset
     * or before any packet.
     */
    byte getLastStatus() {
        return lastStatus;
    }

    /**
     * Collects one fragment for the buffered commands. Byte 0 is the total, byte 1 the number, and
     * the rest is the body, kept whole. Fragments 02 01 AA BB and 02 02 CC yield the hex of AA BB
     * CC after the second fragment, and a fragment 01 01 ... completes at once. Returns null
     * before the last fragment and after an order error.
     */
    private String reassembleMessage(Packet packet) {
        byte[] payload = packet.payload();
        int packetTotal = (0xFF & payload[0]);
        int packetNumber = (0xFF & payload[1]);

        // check if packet arrive in order
        if (packetNumber == 1) {
            packetBuffer.reset();
            packetCounter = 0;
        }
        // A fragment that is not the next expected one is reported and dropped. The counter and
        // buffer stay as they were, so the expected fragment may still follow.
        if (packetCounter + 1 != packetNumber) {
            callback.onCommandError(packet.command());
            return null;
        }
        // A payload of fewer than two bytes fails before this point, on the header reads, and ends
        // in onCommandError.
        packetBuffer.write(payload, 2, payload.length - 2);
        packetCounter++;
        // The status is recorded for each accepted fragment, so duplicate detection compares
        // against the latest fragment rather than the first.
        updateLastPacket(packet);

        // payload is now complete
        if (packetNumber == packetTotal) {
            return HexUtil2.bytesToHex(packetBuffer.toByteArray());
        }
        return null;
    }

    /**
     * Collects CAPK records from a TLV node list. Each FF8242 template becomes one Capk built from
     * its child tags, and each FF8241 template is searched recursively, so records nested under
     * FF8241 at any depth are returned in document order. Other tags are skipped.
     */
    private List<Capk> parseCardRecords(List<TlvNode> nodes) {
        List<Capk> cardList = new ArrayList<Capk>();
        for (int i = 0; i < nodes.size(); i++) {
            TlvNode node = nodes.get(i);
            if (node.tag.equalsIgnoreCase("FF8242")) {
                List<TlvNode> cardNodes = node.children;
                Capk card = new Capk();
                for (int j = 0; j < cardNodes.size(); j++) {
                    node = cardNodes.get(j);
                    if (node.tag.equalsIgnoreCase("DF824A")) {
                        card.rid = node.value;
                    } else if (node.tag.equalsIgnoreCase("DF824B")) {
                        card.modulus = node.value;
                    } else if (node.tag.equalsIgnoreCase("DF824D")) {
                        card.exponent = node.value;
                        // The exponent keeps at most its first six hex digits: ABCDEF12 becomes
                        // ABCDEF.
                        if (card.exponent.length() > 6) {
                            card.exponent = card.exponent.substring(0, 6);
                        }
                    } else if (node.tag.equalsIgnoreCase("DF824E")) {
                        card.checkValue = node.value;
                    } else if (node.tag.equalsIgnoreCase("DF824F")) {
                        card.expiryDate = node.value;
                    } else if (node.tag.equalsIgnoreCase("DF8250")) {
                        card.hashValue = node.value;
                    } else if (node.tag.equalsIgnoreCase("9F22")) {
                        card.index = node.value;
                        // The index keeps only its last two hex digits: 00F1 becomes F1.
                        if (card.index.length() > 2) {
                            card.index = card.index.substring(card.index.length() - 2, card.index.length());
                        }
                    }
                }
                // A record is added even when none of the known child tags appeared.
                cardList.add(card);
            } else if (node.tag.equalsIgnoreCase("FF8241")) {
                List<TlvNode> cardNodes = node.children;
                List<Capk> items = parseCardRecords(cardNodes);
                cardList.addAll(items);
            }
        }
        return cardList;
    }

    /**
     * Clears only the duplicate-detection state; packetBuffer, packetCounter and textParts are
     * left as they are.
     */
    void reset() {
        lastStatus = 0;
        lastPayload = null;
    }

    /**
     * A null-aware element comparison with the same result as java.util.Arrays.equals. Two nulls
     * are equal and one null is not; otherwise the lengths and every byte must match.
     */
    private boolean arraysEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null && bytes2 == null) {
            return true;
        }
        if (bytes1 == null && bytes2 != null) {
            return false;
        }
        if (bytes1 != null && bytes2 == null) {
            return false;
        }
        if (bytes1.length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    //-----------sub-class declaration-----------//
    private class CardData2 {
        /**
         * Decoded card fields, held as strings. All start empty, so fields a layout does not fill
         * are reported as empty strings.
         */
        private String formatId;
        private String maskedPan;
        private String pan;
        private String expiryDate;
        private String cardholderName;
        private String ksn;
        private String serviceCode;
        private String track1Length;
        private String track2Length;
        private String track3Length;
        private String encTracks;
        private String encTrack1;
        private String encTrack2;
        private String encTrack3;
        private String partialTrack;
        private String finalMessage;
        private String randomNumber;
        private String encWorkingKey;

        /**
         * Byte 0 of the card data selects the layout: 0x16, 0x54, 0x36, 0x46, 0x55, 0x60, 0x61 or
         * 0x64. Any other value leaves every field empty. Reads beyond the end of the data throw,
         * and handlePacket turns that into onCommandError.
         */
        private CardData2(byte[] allData) {
            this.formatId = "";
            this.maskedPan = "";
            this.pan = "";
            this.expiryDate = "";
            this.cardholderName = "";
            this.ksn = "";
            this.serviceCode = "";
            this.track1Length = "";
            this.track2Length = "";
            this.track3Length = "";
            this.encTracks = "";
            this.encTrack1 = "";
            this.encTrack2 = "";
            this.encTrack3 = "";
            this.partialTrack = "";
            this.finalMessage = "";
            this.randomNumber = "";
            this.encWorkingKey = "";

            if (allData[0] == (byte) 0x16) { // format 0x16
                // The format ID is the decimal value here, 22, while the other layouts use
                // byteToHex.
                this.formatId = "" + (0xFF & allData[0x00]);

                // Byte 1 is the PAN digit count. Two bytes of leading digits and two of trailing
                // digits are read as hex, and X fills the gap. A count of 16 with 1234 and 5678
                // gives 1234XXXXXXXX5678, and a count of 8 or less adds no X.
                int cardLength = 0xFF & allData[0x01];
                byte[] firstPanBuffer = new byte[2];
                System.arraycopy(allData, 2, firstPanBuffer, 0, firstPanBuffer.length);
                String firstPan = HexUtil2.bytesToHex(firstPanBuffer);

                byte[] lastPanBuffer = new byte[2];
                System.arraycopy(allData, 4, lastPanBuffer, 0, lastPanBuffer.length);
                String lastPan = HexUtil2.bytesToHex(lastPanBuffer);

                this.maskedPan = firstPan;
                for (int i = 0; i < (cardLength - firstPan.length() - lastPan.length()); i++) {
                    this.maskedPan += "X";
                }
                this.maskedPan += lastPan;

                byte[] expiryBuffer = new byte[2];
                System.arraycopy(allData, 6, expiryBuffer, 0, expiryBuffer.length);
                this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                byte[] partialTrackBuffer = new byte[26];
                System.arraycopy(allData, 8, partialTrackBuffer, 0, partialTrackBuffer.length);
                // 26 bytes of track text at offset 8, decoded with the default charset. The
                // cardholder name is the text before the first ^, or the whole text when there is
                // none.
                this.partialTrack = new String(partialTrackBuffer);
                int nameIndex = this.partialTrack.indexOf("^");
                if (nameIndex > -1) {
                    this.cardholderName = this.partialTrack.substring(0, nameIndex);
                } else {
                    this.cardholderName = this.partialTrack;
                }

                byte[] ksnBuffer = new byte[10];
                System.arraycopy(allData, 34, ksnBuffer, 0, ksnBuffer.length);
                this.ksn = HexUtil2.bytesToHex(ksnBuffer);

                // A ten-byte KSN at 34 and 64 bytes of encrypted tracks at 44, so this layout
                // needs at least 108 bytes.
                byte[] encTracksBuffer = new byte[64];
                System.arraycopy(allData, 44, encTracksBuffer, 0, encTracksBuffer.length);
                this.encTracks = HexUtil2.bytesToHex(encTracksBuffer);
            } else if (allData[0] == (byte) 0x54) { // format 0x54, fields selected by the flag byte
                this.formatId = "" + HexUtil2.byteToHex(allData[0]);

                // Byte 2 is a flag byte. Each set bit, from 0x80 down to 0x01, adds one field in
                // that order, and pos advances only past fields that are present. Byte 1 is not
                // read.
                byte fieldFlags = allData[2];
                int pos = 3;
                if ((fieldFlags & 0x80) != 0) {
                    // PAN block: a digit count, then three bytes of leading digits and two of
                    // trailing digits. A count of 16 gives six digits, six X and four digits.
                    int firstDigitCount = allData[3] & 0xFF;

                    byte[] firstPanBuffer = new byte[3];
                    System.arraycopy(allData, 4, firstPanBuffer, 0, firstPanBuffer.length);
                    String firstPan = HexUtil2.bytesToHex(firstPanBuffer);

                    pos = 4 + firstPanBuffer.length;
                    byte[] lastPanBuffer = new byte[2];
                    System.arraycopy(allData, pos, lastPanBuffer, 0, lastPanBuffer.length);
                    String lastPan = HexUtil2.bytesToHex(lastPanBuffer);

                    pos += lastPanBuffer.length;
                    this.maskedPan = firstPan;
                    for (int i = 0; i < (firstDigitCount - firstPan.length() - lastPan.length()); i++) {
                        this.maskedPan += "X";
                    }
                    this.maskedPan += lastPan;
                }

                if ((fieldFlags & 0x40) != 0) {
                    byte[] expiryBuffer = new byte[2];
                    System.arraycopy(allData, pos, expiryBuffer, 0, expiryBuffer.length);
                    this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                    pos += expiryBuffer.length;
                }

                if ((fieldFlags & 0x20) != 0) {
                    byte[] partialTrackBuffer = new byte[26];
                    System.arraycopy(allData, pos, partialTrackBuffer, 0, partialTrackBuffer.length);
                    this.cardholderName = new String(partialTrackBuffer);

                    pos += partialTrackBuffer.length;
                }

                if ((fieldFlags & 0x10) != 0) {
                    byte[] ksnBuffer = new byte[10];
                    System.arraycopy(allData, pos, ksnBuffer, 0, ksnBuffer.length);
                    this.ksn = HexUtil2.bytesToHex(ksnBuffer);

                    pos += ksnBuffer.length;
                }

                if ((fieldFlags & 0x08) != 0) {
                    byte[] serviceCodeBuffer = new byte[2];
                    System.arraycopy(allData, pos, serviceCodeBuffer, 0, serviceCodeBuffer.length);
                    // Two bytes give four hex digits and the first is dropped, so 0201 becomes
                    // 201.
                    this.serviceCode = HexUtil2.bytesToHex(serviceCodeBuffer).substring(1);

                    pos += serviceCodeBuffer.length;
                }

                if ((fieldFlags & 0x04) != 0) {
                    // Encrypted tracks have fixed sizes in this layout: 64 bytes for track 1, 24
                    // for track 2 and 56 for track 3.
                    byte[] track1Buffer = new byte[64];
                    System.arraycopy(allData, pos, track1Buffer, 0, track1Buffer.length);
                    this.encTrack1 = HexUtil2.bytesToHex(track1Buffer);

                    pos += track1Buffer.length;
                }

                if ((fieldFlags & 0x02) != 0) {
                    byte[] track2Buffer = new byte[24];
                    System.arraycopy(allData, pos, track2Buffer, 0, track2Buffer.length);
                    this.encTrack2 = HexUtil2.bytesToHex(track2Buffer);

                    pos += track2Buffer.length;
                }

                if ((fieldFlags & 0x01) != 0) {
                    byte[] track3Buffer = new byte[56];
                    System.arraycopy(allData, pos, track3Buffer, 0, track3Buffer.length);
                    this.encTrack3 = HexUtil2.bytesToHex(track3Buffer);
                }
            } else if (allData[0] == 0x36) { // format 0x36

                // Fixed layout: digit count at 1, three leading PAN bytes at 2 and two trailing at
                // 5, expiry at 7, 26 bytes of name at 9, KSN at 35, track lengths at 45 and 46,
                // and 120 bytes of encrypted tracks at 47. The layout therefore needs at least 167
                // bytes.
                this.formatId = "" + HexUtil2.byteToHex(allData[0x00]);
                int cardLength = 0xFF & allData[0x01];

                byte[] firstPanBuffer = new byte[3];
                System.arraycopy(allData, 2, firstPanBuffer, 0, firstPanBuffer.length);
                String firstPan = HexUtil2.bytesToHex(firstPanBuffer);

                byte[] lastPanBuffer = new byte[2];
                System.arraycopy(allData, 5, lastPanBuffer, 0, lastPanBuffer.length);
                String lastPan = HexUtil2.bytesToHex(lastPanBuffer);

                this.maskedPan = firstPan;
                for (int i = 0; i < (cardLength - firstPan.length() - lastPan.length()); i++) {
                    this.maskedPan += "X";
                }
                this.maskedPan += lastPan;

                byte[] expiryBuffer = new byte[2];
                System.arraycopy(allData, 7, expiryBuffer, 0, expiryBuffer.length);
                this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                byte[] partialTrackBuffer = new byte[26];
                System.arraycopy(allData, 9, partialTrackBuffer, 0, partialTrackBuffer.length);
                this.cardholderName = new String(partialTrackBuffer);

                byte[] ksnBuffer = new byte[10];
                System.arraycopy(allData, 35, ksnBuffer, 0, ksnBuffer.length);
                this.ksn = HexUtil2.bytesToHex(ksnBuffer);

                // 0xFF marks an absent track
                int track1Length = 0;
                int track2Length = 0;
                // A track length byte of 0xFF is reported as 0.
                if (allData[45] != (byte) 0xFF) {
                    track1Length = (0xFF & allData[45]);
                }
                if (allData[46] != (byte) 0xFF) {
                    track2Length = (0xFF & allData[46]);
                }
                this.track1Length = track1Length + "";
                this.track2Length = track2Length + "";

                byte[] encTracksBuffer = new byte[120];
                System.arraycopy(allData, 47, encTracksBuffer, 0, encTracksBuffer.length);
                this.encTracks = HexUtil2.bytesToHex(encTracksBuffer);
            } else if (allData[0x00] == (byte) 0x46) { // format 0x46 - encrypted tracks
                this.formatId = "" + HexUtil2.byteToHex(allData[0x00]);
                int cardLength = 0xFF & allData[0x01];

                // Full PAN: ten bytes give 20 hex digits, cut to the digit count from byte 1. A
                // count above 20 makes substring throw.
                byte[] panBuffer = new byte[10];
                System.arraycopy(allData, 2, panBuffer, 0, panBuffer.length);
                String pan = HexUtil2.bytesToHex(panBuffer);
                this.pan = pan.substring(0, cardLength);

                byte[] expiryBuffer = new byte[2];
                System.arraycopy(allData, 12, expiryBuffer, 0, expiryBuffer.length);
                this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                byte[] ksnBuffer = new byte[10];
                System.arraycopy(allData, 14, ksnBuffer, 0, ksnBuffer.length);
                this.ksn = HexUtil2.bytesToHex(ksnBuffer);

                track2Length = "" + (0xFF & allData[24]);
                track3Length = "" + (0xFF & allData[25]);

                // Unlike the hex fields, both track buffers are decoded as text. Track 2 keeps
                // ((length + 1) / 2 + 1) * 2 characters: length 37 keeps all 40, and length 20
                // keeps 22. Track 3 keeps ((length + 1) / 2 + 2) * 2 characters: length 104 keeps
                // all 108.
                byte[] track2Buffer = new byte[40];
                System.arraycopy(allData, 26, track2Buffer, 0, track2Buffer.length);
                String track2 = new String(track2Buffer);
                this.encTrack2 = track2.substring(0, ((((0xFF & allData[24]) + 1) / 2) + 1) * 2);

                byte[] track3Buffer = new byte[108];
                System.arraycopy(allData, 66, track3Buffer, 0, track3Buffer.length);
                String track3 = new String(track3Buffer);
                this.encTrack3 = track3.substring(0, ((((0xFF & allData[25]) + 1) / 2) + 2) * 2);

                byte[] randomNumberBuffer = new byte[8];
                System.arraycopy(allData, 174, randomNumberBuffer, 0, randomNumberBuffer.length);
                this.randomNumber = HexUtil2.bytesToHex(randomNumberBuffer);

                // A service code is read only when the data is longer than 182 bytes. The first
                // three of its four hex digits are kept, so 2010 becomes 201.
                if (allData.length > 182) {
                    byte[] serviceCodeBuffer = new byte[2];
                    System.arraycopy(allData, 182, serviceCodeBuffer, 0, serviceCodeBuffer.length);
                    this.serviceCode = HexUtil2.bytesToHex(serviceCodeBuffer).substring(0, 3);
                }
            } else if (allData[0x00] == (byte) 0x55) { // format 0x55 - encrypted tracks with working key
                // Fixed layout: full PAN at 2, expiry at 12, a 16-byte encrypted working key at
                // 14, a 16-byte KSN at 30, track lengths at 46 and 47, 40 bytes of track 2 at 48
                // and 104 bytes of track 3 at 88. The optional service code sits at 192.
                this.formatId = "" + HexUtil2.byteToHex(allData[0x00]);
                int cardLength = 0xFF & allData[0x01];

                byte[] panBuffer = new byte[10];
                System.arraycopy(allData, 2, panBuffer, 0, panBuffer.length);
                String pan = HexUtil2.bytesToHex(panBuffer);
                this.pan = pan.substring(0, cardLength);

                byte[] expiryBuffer = new byte[2];
                System.arraycopy(allData, 12, expiryBuffer, 0, expiryBuffer.length);
                this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                byte[] encWorkingKeyBuffer = new byte[16];
                System.arraycopy(allData, 14, encWorkingKeyBuffer, 0, encWorkingKeyBuffer.length);
                this.encWorkingKey = HexUtil2.bytesToHex(encWorkingKeyBuffer);

                byte[] ksnBuffer = new byte[16];
                System.arraycopy(allData, 30, ksnBuffer, 0, ksnBuffer.length);
                this.ksn = HexUtil2.bytesToHex(ksnBuffer);

                track2Length = "" + (0xFF & allData[46]);
                track3Length = "" + (0xFF & allData[47]);

                byte[] track2Buffer = new byte[40];
                System.arraycopy(allData, 48, track2Buffer, 0, track2Buffer.length);
                this.encTrack2 = HexUtil2.bytesToHex(track2Buffer);

                byte[] track3Buffer = new byte[104];
                System.arraycopy(allData, 88, track3Buffer, 0, track3Buffer.length);
                this.encTrack3 = HexUtil2.bytesToHex(track3Buffer);

                if (allData.length >= 194) {
                    byte[] serviceCodeBuffer = new byte[2];
                    System.arraycopy(allData, 192, serviceCodeBuffer, 0, serviceCodeBuffer.length);
                    this.serviceCode = HexUtil2.bytesToHex(serviceCodeBuffer).substring(0, 3);
                }
            } else if (allData[0] == (byte) 0x60) { // format 0x60 - encrypted, fields selected by bit mask
                this.formatId = "" + HexUtil2.byteToHex(allData[0x00]);

                String cardType = "" + (0xFF & allData[1]);

                // Bytes 5-6 form a big-endian bit mask of the fields present in the decrypted
                // data. The bits are tested from bit 15 downwards, in field order.
                int includeFields = (0xFF & allData[5]) << 8 | (0xFF & allData[6]);

                // The encrypted part runs from byte 7 up to, but not including, the last byte. A
                // 100-byte array gives 92 bytes, indices 7 to 98.
                byte[] encPayload = new byte[allData.length - 8];
                System.arraycopy(allData, 7, encPayload, 0, encPayload.length);

                // A 24-byte key built by XOR-ing, pair by pair, four-byte mask arrays kept in
                // other classes. Changing any of those arrays changes this key.
                byte[] middlewareKey = new byte[]{
                        (byte) (Packet.mask[0] ^ DeviceController.mask[0]),
                        (byte) (Packet.mask[1] ^ DeviceController.mask[1]),
                        (byte) (Packet.mask[2] ^ DeviceController.mask[2]),
                        (byte) (Packet.mask[3] ^ DeviceController.mask[3]),
                        (byte) (HexUtil2.mask[0] ^ XorKeyC.mask[0]),
                        (byte) (HexUtil2.mask[1] ^ XorKeyC.mask[1]),
                        (byte) (HexUtil2.mask[2] ^ XorKeyC.mask[2]),
                        (byte) (HexUtil2.mask[3] ^ XorKeyC.mask[3]),
                        (byte) (Checksum.mask[0] ^ XorKeyD.mask[0]),
                        (byte) (Checksum.mask[1] ^ XorKeyD.mask[1]),
                        (byte) (Checksum.mask[2] ^ XorKeyD.mask[2]),
                        (byte) (Checksum.mask[3] ^ XorKeyD.mask[3]),
                        (byte) (XorKeyA.mask[0] ^ DebugLog.mask[0]),
                        (byte) (XorKeyA.mask[1] ^ DebugLog.mask[1]),
                        (byte) (XorKeyA.mask[2] ^ DebugLog.mask[2]),
                        (byte) (XorKeyA.mask[3] ^ DebugLog.mask[3]),
                        (byte) (XorKeyB.mask[0] ^ XorKeyE.mask[0]),
                        (byte) (XorKeyB.mask[1] ^ XorKeyE.mask[1]),
                        (byte) (XorKeyB.mask[2] ^ XorKeyE.mask[2]),
                        (byte) (XorKeyB.mask[3] ^ XorKeyE.mask[3]),
                        (byte) (headerMagic[0] ^ XorKeyF.mask[0]),
                        (byte) (headerMagic[1] ^ XorKeyF.mask[1]),
                        (byte) (headerMagic[2] ^ XorKeyF.mask[2]),
                        (byte) (headerMagic[3] ^ XorKeyF.mask[3])};
                byte[] decryptedPayload = Cipher.process(encPayload, middlewareKey);

                // The processed bytes end in a CRC-8 of everything before them. A mismatch reports
                // CRC_ERROR and stops parsing with only formatId set.
                byte[] payloadWithoutLrc = new byte[decryptedPayload.length - 1];
                System.arraycopy(decryptedPayload, 0, payloadWithoutLrc, 0, payloadWithoutLrc.length);
                if (Checksum.crc8(payloadWithoutLrc) != decryptedPayload[decryptedPayload.length - 1]) {
                    callback.onDeviceError(EmvSwipeController.DeviceError.CRC_ERROR, "");
                    return;
                }

                int trackType;
                int pos;
                // When bit 15 is set, the first two decrypted bytes are a header whose top three
                // bits give the track type. For example, 0x40 0x00 shifts to 2, which selects the
                // 48-byte track 2 below.
                if ((includeFields & (1 << 15)) != 0x00) { // bit15 - header word, top 3 bits select the track 2 size
                    trackType = 7 & (((0xFF & decryptedPayload[0]) << 8 | (0xFF & decryptedPayload[1])) >>> 13);
                    pos = 2;
                } else {
                    pos = 0;
                    trackType = 0;
                }
                if ((includeFields & (1 << 14)) != 0x00) { // bit14 - maskedPAN
                    int cardLength = 0xFF & decryptedPayload[pos];

                    pos++;
                    byte[] firstPanBuffer = new byte[3];
                    System.arraycopy(decryptedPayload, pos, firstPanBuffer, 0, firstPanBuffer.length);
                    String lastFirstPanBuffer = HexUtil2.bytesToHex(firstPanBuffer);
                    // Leading PAN digits: when the three-byte hex ends in lowercase ff, only four
                    // digits are kept. So 1234ff becomes 1234, and the number of X grows by two.
                    if (lastFirstPanBuffer.endsWith("ff")) {
                        lastFirstPanBuffer = lastFirstPanBuffer.substring(0, 4);
                    }
                    String firstPan = lastFirstPanBuffer;

                    pos += firstPanBuffer.length;
                    byte[] lastPanBuffer = new byte[2];
                    System.arraycopy(decryptedPayload, pos, lastPanBuffer, 0, lastPanBuffer.length);
                    String lastPan = HexUtil2.bytesToHex(lastPanBuffer);

                    pos += lastPanBuffer.length;
                    this.maskedPan = firstPan;
                    for (int i = 0; i < (cardLength - firstPan.length() - lastPan.length()); i++) {
                        this.maskedPan += "X";
                    }
                    this.maskedPan += lastPan;
                }
                if ((includeFields & (1 << 13)) != 0x00) { // bit13 - expiry
                    byte[] expiryBuffer = new byte[2];
                    System.arraycopy(decryptedPayload, pos, expiryBuffer, 0, expiryBuffer.length);
                    this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                    pos += expiryBuffer.length;

                }
                if ((includeFields & (1 << 12)) != 0x00) { // bit12 - name
                    byte[] nameBuffer = new byte[26];
                    System.arraycopy(decryptedPayload, pos, nameBuffer, 0, nameBuffer.length);
                    this.cardholderName = new String(nameBuffer);

                    pos += nameBuffer.length;
                }
                if ((includeFields & (1 << 11)) != 0x00) { // bit11 - service code
                    byte[] serviceCodeBuffer = new byte[2];
                    System.arraycopy(decryptedPayload, pos, serviceCodeBuffer, 0, serviceCodeBuffer.length);
                    this.serviceCode = HexUtil2.bytesToHex(serviceCodeBuffer).substring(0, 3);

                    pos += serviceCodeBuffer.length;
                }
                if ((includeFields & (1 << 10)) != 0x00) { // bit10 - KSN
                    // The KSN length is counted in hex digits. A length of 15 reads ceil(15 / 2) =
                    // 8 bytes and keeps the first 15 of their 16 digits.
                    int inputKsnLength = 0xFF & decryptedPayload[pos];

                    pos++;
                    byte[] ksnBuffer = new byte[(int) Math.ceil(inputKsnLength / 2.0)];
                    System.arraycopy(decryptedPayload, pos, ksnBuffer, 0, ksnBuffer.length);

                    pos += ksnBuffer.length;
                    this.ksn = HexUtil2.bytesToHex(ksnBuffer).substring(0, inputKsnLength);
                }
                if ((includeFields & (1 << 9)) != 0x00) { // bit9 - encrypted track 1
                    this.track1Length = "" + (0xFF & decryptedPayload[pos]);

                    pos++;
                    // Each track field is a length byte followed by a fixed-size buffer: 80 bytes
                    // for track 1, 40 or 48 for track 2, and 112 for track 3. An absent track
                    // reports length 0.
                    byte[] track1Buffer = new byte[80];
                    System.arraycopy(decryptedPayload, pos, track1Buffer, 0, track1Buffer.length);
                    this.encTrack1 = HexUtil2.bytesToHex(track1Buffer);

                    pos += track1Buffer.length;
                } else {
                    this.track1Length = "0";
                }
                if ((includeFields & (1 << 8)) != 0x00) { // bit8 - encrypted track 2
                    this.track2Length = "" + (0xFF & decryptedPayload[pos]);

                    pos++;
                    int byteLength = 40;
                    if (trackType == 2) {
                        byteLength = 48;
                    }
                    byte[] track2Buffer = new byte[byteLength];
                    System.arraycopy(decryptedPayload, pos, track2Buffer, 0, track2Buffer.length);
                    this.encTrack2 = HexUtil2.bytesToHex(track2Buffer);

                    pos += track2Buffer.length;
                } else {
                    this.track2Length = "0";
                }
                if ((includeFields & (1 << 7)) != 0x00) { // bit7 - encrypted track 3
                    this.track3Length = "" + (0xFF & decryptedPayload[pos]);

                    pos++;
                    byte[] track3Buffer = new byte[112];
                    System.arraycopy(decryptedPayload, pos, track3Buffer, 0, track3Buffer.length);
                    this.encTrack3 = HexUtil2.bytesToHex(track3Buffer);

                    pos += track3Buffer.length;
                } else {
                    this.track3Length = "0";
                }
                if ((includeFields & (1 << 6)) != 0x00) { // bit6 - PAN
                    // PAN: a digit count followed by ten bytes, cut to that count, so at most 20
                    // digits.
                    int inputPanLength = 0xFF & decryptedPayload[pos];

                    pos++;
                    byte[] panBuffer = new byte[10];
                    System.arraycopy(decryptedPayload, pos, panBuffer, 0, panBuffer.length);

                    String pan2 = HexUtil2.bytesToHex(panBuffer);

                    this.pan = pan2.substring(0, inputPanLength);
                }
            } else if (allData[0] == 0x61) { // format 0x61
                this.formatId = "" + HexUtil2.byteToHex(allData[0x00]);

                // Byte 1 gives the length of a block starting at byte 2. Its hex is parsed by
                // DeviceController.parseCardData, and the maskedPAN returned there is decoded from
                // hex back to text. Only masked PAN, final message and service code are set.
                byte[] data = new byte[allData[0x01] & 0xFF];
                System.arraycopy(allData, 2, data, 0, data.length);
                Hashtable<String, String> parsedData = DeviceController.parseCardData(HexUtil2.bytesToHex(data));
                this.maskedPan = new String(HexUtil2.hexToBytes(parsedData.get("maskedPAN")));
                this.finalMessage = parsedData.get("finalMessage");
                this.serviceCode = parsedData.get("serviceCode");
            } else if (allData[0] == (byte) 0x64) { // format 0x64
                this.formatId = "" + HexUtil2.byteToHex(allData[0x00]);

                // Fixed layout: digit count at 1, PAN ends at 2 and 5, expiry at 7, an eight-byte
                // random number at 9, a 16-byte KSN at 17, track lengths at 33 and 34, 24 bytes of
                // track 2 at 35 and 56 bytes of track 3 at 59. The layout therefore needs at least
                // 115 bytes.
                int cardLength = 0xFF & allData[0x01];

                byte[] firstPanBuffer = new byte[3];
                System.arraycopy(allData, 2, firstPanBuffer, 0, firstPanBuffer.length);
                String firstPan = HexUtil2.bytesToHex(firstPanBuffer);

                byte[] lastPanBuffer = new byte[2];
                System.arraycopy(allData, 5, lastPanBuffer, 0, lastPanBuffer.length);
                String lastPan = HexUtil2.bytesToHex(lastPanBuffer);

                this.maskedPan = firstPan;
                for (int i = 0; i < (cardLength - firstPan.length() - lastPan.length()); i++) {
                    this.maskedPan += "X";
                }
                this.maskedPan += lastPan;

                byte[] expiryBuffer = new byte[2];
                System.arraycopy(allData, 7, expiryBuffer, 0, expiryBuffer.length);
                this.expiryDate = HexUtil2.bytesToHex(expiryBuffer);

                byte[] randomNumberBuffer = new byte[8];
                System.arraycopy(allData, 9, randomNumberBuffer, 0, randomNumberBuffer.length);
                this.randomNumber = HexUtil2.bytesToHex(randomNumberBuffer);

                byte[] ksnBuffer = new byte[16];
                System.arraycopy(allData, 17, ksnBuffer, 0, ksnBuffer.length);
                this.ksn = HexUtil2.bytesToHex(ksnBuffer);

                track2Length = "" + (0xFF & allData[33]);
                track3Length = "" + (0xFF & allData[34]);

                byte[] track2Buffer = new byte[24];
                System.arraycopy(allData, 35, track2Buffer, 0, track2Buffer.length);
                this.encTrack2 = HexUtil2.bytesToHex(track2Buffer);

                byte[] track3Buffer = new byte[56];
                System.arraycopy(allData, 59, track3Buffer, 0, track3Buffer.length);
                this.encTrack3 = HexUtil2.bytesToHex(track3Buffer);

                // Optional tail: a service code at 115 when 117 bytes exist, and a full PAN at
                // 117, cut to the digit count, when 127 bytes exist.
                if (allData.length >= 117) {
                    byte[] serviceCodeBuffer = new byte[2];
                    System.arraycopy(allData, 115, serviceCodeBuffer, 0, serviceCodeBuffer.length);
                    this.serviceCode = HexUtil2.bytesToHex(serviceCodeBuffer).substring(0, 3);
                }

                if (allData.length >= 127) {
                    byte[] panBuffer = new byte[10];
                    System.arraycopy(allData, 117, panBuffer, 0, panBuffer.length);
                    String pan = HexUtil2.bytesToHex(panBuffer);
                    this.pan = pan.substring(0, cardLength);
                }
            }
        }

        /**
         * Copies every field under a fixed key, with mac always empty. It also writes a debug log
         * in which PAN, expiry, cardholder name and partial track appear only as **** when
         * present; the masked PAN, KSN and encrypted fields are logged as they are.
         */
        private Hashtable<String, String> toHashtable() {
            Hashtable<String, String> decodeData = new Hashtable<String, String>();
            decodeData.put("formatID", this.formatId);
            decodeData.put("maskedPAN", this.maskedPan);
            decodeData.put("pan", this.pan);
            decodeData.put("expiryDate", this.expiryDate);
            decodeData.put("cardholderName", this.cardholderName);
            decodeData.put("ksn", this.ksn);
            decodeData.put("serviceCode", this.serviceCode);
            decodeData.put("track1Length", this.track1Length);
            decodeData.put("track2Length", this.track2Length);
            decodeData.put("track3Length", this.track3Length);
            decodeData.put("encTracks", this.encTracks);
            decodeData.put("encTrack1", this.encTrack1);
            decodeData.put("encTrack2", this.encTrack2);
            decodeData.put("encTrack3", this.encTrack3);
            decodeData.put("partialTrack", this.partialTrack);
            decodeData.put("finalMessage", this.finalMessage);
            decodeData.put("randomNumber", this.randomNumber);
            decodeData.put("encWorkingKey", this.encWorkingKey);
            decodeData.put("mac", "");

            String log = "";
            log += "formatID: " + this.formatId + "\n";
            log += "maskedPAN: " + this.maskedPan + "\n";
            log += "PAN: " + (this.pan.length() > 0 ? "****" : "") + "\n";
            log += "expiryDate: " + (this.expiryDate.length() > 0 ? "****" : "") + "\n";
            log += "cardHolderName: " + (this.cardholderName.length() > 0 ? "****" : "") + "\n";
            log += "ksn: " + this.ksn + "\n";
            log += "serviceCode: " + this.serviceCode + "\n";
            log += "track1Length: " + this.track1Length + "\n";
            log += "track2Length: " + this.track2Length + "\n";
            log += "track3Length: " + this.track3Length + "\n";
            log += "encTracks: " + this.encTracks + "\n";
            log += "encTrack1: " + this.encTrack1 + "\n";
            log += "encTrack2: " + this.encTrack2 + "\n";
            log += "encTrack3: " + this.encTrack3 + "\n";
            log += "partialTrack: " + (this.partialTrack.length() > 0 ? "****" : "") + "\n";
            log += "finalMessage: " + this.finalMessage + "\n";
            log += "randomNumber: " + this.randomNumber + "\n";
            log += "encWorkingKey: " + this.encWorkingKey + "\n";

            DebugLog.log(log);

            return decodeData;
        }
    }

    /**
     * Parses the FF61 envelope handed over by handlePacket; handlePacket uses only its
     * finalMessage field.
     */
    private class EncryptedCardData {
        private String formatId;
        private String finalMessage;
        private String encCardData;
        private String encCardRandomNumber;
        private String ksn;
        private String encPan;
        private String encPanRandomNumber;
        private String panSequenceNumber;
        private String expiryDate;
        private String macData;
        private String macRandomNumber;

        private EncryptedCardData(byte[] allData) {
            // Bytes 2-3 give the final message length, and the message starts at byte 4. The
            // remaining lengths sit at fixed offsets 7 to 12 whatever that length is: bytes 7-8
            // for the encrypted card data, 9 for its random number, 10 for the PAN random number,
            // 11 for the KSN and 12 for the encrypted PAN.
            int finalMessageLength = (0xFF & allData[2]) << 8 | (0xFF & allData[3]);
            byte[] finalMessage = new byte[finalMessageLength];
            System.arraycopy(allData, 4, finalMessage, 0, finalMessage.length);
            this.finalMessage = HexUtil2.bytesToHex(finalMessage);

            int encCardDataLength = (0xFF & allData[7]) << 8 | (0xFF & allData[8]);
            int encCardRandomNumberLength = (0xFF & allData[9]);
            int encPinRandomNumberLength = (0xFF & allData[10]);
            int ksnLength = (0xFF & allData[11]);
            int encPanLength = (0xFF & allData[12]);

            // From byte 13 the fields follow in this order: card data, its random number, KSN,
            // encrypted PAN, PAN random number, three bytes of sequence number, four of expiry,
            // four of MAC and four of MAC random number. With lengths 16, 8, 10, 16 and 8, they
            // start at 13, 29, 37, 47, 63, 71, 74, 78 and 82, and the data ends at 86.
            byte[] encCardData = new byte[encCardDataLength];
            System.arraycopy(allData, 13, encCardData, 0, encCardData.length);
            this.encCardData = HexUtil2.bytesToHex(encCardData);

            int pos = 13 + encCardData.length;
            byte[] encCardRandomNumber = new byte[encCardRandomNumberLength];
            System.arraycopy(allData, pos, encCardRandomNumber, 0, encCardRandomNumber.length);
            this.encCardRandomNumber = HexUtil2.bytesToHex(encCardRandomNumber);

            pos += encCardRandomNumber.length;
            byte[] ksn = new byte[ksnLength];
            System.arraycopy(allData, pos, ksn, 0, ksn.length);
            this.ksn = HexUtil2.bytesToHex(ksn);

            pos += ksn.length;
            byte[] encPan = new byte[encPanLength];
            System.arraycopy(allData, pos, encPan, 0, encPan.length);
            this.encPan = HexUtil2.bytesToHex(encPan);

            pos += encPan.length;
            byte[] encPanRandomNumber = new byte[encPinRandomNumberLength];
            System.arraycopy(allData, pos, encPanRandomNumber, 0, encPanRandomNumber.length);
            this.encPanRandomNumber = HexUtil2.bytesToHex(encPanRandomNumber);

            pos += encPanRandomNumber.length;
            byte[] panSequenceNumber = new byte[3];
            System.arraycopy(allData, pos, panSequenceNumber, 0, panSequenceNumber.length);
            // The sequence number and expiry are decoded as text with the default charset; the
            // other fields are hex.
            this.panSequenceNumber = new String(panSequenceNumber);

            pos += panSequenceNumber.length;
            byte[] expiryDate = new byte[4];
            System.arraycopy(allData, pos, expiryDate, 0, expiryDate.length);
            this.expiryDate = new String(expiryDate);

            pos += expiryDate.length;
            byte[] macData = new byte[4];
            System.arraycopy(allData, pos, macData, 0, macData.length);
            this.macData = HexUtil2.bytesToHex(macData);

            pos += macData.length;
            byte[] macRandomNumber = new byte[4];
            System.arraycopy(allData, pos, macRandomNumber, 0, macRandomNumber.length);
            this.macRandomNumber = HexUtil2.bytesToHex(macRandomNumber);

            // The format ID comes from byte 1; byte 0 is not read.
            formatId = HexUtil2.byteToHex(allData[1]);
        }

        /**
         * Follows the same pattern as CardData2.toHashtable: all fields go under fixed keys, then
         * a debug log with CRLF line ends is written in which only the expiry date is replaced by
         * ****.
         */
        private Hashtable<String, String> toHashtable() {
            Hashtable<String, String> decodeData = new Hashtable<String, String>();
            decodeData.put("formatID", this.formatId);
            decodeData.put("finalMessage", this.finalMessage);
            decodeData.put("encCardData", this.encCardData);
            decodeData.put("encCardRandomNumber", this.encCardRandomNumber);
            decodeData.put("ksn", this.ksn);
            decodeData.put("encPan", this.encPan);
            decodeData.put("encPanRandomNumber", this.encPanRandomNumber);
            decodeData.put("panSequenceNumber", this.panSequenceNumber);
            decodeData.put("expiryDate", this.expiryDate);
            decodeData.put("macData", this.macData);
            decodeData.put("macRandomNumber", this.macRandomNumber);

            String log = "";
            log += "formatID: " + this.formatId + "\r\n";
            log += "finalMessage: " + this.finalMessage + "\r\n";
            log += "encCardData: " + this.encCardData + "\r\n";
            log += "encCardRandomNumber: " + this.encCardRandomNumber + "\r\n";
            log += "ksn: " + this.ksn + "\r\n";
            log += "encPan: " + this.encPan + "\r\n";
            log += "encPanRandomNumber: " + this.encPanRandomNumber + "\r\n";
            log += "panSequenceNumber: " + this.panSequenceNumber + "\r\n";
            log += "expiryDate: " + (this.expiryDate.length() > 0 ? "****" : "") + "\r\n";
            log += "macData: " + this.macData + "\r\n";
            log += "macRandomNumber: " + this.macRandomNumber + "\r\n";

            DebugLog.log(log);
            return decodeData;
        }
    }

}
