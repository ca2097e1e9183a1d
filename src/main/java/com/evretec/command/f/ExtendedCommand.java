/*
 * Builds binary command payloads for key-pair, private-key and certificate operations and sends
 * each through the shared Transfer singleton under a two-byte command ID beginning 0xF1. Each
 * public method follows the same path: check the required arguments, size a byte array from the
 * field lengths, write any leading flag bytes, then append length-prefixed fields in order with
 * appendLLVARBuffer, feeding each returned offset into the next call. It then calls translate with
 * a per-command wait value. A response whose code equals the first OK code yields its parameters,
 * true or a mapped status, and any other code is thrown as an SDKException.
 */
package com.evretec.command.f;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class ExtendedCommand extends CommandBase{

    private static ExtendedCommand instance;

    private ExtendedCommand() {

    }

    /**
     * Creates the single instance on the first call; the second null check inside the lock stops
     * two threads that both passed the first check from each building an instance.
     */
    public static ExtendedCommand getInstance() {
        if (instance == null) {
            synchronized (ExtendedCommand.class) {
                if (instance == null) {
                    instance = new ExtendedCommand();
                }
            }
        }

        return instance;
    }


    /**
     * Payload is two raw bytes followed by str1 and str2 as length-prefixed fields; for a 5-byte
     * str1 and a 10-byte str2 the buffer is 1+1+2+5+2+10 = 21 bytes. An str2 longer than 2048
     * bytes is rejected before anything is sent.
     */
    public byte[] privateKeyOperation(byte _byte, byte _byte2,byte[] str1, byte[] str2)  throws SDKException {
        if (str1 == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if(str2==null||str2.length>2048) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 1 + 1 + 2 + str1.length + 2 + str2.length;
        byte[] cmd = new byte[len];
        cmd[0] = _byte;
        cmd[1] = _byte2;

        // appendLLVARBuffer returns the offset just past the field it wrote, so str2 starts
        // exactly where str1 ends.
        int offset = appendLLVARBuffer(cmd, 2, str1);
        appendLLVARBuffer(cmd, offset, str2);

        byte[] cmdID = {(byte) 0xF1,0x09};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,15000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Only str1 is required; when str2 is null the size formula still reserves its two length
     * bytes, giving 1 + (str1.length + 2) + 2.
     */
    public byte[] certificateAccess(byte statusBit, byte[] str1, byte[] str2)  throws SDKException {

        if (str1 == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 1 + (str1!=null?str1.length + 2:0) + (str2!=null?str2.length + 2:2)  ;
        byte[] cmd = new byte[len];
        cmd[0] = statusBit;


        int offset = 1;
        offset = appendLLVARBuffer(cmd, offset, str1);

        appendLLVARBuffer(cmd, offset, str2);

        byte[] cmdID = {(byte) 0xF1,0x0A};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,15000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Sends cardtype as one length-prefixed field and maps the first response byte. A 0 means a
     * length-prefixed GBK number follows at offset 1, which is parsed, so the text 1024 returns
     * 1024. The bytes 242, 243 and 250 map to -2, -3 and -4, and a null, empty or other status
     * returns -1. Non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    public int getPrivateKeyModelLength(byte[] cardtype)throws SDKException {
        if(cardtype==null){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] cmd = new byte[2+cardtype.length];
        appendLLVARBuffer(cmd, 0,cardtype);

        byte[] cmdID = {(byte) 0xF1,0x0B};

        Transfer transfer = Transfer.getInstance();
        // Uses the shortest wait value of any command in this class.
        Response2 rsp = transfer.translate(cmdID,cmd,2000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            byte[] s = rsp.getParams();
            if (s!=null&&s.length>0&&s[0]== 0)
            {
                LLVARBuffer sign = getLLVARBuffer(s, 1);

                //转换为GBK编码
                String s_gbk = StringUtil.byteToGBK(sign.data);
                return Integer.valueOf(s_gbk);
            }
            else if (s!=null&&s.length>0&&s[0]== (byte)242)
            {
                return -2;
            }
            else if (s!=null&&s.length>0&&s[0]== (byte)243)
            {
                return -3;
            }
            else if (s!=null&&s.length>0&&s[0]== (byte)250)
            {
                return -4;
            }
            return -1;
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Payload is the status flag followed by data as one length-prefixed field, 3 + data.length
     * bytes in all.
     */
    public byte[] getPrivateKey(byte statusFlag, byte[] data)  throws SDKException {
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 1 + 2 + data.length;
        byte[] cmd = new byte[len];
        cmd[0] = statusFlag;

        appendLLVARBuffer(cmd, 1, data);

        byte[] cmdID = {(byte) 0xF1,0x0E};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,5000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * The size formula reserves exactly two bytes for dataBuff, which is written as a fixed field
     * with no length prefix, so dataBuff is expected to be two bytes long; str follows as a
     * length-prefixed field.
     */
    public byte[] createKeyPair(byte statusFlag,byte[] dataBuff,byte[] str)
            throws SDKException {
        if (str == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 1 + 2 + 2+str.length  ;
        byte[] cmd = new byte[len];
        cmd[0] = statusFlag;


        int offset = 1;
        offset = appandFIXEDBuffer(cmd,offset,dataBuff);
        appendLLVARBuffer(cmd, offset, str);

        byte[] cmdID = {(byte) 0xF1,0x08};

        Transfer transfer = Transfer.getInstance();
        // Passes the longest wait value in this class.
        Response2 rsp = transfer.translate(cmdID,cmd,30000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Sends blob2 as a single length-prefixed field from offset 0; it returns true on the OK code
     * and otherwise throws, so it never returns false.
     */
    public boolean deletePrivateKey(byte[] blob2) throws SDKException {
        if (blob2 == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 2 + blob2.length;
        byte[] cmd = new byte[len];

        appendLLVARBuffer(cmd, 0, blob2);

        byte[] cmdID = {(byte) 0xF1,0x0D};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,15000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return true;
        }
        throw new SDKException(rsp.getRespCode());
    }
    /**
     * Payload is the flag byte followed by str1 as a length-prefixed field.
     */
    public byte[] getKeyPair(byte flag , byte[] str1) throws SDKException {

        if (str1 == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 1 + (str1!=null?str1.length + 2:0)  ;
        byte[] cmd = new byte[len];
        cmd[0] = flag;


        int offset = 1;
        appendLLVARBuffer(cmd, offset, str1);

        byte[] cmdID = {(byte) 0xF1,0x0C};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,5000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * trnFlag and amount are required and always sent. The remaining fields are appended only when
     * qrcode is 0x02, in a fixed order: the ugID length text, then ugID, lrc, cashback,
     * IDandpaymode, deviceNO, orderinfo and extData.
     */
    public int loadPrivateKey(byte qrcode,byte[] trnFlag, byte[] amount,
                           byte[] ugID,byte[] lrc,byte[] cashback,byte[] IDandpaymode
            ,byte[] deviceNO, byte[] orderinfo, byte[] extData)throws SDKException {
        if (trnFlag == null||amount==null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }



        // the decimal length of ugID is sent as its own field before ugID
        int lencheck = (amount.length + 2)
                +(ugID!=null? String.format("%d", ugID.length).length() + 2:2)
                +(ugID!=null? ugID.length + 2:2)+(lrc!=null? lrc.length + 2:2)
                +(cashback!=null? cashback.length + 2:2)+(IDandpaymode!=null? IDandpaymode.length + 2:2)
                +(deviceNO!=null? deviceNO.length + 2:2)+(orderinfo!=null? orderinfo.length + 2:2)
                +(extData!=null? extData.length + 2:2);

        // The buffer is sized for every field whether or not qrcode selects them, with two bytes
        // reserved for each null optional field.
        int len = 1 + trnFlag.length + 2+ lencheck;
        byte[] cmd = new byte[len];
        cmd[0] = qrcode;


        int offset = 1;
        offset = appendLLVARBuffer(cmd, offset,trnFlag);
        offset = appendLLVARBuffer(cmd, offset,amount);

        if(qrcode==0x02){
            // The ugID length is sent as its decimal digits, so a 12-byte ugID puts the two-byte
            // text 12 ahead of ugID itself.
            String str= ugID!=null&&ugID.length>0?String.format("%d", ugID.length):"";
            byte[] cLen = str.getBytes();

            offset = appendLLVARBuffer(cmd, offset,cLen);
            offset = appendLLVARBuffer(cmd, offset,ugID);
            offset = appendLLVARBuffer(cmd, offset,lrc);
            offset = appendLLVARBuffer(cmd, offset,cashback);
            offset = appendLLVARBuffer(cmd, offset,IDandpaymode);
            offset = appendLLVARBuffer(cmd, offset,deviceNO);
            offset = appendLLVARBuffer(cmd, offset,orderinfo);
            appendLLVARBuffer(cmd, offset,extData);

        }

        byte[] cmdID = {(byte) 0xF1,0x0F};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,5000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            byte[] s = rsp.getParams();
            // Maps the first response byte: 0 gives 0, 241 gives -2, 242 gives -3, 243 gives -4
            // and 246 gives -5, while a null, empty or unmatched response gives -1. The same byte
            // values map to different codes than in getPrivateKeyModelLength.
            if (s!=null&&s.length>0&&s[0]== 0) {
                return 0;
            } else if (s != null && s.length > 0 && s[0] == (byte) 241) {
                return -2;
            }
            else if (s != null && s.length > 0 && s[0] == (byte) 242) {
                return -3;
            }
            else if (s != null && s.length > 0 && s[0] == (byte) 243) {
                return -4;
            }
            else if (s != null && s.length > 0 && s[0] == (byte) 246) {
                return -5;
            }
            return -1;
        }
        throw new SDKException(rsp.getRespCode());
    }

    /**
     * Payload is qrcode and subState as two raw bytes, then trnFlag as a length-prefixed field, 4
     * + trnFlag.length bytes in all.
     */
    public byte[] sendWithSub(byte qrcode,byte subState,byte[] trnFlag) throws SDKException {
        if (trnFlag == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int len = 2 + trnFlag.length + 2 ;
        byte[] cmd = new byte[len];
        cmd[0] = qrcode;
        cmd[1] = subState;

        int offset = 2;
        offset = appendLLVARBuffer(cmd, offset,trnFlag);

        byte[] cmdID = {(byte) 0xF1,0x11};

        Transfer transfer = Transfer.getInstance();
        Response2 rsp = transfer.translate(cmdID,cmd,5000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
            return rsp.getParams();
        }
        throw new SDKException(rsp.getRespCode());
    }
}
