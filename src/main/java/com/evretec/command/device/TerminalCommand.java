/*
 * Sends numbered commands to an attached payment terminal and decodes the replies. Each public
 * command method builds a two-byte command code and an optional payload, often with a two-byte
 * length prefix. It passes them to the shared Transfer instance's translate or translateForEcho
 * with a timeout and a final count argument. It then compares the reply code with the OK code and
 * parses the reply's parameter bytes. Firmware and file updates run on a background thread that
 * reads the whole stream into memory. That thread drives a three-step state machine (start, data
 * blocks, MD5 digest) through instance fields that handleUpdateResponse advances after every
 * reply.
 */
package com.evretec.command.device;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.CertificateHashResult;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers such as appendLLVARBuffer, getLLVARBuffer, getFIXBuffer and appandFIXEDBuffer are not
 * declared here, so they come from CommandBase. The update fields further down are plain instance
 * fields, so every caller of the singleton shares one update state.
 */
public class TerminalCommand extends CommandBase {

    /**
     * Created lazily by the first getInstance call and reused after that, so any state set on it
     * stays for the life of the process.
     */
    private static TerminalCommand instance;
    /**
     * Largest number of firmware bytes sent in one update step. The last block of an image carries
     * only the remainder.
     */
    private int blockSize = 2000;

    public static TerminalCommand getInstance() {
        if (instance == null) {
            instance = new TerminalCommand();
        }
        return instance;
    }

    /**
     * Builds a payload of a 0x01 marker, a two-byte length from toBcd and the raw text bytes. For
     * example, "ABC" gives 01 00 03 41 42 43. Any reply code other than OK is thrown as an
     * SDKException. An empty or absent reply payload returns null rather than an empty array.
     */
    public byte[] sendText(String code) throws SDKException {
        byte[] common_bytes = new byte[]{0x1F, 0x01};
        // getBytes uses the platform default charset, so the length counts encoded bytes, not
        // characters.
        byte[] text = code.getBytes();
        byte[] bytesLrc = toBcd(text.length);
        byte[] param = new byte[3 + text.length];
        param[0] = 0x01;
        param[1] = bytesLrc[0];
        param[2] = bytesLrc[1];
        System.arraycopy(text, 0, param, 3, text.length);
        Response2 response = Transfer.getInstance().translate(common_bytes, param, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        if (params == null || params.length <= 0) {
            return null;
        }
        return response.getParams();
    }

    /**
     * The first byte holds the hundreds as a plain binary count and the second holds the last two
     * decimal digits in packed BCD. For example, 1234 gives b1 = 12 (0x0C) and b2 = toBcdByte(34)
     * = 0x34. A count of hundreds above 255 does not fit and is cut to its low 8 bits by the byte
     * cast.
     */
    private byte[] toBcd(int num) {
        byte b1 = (byte) (num / 100);
        byte b2 = toBcdByte(num % 100);
        return new byte[]{b1, b2};
    }

    /**
     * Division binds tighter than the shift, so the tens digit goes to the high nibble and the
     * ones digit to the low nibble. For example, 47 gives (4 << 4) | 7 = 0x47. Inputs above 99 are
     * not range-checked: 123 gives 0xC3.
     */
    public static byte toBcdByte(int num) {
        byte result = (byte) ((num / 10 << 4 | num % 10) & 0xff);
        return result;
    }

    /**
     * Reports false instead of throwing on a non-OK reply code. An exception from translate itself
     * still propagates.
     */
    public boolean ping() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFE, 0x03};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 5000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode());
    }

    /**
     * True only when the first reply byte is 0x00. An OK reply with no payload is turned into a
     * COMMUNICATE_ERR_RESULT_NULL exception.
     */
    public boolean checkStatus() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x03};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        if (response.getParams() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        }
        return response.getParams()[0] == 0x00;
    }

    /**
     * Uses the same command code as getDeviceInfo but ignores the reply. Only whether
     * translateForEcho completes without throwing decides the result. Any exception is printed and
     * mapped to false, so callers cannot tell a timeout from other failures.
     */
    public boolean isConnected() {
        try {
            byte[] common_bytes = new byte[]{(byte) 0xF1, 0x01};
            Transfer.getInstance().translateForEcho(common_bytes, null, 200);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Queries getDeviceInfo, so it shares that method's exceptions and its parsing of the app
     * version string.
     */
    public DeviceModel getDeviceModel() throws SDKException {
        DeviceInfo deviceInfo = getDeviceInfo();
        String app_version = deviceInfo.getAppVersion();
        int length = deviceInfo.getAppVersion().length();
        DeviceModel model = new DeviceModel();
        // The substrings are tested in this order and the first match sets the type. A version
        // matching none of them leaves the type at whatever DeviceModel starts with.
        if (app_version.contains("X990")) {
            model.setType(1);
        } else if (app_version.contains("H6")) {
            model.setType(3);
        } else if (app_version.contains("P990")) {
            model.setType(2);
        } else if (app_version.contains("I80")) {
            model.setType(4);
        } else if (app_version.contains("X970")) {
            model.setType(5);
        } else if (app_version.contains("X950")) {
            model.setType(6);
        }

        // Takes the last five characters of the app version and drops the dots. For example, a
        // version ending in "1.2.3" yields "123", which is then the integer 123. A version shorter
        // than five characters throws StringIndexOutOfBoundsException. Non-digit characters make
        // Integer.valueOf throw NumberFormatException.
        model.setVersion(Integer.valueOf(deviceInfo.getAppVersion().substring(length - 5, length).replace(".", "")).intValue());
        return model;
    }

    /**
     * Packs four lengths as two-byte LLVAR lengths into an 8-byte payload in argument order. It
     * sends the same command code as setParameters, which encodes its four values with
     * shortToByteArrayTwo instead. Returns true or throws.
     */
    public boolean setFieldLengths(int length1, int length2, int length3, int length4) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x01};
        byte[] bytes = new byte[8];
        byte[] len1 = LengthUtil.len2LLVAR(length1);
        byte[] len2 = LengthUtil.len2LLVAR(length2);
        byte[] len3 = LengthUtil.len2LLVAR(length3);
        byte[] len4 = LengthUtil.len2LLVAR(length4);
        bytes[0] = len1[0];
        bytes[1] = len1[1];
        bytes[2] = len2[0];
        bytes[3] = len2[1];
        bytes[4] = len3[0];
        bytes[5] = len3[1];
        bytes[6] = len4[0];
        bytes[7] = len4[1];
        Response2 response = Transfer.getInstance().translate(common_bytes, bytes, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * The reply payload is text; byteToStr turns it into a string that is parsed as a decimal
     * integer. A non-numeric reply throws NumberFormatException. -1 means an OK reply with no
     * payload.
     */
    public int getBrightness() throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x0E};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 10 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        if (response.getParams() != null && response.getParams().length > 0) {
            return Integer.valueOf(StringUtil.byteToStr(response.getParams()));
        }
        return -1;
    }

    /**
     * The int argument is sent as one byte, so only its low 8 bits reach the device.
     */
    public String getVoltage(int voltage) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x0F};
        byte[] params = new byte[1];
        params[0] = (byte) voltage;
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        if (response.getParams() != null) {
            // NUL characters are stripped before parsing because the reply text may be padded with
            // them.
            int vol = Integer.valueOf(StringUtil.byteToStr(response.getParams()).replace("\0", ""));
            // Scales a 10-bit reading to volts against 3.3. For example, 512 gives 512 / 1024 *
            // 3.3 = 1.65 and is formatted as "1.65". DecimalFormat built from a pattern uses the
            // default locale's symbols, so the decimal separator can differ between locales.
            float tem = (float) (vol / 1024f * 3.3);
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(tem);
        }
        return null;
    }

    /**
     * Sends only the low byte of brightness. Success is read from the first reply byte being 0x00,
     * and an OK reply with no payload causes an array access failure.
     */
    public boolean setBrightness(int brightness) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x12};
        Response2 response = Transfer.getInstance().translate(common_bytes, new byte[]{(byte) brightness}, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams()[0] == 0x00;
    }

    /**
     * The first reply byte is sign-extended into the int, so a device value of 0xFF comes back as
     * -1.
     */
    public int getStatusCode() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x05};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams()[0];
    }

    /**
     * Maps the first reply byte through parseResult to 0, 1, 2 or 3.
     */
    public int getTamperStatus() throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x18};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 10 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return parseResult(response);
    }

    /**
     * Decodes a fixed-then-variable layout of 12-byte serial, 1 byte, 16-byte app version, 10
     * bytes, 1 status byte, 64-byte firmware, and length-prefixed CSN and KSN. After those come
     * 2-byte product ID, 2-byte manufacturer ID, length-prefixed produce SN, length-prefixed boot
     * version, and optional trailing fields. No length check guards the leading fields, so a
     * shorter reply makes arraycopy throw IndexOutOfBoundsException instead of SDKException.
     */
    public DeviceInfo getDeviceInfo() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x01};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        int start = 0;
        byte[] params = response.getParams();
        byte[] tmp = new byte[12];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        // Text fields are cut at the first NUL so padding does not end up in the string.
        tmp = trimNulBytes(tmp);
        String termSn = StringUtil.byteToStr(tmp);
        deviceInfo.setTermSN(termSn);

        tmp = new byte[1];
        tmp[0] = params[start++];
        // This single byte is kept as its hex text, not as a character.
        String privatize = StringUtil.byte2HexStr(tmp);
        deviceInfo.setPrivatize(privatize);


        tmp = new byte[16];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        tmp = trimNulBytes(tmp);
        String app_version = StringUtil.byteToStr(tmp);
        deviceInfo.setAppVersion(app_version);

        tmp = new byte[10];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        // These ten bytes are stored only as hex text and are not interpreted.
        String retain = StringUtil.byte2HexStr(tmp);

        deviceInfo.setRetain(retain);
        byte work = params[start++];
        deviceInfo.setDeviceStatus(work);
        tmp = new byte[64];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        tmp = trimNulBytes(tmp);
        String firmware = StringUtil.byteToStr(tmp);
        deviceInfo.setFirmwareVersion(firmware);
        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        // Length prefixes are decimal digits packed two per byte. The bytes are turned into hex
        // text and that text is parsed as a decimal number, so 00 16 becomes "0016" and then 16. A
        // prefix containing A–F makes Integer.valueOf throw NumberFormatException.
        String lenCsnStr = StringUtil.byte2HexStr(tmp);
        int lenCsn = Integer.valueOf(lenCsnStr);
        // A zero length leaves CSN unset and consumes no bytes beyond the prefix.
        if (lenCsn > 0) {
            tmp = new byte[lenCsn];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String csn = StringUtil.byteToStr(tmp);
            deviceInfo.setCSN(csn);
        }

        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String lenKsnStr = StringUtil.byte2HexStr(tmp);
        int lenKsn = Integer.valueOf(lenKsnStr);
        if (lenKsn > 0) {
            tmp = new byte[lenKsn];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String ksn = StringUtil.byteToStr(tmp);
            deviceInfo.setKSN(ksn);
        }
        // Product and manufacturer IDs are fixed two-byte fields with no length prefix, kept as
        // hex text.
        tmp = new byte[2];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        String productID = StringUtil.byte2HexStr(tmp);

        deviceInfo.setProductID(productID);
        tmp = new byte[2];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        String manufacturerID = StringUtil.byte2HexStr(tmp);
        deviceInfo.setManufacturerID(manufacturerID);


        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String lenPscStr = StringUtil.byte2HexStr(tmp);
        int lenPsc = Integer.valueOf(lenPscStr);
        if (lenPsc > 0) {
            tmp = new byte[lenPsc];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String productMessage = StringUtil.byteToStr(tmp);
            deviceInfo.setProduceSN(productMessage);
        }
        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String bootStr = StringUtil.byte2HexStr(tmp);
        int lenboot = Integer.valueOf(bootStr);
        if (lenboot>0){
            tmp = new byte[lenboot];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            // The boot version is decoded as GBK, unlike the earlier text fields, which use
            // byteToStr.
            deviceInfo.setBootVersion(StringUtil.byteToGBK(tmp));
            start += tmp.length;
        }
        // The spliced version string is built only when Build.MODEL equals one of the two listed
        // names exactly. It needs an app version of at least 5 characters and a firmware string of
        // at least 11 characters. Otherwise substring throws.
        String today = Build.MODEL;
        if ("X990".equals(today)|| "X970".equals(today)) {
            StringBuffer spliceVersion = new StringBuffer();
            spliceVersion.append("VA.");
            int indexOf = deviceInfo.getAppVersion().length();
            // Appends the last five characters of the app version without dots. For example,
            // "...1.0.2" contributes "102".
            spliceVersion.append(deviceInfo.getAppVersion().substring(indexOf - 5, indexOf).replace(".", ""));
            spliceVersion.append(".S.");
            // Characters 7 to 10 of the firmware string are taken, with dots removed.
            spliceVersion.append(deviceInfo.getFirmwareVersion().substring(7, 11).replace(".", ""));
            spliceVersion.append(".");
            if(deviceInfo.getBootVersion()!=null){
                // Appends the boot build time as digits via formatDate. It is skipped when no boot
                // version was present in the reply.
                spliceVersion.append(formatDate(deviceInfo.getBootVersion()));
            }
            deviceInfo.setSpliceVersion(spliceVersion.toString());
        }
        // From here on, fields are optional. Before each one the remaining length is checked, and
        // the method returns with whatever has been filled so far when too few bytes remain.
        if (params.length < start+2) {
            return deviceInfo;
        }

        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String bluetoothLetter = StringUtil.byte2HexStr(tmp);
        // Uses the same BCD-as-hex length convention as the earlier prefixed fields.
        int blueLenght = Integer.valueOf(bluetoothLetter);

        if (blueLenght > 0) {
            tmp = new byte[blueLenght];
            if (params.length < start+tmp.length) {
                return deviceInfo;
            }

            System.arraycopy(params, start, tmp, 0, tmp.length);
            deviceInfo.setDeviceBlueName(StringUtil.byteToGBK(tmp));
            start += tmp.length;
        }

        if (params.length < start+2) {
            return deviceInfo;
        }

        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String bluetooth = StringUtil.byte2HexStr(tmp);
        int bluetoothLength = Integer.valueOf(bluetooth);

        if (bluetoothLength > 0) {
            tmp = new byte[bluetoothLength];
            if (params.length < start + tmp.length) {
                return deviceInfo;
            }

            System.arraycopy(params, start, tmp, 0, tmp.length);
            deviceInfo.setDeviceBlueAddress(StringUtil.byteToGBK(tmp));
            start += tmp.length;
        }
        // A 4-byte hardware version is read only when at least four bytes remain after the address
        // field.
        int len5 = params.length - start;

        if (len5 >= 4) {
            tmp = new byte[4];
            if (params.length < start + tmp.length) {
                return deviceInfo;
            }

            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String ver_hardware = StringUtil.byte2HexStr(tmp);
            deviceInfo.setHardwareVersion(ver_hardware);
        }
        return deviceInfo;


    }

    /**
     * Expects the month abbreviation at positions 1–3, the day at 5–6 (space-padded), the year at
     * 8–11, the hour at 13–14 and the minute at 16–17. This suits a string shaped like "?Mmm DD
     * YYYY HH:MM". It returns year, month number, two-digit day, hour and minute run together as
     * 12 digits. A shorter string throws StringIndexOutOfBoundsException.
     */
    private String formatDate(String oldDate){

        StringBuffer stringBuffer = new StringBuffer();

        String month=oldDate.substring(1,4);
        String day= oldDate.substring(5,7);
        // The day is trimmed and re-padded, so a space-padded " 5" becomes "05".
        int day_new=Integer.valueOf(day.trim());
        String day_format=String.format(Locale.US, "%02d", day_new);
        String year=oldDate.substring(8,12);
        String hour=oldDate.substring(13,15);
        String minute=oldDate.substring(16,18);
        stringBuffer.append(year).append(monthToNumber(month)).append(day_format).append(hour).append(minute);
        return stringBuffer.toString();
    }
    /**
     * Maps three-letter English month abbreviations, case-sensitively, to two-digit numbers. For
     * example, "Mar" gives "03". Anything unrecognised gives "00".
     */
    private String monthToNumber(String month){
        String monthNumber="00";
        switch (month){
            case "Jan":
                monthNumber="01";
                break;
            case "Feb":
                monthNumber="02";
                break;
            case "Mar":
                monthNumber="03";
                break;
            case "Apr":
                monthNumber="04";
                break;
            case "May":
                monthNumber="05";
                break;
            case "Jun":
                monthNumber="06";
                break;
            case "Jul":
                monthNumber="07";
                break;
            case "Aug":
                monthNumber="08";
                break;
            case "Sep":
                monthNumber="09";
                break;
            case "Oct":
                monthNumber="10";
                break;
            case "Nov":
                monthNumber="11";
                break;
            case "Dec":
                monthNumber="12";
                break;
        }
        return monthNumber;
    }

    /**
     * Sends the same command as getDeviceInfo but passes 3 instead of 0 as translate's final
     * argument. The rest of the method is the same field-by-field parse. A change to the reply
     * layout therefore has to be made in both methods.
     */
    public DeviceInfo getDeviceInfoWithRetry() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x01};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        int start = 0;
        byte[] params = response.getParams();
        byte[] tmp = new byte[12];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        tmp = trimNulBytes(tmp);
        String termSn = StringUtil.byteToStr(tmp);
        deviceInfo.setTermSN(termSn);

        tmp = new byte[1];
        tmp[0] = params[start++];
        String privatize = StringUtil.byte2HexStr(tmp);
        deviceInfo.setPrivatize(privatize);


        tmp = new byte[16];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        tmp = trimNulBytes(tmp);
        String app_version = StringUtil.byteToStr(tmp);
        deviceInfo.setAppVersion(app_version);

        tmp = new byte[10];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        String retain = StringUtil.byte2HexStr(tmp);

        deviceInfo.setRetain(retain);
        byte work = params[start++];
        deviceInfo.setDeviceStatus(work);
        tmp = new byte[64];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        tmp = trimNulBytes(tmp);
        String firmware = StringUtil.byteToStr(tmp);
        deviceInfo.setFirmwareVersion(firmware);
        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String lenCsnStr = StringUtil.byte2HexStr(tmp);
        int lenCsn = Integer.valueOf(lenCsnStr);
        if (lenCsn > 0) {
            tmp = new byte[lenCsn];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String csn = StringUtil.byteToStr(tmp);
            deviceInfo.setCSN(csn);
        }

        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String lenKsnStr = StringUtil.byte2HexStr(tmp);
        int lenKsn = Integer.valueOf(lenKsnStr);
        if (lenKsn > 0) {
            tmp = new byte[lenKsn];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String ksn = StringUtil.byteToStr(tmp);
            deviceInfo.setKSN(ksn);
        }
        tmp = new byte[2];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        String productID = StringUtil.byte2HexStr(tmp);

        deviceInfo.setProductID(productID);
        tmp = new byte[2];
        System.arraycopy(params, start, tmp, 0, tmp.length);
        start += tmp.length;
        String manufacturerID = StringUtil.byte2HexStr(tmp);
        deviceInfo.setManufacturerID(manufacturerID);


        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String lenPscStr = StringUtil.byte2HexStr(tmp);
        int lenPsc = Integer.valueOf(lenPscStr);
        if (lenPsc > 0) {
            tmp = new byte[lenPsc];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String productMessage = StringUtil.byteToStr(tmp);
            deviceInfo.setProduceSN(productMessage);
        }
        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String bootStr = StringUtil.byte2HexStr(tmp);
        int lenboot = Integer.valueOf(bootStr);
        if (lenboot>0){
            tmp = new byte[lenboot];
            System.arraycopy(params, start, tmp, 0, tmp.length);
            deviceInfo.setBootVersion(StringUtil.byteToGBK(tmp));
            start += tmp.length;
        }

        String today = Build.MODEL;
        if ("X990".equals(today) || "X970".equals(today)) {
            StringBuffer spliceVersion = new StringBuffer();
            spliceVersion.append("VA.");
            int indexOf = deviceInfo.getAppVersion().length();
            spliceVersion.append(deviceInfo.getAppVersion().substring(indexOf - 5, indexOf).replace(".", ""));
            spliceVersion.append(".S.");
            spliceVersion.append(deviceInfo.getFirmwareVersion().substring(7, 11).replace(".", ""));
            spliceVersion.append(".");
            if(deviceInfo.getBootVersion()!=null){
                spliceVersion.append(formatDate(deviceInfo.getBootVersion()));
            }
            deviceInfo.setSpliceVersion(spliceVersion.toString());
        }
        if (params.length < start + 2) {
            return deviceInfo;
        }

        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String bluetoothLetter = StringUtil.byte2HexStr(tmp);
        int blueLenght = Integer.valueOf(bluetoothLetter);

        if (blueLenght > 0) {
            tmp = new byte[blueLenght];
            if (params.length < start+tmp.length) {
                return deviceInfo;
            }
            System.arraycopy(params, start, tmp, 0, tmp.length);
            deviceInfo.setDeviceBlueName(StringUtil.byteToGBK(tmp));
            start += tmp.length;
        }

        if (params.length < start + 2) {
            return deviceInfo;
        }

        tmp = new byte[2];
        tmp[0] = params[start++];
        tmp[1] = params[start++];
        String bluetooth = StringUtil.byte2HexStr(tmp);
        int bluetoothLength = Integer.valueOf(bluetooth);


        if (bluetoothLength > 0) {
            tmp = new byte[bluetoothLength];
            if (params.length < start+tmp.length) {
                return deviceInfo;
            }
            System.arraycopy(params, start, tmp, 0, tmp.length);
            deviceInfo.setDeviceBlueAddress(StringUtil.byteToGBK(tmp));
            start += tmp.length;

        }
        int len5 = params.length - start;


        if (len5 >= 4) {
            tmp = new byte[4];
            if (params.length < start+tmp.length) {
                return deviceInfo;
            }
            System.arraycopy(params, start, tmp, 0, tmp.length);
            start += tmp.length;
            String ver_hardware = StringUtil.byte2HexStr(tmp);
            deviceInfo.setHardwareVersion(ver_hardware);
        }
        return deviceInfo;
    }

    /**
     * Returns the bytes before the first NUL. For example, 41 42 00 00 gives 41 42. Because len
     * starting at 0 also marks "no NUL found", an array whose first byte is NUL is returned whole
     * rather than emptied.
     */
    private byte[] trimNulBytes(byte[] bytes) {
        int len = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == 0x00) {
                len = i;
                break;
            }
        }
        if (len == 0) {
            len = bytes.length;
        }
        byte[] result = new byte[len];
        System.arraycopy(bytes, 0, result, 0, result.length);
        return result;
    }

    /**
     * Expects a status byte of 0x00, then a two-byte BCD length read through its hex text, then
     * that many bytes. It returns those bytes as hex text. For example, 00 00 04 followed by four
     * bytes yields the hex of those four bytes. A non-zero status or an empty payload returns
     * null.
     */
    public String getHexInfo() throws SDKException {
        byte[] common_bytes = new byte[]{0x2D, (byte) 0xFF};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }

        byte[] params = response.getParams();
        if (params != null && params.length > 0) {
            if (params[0] == 0x00) {
                int pos = 1;

                byte[] tmp1 = new byte[2];
                System.arraycopy(params, pos, tmp1, 0, tmp1.length);
                pos += tmp1.length;
                byte[] tmp2 = new byte[Integer.parseInt(StringUtil.bytesToHexString(tmp1))];
                System.arraycopy(params, pos, tmp2, 0, tmp2.length);
                return StringUtil.byte2HexStr(tmp2);
            }
        }
        return null;
    }

    /**
     * Passes 3 as translate's final argument and returns the whole reply payload as hex text. It
     * returns an empty string, not null, when the payload is empty. The hex is also written to the
     * debug log.
     */
    public String getSecureInfo() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFC, (byte) 0x01};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        String ret = "";
        if (response.getParams() != null && response.getParams().length > 0) {
            byte[] params = response.getParams();
            ret = StringUtil.bytesToHexString(params);
            Log.d("Command", "ret-->" + ret);
        }

        return ret;
    }

    /**
     * The KSN argument is hex text converted to raw bytes before sending. There is a 60-second
     * timeout. The OK code and the parameter-error code are both returned as they are; every other
     * reply code becomes an empty string instead of an exception.
     */
    public String connectOnline(String ksn) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFC, 0x02};
        byte[] params = StringUtil.hexString2Bytes(ksn);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 60 * 1000, 0);
        Log.d("Command", "getRespCode-->" + response.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            return response.getRespCode();
        } else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(response.getRespCode())) {
            return response.getRespCode();
        } else {
            return "";
        }
    }

    /**
     * The payload is sent unchanged. Reply codes are handled the same way as in connectOnline: OK
     * or parameter-error is returned, anything else yields an empty string.
     */
    public String lockOnline(byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFC, 0x03};
        Response2 response = Transfer.getInstance().translate(common_bytes, data, 60 * 1000, 0);
        Log.d("Command", "lockOnline-RespCode-->" + response.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            return response.getRespCode();
        } else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(response.getRespCode())) {
            return response.getRespCode();
        } else {
            return "";
        }
    }

    /**
     * Prefixes the data with its two-byte LLVAR length. It reads the reply as a two-byte BCD
     * length, parsed from its hex text, followed by that many bytes. For example, a reply starting
     * 00 08 returns the next 8 bytes. A non-OK code or an empty reply yields null.
     */
    public byte[] k21Encrypt(byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFC, 0x04};
        byte[] params = new byte[data.length + 2];
        byte[] llvar = LengthUtil.len2LLVAR(data.length);
        System.arraycopy(llvar, 0, params, 0, llvar.length);
        System.arraycopy(data, 0, params, 2, data.length);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 60 * 1000, 0);
        Log.d("Command", "k21Encrypt-RespCode-->" + response.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())
                && response.getParams() != null && response.getParams().length > 0) {
            byte[] result = response.getParams();
            Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(response.getParams()));
            byte[] len = new byte[2];
            System.arraycopy(result, 0, len, 0, len.length);
            byte[] value = new byte[Integer.parseInt(StringUtil.bytesToHexString(len))];
            System.arraycopy(result, 2, value, 0, value.length);
            return value;
        }
        return null;
    }

    /**
     * Sends the PN and then the SN, each with a two-byte LLVAR length and encoded in the platform
     * default charset. A non-OK reply returns null. Writing to a ByteArrayOutputStream does not
     * fail in practice, though IOException is declared.
     */
    public Map<String, byte[]> getTerminalInfo(String pn, String sn) throws SDKException, IOException {
        byte[] common_bytes = new byte[2];
        common_bytes[0] = (byte) 0xFC;
        common_bytes[1] = (byte) 0x05;
        byte[] pnn = pn.getBytes();
        byte[] snn = sn.getBytes();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(LengthUtil.len2LLVAR(pnn.length));
        bo.write(pnn);
        bo.write(LengthUtil.len2LLVAR(snn.length));
        bo.write(snn);
        Map map = new HashMap();

        byte[] bb = bo.toByteArray();
        Log.d("Command", "bo-->" + StringUtil.bytesToHexString(bb));
        Response2 response = Transfer.getInstance().translate(common_bytes, bo.toByteArray(), 20 * 1000, 0);
        Log.i("Command", "getRespCode-->" + response.getRespCode());

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            byte[] params = response.getParams();
            Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(response.getParams()));
            int pos = 0;
            // The reply is read as eight consecutive fields, each with a two-byte BCD length. They
            // are stored in this fixed order, so the key order must follow the device's field
            // order. A reply with fewer fields makes arraycopy throw.
            String[] key_names = {"PN", "SN", "RANDOM", "IMEI", "TAMPER-TIMESTAMP", "TAMPER-CODE", "FIRMWARE-VERSION", "SHA(TINFO)"};
            for (int i = 0; i < key_names.length; i++) {
                byte[] tmp1 = new byte[2];
                System.arraycopy(params, pos, tmp1, 0, tmp1.length);
                pos += tmp1.length;
                byte[] tmp2 = new byte[Integer.parseInt(StringUtil.bytesToHexString(tmp1))];
                System.arraycopy(params, pos, tmp2, 0, tmp2.length);
                pos += tmp2.length;
                map.put(key_names[i], tmp2);
            }
        } else {
            return null;
        }

        return map;
    }

    /**
     * Payload is LLVAR rand followed by LLVAR unl. The raw reply code is returned with no OK
     * check, so callers have to interpret it.
     */
    public String verifyUnlock(byte[] rand, byte[] unl) throws SDKException, IOException {

        byte[] common_bytes = new byte[]{(byte) 0xFC, 0x06};
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(LengthUtil.len2LLVAR(rand.length));
        bo.write(rand);
        bo.write(LengthUtil.len2LLVAR(unl.length));
        bo.write(unl);
        Log.d("Command", "bo-->" + StringUtil.bytesToHexString(bo.toByteArray()));

        Response2 response = Transfer.getInstance().translate(common_bytes, bo.toByteArray(), 20 * 1000, 0);

        return response.getRespCode();

    }

    /**
     * Same payload as verifyUnlock with one extra trailing byte, sent under a different command
     * code. The reply code is returned without checking it.
     */
    public String verifyUnlockForAlg(byte[] rand, byte[] unl, byte KEABC) throws SDKException, IOException {
        byte[] common_bytes = new byte[]{(byte) 0xFC, 0x08};

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(LengthUtil.len2LLVAR(rand.length));
        bo.write(rand);
        bo.write(LengthUtil.len2LLVAR(unl.length));
        bo.write(unl);

        bo.write(KEABC);
        Log.d("Command", "veriyUnLockForAlg-->" + StringUtil.bytesToHexString(bo.toByteArray()));

        Response2 response = Transfer.getInstance().translate(common_bytes, bo.toByteArray(), 20 * 1000, 0);


        return response.getRespCode();
    }

    /**
     * Null or empty data is rejected before anything is sent. The payload is the data with a
     * two-byte LLVAR prefix, hence data.length + 2. The reply is sent through translateForEcho and
     * its payload is parsed as one LLVAR field starting at offset 0.
     */
    public byte[] encryptData(byte[] data) throws SDKException {
        if (data == null || data.length <= 0) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] common_bytes = new byte[]{0x1D, 0x0A};
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);
        Response2 response = Transfer.getInstance().translateForEcho(common_bytes, params, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return getLLVARBuffer(response.getParams(), 0).data;
    }

    /**
     * Unlike encryptData, only null is rejected, so an empty array is sent as a zero-length LLVAR
     * field. A reply payload of one byte or less returns null instead of being parsed.
     */
    public byte[] decryptData(byte[] data) throws SDKException {

        byte[] common_bytes = new byte[]{0x6F, 0x01};
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] paramsByte = response.getParams();
        if (paramsByte != null && paramsByte.length > 1) {
            return getLLVARBuffer(paramsByte, 0).data;
        }
        return null;
    }

    /**
     * A non-OK reply code returns null here rather than throwing. The key follows a leading status
     * byte that must be 0x00, read as an LLVAR field starting at offset 1.
     */
    public byte[] getPublicKey() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x0B};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            return null;
        }
        byte[] params = response.getParams();
        if (params != null && params.length > 0) {
            if (params[0] == 0x00) {
                return getLLVARBuffer(params, 1).data;
            }
        }
        return null;

    }

    /**
     * Reads data.length before any send, so a null argument throws NullPointerException. A non-OK
     * code or a non-zero first reply byte both give false.
     */
    public boolean verifySignature(byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x0A};
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            return false;
        }
        byte[] paramsByte = response.getParams();
        if (paramsByte != null && paramsByte.length > 0) {
            if (paramsByte[0] == 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a leading 0x00 status byte, then hands the payload to getFIXBuffer with the
     * arguments 4 and 1. A non-zero status or an empty payload returns null.
     */
    public byte[] getSignature() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x04};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        if (params != null && params.length > 0) {
            if (params[0] == 0x00) {
                return getFIXBuffer(params, 4, 1).data;
            }
        }
        return null;
    }

    /**
     * Raw pass-through with 3 as translate's final argument. The reply code is not checked, so the
     * payload is returned whatever the code is. The outgoing data is logged as hex.
     */
    public byte[] transmit(byte[] data) throws SDKException, IOException {
        byte[] common_bytes = new byte[]{0x2f, 0x01};
        Log.d("Command", "transmission-->" + StringUtil.bytesToHexString(data));
        Response2 response = Transfer.getInstance().translate(common_bytes, data, 20 * 1000, 3);
        return response.getParams();
    }

    /**
     * Builds the payload as the index byte, a two-byte LLVAR length and the value encoded as GBK.
     * Returns true or throws on a non-OK code.
     */
    public boolean writeLabel(byte key_index, String value) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x01};
        byte[] param;
        byte[] bytesParam = StringUtil.str2bytesGBK(value);
        int len = bytesParam == null ? 0 : bytesParam.length;
        param = new byte[len + 3];
        param[0] = key_index;
        byte[] llvar = LengthUtil.len2LLVAR(len);
        param[1] = llvar[0];
        param[2] = llvar[1];
        System.arraycopy(bytesParam, 0, param, 3, len);
        Response2 response = Transfer.getInstance().translate(common_bytes, param, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * Passes 3 as translate's final argument. True only when the reply payload starts with 0x00.
     * An empty payload gives false.
     */
    public boolean verifyPin(byte flag) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x10};
        byte[] param = new byte[]{flag};
        Response2 response = Transfer.getInstance().translate(common_bytes, param, 2 * 1000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        if (params != null && params.length > 0) {
            if (params[0] == 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads back the payload format that writeLabel sends: a two-byte LLVAR length decoded by
     * llvar2Len, then that many GBK bytes. A null payload is reported as
     * COMMUNICATE_ERR_RESULT_NULL. A payload shorter than its declared length makes arraycopy
     * throw.
     */
    public String readLabel(byte flag) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x02};
        byte[] param = new byte[]{flag};
        Response2 response = Transfer.getInstance().translate(common_bytes, param, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        if (response.getParams() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        }
        byte[] temp = response.getParams();
        byte[] len = new byte[2];
        System.arraycopy(temp, 0, len, 0, 2);
        temp = new byte[LengthUtil.llvar2Len(len[0], len[1])];
        System.arraycopy(response.getParams(), 2, temp, 0, temp.length);

        return StringUtil.byteToGBK(temp);
    }

    /**
     * Uses a different command code from reboot. It returns true once the device acknowledges with
     * OK.
     */
    public boolean restartDevice() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0x1D, 0x08};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 10 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * Returns a constant without querying the device.
     */
    public String getStorageSize() {
        return "8G";
    }

    /**
     * Returns a constant without querying the device.
     */
    public String getRamSize() {
        return "1G";
    }

    public String getModelName() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0x1D, 0x05};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        // Decodes the reply with the platform default charset. A null payload makes the String
        // constructor throw.
        return new String(response.getParams());
    }

    /**
     * Any string that is not exactly 14 characters returns false without contacting the device.
     * The content is not otherwise checked. It is sent as default-charset bytes with no length
     * prefix.
     */
    public boolean setSystemTime(String time) throws SDKException {
        if (time == null || time.length() != 14) {
            return false;
        }
        byte[] common_bytes = new byte[]{(byte) 0x1D, 0x04};
        byte[] bytesParam = time.getBytes();
        Response2 response = Transfer.getInstance().translate(common_bytes, bytesParam, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * Each int is cut to a short, turned into two bytes by shortToByteArrayTwo, and placed into
     * the 8-byte payload in argument order. appandFIXEDBuffer returns the next free position,
     * which is chained from one call to the next.
     */
    public boolean setParameters(int parameter, int s, int m, int b) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0x1D, 0x01};
        byte[] parameter_ = StringUtil.shortToByteArrayTwo((short) parameter);
        byte[] s_ = StringUtil.shortToByteArrayTwo((short) s);
        byte[] m_ = StringUtil.shortToByteArrayTwo((short) m);
        byte[] b_ = StringUtil.shortToByteArrayTwo((short) b);
        byte[] params = new byte[8];
        int pos = appandFIXEDBuffer(params, 0, parameter_);
        pos = appandFIXEDBuffer(params, pos, s_);
        pos = appandFIXEDBuffer(params, pos, m_);
        appandFIXEDBuffer(params, pos, b_);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 10 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * Same reply mapping as getTamperStatus, through parseResult, under a different command code.
     */
    public int getResultCode() throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x19};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 10 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {

            throw new SDKException(response.getRespCode());
        }
        return parseResult(response);
    }

    /**
     * Maps the first reply byte as follows: 0x00 to 0, 0x01 to 1, 0xFF to 2, and every other value
     * to 3. The byte is logged as hex first. A null or empty payload fails with a runtime
     * exception, not SDKException.
     */
    private int parseResult(Response2 response) throws SDKException {
        byte code = response.getParams()[0];
        Log.i("RespResult", StringUtil.byte2HexStr(code));
        if (code == 0x00) {
            return 0;
        } else if (code == 0x01) {
            return 1;
        } else if (code == (byte) 0xFF) {
            return 2;
        }
        return 3;
    }

    /**
     * Sends the two index bytes in argument order.
     */
    public boolean setKeyPair(byte mskindex, byte keyindex) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x02};
        byte[] params = new byte[2];
        params[0] = mskindex;
        params[1] = keyindex;
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * Asks the terminal itself, sending the low byte of enabled, and reports false on a non-OK
     * code. The Context overload below goes through an Android system service instead of the
     * terminal link.
     */
    public boolean setKeyHomeEnabled(int enabled) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFE, 0x01};
        Response2 response = Transfer.getInstance().translate(common_bytes, new byte[]{(byte) enabled}, 5 * 1000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode());
    }

    public boolean isKeyHomeEnabled(Context context) throws SDKException {
        // Looks up the system service by the name "SoSDKService" and casts it. A missing service
        // becomes SDKException. A RemoteException from the call is printed and read as false.
        SoSDKManager sosdk = (SoSDKManager) context.getSystemService("SoSDKService");
        if (sosdk == null) {
            throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
        }
        try {
            return sosdk.getKeyHomeState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setKeyHomeEnabled(Context context, boolean enabled) throws SDKException {
        // Same service lookup as isKeyHomeEnabled. A RemoteException is only printed, so the
        // method returns normally and the caller is not told that the state may be unchanged.
        SoSDKManager sosdk = (SoSDKManager) context.getSystemService("SoSDKService");
        if (sosdk == null) {
            throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
        }
        try {
            sosdk.setKeyHomeState(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first reply byte unchanged. An empty payload fails with an array access
     * exception.
     */
    public byte getKeyFlag() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0x1D, 0x14};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        return params[0];
    }

    public boolean setKeyFlag(byte flag) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0x1D, 0x13};
        byte[] param = new byte[]{flag};
        Response2 response = Transfer.getInstance().translate(common_bytes, param, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return true;
    }

    /**
     * Returns nothing; success is shown only by the absence of an exception.
     */
    public void reboot() throws SDKException {
        byte[] command = {(byte) 0xFE, 0x05};
        Response2 response = Transfer.getInstance().translate(command, null, 2 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * Block 0 is refused before sending. The block number goes out as one byte through
     * translateForEcho, and the reply is read as one LLVAR field from offset 0.
     */
    public byte[] readBlock(byte block_no) throws SDKException {
        if (block_no == 0x00) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] common_bytes = new byte[]{0x1D, 0x0B};
        byte[] params = new byte[1];
        params[0] = block_no;
        Response2 response = Transfer.getInstance().translateForEcho(common_bytes, params, 5);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return getLLVARBuffer(response.getParams(), 0).data;
    }

    /**
     * The payload must be exactly 4 bytes, which are returned as hex text. Any other size throws
     * COMMUNICATE_ERROR_OTHER.
     */
    public String getHardwareId() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x06};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        if (response.getParams() == null || response.getParams().length != 4) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        }
        return StringUtil.byte2HexStr(response.getParams());
    }

    /**
     * An OK reply with a null or empty payload throws COMMUNICATE_ERR_RESULT_NULL. Otherwise the
     * first byte is returned.
     */
    public byte getKeyStatus() throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x07};
        Response2 response = Transfer.getInstance().translate(common_bytes, null, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        if (response.getParams() == null || response.getParams().length <= 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        }
        return response.getParams()[0];
    }

    /**
     * Sends the data with a two-byte LLVAR prefix. True only when the first reply byte is 0x00.
     * The CertificateHashResult built here does not affect the result.
     */
    public boolean verifyCertificate(byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFF, 0x0C};
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);

        Response2 response = Transfer.getInstance().translate(common_bytes, params, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        boolean result = false;
        byte[] paramsByte = response.getParams();
        CertificateHashResult certificateHashResult = new CertificateHashResult();

        if (paramsByte != null && paramsByte.length > 0) {
            if (paramsByte[0] == 0x00) {
                result = true;
            }
        }
        return result;
    }

    /**
     * On a non-empty reply, the first byte becomes the status and an LLVAR hash is read from
     * offset 1. An empty reply gives a result with status 0xFF, which is -1 as a byte, and no hash
     * set.
     */
    public CertificateHashResult getCertificateHash() throws SDKException {
        byte[] common_bytes = new byte[]{0x7F, 0x01};

        Response2 response = Transfer.getInstance().translate(common_bytes, null, 5 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] paramsByte = response.getParams();
        CertificateHashResult certificateHashResult = new CertificateHashResult();

        if (paramsByte != null && paramsByte.length > 0) {
            certificateHashResult.setStatus(paramsByte[0]);
            certificateHashResult.setHashValue(getLLVARBuffer(paramsByte, 1).data);
            return certificateHashResult;
        }
        certificateHashResult.setStatus((byte) (0xFF & 0xFF));

        return certificateHashResult;
    }

    /**
     * Sends the low byte of state. False on any non-OK code.
     */
    public boolean setLedState(int state) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xF1, 0x04};
        byte[] params = new byte[]{(byte) state};
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 5 * 1000, 0);

        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode());
    }

    /**
     * Starts the update path that sends data under the 0x1D 0x17 code (runUpdateStep). It reports
     * success only if the device's returned checksum equals the local MD5. No new thread starts
     * while downloading is true. Because the thread sets that flag itself only once it runs, the
     * check covers updates already in progress.
     */
    public void updateFirmware(InputStream in, OnUpdateCallback callback) {
        if (!downloading) {
            new Md5UpdateThread(this, in, callback).start();
        }
    }

    /**
     * Starts the update path that sends a bare start step and then blocks under the 0x1D 0x09 code
     * (processUpdateStep). Success is judged only by progress reaching 100.
     */
    public void downloadFirmware(InputStream in, OnUpdateCallback callback) {
        if (!downloading) {
            new UpdateThread(this, in, callback).start();
        }
    }

    /**
     * Starts the update path that repeats filePath's default-charset bytes as a header on every
     * step (sendUpdateBlock). Success is judged only by progress reaching 100.
     */
    public void updateFile(String filePath, InputStream in, OnUpdateCallback callback) {
        Log.d("Command", "isDownload:" + downloading);
        if (!downloading) {
            new TextUpdateThread(this, in, callback, filePath).start();
        }
    }


    /**
     * Set true when an update thread starts and false when it ends through either the normal or
     * the SDKException path. It gates the three start methods.
     */
    boolean downloading = false;
    /**
     * Hex text of the final reply of the MD5 update path, without its first six characters. It is
     * compared with md5Upper to decide success.
     */
    String checksumTail = "";
    /**
     * Set when a reply is null, has a non-"00" status or echoes the wrong step. This ends the step
     * loop without an exception.
     */
    boolean failed = false;
    /**
     * Upper-case hex MD5 of the whole image, set only by runUpdateStep in the digest step.
     */
    String md5Upper = "";
    /**
     * Index of the next image byte to send. Every step except the last block moves it by exactly
     * blockSize.
     */
    int offset = 0;
    /**
     * Last percentage passed to onProgress. It is 100 only after the digest step is accepted.
     */
    int progress = 0;

    /**
     * Current update step: 1 is start, 2 is data blocks, 3 is digest. A value above 3 ends the
     * loop in the update threads.
     */
    int state;

    /**
     * Reads the whole stream into memory 1024 bytes at a time until read returns -1, then closes
     * it. An IOException while reading returns null, which the update threads report as
     * COMMUNICATE_ERROR_OTHER.
     */
    private byte[] readStream(InputStream in) {
        int cnt = 0;
        byte[] r = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (cnt != -1) {
                byte[] buffer = new byte[1024];
                cnt = in.read(buffer, 0, buffer.length);
                if (cnt > 0) {
                    out.write(buffer, 0, cnt);
                }
            }
            r = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * Step for the MD5 update path. Here step 1 already sends the first data block, so offset has
     * advanced before step 2 begins. Step 3 sends the raw 16-byte digest and records both digest
     * strings for the final comparison.
     */
    private void runUpdateStep(final byte[] data, OnUpdateCallback callback) throws SDKException {
        byte[] response = null;
        switch (state) {
            case 0x01:
                byte[] block0;
                // Because offset is always a multiple of blockSize before this branch, the
                // remainder is exactly the bytes left. For example, a 4500-byte image is sent as
                // 2000, 2000, then 4500 % 2000 = 500 bytes. A 4000-byte image never takes this
                // branch, since 2000 + 2000 is not greater than 4000.
                if (offset + blockSize > data.length) {
                    int len = data.length % blockSize;
                    block0 = new byte[len];
                    System.arraycopy(data, offset, block0, 0, len);
                    offset += len;
                } else {
                    block0 = new byte[blockSize];
                    System.arraycopy(data, offset, block0, 0, blockSize);
                    offset += blockSize;
                }
                response = exchangeData((byte) 0x01, block0);
                break;
            case 0x02:
                byte[] block;
                if (offset + blockSize > data.length) {
                    int len = data.length % blockSize;
                    block = new byte[len];
                    System.arraycopy(data, offset, block, 0, len);
                    offset += len;
                } else {
                    block = new byte[blockSize];
                    System.arraycopy(data, offset, block, 0, blockSize);
                    offset += blockSize;
                }
                response = exchangeData((byte) 0x02, block);
                break;
            case 0x03:
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                md.update(data, 0, data.length);
                String c = "";
                byte[] b = md.digest();
                for (int i = 0; i < b.length; i++) {

                    // Adding 0x100 forces three hex digits, and dropping the first one leaves two
                    // zero-padded lowercase digits. For example, byte 0x0A gives 0x10A, then
                    // "10a", then "0a".
                    c += Integer.toString(((int) b[i] & 0xff) + 0x100, 16).substring(1);
                }
                response = exchangeData((byte) 0x03, StringUtil.hexStr2Bytes(c));
                // Upper-cased so it can match checksumTail. The comparison in Md5UpdateThread is
                // case-sensitive.
                md5Upper = c.toUpperCase();
                checksumTail = StringUtil.byte2HexStr(response).substring(6, StringUtil.byte2HexStr(response).length());

                break;
        }
        // A missing reply payload counts as failure and stops the loop without calling any
        // callback here.
        if (response == null) {
            failed = true;
            return;
        }
        handleUpdateResponse(data, response, callback);
    }

    /**
     * Step for the file update path. The header is sent with every step. Step 1 carries no data,
     * so the first block leaves in step 2. Step 3 sends the raw MD5 digest of the whole image.
     */
    private void sendUpdateBlock(byte[] header, byte[] data, OnUpdateCallback callback) throws SDKException {
        byte[] response = null;
        switch (state) {
            case 0x01:
                response = exchangeBlock((byte) 0x01, header, null);
                break;
            case 0x02:
                byte[] block;
                if (offset + blockSize > data.length) {
                    int len = data.length % blockSize;
                    block = new byte[len];
                    System.arraycopy(data, offset, block, 0, len);
                    offset += len;
                } else {
                    block = new byte[blockSize];
                    System.arraycopy(data, offset, block, 0, blockSize);
                    offset += blockSize;
                }
                response = exchangeBlock((byte) 0x02, header, block);
                break;
            case 0x03:
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                md.update(data, 0, data.length);
                String c = "";
                byte[] b = md.digest();
                for (int i = 0; i < b.length; i++) {

                    c += Integer.toString(((int) b[i] & 0xff) + 0x100, 16).substring(1);
                }
                response = exchangeBlock((byte) 0x03, header, StringUtil.hexStr2Bytes(c));
                break;
        }
        if (response == null) {
            failed = true;
            return;
        }
        handleUpdateResponse(data, response, callback);
    }

    // Sends one update step: LLVAR header, step index, then LLVAR data.
    private byte[] exchangeBlock(final byte index, final byte[] start_index, final byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x0D};
        byte[] params;
        if (data == null) {
            // The five extra bytes are two two-byte LLVAR length fields and the step index byte.
            // With data null, this allows for a zero-length data field.
            params = new byte[start_index.length + 5];
        } else {
            params = new byte[start_index.length + data.length + 5];
        }
        int pos = 0;
        pos = appendLLVARBuffer(params, pos, start_index);
        params[pos] = index;
        pos += 1;
        appendLLVARBuffer(params, pos, data);

        // Passes 3 as translate's final argument and a 10-second timeout for each step.
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 10 * 1000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams();
    }

    /**
     * Sends the low byte of mode. Returns false instead of throwing on a non-OK code.
     */
    public boolean setMode(int mode) throws SDKException {
        byte[] common_bytes = new byte[]{(byte) 0xFE, (byte) 0x02};
        byte[] params = new byte[1];
        params[0] = (byte) mode;
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 5 * 1000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode());
    }

    // The command codes of the next three are not known (no caller or reply shows them): they send nothing.
    public boolean setEnabled(int enabled) throws SDKException {
        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT[0], "setEnabled: command code unknown");
    }

    public boolean isSelfTestPassed() throws SDKException {
        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT[0], "isSelfTestPassed: command code unknown");
    }

    public boolean setOption(int option) throws SDKException {
        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT[0], "setOption: command code unknown");
    }

    /**
     * Runs the file update on its own thread, using the outer instance's shared update fields. The
     * constructor's TerminalCommand argument is not stored; the inner class reaches the outer
     * instance directly.
     */
    private class TextUpdateThread extends Thread {
        InputStream in;
        OnUpdateCallback callback;
        String filePath;

        TextUpdateThread(TerminalCommand c, InputStream in, OnUpdateCallback callback, String filePath) {
            this.in = in;
            this.callback = callback;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // Resets all shared state before reading, so leftovers from an earlier run do not
            // affect this one.
            downloading = true;
            failed = false;
            state = 1;
            offset = 0;
            progress = 0;
            byte[] firmware = readStream(in);
            try {
                if (firmware == null) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
                // Repeats steps until a reply marks failure or handleUpdateResponse moves state
                // past 3.
                while (!failed && state <= 3) {
                    sendUpdateBlock(filePath.getBytes(), firmware, callback);
                }
            } catch (SDKException e) {
                e.printStackTrace();
                failed = true;
                downloading = false;
                if (callback != null) {
                    callback.onError(e.getErrCode(), e.getMessage());
                }
                return;
            }
            downloading = false;
            if (callback != null) {
                // progress reaches 100 only after the digest step is accepted, so a run stopped by
                // failed reports false here.
                callback.onEndUpdate(progress == 100);
            }
        }

    }

    /**
     * Runs the plain firmware download through processUpdateStep. It has the same reset, loop and
     * callback pattern as TextUpdateThread.
     */
    private class UpdateThread extends Thread {
        InputStream in;
        OnUpdateCallback callback;

        UpdateThread(TerminalCommand c, InputStream in, OnUpdateCallback callback) {
            this.in = in;
            this.callback = callback;
        }

        @Override
        public void run() {
            downloading = true;
            failed = false;
            state = 1;
            offset = 0;
            progress = 0;
            byte[] firmware = readStream(in);
            try {
                if (firmware == null) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
                while (!failed && state <= 3) {
                    processUpdateStep(firmware, callback);
                }
            } catch (SDKException e) {
                e.printStackTrace();
                failed = true;
                downloading = false;
                if (callback != null) {
                    callback.onError(e.getErrCode(), e.getMessage());
                }
                return;
            }
            downloading = false;
            if (callback != null) {
                callback.onEndUpdate(progress == 100);
            }
        }

    }

    /**
     * Runs the MD5-checked update through runUpdateStep. Its end result also requires the device's
     * checksum tail to equal the local MD5 in upper case.
     */
    private class Md5UpdateThread extends Thread {
        InputStream in;
        OnUpdateCallback callback;

        Md5UpdateThread(TerminalCommand c, InputStream in, OnUpdateCallback callback) {
            this.in = in;
            this.callback = callback;
        }

        @Override
        public void run() {
            downloading = true;
            failed = false;
            state = 1;
            offset = 0;
            progress = 0;
            byte[] firmware = readStream(in);
            try {
                if (firmware == null) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
                while (!failed && state <= 3) {
                    runUpdateStep(firmware, callback);
                }
            } catch (SDKException e) {
                e.printStackTrace();
                failed = true;
                downloading = false;
                if (callback != null) {
                    callback.onError(e.getErrCode(), e.getMessage());
                }
                return;
            }
            downloading = false;
            if (callback != null) {
                callback.onEndUpdate(progress == 100 && md5Upper.equals(checksumTail));
            }
        }

    }

    /**
     * Step for the plain download path. Step 1 sends a start packet with a zero-length data field,
     * step 2 sends one block at a time, and step 3 sends the raw MD5 digest.
     */
    private void processUpdateStep(final byte[] data, OnUpdateCallback callback) throws SDKException {
        byte[] response = null;
        switch (state) {
            case 0x01:
                response = sendUpdatePacket(0x01, null);
                break;
            case 0x02:
                byte[] block;
                if (offset + blockSize > data.length) {
                    int len = data.length % blockSize;
                    block = new byte[len];
                    System.arraycopy(data, offset, block, 0, len);
                    offset += len;
                } else {
                    block = new byte[blockSize];
                    System.arraycopy(data, offset, block, 0, blockSize);
                    offset += blockSize;
                }
                response = sendUpdatePacket(0x02, block);
                break;
            case 0x03:
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                md.update(data, 0, data.length);
                String c = "";
                byte[] b = md.digest();
                for (int i = 0; i < b.length; i++) {

                    c += Integer.toString(((int) b[i] & 0xff) + 0x100, 16).substring(1);
                }
                response = sendUpdatePacket(0x03, StringUtil.hexStr2Bytes(c));
                break;
        }
        if (response == null) {
            failed = true;
            return;
        }
        handleUpdateResponse(data, response, callback);
    }

    /**
     * A reply must start with the echoed step index, followed by two ASCII status characters that
     * must read "00". Anything else sets failed. Step 1 always moves to step 2, and step 3 moves
     * to 4, which ends the loop. Step 2 stays in place until offset reaches the image length and
     * then moves to step 3.
     */
    private void handleUpdateResponse(final byte[] data, final byte[] bytes, OnUpdateCallback callback) {
        byte index = bytes[0];
        byte[] stateCode = new byte[]{bytes[1], bytes[2]};
        String code = new String(stateCode);
        if ("00".equals(code)) {
            if (index == state) {
                if (state == 3) {
                    progress = 100;
                    if (callback != null) {
                        callback.onProgress(100);
                    }
                }
                if (state == 2) {
                    if (offset == data.length) {
                        state = 3;
                    } else {
                        // For example, 6000 bytes sent of 10000 gives 60. onProgress fires only
                        // when the value rises, so repeated equal percentages are not reported.
                        int p = offset * 100 / data.length;//计算进度
                        if (p > progress) {
                            if (callback != null) {
                                callback.onProgress(p);
                            }
                            progress = p;
                        }
                    }
                }
                else {
                    state++;
                }
            } else {
                failed = true;
                return;
            }
        } else {
            failed = true;
            return;
        }
    }

    /**
     * Payload is the step index followed by LLVAR data. It uses the 0x1D 0x17 code with a
     * 10-second timeout and 0 as translate's final argument. A non-OK code throws, which ends the
     * update thread through onError.
     */
    private byte[] exchangeData(final byte index, final byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x17};
        byte[] params;
        if (data == null) {
            params = new byte[3];
        } else {
            params = new byte[data.length + 3];
        }
        params[0] = index;
        appendLLVARBuffer(params, 1, data);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 10 * 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams();
    }

    /**
     * Same payload shape as exchangeData but under the 0x1D 0x09 code, with a 3-second timeout and
     * 3 as translate's final argument.
     */
    private byte[] sendUpdatePacket(int index, byte[] data) throws SDKException {
        byte[] common_bytes = new byte[]{0x1D, 0x09};
        byte[] params;
        if (data == null) {
            params = new byte[3];
        } else {
            params = new byte[data.length + 3];
        }
        params[0] = (byte) index;
        appendLLVARBuffer(params, 1, data);
        Response2 response = Transfer.getInstance().translate(common_bytes, params, 3 * 1000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams();
    }

}
