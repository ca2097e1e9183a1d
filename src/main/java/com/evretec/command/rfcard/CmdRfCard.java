package com.evretec.command.rfcard;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

/**
 * RF card type to search for. No code for it survives in this program; it is this program's own choice,
 * in the group 1E of the IC commands (see com.evretec.command.icc.IccCommand):
 * <pre>
 * 1E 08 RF card type   [card type]   -> [status] (0x00 = set)
 * </pre>
 */
public class CmdRfCard extends CommandBase {
    private static CmdRfCard instance;

    public static CmdRfCard getInstance() {
        if (instance == null) {
            instance = new CmdRfCard();
        }
        return instance;
    }

    /**
     * 设置要寻找的非接卡种类
     */
    public boolean setRfCardType(byte cardType) throws SDKException {
        byte[] cmd = { 0x1E, 8 };// 命令码
        byte[] reqParams = { cardType };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, 1000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        return params != null && params.length > 0 && params[0] == 0;
    }
}
