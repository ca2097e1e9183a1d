package com.evretec.command.icc;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.icc.IDCardInfo;

import java.nio.charset.StandardCharsets;

/**
 * IC card, PSAM and RF power / APDU commands of the secure processor.
 * <p>
 * No IC command code survives in this program, so these codes are this program's own choice, taken from the
 * group 1E that no other command uses. Slots are numbered as Icc.INIT_TYEP_*: 0 IC card, 1..3 PSAM1..3,
 * 4 RF card. LL is the 2-byte BCD length of the data that follows.
 * <pre>
 * 1E 01 power on / reset   [slot]                       -> LL ATR
 * 1E 02 power off          [slot]                       -> [status] (0x00 = off)
 * 1E 03 APDU               [slot] LL apdu               -> LL (response data SW1 SW2)
 * 1E 04 detect             [slot]                       -> [state] (0x00 no card, 0x01 card powered,
 *                                                                  0x02 card present, not powered)
 * 1E 05 SAM APDU           [sam (1..3)] [socket] LL apdu -> LL (response data SW1 SW2)
 * 1E 06 PSAM reset         [psam (0..2)] [mode (0 reset, 1 restart)] -> LL ATR
 * 1E 07 read QR code file  [file id]                    -> LL (file data SW1 SW2), read from the IC card
 * 1E 08 RF card type       (see com.evretec.command.rfcard.CmdRfCard)
 * 1E 09 ID card on reader  []                           -> [00 card there / 01 none]
 * 1E 0A read ID card       [flag (0 text and photo, 1 text)] -> [00] LL text LL photo, or [01] no card
 * </pre>
 * Slot 5 is the ID card reader (its SAM). The ID card text is the card's 256 bytes of UCS-2: name 30, gender
 * code 2, nation code 4, birthday 16, address 70, number 36, issuing authority 30, valid from 16, to 16.
 * Power on, reset, APDUs and the QR code file for an empty slot (or an APDU for a card that is not powered)
 * are refused with "06" (TERMINAL_CMD_RSP_CODE_ERR_OTHER), which Icc.iccInit takes for "no card"; detect and
 * power off answer for an empty slot too.
 */
public class IccCommand extends CommandBase {
    private static final byte ID_CARD = 5;
    private static IccCommand instance;

    public static IccCommand getInstance() {
        if (instance == null) {
            instance = new IccCommand();
        }
        return instance;
    }

    /**
     * 上电/复位
     * @return ATR
     */
    public byte[] init(byte type) throws SDKException {
        byte[] cmd = { 0x1E, 1 };// 命令码
        byte[] reqParams = { type };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 3000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return cutOffLLVARLength(response.getParams());
    }

    /**
     * 下电
     */
    public boolean close(byte type) throws SDKException {
        byte[] cmd = { 0x1E, 2 };// 命令码
        byte[] reqParams = { type };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 3000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        return params != null && params.length > 0 && params[0] == 0;
    }

    /**
     * ISO指令
     * @return 响应数据 SW1 SW2
     */
    public byte[] isoCommand(byte slot, byte[] apdu) throws SDKException {
        byte[] cmd = { 0x1E, 3 };// 命令码
        byte[] reqParams = new byte[1 + 2 + apdu.length];
        reqParams[0] = slot;
        appendLLVARBuffer(reqParams, 1, apdu);

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 10000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return cutOffLLVARLength(response.getParams());
    }

    /**
     * 卡在位探测
     * @param timeout 等待应答的时间（秒）
     * @return [状态]
     */
    public byte[] detect(byte type, int timeout) throws SDKException {
        byte[] cmd = { 0x1E, 4 };// 命令码
        byte[] reqParams = { type };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, timeout * 1000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams();
    }

    /**
     * SAM卡指令
     * @return 响应数据 SW1 SW2
     */
    public byte[] samCommand(byte psamType, byte slot, byte[] data) throws SDKException {
        byte[] cmd = { 0x1E, 5 };// 命令码
        byte[] reqParams = new byte[2 + 2 + data.length];
        reqParams[0] = psamType;
        reqParams[1] = slot;
        appendLLVARBuffer(reqParams, 2, data);

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 10000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return cutOffLLVARLength(response.getParams());
    }

    /**
     * PSAM复位
     * @return ATR
     */
    public byte[] psamReset(byte type, byte slot) throws SDKException {
        byte[] cmd = { 0x1E, 6 };// 命令码
        byte[] reqParams = { type, slot };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 3000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return cutOffLLVARLength(response.getParams());
    }

    /**
     * 读二维码文件
     * @return 文件数据 SW1 SW2
     */
    public byte[] readQRCode(byte fileId) throws SDKException {
        byte[] cmd = { 0x1E, 7 };// 命令码
        byte[] reqParams = { fileId };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 10000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return cutOffLLVARLength(response.getParams());
    }

    /**
     * 身份证模块(SAM)上电
     */
    public boolean powerOn() throws SDKException {
        return init(ID_CARD) != null;
    }

    /**
     * 身份证模块(SAM)下电
     */
    public boolean powerOff() throws SDKException {
        return close(ID_CARD);
    }

    /**
     * 身份证模块是否已上电
     */
    public boolean isPowerUpForIDCard() throws SDKException {
        return detect(ID_CARD, 5)[0] == 0x01;
    }

    /**
     * 身份证是否在读卡区
     */
    public boolean isReady() throws SDKException {
        byte[] cmd = { 0x1E, 9 };// 命令码

        Response2 response = Transfer.getInstance().translate(cmd, null, 3000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return response.getParams()[0] == 0;
    }

    /**
     * 寻卡并读身份证文字与照片
     * @return 身份证信息，无卡时 null
     */
    public IDCardInfo searchCard() throws SDKException {
        return readIDCard(0);
    }

    /**
     * 读身份证
     * @param type 0 文字与照片，1 只读文字
     * @return 身份证信息，无卡时 null
     */
    public IDCardInfo readIDCard(int type) throws SDKException {
        byte[] cmd = { 0x1E, 10 };// 命令码
        byte[] reqParams = { (byte) type };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 10000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        if (params[0] != 0) {
            return null;
        }
        LLVARBuffer text = getLLVARBuffer(params, 1);
        String[] fields = new String[9];
        int[] widths = { 30, 2, 4, 16, 70, 36, 30, 16, 16 };
        for (int i = 0, offset = 0; i < fields.length; offset += widths[i++]) {
            fields[i] = new String(text.data, offset, widths[i], StandardCharsets.UTF_16LE).trim();
        }
        IDCardInfo info = new IDCardInfo();
        info.setReadFlag(type);
        info.setName(fields[0]);
        info.setGender(fields[1]);
        info.setNation(fields[2]);
        info.setBirthday(fields[3]);
        info.setAddress(fields[4]);
        info.setCardNum(fields[5]);
        info.setRegistInstitution(fields[6]);
        info.setValidStartDate(fields[7]);
        info.setValidEndDate(fields[8]);
        info.setPhoto(getLLVARBuffer(params, text.offset).data);
        return info;
    }
}
