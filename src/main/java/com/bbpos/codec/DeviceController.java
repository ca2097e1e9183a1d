package com.bbpos.codec;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.bbpos.reader.ReaderLink;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The engine under EmvSwipeController: it turns each request into a packet for the reader (Packet), sends it over
 * the reader's link, feeds what comes back to CommandParser and hands the parsed results to the application's
 * listener. The link reports its own state (plugged, unplugged, USB, failures) to a DeviceListener, which calls the
 * handle* methods here.
 */
final class DeviceController {
    static final byte[] mask = {(byte) 0x74, (byte) 0xB9, (byte) 0x0E, (byte) 0xD2};

    // requests; the reader answers with the odd code after, or with an acknowledgement (0x39) or a result (0x85)
    static final byte CMD_POWER_UP = 0x04;
    static final byte CMD_SELECT_APPLICATION = 0x06;
    static final byte CMD_GET_DEVICE_INFO = 0x08;
    static final byte CMD_RESET = 0x0C;
    static final byte CMD_START_EMV = 0x10;
    static final byte CMD_ONLINE_RESULT = 0x12;
    static final byte CMD_GET_EMV_CARD_DATA = 0x16;
    static final byte CMD_GET_EMV_CARD_NUMBER = 0x18;
    static final byte CMD_READ_AID = 0x1A;
    static final byte CMD_TERMINAL_TIME = 0x1C;
    static final byte CMD_SET_AMOUNT = 0x26;
    static final byte CMD_FINAL_CONFIRM = 0x28;
    static final byte CMD_GET_KSN = 0x2A;
    static final byte CMD_FINAL_CONFIRM_TLV = 0x2C;
    static final byte CMD_PIN_ENTRY = 0x30;
    static final byte CMD_REFERRAL = 0x32;
    static final byte CMD_SERVER_CONNECTIVITY = 0x34;
    static final byte CMD_SEND_APDU = 0x3A;
    static final byte CMD_BATCH_APDU = 0x3C;
    static final byte CMD_ENCRYPT_PIN = 0x40;
    static final byte CMD_ENCRYPT_DATA = 0x42;
    static final byte CMD_UPDATE_TERMINAL_SETTING = 0x46;
    static final byte CMD_READ_TERMINAL_SETTING = 0x48;
    static final byte CMD_ACK = 0x4C;
    static final byte CMD_INTERNAL = 0x50;
    static final byte CMD_INIT_SESSION = 0x52;
    static final byte CMD_POWER_ON_ICC = 0x54;
    static final byte CMD_POWER_OFF_ICC = 0x56;
    static final byte CMD_GET_CAPK_LIST = 0x60;
    static final byte CMD_GET_CAPK_DETAIL = 0x64;
    static final byte CMD_FIND_CAPK_LOCATION = 0x66;
    static final byte CMD_UPDATE_AID = 0x68;
    static final byte CMD_GET_EMV_REPORT_LIST = 0x6A;
    static final byte CMD_GET_EMV_REPORT = 0x6C;
    static final byte CMD_GET_VERSION = 0x70;
    static final byte CMD_UPDATE_CAPK = 0x72;
    static final byte CMD_CHECK_CARD = 0x7A;
    static final byte CMD_START_AUTO_CONFIG = 0x7C;
    static final byte CMD_CANCEL_AUTO_CONFIG = 0x7E;
    static final byte CMD_SET_AUTO_CONFIG = (byte) 0x80;
    static final byte CMD_CANCEL_CHECK_CARD = (byte) 0x84;
    static final byte CMD_NFC_DETECTION = (byte) 0x86;
    static final byte CMD_NFC_EXCHANGE = (byte) 0x8A;

    static final byte PIN_ENTERED = 0x00;
    static final byte PIN_BYPASSED = 0x01;
    static final byte PIN_CANCELLED = 0x02;

    private static final int VERSION_TIMEOUT_MS = 1000;
    private static final int DEFAULT_PACKET_SIZE = 128;

    static EmvSwipeController.EmvSwipeControllerListener listener;
    static DeviceController instance;
    static final Object lock = new Object();
    static byte[] pendingData;
    static boolean legacyProtocol;
    static double autoConfigProgress;
    static boolean usbConnected;
    static UsbDevice usbDevice;

    private final CommandParser parser;
    private final ReaderLink link;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private byte pendingCommand;
    private boolean emvRunning;
    private byte startMode;
    private boolean startEmvPending;
    private boolean amountSet;
    private boolean sessionInitialized;
    private boolean detectDeviceChange;
    private boolean deviceChanged;
    private String lastUid;
    private String lastAid;
    private int maxPacketSize = DEFAULT_PACKET_SIZE;

    DeviceController(Context context, EmvSwipeController.EmvSwipeControllerListener listener) {
        DeviceController.listener = listener;
        instance = this;
        parser = new CommandParser(this);
        link = new ReaderLink(context, new ReaderLink.Receiver() {
            @Override
            public void onReceive(byte[] data) {
                receive(data);
            }
        }, new DeviceListener(this));
    }

    //-----------link-----------//

    void send(byte command, byte[] payload) {
        if (!link.isStarted()) {
            listener.onReturnError(EmvSwipeController.DeviceError.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        pendingCommand = command;
        link.write(new Packet(command, (byte) 0x00, payload).toBytes());
    }

    /** Sends a message that may not fit one packet: each part's payload starts with (total, number). */
    private void sendMessage(byte command, byte[] data) {
        int partSize = maxPacketSize - 2;
        int total = Math.max(1, (data.length + partSize - 1) / partSize);
        for (int number = 1; number <= total; number++) {
            int offset = (number - 1) * partSize;
            int length = Math.min(partSize, data.length - offset);
            byte[] payload = new byte[length + 2];
            payload[0] = (byte) total;
            payload[1] = (byte) number;
            System.arraycopy(data, offset, payload, 2, length);
            send(command, payload);
        }
    }

    private synchronized void receive(byte[] data) {
        received.write(data, 0, data.length);
        byte[] buffer = received.toByteArray();
        int pos = 0;
        while (pos < buffer.length) {
            if (buffer[pos] != Packet.STX) {
                pos++;
                continue;
            }
            int length = Packet.frameLength(buffer, pos, buffer.length - pos);
            if (length == 0 || buffer.length - pos < length) {
                break;
            }
            byte[] frame = new byte[length];
            System.arraycopy(buffer, pos, frame, 0, length);
            pos += length;
            Packet packet = Packet.fromBytes(frame);
            if (packet == null) {
                onDeviceError(EmvSwipeController.DeviceError.CRC_ERROR, "");
            } else {
                parser.handlePacket(packet);
            }
        }
        received.reset();
        received.write(buffer, pos, buffer.length - pos);
    }

    void startAudio() {
        if (!link.start()) {
            return;
        }
        synchronized (lock) {
            pendingData = null;
        }
        send(CMD_GET_VERSION, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (pendingData == null) {
                        try {
                            lock.wait(VERSION_TIMEOUT_MS);
                        } catch (InterruptedException e) {
                        }
                    }
                    legacyProtocol = pendingData == null;
                }
            }
        }).start();
    }

    void stopAudio() {
        link.stop();
    }

    void closeDevice() {
        synchronized (this) {
            received.reset();
        }
        parser.reset();
    }

    void release() {
        stopAudio();
        closeDevice();
        instance = null;
    }

    void sendRaw(byte[] input) {
        link.write(input);
    }

    //-----------requests-----------//

    void isDeviceHere() {
        if (!link.isStarted()) {
            listener.onDeviceHere(false);
            return;
        }
        send(CMD_POWER_UP, null);
    }

    void getDeviceInfo() {
        send(CMD_GET_DEVICE_INFO, null);
    }

    void getKsn() {
        send(CMD_GET_KSN, null);
    }

    void resetConfig() {
        send(CMD_RESET, null);
    }

    void initSession(String vendorToken) {
        send(CMD_INIT_SESSION, vendorToken.getBytes());
    }

    boolean isSessionInitialized() {
        return sessionInitialized;
    }

    void resetSession() {
        sessionInitialized = false;
        emvRunning = false;
        startEmvPending = false;
        amountSet = false;
        parser.reset();
    }

    void setDetectDeviceChange(boolean isEnabled) {
        detectDeviceChange = isEnabled;
        deviceChanged = false;
    }

    boolean detectDeviceChange() {
        boolean changed = deviceChanged;
        deviceChanged = false;
        return changed;
    }

    void checkCard() {
        Hashtable<String, Object> checkCardMode = new Hashtable<String, Object>();
        checkCardMode.put("checkCardMode", EmvSwipeController.CardEntryMode.SWIPE_OR_INSERT);
        checkCardWithData(checkCardMode);
    }

    /** Options: "checkCardMode" (CardEntryMode, swipe or insert if absent), "checkCardTimeout" (seconds, 0 = none). */
    void checkCardWithData(Hashtable<String, Object> checkCardMode) {
        Object mode = checkCardMode.get("checkCardMode");
        if (!(mode instanceof EmvSwipeController.CardEntryMode)) {
            mode = EmvSwipeController.CardEntryMode.SWIPE_OR_INSERT;
        }
        String timeout = ValueConverter.toText(checkCardMode.get("checkCardTimeout"));
        int seconds = timeout == null ? 0 : Integer.parseInt(timeout);
        send(CMD_CHECK_CARD, new byte[] {(byte) ((EmvSwipeController.CardEntryMode) mode).ordinal(), (byte) seconds});
    }

    void cancelCheckCard() {
        send(CMD_CANCEL_CHECK_CARD, null);
    }

    /**
     * Gives the reader the amount as EMV data: 9F02 amount, 9F03 other (cashback) amount, 5F2A currency code and 9C
     * transaction type. Amounts are decimal text in the currency's main unit, with two decimals.
     */
    boolean setAmount(String amount, String cashbackAmount, String currencyCode, EmvSwipeController.TransactionType transactionType) {
        String amountBcd = toAmountBcd(amount);
        String cashbackBcd = cashbackAmount == null || cashbackAmount.length() == 0 ? "000000000000" : toAmountBcd(cashbackAmount);
        if (amountBcd == null || cashbackBcd == null || currencyCode == null || !currencyCode.matches("[0-9]{1,4}")
                || transactionType == null) {
            return false;
        }
        String currency = ("0000" + currencyCode).substring(currencyCode.length());
        String tlv = "9F0206" + amountBcd + "9F0306" + cashbackBcd + "5F2A02" + currency + "9C01" + toTransactionTypeCode(transactionType);
        amountSet = true;
        send(CMD_SET_AMOUNT, HexUtil2.hexToBytes(tlv));
        if (startEmvPending) {
            startEmvPending = false;
            sendStartEmv();
        }
        return true;
    }

    /** Keys "amount", "cashbackAmount", "currencyCode", "transactionType", as in setAmount. */
    boolean setAmountData(Hashtable<String, Object> staticData) {
        return setAmount(ValueConverter.toText(staticData.get("amount")), ValueConverter.toText(staticData.get("cashbackAmount")),
                ValueConverter.toText(staticData.get("currencyCode")), ValueConverter.asTransactionType(staticData.get("transactionType")));
    }

    void cancelSetAmount() {
        startEmvPending = false;
        amountSet = false;
        if (emvRunning) {
            emvRunning = false;
            listener.onReturnTransactionResult(EmvSwipeController.TransactionResult.CANCELED, new Hashtable<String, String>());
        }
    }

    private static String toAmountBcd(String amount) {
        try {
            long minor = new BigDecimal(amount).movePointRight(2).longValueExact();
            if (minor < 0 || minor > 999999999999L) {
                return null;
            }
            String digits = "000000000000" + minor;
            return digits.substring(digits.length() - 12);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toTransactionTypeCode(EmvSwipeController.TransactionType transactionType) {
        switch (transactionType) {
            case CASH:
                return "01";
            case CASHBACK:
                return "09";
            case REFUND:
                return "20";
            case INQUIRY:
                return "31";
            case TRANSFER:
                return "40";
            case PAYMENT:
                return "50";
            default:
                return "00";
        }
    }

    /** Option "emvOption": EmvStartMode. Without an amount the listener is first asked for one. */
    void startEmv(Hashtable<String, Object> emvOption) {
        emvRunning = true;
        if (emvOption != null && emvOption.get("emvOption") == EmvSwipeController.EmvStartMode.START_WITH_FORCE_ONLINE) {
            startMode = 0x01;
        } else {
            startMode = 0x00;
        }
        if (!amountSet) {
            startEmvPending = true;
            listener.onRequestSetAmount();
            return;
        }
        sendStartEmv();
    }

    private void sendStartEmv() {
        send(CMD_START_EMV, new byte[] {startMode});
    }

    void selectApplication(int applicationId) {
        send(CMD_SELECT_APPLICATION, new byte[] {(byte) applicationId});
    }

    void cancelSelectApplication() {
        send(CMD_SELECT_APPLICATION, new byte[] {(byte) 0xFF});
    }

    void sendPinEntryResult(String pinResult) {
        byte[] pin = pinResult.getBytes();
        byte[] payload = new byte[pin.length + 1];
        payload[0] = PIN_ENTERED;
        System.arraycopy(pin, 0, payload, 1, pin.length);
        send(CMD_PIN_ENTRY, payload);
    }

    void bypassPinEntry() {
        send(CMD_PIN_ENTRY, new byte[] {PIN_BYPASSED});
    }

    void cancelPinEntry() {
        send(CMD_PIN_ENTRY, new byte[] {PIN_CANCELLED});
    }

    void sendTerminalTime(String timestamp) {
        send(CMD_TERMINAL_TIME, HexUtil2.hexToBytes(timestamp));
    }

    /** The issuer's answer as TLV hex (8A response code, 91 / 71 / 72 issuer data). */
    void sendOnlineProcessResult(String onlineProcessResult) {
        sendMessage(CMD_ONLINE_RESULT, HexUtil2.hexToBytes(onlineProcessResult == null ? "" : onlineProcessResult));
    }

    void sendReferralResult(EmvSwipeController.ReferralResult referralResult) {
        send(CMD_REFERRAL, new byte[] {(byte) referralResult.ordinal()});
    }

    void sendServerConnectivity(boolean isConnected) {
        send(CMD_SERVER_CONNECTIVITY, new byte[] {(byte) (isConnected ? 0x01 : 0x00)});
    }

    void sendFinalConfirmResult(boolean isSuccess) {
        send(CMD_FINAL_CONFIRM, new byte[] {(byte) (isSuccess ? 0x00 : 0x01)});
    }

    void sendFinalConfirmResultWithTlv(boolean isSuccess, String tlv) {
        byte[] data = HexUtil2.hexToBytes(tlv);
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) (isSuccess ? 0x00 : 0x01);
        System.arraycopy(data, 0, payload, 1, data.length);
        send(CMD_FINAL_CONFIRM_TLV, payload);
    }

    void getEmvCardData() {
        send(CMD_GET_EMV_CARD_DATA, null);
    }

    void getEmvCardNumber() {
        send(CMD_GET_EMV_CARD_NUMBER, null);
    }

    void getEmvReportList() {
        send(CMD_GET_EMV_REPORT_LIST, null);
    }

    void getEmvReport(String applicationIndex) {
        send(CMD_GET_EMV_REPORT, HexUtil2.hexToBytes(applicationIndex));
    }

    void getCapkList() {
        send(CMD_GET_CAPK_LIST, null);
    }

    void getCapkDetail(String location) {
        send(CMD_GET_CAPK_DETAIL, HexUtil2.hexToBytes(location));
    }

    /** Search data: "rid" and "index". */
    void findCapkLocation(Hashtable<String, String> capkAction) {
        send(CMD_FIND_CAPK_LOCATION, HexUtil2.hexToBytes(capkAction.get("rid") + capkAction.get("index")));
    }

    void updateCapk(Capk capk) {
        if (!ValueConverter.isValidRecord(capk)) {
            listener.onReturnError(EmvSwipeController.DeviceError.INPUT_INVALID, "");
            return;
        }
        sendMessage(CMD_UPDATE_CAPK, HexUtil2.hexToBytes(capk.location + capk.rid + capk.index + capk.exponent + capk.size
                + capk.checksum + capk.modulus));
    }

    void readAid(String pageNumber) {
        send(CMD_READ_AID, HexUtil2.hexToBytes(pageNumber));
    }

    /** The AID entry as tag-hex to value-hex; "9F06" names the AID. */
    void updateAid(Hashtable<String, String> aidData) {
        lastAid = aidData.get("9F06");
        StringBuilder tlv = new StringBuilder();
        for (String tag : aidData.keySet()) {
            String value = aidData.get(tag);
            tlv.append(tag).append(HexUtil2.byteToHex((byte) (value.length() / 2))).append(value);
        }
        sendMessage(CMD_UPDATE_AID, HexUtil2.hexToBytes(tlv.toString()));
    }

    void readTerminalSetting(String tag) {
        send(CMD_READ_TERMINAL_SETTING, HexUtil2.hexToBytes(tag));
    }

    void updateTerminalSetting(String tlv) {
        sendMessage(CMD_UPDATE_TERMINAL_SETTING, HexUtil2.hexToBytes(tlv));
    }

    /** Keys "pin" and "pan" (digits). */
    void encryptPin(Hashtable<String, Object> encryptionData) {
        String pin = ValueConverter.toText(encryptionData.get("pin"));
        String pan = ValueConverter.toText(encryptionData.get("pan"));
        send(CMD_ENCRYPT_PIN, (pin + "=" + pan).getBytes());
    }

    void encryptData(String plainTextData) {
        sendMessage(CMD_ENCRYPT_DATA, HexUtil2.hexToBytes(plainTextData));
    }

    /** Key "data" (hex), the data to encrypt. */
    void encryptDataWithSettings(Hashtable<String, Object> encryptionData) {
        encryptData(ValueConverter.toText(encryptionData.get("data")));
    }

    void powerOnIcc() {
        send(CMD_POWER_ON_ICC, null);
    }

    void powerOffIcc() {
        send(CMD_POWER_OFF_ICC, null);
    }

    void sendApdu(String apdu, int apduLength) {
        byte[] command = HexUtil2.hexToBytes(apdu);
        byte[] payload = new byte[apduLength];
        System.arraycopy(command, 0, payload, 0, Math.min(apduLength, command.length));
        send(CMD_SEND_APDU, payload);
    }

    /** Pads the APDU to a multiple of 8 bytes with PKCS #7 before sending it. */
    void sendApduWithPkcs7Padding(String apdu) {
        byte[] command = HexUtil2.hexToBytes(apdu);
        int padding = 8 - command.length % 8;
        byte[] padded = new byte[command.length + padding];
        System.arraycopy(command, 0, padded, 0, command.length);
        for (int i = command.length; i < padded.length; i++) {
            padded[i] = (byte) padding;
        }
        send(CMD_SEND_APDU, padded);
    }

    void batchExchangeApdu(Hashtable<Integer, String[]> apdus) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Integer key : apdus.keySet()) {
            for (String apdu : apdus.get(key)) {
                byte[] command = HexUtil2.hexToBytes(apdu);
                data.write(key);
                data.write(command.length);
                data.write(command, 0, command.length);
            }
        }
        sendMessage(CMD_BATCH_APDU, data.toByteArray());
    }

    /** Option "nfcCommand" (hex APDU). */
    void nfcDataExchange(Hashtable<String, Object> nfcCommands) {
        send(CMD_NFC_EXCHANGE, HexUtil2.hexToBytes(ValueConverter.toText(nfcCommands.get("nfcCommand"))));
    }

    void startNfcDetection(Hashtable<String, Object> nfcOptions) {
        send(CMD_NFC_DETECTION, new byte[] {0x01});
    }

    void stopNfcDetection(Hashtable<String, Object> nfcOptions) {
        send(CMD_NFC_DETECTION, new byte[] {0x00});
    }

    void startAutoConfig() {
        autoConfigProgress = 0;
        send(CMD_START_AUTO_CONFIG, null);
    }

    void cancelAutoConfig() {
        send(CMD_CANCEL_AUTO_CONFIG, null);
    }

    void setAutoConfig(String configString) {
        send(CMD_SET_AUTO_CONFIG, HexUtil2.hexToBytes(configString));
    }

    void internalFunction2(String flag) {
        send(CMD_INTERNAL, HexUtil2.hexToBytes(flag));
    }

    void internalFunction3() {
        send(CMD_INTERNAL, null);
    }

    /** Card data in TLV: 5A the masked PAN (ASCII as hex), 5F30 the service code; the whole text is the message. */
    static Hashtable<String, String> parseCardData(String hex) {
        List<TlvNode> nodes = TlvParser.parse(hex);
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("maskedPAN", valueOf(TlvParser.find(nodes, "5A")));
        data.put("serviceCode", valueOf(TlvParser.find(nodes, "5F30")));
        data.put("finalMessage", hex);
        return data;
    }

    private static String valueOf(TlvNode node) {
        return node.value == null ? "" : node.value;
    }

    //-----------what the reader reports (CommandParser)-----------//

    void onStatus(byte status) {
        DebugLog.log("[DeviceController] [status] " + HexUtil2.byteToHex(status));
    }

    void onCommandError(byte command) {
        listener.onReturnError(EmvSwipeController.DeviceError.UNKNOWN, "unexpected packet " + HexUtil2.byteToHex(command));
    }

    void onDeviceError(EmvSwipeController.DeviceError error, String message) {
        listener.onReturnError(error, message);
    }

    void onBusy() {
        listener.onReturnError(EmvSwipeController.DeviceError.DEVICE_BUSY, "");
    }

    void onIdle() {
        DebugLog.log("[DeviceController] [idle]");
    }

    void onPowerUp() {
        listener.onDeviceHere(true);
    }

    void onPowerDown() {
        listener.onPowerDown();
    }

    void onShutdown() {
        listener.onPowerDown();
    }

    void onSleep() {
        listener.onEnterStandbyMode();
    }

    void onReset() {
        listener.onDeviceReset();
    }

    void onDeviceVersion(Hashtable<String, String> info) {
        maxPacketSize = Integer.parseInt(info.get("maxSendPacketSize"), 16);
    }

    void onDeviceInfo(Hashtable<String, String> deviceInfo) {
        String uid = deviceInfo.get("uid");
        if (detectDeviceChange && lastUid != null && !lastUid.equals(uid)) {
            deviceChanged = true;
        }
        lastUid = uid;
        listener.onReturnDeviceInfo(deviceInfo);
    }

    void onKsnMap(Hashtable<String, String> result) {
        listener.onReturnDeviceInfo(result == null ? new Hashtable<String, String>() : result);
    }

    void onKsnString(String ksn) {
        listener.onReturnStatusWithData(ksn.length() > 0, ksn);
    }

    void onKsnStringResult(boolean isSuccess, String ksn) {
        listener.onReturnStatusWithData(isSuccess, ksn);
    }

    void onKsnResult(boolean isSuccess, String ksn, int orderNumber) {
        listener.onReturnStatusWithCode(isSuccess, ksn, orderNumber);
    }

    void onSwipeStatus(EmvSwipeController.SwipeStatus status) {
        listener.onReturnCardSwipeResult(status, new Hashtable<String, String>());
    }

    void onSwipeStatusWithData(EmvSwipeController.SwipeStatus status, Hashtable<String, String> decodeData) {
        listener.onReturnCardSwipeResult(status, decodeData);
    }

    void onOperationResult(EmvSwipeController.OperationResult result) {
        boolean isSuccess = result == EmvSwipeController.OperationResult.SUCCESS;
        if (pendingCommand == CMD_CANCEL_CHECK_CARD) {
            listener.onReturnCancelCheckCardResult(isSuccess);
        } else if (pendingCommand == CMD_POWER_OFF_ICC) {
            listener.onReturnPowerOffIccResult(isSuccess);
        } else if (pendingCommand == CMD_CANCEL_AUTO_CONFIG) {
            handleAutoConfigError(EmvSwipeController.PhoneStatus.INTERRUPTED);
        } else if (pendingCommand == CMD_START_AUTO_CONFIG) {
            handleAutoConfigError(EmvSwipeController.PhoneStatus.PHONE_NOT_SUPPORTED);
        } else {
            listener.onReturnOperationResult(result, "");
        }
    }

    void onOperationResultWithData(EmvSwipeController.OperationResult result, String data) {
        if (pendingCommand == CMD_START_AUTO_CONFIG) {
            handleAutoConfigProgress(100.0);
            handleAutoConfigCompleted(true, data);
        } else {
            listener.onReturnOperationResult(result, data);
        }
    }

    void onAck(boolean isSuccess) {
        if (pendingCommand == CMD_INIT_SESSION) {
            sessionInitialized = isSuccess;
            if (isSuccess) {
                listener.onSessionInitialized();
            } else {
                listener.onReturnSessionError(EmvSwipeController.SessionError.INVALID_VENDOR_TOKEN, "");
            }
        } else if (pendingCommand == CMD_UPDATE_CAPK) {
            listener.onReturnUpdateCAPKResult(isSuccess);
        } else if (!isSuccess) {
            listener.onReturnError(EmvSwipeController.DeviceError.INPUT_INVALID, "");
        }
    }

    void onDisplayMessage(EmvSwipeController.DisplayMessage message) {
        listener.onRequestDisplayMessage(message);
    }

    void onTextList(ArrayList<String> applications) {
        listener.onRequestSelectApplication(applications);
    }

    void onEmvString(String tlv) {
        if (emvRunning) {
            listener.onRequestOnlineProcess(tlv);
        } else {
            listener.onReturnEmvCardDataResult(true, tlv);
        }
    }

    void onFormattedData(String data) {
        if (pendingCommand == CMD_GET_EMV_CARD_NUMBER) {
            listener.onReturnEmvCardNumber(true, data);
        } else {
            listener.onReturnEmvData(data);
        }
    }

    void onFinalMessage(String tlv) {
        listener.onReturnBatchData(tlv);
    }

    void onEncryptedMessage(String tlv) {
        listener.onReturnReversalData(tlv);
    }

    void onTransactionResult(EmvSwipeController.TransactionResult result, Hashtable<String, String> cardData) {
        emvRunning = false;
        amountSet = false;
        listener.onReturnTransactionResult(result, cardData);
    }

    void onAmountResult(boolean isSuccess, String ksn, String tags, int responseCode) {
        listener.onReturnStatusWithCode(isSuccess, ksn + tags, responseCode);
    }

    void onCountedResult(boolean isSuccess, String data, int responseCode) {
        listener.onReturnStatusWithCode(isSuccess, data, responseCode);
    }

    void onFinalConfirm(boolean isConfirmed) {
        listener.onReturnFinalStatus(isConfirmed, "");
    }

    void onFinalConfirmWithTlv(boolean isConfirmed, String tlv) {
        listener.onReturnFinalStatus(isConfirmed, tlv);
    }

    void onTimeString(String time) {
        listener.onReturnString(time);
    }

    void onAid(String tlv) {
        Hashtable<String, Object> aidData = new Hashtable<String, Object>();
        for (TlvNode node : TlvParser.parse(tlv)) {
            aidData.put(node.tag, node.value);
        }
        listener.onReturnReadAIDResult(aidData);
    }

    void onAidResult(boolean isSuccess) {
        Hashtable<String, EmvSwipeController.TerminalSettingResult> result = new Hashtable<String, EmvSwipeController.TerminalSettingResult>();
        result.put(lastAid == null ? "" : lastAid, isSuccess ? EmvSwipeController.TerminalSettingResult.SUCCESS
                : EmvSwipeController.TerminalSettingResult.TLV_INCORRECT);
        listener.onReturnUpdateAIDResult(result);
    }

    void onStringResult(String result) {
        listener.onReturnMessage(result);
    }

    void onTypeAData(String data) {
        Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("cardType", "A");
        info.put("data", data);
        listener.onReturnCardDetectionStatus(EmvSwipeController.CardDetectionStatus.CARD_DETECTED, info);
    }

    void onTypeBData(String data) {
        Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("cardType", "B");
        info.put("data", data);
        listener.onReturnCardDetectionStatus(EmvSwipeController.CardDetectionStatus.CARD_DETECTED, info);
    }

    void onEpbResult(boolean isSuccess, Hashtable<String, String> epbData) {
        listener.onReturnEncryptPinResult(isSuccess, epbData);
    }

    void onEncryptedData(boolean isSuccess, Hashtable<String, String> result) {
        listener.onReturnEncryptDataResult(isSuccess, result);
    }

    /** Called while the encrypted data is still arriving in parts (result null): nothing to report yet. */
    void onEncryptedDataResult(Hashtable<String, String> result) {
        if (result != null) {
            listener.onReturnEncryptDataResult(true, result);
        }
    }

    void onTerminalSettingResult(EmvSwipeController.TerminalSettingResult result) {
        listener.onReturnTerminalSettingResult(result);
    }

    void onTerminalSettingResultWithData(EmvSwipeController.TerminalSettingResult result, String value) {
        listener.onReturnTerminalSettingData(result, value);
    }

    void onRawBytes(byte[] result) {
        listener.onReturnVendorResult(HexUtil2.bytesToHex(result));
    }

    void onIccResponse(EmvSwipeController.IccPowerStatus status, String response, int packetNumber) {
        boolean isSuccess = status == EmvSwipeController.IccPowerStatus.SUCCESS;
        if (pendingCommand == CMD_POWER_ON_ICC) {
            listener.onReturnPowerOnIccResult(isSuccess, response, "", response.length() / 2);
        } else {
            listener.onReturnStatusWithCode(isSuccess, response, packetNumber);
        }
    }

    void onIccResponseData(EmvSwipeController.IccPowerStatus status, String data) {
        boolean isSuccess = status == EmvSwipeController.IccPowerStatus.SUCCESS;
        if (pendingCommand == CMD_NFC_EXCHANGE) {
            Hashtable<String, String> response = new Hashtable<String, String>();
            response.put("rapdu", data);
            listener.onReturnNfcDataExchangeResult(isSuccess, response);
        } else {
            Hashtable<Integer, String> responses = new Hashtable<Integer, String>();
            responses.put(1, data);
            listener.onReturnApduResponses(responses);
        }
    }

    void onCapkList(List<Capk> capkList) {
        listener.onReturnCAPKList(capkList);
    }

    void onCapk(Capk capk) {
        listener.onReturnCapkDetail(capk);
    }

    void onConfigValue(String location) {
        listener.onReturnCAPKLocation(location);
    }

    void onSettingsMap(Hashtable<String, String> emvReportList) {
        listener.onReturnEmvReportList(emvReportList);
    }

    void onTerminalSettingString(String emvReport) {
        listener.onReturnEmvReport(emvReport);
    }

    //-----------what the link reports (DeviceListener)-----------//

    void handleUsbConnected() {
        usbConnected = true;
        listener.onUsbConnected();
    }

    void notifyUsbDisconnected() {
        listener.onUsbDisconnected();
    }

    void handleNoDeviceDetected() {
        listener.onDeviceHere(false);
    }

    void handleDeviceHere(boolean isHere) {
        listener.onDeviceHere(isHere);
    }

    void handleDeviceReset() {
        listener.onDeviceReset();
    }

    void handlePowerDown() {
        listener.onPowerDown();
    }

    void handlePowerButtonPressed() {
        listener.onPowerButtonPressed();
    }

    void handleStandbyMode() {
        listener.onEnterStandbyMode();
    }

    void handleBatteryLevel(EmvSwipeController.BatteryLevel batteryLevel) {
        listener.onBatteryLevelChanged(batteryLevel);
    }

    void handleError(EmvSwipeController.DeviceError error, String message) {
        listener.onReturnError(error, message);
    }

    void handleSessionInitialized() {
        sessionInitialized = true;
        listener.onSessionInitialized();
    }

    void handleSessionError(EmvSwipeController.SessionError error, String message) {
        listener.onReturnSessionError(error, message);
    }

    void handleAutoConfigProgress(double percentage) {
        autoConfigProgress = percentage;
        DebugLog.log("[DeviceController] [autoConfigProgress] " + percentage);
    }

    void handleAutoConfigCompleted(boolean isSuccess, String settings) {
        listener.onReturnDeviceStatusWithData(isSuccess, settings);
    }

    void handleAutoConfigError(EmvSwipeController.PhoneStatus phoneStatus) {
        listener.onReturnPhoneStatus(phoneStatus);
    }

    void handleWaitingForCard(EmvSwipeController.CardEntryMode cardEntryMode) {
        listener.onRequestCardInput(cardEntryMode);
    }

    void handleCheckCardResult(EmvSwipeController.SwipeStatus cardStatus, Hashtable<String, String> decodeData) {
        listener.onReturnCardSwipeResult(cardStatus, decodeData);
    }

    void handleCancelCheckCardResult(boolean isSuccess) {
        listener.onReturnCancelCheckCardResult(isSuccess);
    }

    void handleNfcDetectCardResult(EmvSwipeController.CardDetectionStatus status, Hashtable<String, Object> data) {
        listener.onReturnCardDetectionStatus(status, data);
    }

    void handleNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> response) {
        listener.onReturnNfcDataExchangeResult(isSuccess, response);
    }

    void handleStatusResult(EmvSwipeController.VasResult result, Hashtable<String, Object> data) {
        listener.onReturnVasResult(result, data);
    }

    void handleSetAmountRequest() {
        listener.onRequestSetAmount();
    }

    void handleStartEmvRequest() {
        listener.onRequestStartEmv();
    }

    void handleSelectApplicationRequest(ArrayList<String> applications) {
        listener.onRequestSelectApplication(applications);
    }

    void handlePinEntryRequest() {
        listener.onRequestPinEntry();
    }

    void handleTerminalTimeRequest() {
        listener.onRequestTerminalTime();
    }

    void handleVerifyId(String maskedPan) {
        listener.onReturnMessage(maskedPan);
    }

    void handleDisplayMessage(EmvSwipeController.DisplayMessage message) {
        listener.onRequestDisplayMessage(message);
    }

    void handleClearDisplayRequest() {
        listener.onRequestClearDisplay();
    }

    void handleFinalConfirmRequest() {
        listener.onRequestFinalConfirm();
    }

    void handleOnlineProcessDataDetected() {
        DebugLog.log("[DeviceController] [onlineProcessDataDetected]");
    }

    void handleOnlineProcessRequest(String tlv) {
        listener.onRequestOnlineProcess(tlv);
    }

    void handleBatchDataDetected() {
        DebugLog.log("[DeviceController] [batchDataDetected]");
    }

    void handleBatchData(String tlv) {
        listener.onReturnBatchData(tlv);
    }

    void handleReversalDataDetected() {
        DebugLog.log("[DeviceController] [reversalDataDetected]");
    }

    void handleReversalData(String tlv) {
        listener.onReturnReversalData(tlv);
    }

    void handleTransactionResult(EmvSwipeController.TransactionResult result, Hashtable<String, String> data) {
        emvRunning = false;
        amountSet = false;
        listener.onReturnTransactionResult(result, data);
    }

    void handleDeviceInfo(Hashtable<String, String> info) {
        listener.onReturnDeviceInfo(info);
    }

    void handleKsn(Hashtable<String, String> ksn) {
        listener.onReturnDeviceInfo(ksn);
    }

    void handleDataResult(boolean isSuccess, Hashtable<String, String> result) {
        listener.onReturnBatchDataResult(result);
    }

    void handleKeyExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
        listener.onReturnEncryptDataResult(isSuccess, data);
    }

    void handleIntegrityCheckResult(boolean isSuccess) {
        listener.onReturnStatusWithData(isSuccess, "");
    }

    void handleEmvCardBalance(boolean isSuccess, String balance) {
        listener.onReturnStatusWithData(isSuccess, balance);
    }

    void handleEmvCardData(boolean isSuccess, String tlv) {
        listener.onReturnEmvCardDataResult(isSuccess, tlv);
    }

    void handleEmvCardNumber(boolean isSuccess, String cardNumber) {
        listener.onReturnEmvCardNumber(isSuccess, cardNumber);
    }

    void handleEmvReport(String report) {
        listener.onReturnEmvReport(report);
    }

    void handleEmvReportList(Hashtable<String, String> reportList) {
        listener.onReturnEmvReportList(reportList);
    }

    void handleEmvLoadLog(String[] logs) {
        listener.onReturnStringArray(logs);
    }

    void handleEmvTransactionLog(String[] logs) {
        listener.onReturnStringList(logs);
    }

    void handleEncryptDataResult(boolean isSuccess, Hashtable<String, String> result) {
        listener.onReturnEncryptDataResult(isSuccess, result);
    }

    void handleEncryptPinResult(boolean isSuccess, Hashtable<String, String> result) {
        listener.onReturnEncryptPinResult(isSuccess, result);
    }

    void handlePowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
        listener.onReturnPowerOnIccResult(isSuccess, atr, ksn, atrLength);
    }

    void handlePowerOffIccResult(boolean isSuccess) {
        listener.onReturnPowerOffIccResult(isSuccess);
    }

    void handleApduResult(boolean isSuccess, String apdu, int apduLength) {
        listener.onReturnStatusWithCode(isSuccess, apdu, apduLength);
    }

    void handleExchangeApduResult(String apdu) {
        listener.onReturnString(apdu);
    }

    void handleBatchExchangeApduResult(Hashtable<Integer, String> apduResult) {
        listener.onReturnApduResponses(apduResult);
    }

    void handleReadAidResult(Hashtable<String, Object> result) {
        listener.onReturnReadAIDResult(result);
    }

    void handleUpdateAidResult(Hashtable<String, EmvSwipeController.TerminalSettingResult> result) {
        listener.onReturnUpdateAIDResult(result);
    }

    void handleReadTerminalSetting(Hashtable<String, Object> tagValues) {
        listener.onRequestDeviceData(tagValues);
    }

    void handleTerminalSettingStatus(EmvSwipeController.TerminalSettingResult result, String message) {
        listener.onReturnTerminalSettingData(result, message);
    }

    void handleUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingResult result) {
        listener.onReturnTerminalSettingResult(result);
    }

    void handleCapkList(List<Capk> capkList) {
        listener.onReturnCAPKList(capkList);
    }

    void handleCapkDetail(Capk capk) {
        listener.onReturnCapkDetail(capk);
    }

    void handleCapkLocation(String location) {
        listener.onReturnCAPKLocation(location);
    }

    void handleUpdateCapkResult(boolean isSuccess) {
        listener.onReturnUpdateCAPKResult(isSuccess);
    }
}
