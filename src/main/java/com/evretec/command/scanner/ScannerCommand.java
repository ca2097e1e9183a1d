package com.evretec.command.scanner;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

/**
 * Scanner commands of the secure processor.
 * <p>
 * No scanner command code survives in this program, so these codes are this program's own choice, taken from
 * the group 3E that no other command uses. LL is the 2-byte BCD length of the data that follows.
 * <pre>
 * 3E 01 scan, waiting        [timeout (s)] -> LL code ("07" when no code is read in time)
 * 3E 02 read, not waiting    (none)        -> LL code (LL 00 00: none yet); the first read starts the scanner
 * 3E 03 stop reading         (none)        -> [status] (0x00 = stopped)
 * </pre>
 */
public class ScannerCommand extends CommandBase {
    private static ScannerCommand instance;

    public static ScannerCommand getInstance() {
        if (instance == null) {
            instance = new ScannerCommand();
        }
        return instance;
    }

    /**
     * 扫码，等待至超时
     * @return 码的内容
     */
    public byte[] scanQRCode(byte timeout) throws SDKException {
        byte[] cmd = { 0x3E, 1 };// 命令码
        byte[] reqParams = { timeout };

        Response2 response = Transfer.getInstance().translate(cmd, reqParams, ((timeout & 0xFF) + 1) * 1000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        return cutOffLLVARLength(response.getParams());
    }

    /**
     * 非阻塞读码
     * @return 码的内容，尚未读到时为null
     */
    public byte[] readQRCodeNonblock() throws SDKException {
        byte[] cmd = { 0x3E, 2 };// 命令码

        Response2 response = Transfer.getInstance().translate(cmd, null, 1000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] code = cutOffLLVARLength(response.getParams());
        return code == null || code.length == 0 ? null : code;
    }

    /**
     * 关闭非阻塞读码
     */
    public boolean closeQRCodeNonblock() throws SDKException {
        byte[] cmd = { 0x3E, 3 };// 命令码

        Response2 response = Transfer.getInstance().translate(cmd, null, 1000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        byte[] params = response.getParams();
        return params != null && params.length > 0 && params[0] == 0;
    }
}
