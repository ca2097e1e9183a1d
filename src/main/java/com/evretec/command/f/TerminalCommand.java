/*
 * Wraps serial commands to the connected terminal. Most methods pair a two-byte command code
 * starting 0x10 with optional parameter bytes, pass them to the SerialTransfer singleton's
 * sendAndReceive with a wait value, and return the response parameters, or true when the response
 * code equals the first OK code; otherwise they throw SDKException. initialize and sendPair send a
 * frame without reading a reply, and transmit passes raw bytes straight through. handleCallback
 * reads one unsolicited frame and routes it to the callback set through setCallback, so that
 * callback must be set first for frames to reach it.
 */
package com.evretec.command.f;

import android.util.Log;

import com.evretec.command.CommandBase;
import com.evretec.command.protocol.RespResult;
import com.evretec.command.protocol.SerialTransfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SCSSLK21MainModeCallback;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;

public class TerminalCommand extends CommandBase {

    /**
     * Receives the frames dispatched by handleCallback; while it is null, those frames are read
     * and dropped.
     */
    public SCSSLK21MainModeCallback callback;
    /**
     * Wait value passed to sendAndReceive by most commands; queryByByteFast and queryByData use 1
     * instead.
     */
    private int timeout = 10;


    private TerminalCommand() {

    }

    public void setCallback(SCSSLK21MainModeCallback callback) {
        this.callback = callback;
    }

    private static TerminalCommand instance;

    /**
     * Sends the caller's bytes unchanged through sendRaw and returns what it yields.
     */
    public byte[] transmit(byte[] cmdbuffer) throws SDKException {
        return SerialTransfer.getInstance().sendRaw(cmdbuffer,1);
    }

    public boolean ping() throws SDKException {
        byte[] cmd = new byte[]{0x10, 'A'};
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, null,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return true;
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static TerminalCommand getInstance() {
        if (instance == null) {
            instance = new TerminalCommand();
        }
        return instance;
    }

    public byte[] getStatus() throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x19};
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, null,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    public boolean reset() throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x14};
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, null,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return true;
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Sends a frame with no command and two zero bytes; the result is sendFrame's boolean, not a
     * terminal response code.
     */
    public boolean initialize() throws SDKException {
        SerialTransfer transfer = SerialTransfer.getInstance();
        boolean rsp = transfer.sendFrame(null, new byte[]{0x00, 0x00});
        return rsp;
    }

    /**
     * Sends the string's default-charset bytes with no length prefix, copying info.length() bytes
     * of them.
     */
    public boolean setAsciiField(String info) throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x01};
        byte[] data = new byte[info.length()];
        System.arraycopy(info.getBytes(), 0, data, 0, info.length());
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, data,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return true;
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Prefixes the text with one length byte, so ABC becomes the four bytes 3, A, B, C; the length
     * is cast to a byte.
     */
    public boolean setPrefixedField(String info) throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x21};
        byte[] data = new byte[info.length() + 1];
        data[0] = (byte) info.length();
        System.arraycopy(info.getBytes(), 0, data, 1, info.length());
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, data,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return true;
        }
        throw new SDKException(rsp.getRespCode());
    }

    public byte[] queryByByte(byte inquireID) throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x07};
        byte[] data = new byte[]{inquireID};
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, data,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Same request shape as queryByByte, but under command 0x27 and with a wait value of 1 instead
     * of the timeout field.
     */
    public byte[] queryByByteFast(byte inquireID) throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x27};
        byte[] data = new byte[]{inquireID};
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, data,1);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Only the low eight bits of inquireID are sent, so 258 goes out as 2.
     */
    public byte[] queryByInt(int inquireID) throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x22};
        byte[] data = new byte[]{(byte) inquireID};
        Log.i("xxx","timeout:"+timeout);
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, data,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Prefixes data with one length byte, taken from the second element of
     * ByteUtil.intToHexBytes(data.length), then sends it under command 0x23.
     */
    public byte[] queryByData(byte[] data) throws SDKException {
        byte[] t = ByteUtil.intToHexBytes(data.length);
        Log.d("yxz_xx",StringUtil.byte2HexStr(t));
        byte[] cmd = new byte[]{0x10, 0x23};
        byte[] params = new byte[1 + data.length];
        params[0] = t[1];
        if (data != null)
            System.arraycopy(data, 0, params, 1, data.length);
        // This local value shadows the timeout field, so this query always waits with 1.
        int timeout = 1;
        Log.i("xxx","timeout:"+timeout);
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, params,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    public byte[] getInfo() throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x08};
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, null,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }
    /**
     * head supplies the first two bytes of the frame and must hold at least two; data follows when
     * present. For example, head {0x10,0x01} with data {5} gives {0x10,0x01,5}. No reply is read.
     */
    public boolean sendPair(byte[] head,byte[] data)throws SDKException {

        int len = data!=null?data.length:0;
        byte[] cmd = new byte[2+len];
        cmd[0] = head[0];
        cmd[1] = head[1];
        if (data!=null)
            System.arraycopy(data,0,cmd,2,len);

        boolean rsp = SerialTransfer.getInstance().sendFrame(null, cmd);
        return rsp;
    }

    public void handleCallback() throws SDKException{

        // Waits for one incoming frame with a wait value of 40 and dispatches it by command code;
        // any other code is ignored.
        RespResult rsp = SerialTransfer.getInstance().receiveOnly(40);
        switch (rsp.getCmdCode()){
            case 0x03: //请求输入密码
                if (callback!=null)
                    callback.onReqPwdCallback(rsp.getParams());
                break;
            case 0x10: //返回交易结果
                if (callback!=null)
                    callback.onTransResultCallback(rsp.getParams());
                break;
            case 0x16: //穿透密码键盘
                // Unlike the other two cases, this passes getData rather than getParams to the
                // callback.
                if (callback!=null)
                    callback.onPassthroughCallback(rsp.getData());
                break;
        }
    }

    /**
     * Sends the single byte b as the only parameter of command 0x17.
     */
    public boolean setFlag(byte b) throws SDKException {
        byte[] cmd = new byte[]{0x10, 0x17};
        byte[] data = new byte[1];
        data[0] = b;
        SerialTransfer transfer = SerialTransfer.getInstance();
        RespResult rsp = transfer.sendAndReceive(cmd, data,timeout);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return true;
        }
        throw new SDKException(rsp.getRespCode());
    }
}
