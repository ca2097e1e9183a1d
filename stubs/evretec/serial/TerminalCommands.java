/*
 * Stand-in of the secure processor's terminal commands (not a part of this program): device information (F1 01),
 * beeper, indicator lights, clock, product labels, home key, security state, online check / lock / unlock, the
 * hardware-information and certificate-hash records, pass-through and echo tests, and the three-step downloads
 * (firmware in boot mode 1D 09, firmware in application mode 1D 17, files 1D 0D). Every answer comes from the
 * module's own state below, which the public getters expose.
 *
 * The device runs in application mode. Raw "SUDO" bytes on the line put it into boot mode (the "blue light" of
 * the boot loader): there F1 01 reports a firmware version starting with "Boot." and only F1 01 and 1D 09 are
 * known (1D 09 only there). A verified firmware download in boot mode or restart() brings it back.
 *
 * Download steps answer [step, status (2 ASCII chars), ...]: step 1 starts, step 2 appends a block, step 3 carries
 * the MD5 of the whole data and is answered with the MD5 the device computed; status "00" when it matches, "01"
 * when not. A step out of order, or data that do not parse, is refused with "02" (parameter error).
 */
package evretec.serial;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TerminalCommands {
    /** Product label keys (TerminalManager.PRODUCT_*). */
    public static final int LABEL_SN = 0x01;
    public static final int LABEL_PN = 0x02;
    public static final int LABEL_CSN = 0x04;
    public static final int LABEL_KSN = 0x10;

    /** Indicator lights (bit of the colour mask) and their modes. */
    public static final int LIGHT_BLUE = 0x01;
    public static final int LIGHT_GREEN = 0x02;
    public static final int LIGHT_YELLOW = 0x04;
    public static final int LIGHT_RED = 0x08;
    public static final int LIGHT_CLOSE = 0;
    public static final int LIGHT_OPEN = 1;
    public static final int LIGHT_TWINKLE = 2;

    /** Modes a command answers in. */
    private static final int APP = 1;
    private static final int BOOT = 2;

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuuMMddHHmmss")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final String STATUS_OK = "00";
    private static final String STATUS_MD5_MISMATCH = "01";

    // identity
    private final String appVersion = "X990 V1.4.2";
    private final String firmwareVersion = "K21_SYS1.05";
    private final String bootFirmwareVersion = "Boot.V1.0.2";
    private final String bootVersion = "[Jun 18 2019 14:35:02]";
    private final String producerSn = "P1906180001";
    private final byte[] productId = {0x00, 0x01};
    private final byte[] manufacturerId = {0x00, 0x01};
    private final byte[] hardwareVersion = {0x01, 0x00, 0x00, 0x00};
    private final byte[] hardwareId = {0x00, 0x00, 0x00, 0x01};
    private final byte[] toolingFlag = {0x00, 0x00, 0x00, 0x00};
    private final byte[] deviceKey = "K21-STANDIN-KEY!".getBytes(ASCII);
    private final Map<Integer, String> labels = new HashMap<>();
    private byte[] hardwareInfo = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><androidinfo><HOR>V2.0</HOR>"
            + "<SW>2.11</SW><WH>720*1280</WH><PIN>AND/K21</PIN><SAM>2</SAM><CHIP>8909</CHIP><RAM>1G</RAM>"
            + "<ROM>8G</ROM><SFV>V1.4.2</SFV></androidinfo>").getBytes(ASCII);
    private byte[] certificateHash;

    // mode and clock
    private boolean bootMode;
    private final StringBuilder rawInput = new StringBuilder();
    private int restartCount;
    private Duration clockOffset = Duration.ZERO;

    // beeper, lights, keys, settings
    private int beepCount;
    private int beepCommands;
    private int lastBeepHz;
    private int lastBeepTime;
    private int lastBeepInterval;
    private final Map<Integer, Integer> lights = new HashMap<>();
    private boolean homeKeyEnabled = true;
    private int autoRunMode = 2;
    private int clientVersion = 0xFF;
    private int brightness = 5;
    private final int[] voltageAdc = {940, 1000};

    // security
    private int securityStatus;
    private String tamperTime = "";
    private int keyStatus;
    private String lineId;
    private boolean locked;
    private byte[] lockData;
    private byte[] unlockRandom;
    private int unlocks;
    private int lastPinFlag = -1;

    // downloads
    private final Download bootFirmware = new Download();
    private final Download appFirmware = new Download();
    private final Download file = new Download();
    private String fileName;
    private byte[] firmwareImage;
    private byte[] firmwareMd5;
    private int firmwareUpdates;
    private final Map<String, byte[]> files = new HashMap<>();

    public TerminalCommands(SecureProcessor device) {
        labels.put(LABEL_SN, "X9900001234");
        labels.put(LABEL_PN, "X990-0A1-B2");
        labels.put(LABEL_CSN, "");
        labels.put(LABEL_KSN, "");
        for (int color : new int[] {LIGHT_BLUE, LIGHT_GREEN, LIGHT_YELLOW, LIGHT_RED}) {
            lights.put(color, LIGHT_CLOSE);
        }

        device.addRawListener(this::onRaw);

        // device information, the boot loader knows it too
        on(device, 0xF1, 0x01, APP | BOOT, params -> deviceInfo());
        // beeper: count, frequency, time, interval, 2 bytes each, high byte first
        on(device, 0x1D, 0x01, APP, this::beep);
        // indicator lights: colour mask, mode
        on(device, 0x1D, 0x02, APP, params -> {
            setLights(params[0], params[1]);
            return null;
        });
        // indicator lights as one mask: a set bit opens the light, a clear bit closes it
        on(device, 0xF1, 0x04, APP, params -> {
            setLights(params[0], LIGHT_OPEN);
            setLights(~params[0] & 0x0F, LIGHT_CLOSE);
            return null;
        });
        // clock
        on(device, 0x1D, 0x04, APP, this::setTime);
        on(device, 0x1D, 0x05, APP, params -> getTime().getBytes(ASCII));
        on(device, 0x1D, 0x08, APP, params -> {
            restart();
            return null;
        });
        // downloads
        on(device, 0x1D, 0x09, BOOT, this::bootFirmwareStep);
        on(device, 0x1D, 0x17, APP, this::appFirmwareStep);
        on(device, 0x1D, 0x0D, APP, this::fileStep);
        // echo tests and pass-through: the data come back as sent
        on(device, 0x1D, 0x0A, APP, params -> llvar(llvarData(params, 0)));
        on(device, 0x1D, 0x0B, APP, params -> {
            if (params[0] == 0) {
                throw new SecureProcessor.Refusal("02");
            }
            return llvar(new byte[] {params[0]});
        });
        on(device, 0x6F, 0x01, APP, params -> llvar(llvarData(params, 0)));
        on(device, 0x2F, 0x01, APP, params -> params);
        on(device, 0x1F, 0x01, APP, params -> llvarData(params, 1));
        // settings
        on(device, 0x1D, 0x0E, APP, params -> String.valueOf(brightness).getBytes(ASCII));
        on(device, 0x1D, 0x12, APP, params -> {
            brightness = params[0] & 0xFF;
            return new byte[] {0x00};
        });
        on(device, 0x1D, 0x0F, APP, params -> {
            if (params[0] < 0 || params[0] >= voltageAdc.length) {
                throw new SecureProcessor.Refusal("02");
            }
            return String.format("%04d", voltageAdc[params[0]]).getBytes(ASCII);
        });
        on(device, 0x1D, 0x13, APP, params -> {
            clientVersion = params[0] & 0xFF;
            return null;
        });
        on(device, 0x1D, 0x14, APP, params -> new byte[] {(byte) clientVersion});
        on(device, 0xFE, 0x01, APP, params -> {
            homeKeyEnabled = params[0] != 0;
            return null;
        });
        on(device, 0xFE, 0x02, APP, params -> {
            autoRunMode = params[0] & 0xFF;
            return null;
        });
        // format the system files: the downloaded files are gone
        on(device, 0xFE, 0x03, APP, params -> {
            files.clear();
            return null;
        });
        // product labels
        on(device, 0xFF, 0x01, APP, params -> {
            labels.put(params[0] & 0xFF, new String(llvarData(params, 1), GBK));
            return null;
        });
        on(device, 0xFF, 0x02, APP, params -> llvar(label(params[0] & 0xFF).getBytes(GBK)));
        on(device, 0x2D, 0xFF, APP, params -> status(llvar(label(LABEL_SN).getBytes(ASCII))));
        // security state
        on(device, 0xF1, 0x05, APP, params -> new byte[] {(byte) securityStatus});
        on(device, 0x1D, 0x18, APP, params -> new byte[] {(byte) (securityStatus == 0 ? 0x00 : 0x01)});
        on(device, 0x1D, 0x19, APP, params -> new byte[] {(byte) (securityStatus == 0 ? 0x00 : 0x01)});
        on(device, 0xFF, 0x03, APP, params -> new byte[] {(byte) (securityStatus == 0 ? 0x00 : 0x01)});
        on(device, 0xF1, 0x07, APP, params -> new byte[] {(byte) keyStatus});
        on(device, 0xF1, 0x06, APP, params -> hardwareId.clone());
        on(device, 0xFE, 0x05, APP, params -> {
            securityStatus = 0;
            tamperTime = "";
            return null;
        });
        on(device, 0xF1, 0x10, APP, params -> {
            lastPinFlag = params[0] & 0xFF;
            return new byte[] {0x00};
        });
        on(device, 0xFC, 0x01, APP, params -> checkNumber());
        on(device, 0xFC, 0x02, APP, params -> {
            if (params.length == 0) {
                throw new SecureProcessor.Refusal("02");
            }
            lineId = hex(params);
            return null;
        });
        on(device, 0xFC, 0x03, APP, params -> {
            if (params.length == 0) {
                throw new SecureProcessor.Refusal("02");
            }
            locked = true;
            lockData = params.clone();
            return null;
        });
        on(device, 0xFC, 0x04, APP, params -> llvar(encrypt(llvarData(params, 0))));
        on(device, 0xFC, 0x05, APP, this::terminalInfo);
        on(device, 0xFC, 0x06, APP, this::unlock);
        on(device, 0xFC, 0x08, APP, this::unlock);
        // hardware information, tooling flag, certificate hash
        on(device, 0xFF, 0x0A, APP, params -> {
            hardwareInfo = llvarData(params, 0);
            return new byte[] {0x00};
        });
        on(device, 0xFF, 0x0B, APP, params -> status(llvar(hardwareInfo)));
        on(device, 0xFF, 0x04, APP, params -> status(toolingFlag.clone()));
        on(device, 0xFF, 0x0C, APP, params -> {
            certificateHash = llvarData(params, 0);
            return new byte[] {0x00};
        });
        on(device, 0x7F, 0x01, APP, params -> certificateHash == null
                ? new byte[] {0x01, 0x00, 0x00}
                : concat(new byte[] {0x00}, llvar(certificateHash)));
    }

    /** Registers a handler that answers in the given modes; in the other mode the command is unknown ("01"). */
    private void on(SecureProcessor device, int cmd1, int cmd2, int modes, SecureProcessor.Command command) {
        device.register(cmd1, cmd2, params -> {
            if ((modes & (bootMode ? BOOT : APP)) == 0) {
                throw new SecureProcessor.Refusal("01");
            }
            try {
                return command.run(params);
            } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
                throw new SecureProcessor.Refusal("02");
            }
        });
    }

    private void onRaw(byte[] data) {
        rawInput.append(new String(data, ASCII));
        if (rawInput.indexOf("SUDO") >= 0) {
            bootMode = true;
            rawInput.setLength(0);
        } else if (rawInput.length() > 3) {
            rawInput.delete(0, rawInput.length() - 3);
        }
    }

    /** Restarts the device into application mode (1D 08, or power cycled). */
    public void restart() {
        bootMode = false;
        restartCount++;
    }

    private byte[] deviceInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, fixed(label(LABEL_SN).getBytes(ASCII), 12));
        out.write(0x00);                                        // privatize
        write(out, fixed(appVersion.getBytes(ASCII), 16));
        write(out, new byte[10]);                               // retain
        out.write(0x00);                                        // work status
        write(out, fixed((bootMode ? bootFirmwareVersion : firmwareVersion).getBytes(ASCII), 64));
        write(out, llvar(label(LABEL_CSN).getBytes(ASCII)));
        write(out, llvar(label(LABEL_KSN).getBytes(ASCII)));
        write(out, productId);
        write(out, manufacturerId);
        write(out, llvar(producerSn.getBytes(ASCII)));
        write(out, llvar(bootVersion.getBytes(ASCII)));
        write(out, llvar(new byte[0]));                         // bluetooth name: none
        write(out, llvar(new byte[0]));                         // bluetooth address: none
        write(out, hardwareVersion);
        return out.toByteArray();
    }

    private byte[] beep(byte[] params) throws SecureProcessor.Refusal {
        if (params.length != 8) {
            throw new SecureProcessor.Refusal("02");
        }
        int count = short2(params, 0);
        beepCommands++;
        beepCount += count;
        lastBeepHz = short2(params, 2);
        lastBeepTime = short2(params, 4);
        lastBeepInterval = short2(params, 6);
        return null;
    }

    private void setLights(int colors, int mode) throws SecureProcessor.Refusal {
        if (mode < LIGHT_CLOSE || mode > LIGHT_TWINKLE) {
            throw new SecureProcessor.Refusal("02");
        }
        for (int color : lights.keySet()) {
            if ((colors & color) != 0) {
                lights.put(color, mode);
            }
        }
    }

    private byte[] setTime(byte[] params) throws SecureProcessor.Refusal {
        try {
            LocalDateTime time = LocalDateTime.parse(new String(params, ASCII), TIME);
            clockOffset = Duration.between(LocalDateTime.now(), time);
        } catch (DateTimeParseException e) {
            throw new SecureProcessor.Refusal("02");
        }
        return null;
    }

    private byte[] bootFirmwareStep(byte[] params) throws SecureProcessor.Refusal {
        byte[] reply = bootFirmware.step(params[0], llvarData(params, 1));
        if (params[0] == 3 && bootFirmware.verified) {
            install(bootFirmware);
            // the boot loader starts the new application
            restart();
        }
        return reply;
    }

    private byte[] appFirmwareStep(byte[] params) throws SecureProcessor.Refusal {
        byte index = params[0];
        byte[] data = llvarData(params, 1);
        if (index == 1) {
            // the first step carries the first block already
            appFirmware.step(index, null);
            index = 2;
        }
        byte[] reply = appFirmware.step(index, data);
        reply[0] = params[0];
        if (params[0] == 3 && appFirmware.verified) {
            install(appFirmware);
        }
        return reply;
    }

    private byte[] fileStep(byte[] params) throws SecureProcessor.Refusal {
        byte[] name = llvarData(params, 0);
        int pos = 2 + name.length;
        String path = new String(name, GBK);
        if (params[pos] == 1) {
            fileName = path;
        } else if (!path.equals(fileName)) {
            throw new SecureProcessor.Refusal("02");
        }
        byte[] reply = file.step(params[pos], llvarData(params, pos + 1));
        if (params[pos] == 3 && file.verified) {
            files.put(fileName, file.received());
        }
        return reply;
    }

    private void install(Download download) {
        firmwareImage = download.received();
        firmwareMd5 = md5(firmwareImage);
        firmwareUpdates++;
    }

    private byte[] checkNumber() {
        CRC32 crc = new CRC32();
        crc.update((label(LABEL_SN) + firmwareVersion).getBytes(ASCII));
        long value = crc.getValue();
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private byte[] encrypt(byte[] data) throws SecureProcessor.Refusal {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(deviceKey, Arrays.copyOf(deviceKey, 8)), "DESede"));
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        } catch (Exception e) {
            throw new SecureProcessor.Refusal("06");
        }
    }

    /** FC 05: PN, SN, a new random for the unlock, IMEI, tamper time and code, firmware, SHA-256 of all these. */
    private byte[] terminalInfo(byte[] params) {
        byte[] pn = llvarData(params, 0);
        byte[] sn = llvarData(params, 2 + pn.length);
        unlockRandom = new byte[8];
        new SecureRandom().nextBytes(unlockRandom);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        write(info, llvar(pn));
        write(info, llvar(sn));
        write(info, llvar(unlockRandom));
        write(info, llvar(new byte[0]));
        write(info, llvar(tamperTime.getBytes(ASCII)));
        write(info, llvar(new byte[] {(byte) securityStatus}));
        write(info, llvar(firmwareVersion.getBytes(ASCII)));
        byte[] fields = info.toByteArray();
        return concat(fields, llvar(digest("SHA-256", fields)));
    }

    /** FC 06 / FC 08: the random must be the last one FC 05 gave; a good unlock clears the lock and the attack. */
    private byte[] unlock(byte[] params) throws SecureProcessor.Refusal {
        byte[] random = llvarData(params, 0);
        byte[] code = llvarData(params, 2 + random.length);
        if (unlockRandom == null || !Arrays.equals(random, unlockRandom) || code.length == 0) {
            throw new SecureProcessor.Refusal("02");
        }
        unlockRandom = null;
        locked = false;
        securityStatus = 0;
        tamperTime = "";
        unlocks++;
        return null;
    }

    private String label(int key) {
        String value = labels.get(key);
        return value == null ? "" : value;
    }

    // ---- state for tests ----

    public int getBeepCount() {
        return beepCount;
    }

    public int getBeepCommands() {
        return beepCommands;
    }

    public int getLastBeepHz() {
        return lastBeepHz;
    }

    public int getLastBeepTime() {
        return lastBeepTime;
    }

    public int getLastBeepInterval() {
        return lastBeepInterval;
    }

    /** Mode of one light (LIGHT_CLOSE, LIGHT_OPEN, LIGHT_TWINKLE). */
    public int getLight(int color) {
        return lights.getOrDefault(color, LIGHT_CLOSE);
    }

    /** The device clock, yyyyMMddHHmmss. */
    public String getTime() {
        return LocalDateTime.now().plus(clockOffset).format(TIME);
    }

    public String getSerialNumber() {
        return label(LABEL_SN);
    }

    public String getLabel(int key) {
        return label(key);
    }

    public String getFirmwareVersion() {
        return bootMode ? bootFirmwareVersion : firmwareVersion;
    }

    public boolean isBootMode() {
        return bootMode;
    }

    public int getRestartCount() {
        return restartCount;
    }

    public boolean isHomeKeyEnabled() {
        return homeKeyEnabled;
    }

    public int getAutoRunMode() {
        return autoRunMode;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getSecurityStatus() {
        return securityStatus;
    }

    /** Simulates a security attack (1 hardware, 2 register, 3 file check) or clears it (0). */
    public void setSecurityStatus(int status) {
        securityStatus = status;
        tamperTime = status == 0 ? "" : getTime();
    }

    public int getKeyStatus() {
        return keyStatus;
    }

    public void setKeyStatus(int keyStatus) {
        this.keyStatus = keyStatus;
    }

    public String getLineId() {
        return lineId;
    }

    public boolean isLocked() {
        return locked;
    }

    public byte[] getLockData() {
        return lockData;
    }

    public int getUnlocks() {
        return unlocks;
    }

    public int getLastPinFlag() {
        return lastPinFlag;
    }

    public byte[] getHardwareInfo() {
        return hardwareInfo;
    }

    public byte[] getCertificateHash() {
        return certificateHash;
    }

    /** Bytes of the last verified firmware download (1D 09 or 1D 17), null before any. */
    public byte[] getFirmwareImage() {
        return firmwareImage;
    }

    public byte[] getFirmwareMd5() {
        return firmwareMd5;
    }

    public int getFirmwareUpdates() {
        return firmwareUpdates;
    }

    /** A file stored by a verified 1D 0D download, null if none. */
    public byte[] getFile(String name) {
        return files.get(name);
    }

    public int getFileCount() {
        return files.size();
    }

    // ---- helpers ----

    /** One three-step download: 1 start, 2 append a block, 3 compare the MD5. */
    private static class Download {
        private ByteArrayOutputStream data;
        private int lastStep;
        boolean verified;

        byte[] step(byte index, byte[] block) throws SecureProcessor.Refusal {
            verified = false;
            switch (index) {
                case 1:
                    data = new ByteArrayOutputStream();
                    break;
                case 2:
                    if (data == null || lastStep == 3) {
                        throw new SecureProcessor.Refusal("02");
                    }
                    write(data, block);
                    break;
                case 3:
                    if (data == null || lastStep == 3) {
                        throw new SecureProcessor.Refusal("02");
                    }
                    byte[] md5 = md5(data.toByteArray());
                    verified = Arrays.equals(md5, block);
                    lastStep = 3;
                    return concat(reply(index, verified ? STATUS_OK : STATUS_MD5_MISMATCH), md5);
                default:
                    throw new SecureProcessor.Refusal("02");
            }
            lastStep = index;
            return reply(index, STATUS_OK);
        }

        byte[] received() {
            return data.toByteArray();
        }

        private static byte[] reply(byte index, String status) {
            return new byte[] {index, (byte) status.charAt(0), (byte) status.charAt(1)};
        }
    }

    private static byte[] status(byte[] data) {
        return concat(new byte[] {0x00}, data);
    }

    private static int short2(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }

    static byte[] llvar(byte[] data) {
        int length = data.length;
        byte[] out = new byte[2 + length];
        out[0] = (byte) ((length / 1000) << 4 | (length / 100 % 10));
        out[1] = (byte) ((length / 10 % 10) << 4 | (length % 10));
        System.arraycopy(data, 0, out, 2, length);
        return out;
    }

    static byte[] llvarData(byte[] params, int offset) {
        int length = bcd(params[offset]) * 100 + bcd(params[offset + 1]);
        return Arrays.copyOfRange(params, offset + 2, offset + 2 + length);
    }

    static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    private static byte[] fixed(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        out.write(data, 0, data.length);
    }

    static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
