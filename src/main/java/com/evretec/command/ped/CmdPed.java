/*
 * Builds PIN-pad requests as byte arrays, sends each through the shared Transfer object's
 * translate call with a two-byte command code, and decodes the reply. The requests cover key
 * loading, deletion and check values, DES, MAC and PIN encryption, DUKPT keys, random bytes and
 * touch-screen control. Each request starts with fixed header bytes, followed by length-prefixed
 * (LLVAR) or fixed-width fields written by the CommandBase helpers, which return the next write
 * offset. Most methods reject a reply whose response code differs from TERMINAL_CMD_RSP_CODE_OK[0]
 * and then treat params[0] as a status byte before slicing out the result. The IV width in the
 * encryption and MAC requests depends on the model reported by TerminalCommand.
 */
package com.evretec.command.ped;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.command.device.DeviceModel;
import com.evretec.command.device.TerminalCommand;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

public class CmdPed extends CommandBase {
    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    private static CmdPed self = null;

    /**
     * Creates the instance on the first call, so every later call returns the same object.
     */
    public static CmdPed getInstance() {
        if (null == self) {
            self = new CmdPed();
        }
        return self;
    }

    /**
     * Sends the four option bytes and the length-prefixed data, then returns the length-prefixed
     * result that follows the status byte. A null data array is rejected before anything is sent.
     */
    public byte[] DESComputation(byte alg, byte inFormat, byte outFormat, byte key, byte[] data)
            throws PINPADException, SDKException {
        // The first byte, 26, is shared by every command in this class; the second byte selects
        // the operation.
        byte[] cmd = {26, 29};
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Four option bytes, a two-byte length prefix and the data itself, so 16 data bytes give a
        // 22-byte request.
        byte[] send = new byte[4 + 2 + data.length];
        send[0] = alg;
        send[1] = inFormat;
        send[2] = outFormat;
        send[3] = key;
        appendLLVARBuffer(send, 4, data);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        // A transport-level failure is reported as an SDKException carrying the terminal's
        // response code.
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        // A nonzero first parameter byte is a PIN-pad status, reported as a PINPADException with
        // that single byte in hex.
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        // The result is read as an LLVAR field starting right after the status byte.
        LLVARBuffer dataBuffer = getLLVARBuffer(params, 1);
        return dataBuffer.data;
    }

    /**
     * Zero-pads the data to a multiple of 8 and sends it with an IV sized for the device model. It
     * returns the MAC as a hex string inside a MACResult.
     */
    public MACResult calculateMAC(byte methodId, byte algMode, byte keyIndex, byte mode, byte[] data,
                                  byte[] iv, byte inFormat, byte[] extData, byte format)
            throws SDKException, PINPADException {
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Padding example: 13 bytes give mod 5, so newData is 16 bytes and the last 3 are the zero
        // bytes of the new array; 16 bytes stay at 16.
        int mod = data.length % 8;
        byte[] newData = new byte[0 == mod ? data.length : data.length + (8 - mod)];
        System.arraycopy(data, 0, newData, 0, data.length);
        // A null extData counts as zero bytes, but the buffer still reserves its two length bytes.
        int extDataLen = (null == extData ? 0 : extData.length);
        byte[] ivBuffer;
        DeviceModel deviceModel = TerminalCommand.getInstance().getDeviceModel();
        // 11 is the 8-byte IV, one inFormat byte and the two extData length bytes; the final 1
        // holds the format byte.
        byte[] send = new byte[4 + 2 + newData.length + 11 + extDataLen + 1];
        // these device models and firmware versions take a 16-byte IV
        if ((deviceModel.getType() == 1
                && deviceModel.getVersion() > 122)
                || deviceModel.getType() == 4
                || deviceModel.getType() == 5
                || deviceModel.getType() == 6) {
            // The same layout with a 16-byte IV, so 19 replaces 11.
            send = new byte[4 + 2 + newData.length + 19 + extDataLen + 1];
            ivBuffer = new byte[16];
            // An IV longer than the buffer is ignored and an all-zero IV is sent; a shorter one is
            // left-aligned and zero-filled.
            if (null != iv && iv.length <= ivBuffer.length) {
                System.arraycopy(iv, 0, ivBuffer, 0, iv.length);
            }
        } else {
            ivBuffer = new byte[8];
            if (null != iv && iv.length <= ivBuffer.length) {
                System.arraycopy(iv, 0, ivBuffer, 0, iv.length);
            }
        }
        send[0] = methodId;
        send[1] = algMode;
        send[2] = keyIndex;
        send[3] = mode;
        // The padded data's length prefix is written by hand at bytes 4 and 5, with the data from
        // byte 6 on.
        byte[] lenbuf = LengthUtil.len2LLVAR(newData.length);
        send[4] = lenbuf[0];
        send[5] = lenbuf[1];
        System.arraycopy(newData, 0, send, 6, newData.length);
        int offset = 6 + newData.length;
        // The IV goes in as a fixed field with no length prefix, so the terminal relies on its
        // width matching the model.
        offset = appandFIXEDBuffer(send, offset, ivBuffer);
        send[offset++] = inFormat;
        offset = appendLLVARBuffer(send, offset, extData);
        // The format byte always sits in the last slot of the array sized above.
        send[offset] = format;
        byte[] cmd = {26, 4};
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }

        MACResult result = new MACResult();
        byte[] macdata = new byte[8];
        // The MAC is 16 bytes when inFormat is 2, or when keyIndex is 6 with inFormat 3; otherwise
        // it is 8 bytes, copied from just after the status byte.
        if (inFormat == 2 || (keyIndex == 6 && inFormat == 3)) {
            macdata = new byte[16];
        }
        System.arraycopy(params, 1, macdata, 0, macdata.length);
        result.setMAC(StringUtil.byte2HexStr(macdata));
        return result;
    }

    /**
     * Asks the terminal for a key check value and returns 16 bytes for master key indexes 0x11 to
     * 0x13, otherwise 8. A reply too short for that width raises SDK_CMD_TERMINAL_RESULT.
     */
    public byte[] calculateWKeyKCV(byte masterKeyType, byte masterKeyIndex)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 28};
        byte[] send = new byte[2];
        send[0] = masterKeyType;
        send[1] = masterKeyIndex;
        // This command passes 10000 as the wait argument, twice the value used by most requests
        // here.
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        byte[] b;
        if (masterKeyIndex == 0x11 || masterKeyIndex == 0x12 || masterKeyIndex == 0x13) {
            // 17 is the status byte plus the 16 result bytes; the 8-byte branch needs 9 for the
            // same reason.
            if (params.length < 17) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            b = new byte[16];
            System.arraycopy(params, 1, b, 0, 16);
            return b;
        } else {
            if (params.length < 9) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            b = new byte[8];
            System.arraycopy(params, 1, b, 0, 8);
            return b;
        }
    }

    /**
     * Sends the single index byte and returns normally only when both the response code and the
     * status byte report success.
     */
    public void delDukptKey(byte masterKeyIndex) throws SDKException, PINPADException {
        byte[] cmd = {26, 50};
        byte[] send = new byte[1];
        send[0] = masterKeyIndex;
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
    }

    /**
     * Returns true on success; every failure is thrown instead, so false is never returned.
     */
    public boolean deleteMasterKey(byte masterKeyType, byte masterKeyIndex)
            throws PINPADException, SDKException {
        byte[] cmd = {26, 30};
        byte[] send = new byte[2];
        send[0] = masterKeyType;
        send[1] = masterKeyIndex;
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        return true;
    }

    /**
     * Encrypts indata with a stored key: four option bytes, the LLVAR input, a fixed IV and the
     * LLVAR extData. It returns the LLVAR output after the status byte.
     */
    public byte[] desEncByWKey(byte keyType, byte keyIndex, byte algType, byte inFormat, byte[] indata, byte[] iv, byte[] extData)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 3};
        if (null == indata) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int extDataLen = (null == extData ? 0 : extData.length);
        // The default size assumes an 8-byte IV; the 2 before extDataLen is its length prefix,
        // reserved even when extData is null.
        byte[] send = new byte[4 + 2 + indata.length + 8 + 2 + extDataLen];
        DeviceModel deviceModel = TerminalCommand.getInstance().getDeviceModel();
        // The 16-byte IV is used for type 1 above version 122 and for types 4 and 6; every other
        // type, including 5, gets 8 bytes here.
        byte[] b;
        // these device models and firmware versions take a 16-byte IV
        if ((deviceModel.getType() == 1
                && deviceModel.getVersion() > 122)
                || deviceModel.getType() == 4
                || deviceModel.getType() == 6) {
            send = new byte[4 + 2 + indata.length + 16 + 2 + extDataLen];
            b = new byte[16];
            if (null != iv && iv.length <= b.length) {
                System.arraycopy(iv, 0, b, 0, iv.length);
            }
        } else {
            b = new byte[8];
            if (null != iv && iv.length <= b.length) {
                System.arraycopy(iv, 0, b, 0, iv.length);
            }
        }
        send[0] = keyType;
        send[1] = keyIndex;
        send[2] = algType;
        send[3] = inFormat;
        int offset = 4;
        offset = appendLLVARBuffer(send, offset, indata);
        offset = appandFIXEDBuffer(send, offset, b);
        // The returned offset is not needed because extData is the last field.
        appendLLVARBuffer(send, offset, extData);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }

        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        LLVARBuffer dataBuffer = getLLVARBuffer(params, 1);
        return dataBuffer.data;
    }

    /**
     * Builds the same request as desEncByWKey but returns the raw Response2 without checking the
     * response code or status byte, so the caller must inspect both.
     */
    public Response2 desEncByWKeyResult(byte keyType, byte keyIndex, byte algType, byte inFormat,
                                        byte[] indata, byte[] iv, byte[] extData) throws SDKException, PINPADException {
        byte[] cmd = {26, 3};
        if (null == indata) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int extDataLen = (null == extData ? 0 : extData.length);
        byte[] send = new byte[4 + 2 + indata.length + 8 + 2 + extDataLen];
        DeviceModel deviceModel = TerminalCommand.getInstance().getDeviceModel();
        // The model test is inverted relative to desEncByWKey: only type 1 up to version 122 and
        // type 3 get an 8-byte IV, and all other types, including 2 and 5, get 16.
        byte[] b;
        // older device models and firmware versions take an 8-byte IV
        if ((deviceModel.getType() == 1
                && deviceModel.getVersion() <= 122)
                || deviceModel.getType() == 3) {
            b = new byte[8];
            if (null != iv && iv.length <= b.length) {
                System.arraycopy(iv, 0, b, 0, iv.length);
            }
        } else {
            send = new byte[4 + 2 + indata.length + 16 + 2 + extDataLen];
            b = new byte[16];
            if (null != iv && iv.length <= b.length) {
                System.arraycopy(iv, 0, b, 0, iv.length);
            }
        }
        send[0] = keyType;
        send[1] = keyIndex;
        send[2] = algType;
        send[3] = inFormat;
        int offset = 4;
        offset = appendLLVARBuffer(send, offset, indata);
        offset = appandFIXEDBuffer(send, offset, b);
        appendLLVARBuffer(send, offset, extData);
        return Transfer.getInstance().translate(cmd, send, 5000, 0);
    }

    /**
     * Same layout as desEncByWKey with an extra leading method byte, so the header is five bytes
     * and the command code is 52.
     */
    public byte[] encryptByWKey(byte method, byte keyType, byte keyIndex, byte algType, byte inFormat, byte[] indata, byte[] iv, byte[] extData)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 52};
        if (null == indata) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int extDataLen = (null == extData ? 0 : extData.length);
        byte[] b;
        // 5 header bytes, the input length prefix and input, the 8-byte IV, then the extData
        // length prefix and extData.
        byte[] send = new byte[5 + 2 + indata.length + 8 + 2 + extDataLen];
        DeviceModel deviceModel = TerminalCommand.getInstance().getDeviceModel();
        // these device models and firmware versions take a 16-byte IV
        if ((deviceModel.getType() == 1
                && deviceModel.getVersion() > 122)
                || deviceModel.getType() == 4
                || deviceModel.getType() == 6) {
            send = new byte[5 + 2 + indata.length + 16 + 2 + extDataLen];
            b = new byte[16];
            if (null != iv && iv.length <= b.length) {
                System.arraycopy(iv, 0, b, 0, iv.length);
            }
        } else {
            b = new byte[8];
            if (null != iv && iv.length <= b.length) {
                System.arraycopy(iv, 0, b, 0, iv.length);
            }
        }
        send[0] = method;
        send[1] = keyType;
        send[2] = keyIndex;
        send[3] = algType;
        send[4] = inFormat;
        int offset = 5;
        offset = appendLLVARBuffer(send, offset, indata);
        offset = appandFIXEDBuffer(send, offset, b);
        appendLLVARBuffer(send, offset, extData);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }

        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        // The output LLVAR starts at offset 11: the status byte plus ten further reply bytes that
        // this method skips and does not return.
        LLVARBuffer dataBuffer = getLLVARBuffer(params, 11);
        return dataBuffer.data;
    }

    /**
     * Sends the PIN request and returns two hex strings: the LLVAR field after the status byte and
     * the 10-byte field that follows it.
     */
    public String[] encryptPIN(byte pinMethod, byte keyType, byte keyIndex, byte[] pinblockFormat, String pinLen, byte[] tmk, byte algMode)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 26};
        //是指pinData是No PIN entry也需要
        if (pinLen == null || pinLen.length() <= 0 && keyType != 4
                && keyType != 5
                && keyType != 7
                && keyType != 8) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // pinLen is sent as its GBK bytes inside an LLVAR field, not as a numeric length.
        byte[] plen = StringUtil.str2bytesGBK(pinLen);
        int tmkLen = (null == tmk ? 0 : tmk.length);
        // 3 header bytes, a fixed 20-byte format block, the LLVAR pinLen, the LLVAR tmk and one
        // algMode byte.
        byte[] send = new byte[3 + 20 + 2 + plen.length + 2 + tmkLen + 1];
        send[0] = pinMethod;
        send[1] = keyType;
        send[2] = keyIndex;
        byte[] pinblockData;
        pinblockData = new byte[20];
        // Unused bytes of the 20-byte format block stay 0xFF; a format longer than 20 bytes is
        // ignored and the block is sent as all 0xFF.
        Arrays.fill(pinblockData, (byte) 0xFF);
        if (pinblockFormat != null && pinblockFormat.length <= pinblockData.length) {
            System.arraycopy(pinblockFormat, 0, pinblockData, 0, pinblockFormat.length);
        }
        System.arraycopy(pinblockData, 0, send, 3, pinblockData.length);
        int offset = 3 + pinblockData.length;
        offset = appendLLVARBuffer(send, offset, plen);
        offset = appendLLVARBuffer(send, offset, tmk);
        send[offset] = algMode;
        // This request passes 1000 as the wait argument, the smallest value in the class.
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        LLVARBuffer buffer = getLLVARBuffer(params, 1);
        // The second field is read from the offset where the LLVAR read stopped, so its position
        // depends on the first field's length.
        return new String[]{StringUtil.byte2HexStr(buffer.data),
                StringUtil.byte2HexStr(getFIXBuffer(params, 10, buffer.offset).data)};
    }

    /**
     * Sends no parameters and checks only the response code; the status byte is not read, so it
     * returns true whenever the code matches.
     */
    public boolean formatKeyArea() throws PINPADException, SDKException {
        byte[] cmd = {26, 31};
        Response2 rsp = Transfer.getInstance().translate(cmd, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        return true;
    }

    /**
     * Returns the LLVAR field that follows a zero status byte.
     */
    public byte[] getCurrentukptKsn() throws SDKException, PINPADException {
        byte[] cmd = {26, 49};
        Response2 rsp = Transfer.getInstance().translate(cmd, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        LLVARBuffer dataBuffer = getLLVARBuffer(params, 1);
        return dataBuffer.data;
    }

    /**
     * Accepts 0 to 255 so the count fits in one request byte.
     */
    public byte[] getRandom(int lenght) throws SDKException {
        if (0 > lenght || 255 < lenght) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] cmd = {26, 42};
        byte[] send = new byte[1];
        // The cast keeps the low eight bits, so 200 goes out as 0xC8.
        send[0] = (byte) lenght;
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();

        // The reply has no status byte here; the LLVAR field is read from offset 0.
        LLVARBuffer buffer = getLLVARBuffer(params, 0);
        return buffer.data;
    }

    /**
     * Returns the reply parameters unchanged, without checking the response code.
     */
    public byte[] getTouchScreenState() throws SDKException {
        byte[] cmd = {26, 45};
        Response2 rsp = Transfer.getInstance().translate(cmd, null, 10000, 0);
        return rsp.getParams();
    }

    /**
     * Only the response code can throw; a nonzero status byte means the key is absent and yields
     * false.
     */
    public boolean isDukptKeyExist(byte masterKeyIndex)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 51};
        byte[] send = new byte[1];
        send[0] = masterKeyIndex;
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        return 0 == params[0];
    }

    /**
     * Rejects a null key block or KSN, then sends the header, LLVAR data, LLVAR KSN, the DUKPT
     * index byte and the LLVAR IV.
     */
    public byte[] loadDukptKey(byte masterKeyType, byte masterKeyIndex, byte dukptKeyIndex, byte[] data, byte[] ksn, byte[] iv)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 23};
        if (null == ksn || null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // A null IV still counts its two length bytes, so the IV field is always present in the
        // layout.
        int ivLen = (null == iv ? 2 : 2 + iv.length);
        // The 3 covers the two header bytes and the single DUKPT index byte written between the
        // KSN and the IV.
        byte[] send = new byte[3 + 2 + data.length + 2 + ksn.length + ivLen];
        send[0] = masterKeyType;
        send[1] = masterKeyIndex;
        int offset = 2;
        offset = appendLLVARBuffer(send, offset, data);
        offset = appendLLVARBuffer(send, offset, ksn);
        // The DUKPT index sits after the two LLVAR fields, not in the header.
        send[offset++] = dukptKeyIndex;
        appendLLVARBuffer(send, offset, iv);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        LLVARBuffer dataBuffer = getLLVARBuffer(params, 1);
        return dataBuffer.data;
    }

    /**
     * The KCV, when given, must be exactly 3 bytes and is sent as a fixed field without a length
     * prefix, followed by the LLVAR data. Returns true, or throws on any failure.
     */
    public boolean loadKEK(byte mainKeyType, byte mainKeyIndex, byte[] KCV, byte[] data)
            throws PINPADException, SDKException {
        byte[] cmd = {26, 25};
        // 4 covers the two header bytes and the data's two length bytes; with a 3-byte KCV and 16
        // data bytes the request is 23 bytes.
        int length = 4;
        if (KCV != null) {
            //check KCV != null  KCV.length = 3;
            if (KCV.length == 3) {
                length += KCV.length;
            } else {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        }
        if (data != null) {
            length += data.length;
        }
        byte[] send = new byte[length];
        send[0] = mainKeyType;
        send[1] = mainKeyIndex;
        int offset = 2;
        offset = appandFIXEDBuffer(send, offset, KCV);
        appendLLVARBuffer(send, offset, data);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        return true;
    }

    /**
     * Five header bytes, then the key data with a two-byte length prefix written by hand at bytes
     * 5 and 6, then the LLVAR KCV.
     */
    public byte[] loadMasterKey(byte masterKeyType, byte masterKeyIndex, byte mainKeyAlgType, boolean hasKvc, int algMode, byte[] data, byte[] KCV)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 2};
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int kvcLen = (null == KCV ? 0 : KCV.length);
        //mainKeyType,mainKeyIndex,mainKeyAlgType,hasKvc,algMode,keylen(2)
        byte[] send = new byte[6 + 1 + data.length + 2 + kvcLen];
        send[0] = masterKeyType;
        send[1] = masterKeyIndex;
        send[2] = mainKeyAlgType;
        send[3] = (byte) (hasKvc ? 1 : 0);
        // algMode is an int truncated to one byte on the wire.
        send[4] = (byte) algMode;
        byte[] len = LengthUtil.len2LLVAR(data.length);
        send[5] = len[0];
        send[6] = len[1];
        System.arraycopy(data, 0, send, 7, data.length);
        appendLLVARBuffer(send, 7 + data.length, KCV);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        byte[] bResult;
        // algMode 3 to 6 yields a 16-byte result and needs at least 17 reply bytes; any other mode
        // yields 8 bytes and needs 9.
        if (algMode == 3 || algMode == 4 || algMode == 5 || algMode == 6) {
            if (params.length < 17) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[16];
            System.arraycopy(params, 1, bResult, 0, 16);
            return bResult;
        } else {
            if (params.length < 9) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[8];
            System.arraycopy(params, 1, bResult, 0, 8);
            return bResult;
        }
    }

    /**
     * Sends the index byte and the LLVAR key data; returns true, or throws on either failure
     * check.
     */
    public boolean loadPlainDesKey(byte keyIndex, byte[] data) throws SDKException, PINPADException {
        byte[] cmd = {26, 27};
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] send = new byte[1 + 2 + data.length];
        send[0] = keyIndex;
        appendLLVARBuffer(send, 1, data);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        return true;
    }

    /**
     * Sends three header bytes, the LLVAR key data, the algorithm byte and the LLVAR KCV, and
     * returns the check bytes from the reply.
     */
    public byte[] loadWorkKey(byte mainKeyType, byte mainKeyIndex, byte workKeyIndex, byte workKeyAlgMode, byte[] data, byte[] KCV)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 5};
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int kvcLen = (null == KCV ? 0 : KCV.length);
        // The trailing 1 reserves the workKeyAlgMode byte written between the two LLVAR fields.
        byte[] send = new byte[3 + 2 + data.length + 2 + kvcLen + 1];
        send[0] = mainKeyType;
        send[1] = mainKeyIndex;
        send[2] = workKeyIndex;
        int offset = appendLLVARBuffer(send, 3, data);
        send[offset++] = workKeyAlgMode;
        appendLLVARBuffer(send, offset, KCV);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        byte[] bResult;
        // The result width follows the high nibble of mainKeyType: 0x12 has 0x10 set and returns
        // 16 bytes, while 0x02 returns 8.
        if ((mainKeyType & 0xf0) != 0) {
            if (params.length < 17) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[16];
            System.arraycopy(params, 1, bResult, 0, 16);
            return bResult;
        } else {
            if (params.length < 9) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[8];
            System.arraycopy(params, 1, bResult, 0, 8);
            return bResult;
        }

    }

    /**
     * Accepts only 0 or 1. A response-code mismatch returns false instead of throwing.
     */
    public boolean switchInterruptTouchScreen(byte opt) throws SDKException {
        byte[] cmd = {26, 47};
        if (opt != 0 && opt != 1) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] send = new byte[1];
        send[0] = opt;
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * opt 0 needs a pen colour. The request is opt, an optional LLVAR colour, then x and y, and
     * the result reports only whether the response code matched.
     */
    public boolean switchTouchScreen(byte opt, byte[] pen_color, byte x, byte y) throws SDKException {
        byte[] cmd = {26, 46};
        if (opt == 0 && pen_color == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int length = pen_color == null ? 0 : pen_color.length;

        // Two length bytes are reserved even when pen_color is null.
        byte[] send = new byte[1 + 2 + length + 2];

        send[0] = opt;
        int offset = 1;
        // With no colour no length field is written, so x and y land at bytes 1 and 2 and the two
        // trailing bytes keep their zero value.
        if (pen_color != null) {
            offset = appendLLVARBuffer(send, offset, pen_color);
        }
        send[offset] = x;
        send[offset + 1] = y;
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the index, key type and LLVAR option bytes, and returns the LLVAR field after the
     * status byte.
     */
    public byte[] touchScreenPinpad(byte mainKeyIndex, byte keyType, byte[] option) throws SDKException {
        byte[] cmd = {26, 44};
        byte[] bResult;
        byte[] send = new byte[2 + 2 + option.length];
        send[0] = mainKeyIndex;
        send[1] = keyType;
        int offset = 2;
        offset = appendLLVARBuffer(send, offset, option);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            // The status is thrown as an SDKException with the signed decimal value of the byte,
            // so 0x85 becomes "-123".
            throw new SDKException(params[0] + "");
        }
        // Dropping the status byte lets the LLVAR field be read from offset 0 of the copy.
        bResult = new byte[params.length - 1];
        System.arraycopy(params, 1, bResult, 0, bResult.length);
        return getLLVARBuffer(bResult, 0).data;
    }

    /**
     * Same as the other loadWorkKey, with a tag4 LLVAR field appended after the KCV.
     */
    public byte[] loadWorkKey(byte mainKeyType, byte mainKeyIndex, byte workKeyIndex, byte workKeyAlgMode, byte[] data, byte[] KCV, byte[] tag4)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 5};
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int kvcLen = (null == KCV ? 0 : KCV.length);
        int tagLen = (null == tag4 ? 0 : tag4.length);
        // Each optional field keeps two length bytes even when null, so both KCV and tag4 always
        // contribute at least two bytes.
        byte[] send = new byte[3 + 2 + data.length + 1 + 2 + kvcLen + 2 + tagLen];
        send[0] = mainKeyType;
        send[1] = mainKeyIndex;
        send[2] = workKeyIndex;
        int offset = appendLLVARBuffer(send, 3, data);
        send[offset++] = workKeyAlgMode;
        offset = appendLLVARBuffer(send, offset, KCV);
        appendLLVARBuffer(send, offset, tag4);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }

        byte[] bResult;
        if ((mainKeyType & 0xf0) != 0) {
            if (params.length < 17) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[16];
            System.arraycopy(params, 1, bResult, 0, 16);
            return bResult;
        } else {
            if (params.length < 9) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[8];
            System.arraycopy(params, 1, bResult, 0, 8);
            return bResult;
        }
    }

    /**
     * Same as the shorter loadMasterKey, with an RSAKey LLVAR field after the KCV; the result
     * width follows the same algMode rule.
     */
    public byte[] loadMasterKey(byte masterKeyType, byte masterKeyIndex, byte mainKeyAlgType, boolean hasKvc, int algMode, byte[] data, byte[] KCV, byte[] RSAKey)
            throws SDKException, PINPADException {
        byte[] cmd = {26, 2};
        if (null == data) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int kvcLen = (null == KCV ? 0 : KCV.length);
        int RSAKeyLen = (null == RSAKey ? 0 : RSAKey.length);
        //mainKeyType,mainKeyIndex,mainKeyAlgType,hasKvc,algMode,keylen(2)
        byte[] send = new byte[6 + 1 + data.length + 2 + kvcLen + 2 + RSAKeyLen];
        send[0] = masterKeyType;
        send[1] = masterKeyIndex;
        send[2] = mainKeyAlgType;
        send[3] = (byte) (hasKvc ? 1 : 0);
        send[4] = (byte) algMode;
        byte[] len = LengthUtil.len2LLVAR(data.length);
        send[5] = len[0];
        send[6] = len[1];
        System.arraycopy(data, 0, send, 7, data.length);
        // The KCV's end offset is kept here because RSAKey follows it.
        int offset = appendLLVARBuffer(send, 7 + data.length, KCV);
        appendLLVARBuffer(send, offset, RSAKey);
        Response2 rsp = Transfer.getInstance().translate(cmd, send, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            throw new SDKException(rsp.getRespCode());
        }
        byte[] params = rsp.getParams();
        if (0 != params[0]) {
            byte[] error = new byte[1];
            error[0] = params[0];
            throw new PINPADException(StringUtil.byte2HexStr(error));
        }
        byte[] bResult;
        if (algMode == 3 || algMode == 4 || algMode == 5 || algMode == 6) {
            if (params.length < 17) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[16];
            System.arraycopy(params, 1, bResult, 0, 16);
            return bResult;
        } else {
            if (params.length < 9) {
                throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
            }
            bResult = new byte[8];
            System.arraycopy(params, 1, bResult, 0, 8);
            return bResult;
        }
    }
}
