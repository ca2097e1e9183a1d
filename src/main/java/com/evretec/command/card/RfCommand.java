/*
 * Wraps a set of terminal commands sent under headers starting with 0x2E as methods on a lazily
 * created shared instance. Each method sends its header and parameters through Transfer's
 * translate call and converts a non-OK terminal response code into SDKException. It then
 * interprets the reply. The three set methods report success as a boolean, and searchCard builds
 * an RFSearchResult from length-prefixed fields. transceiveNfc sends a data buffer and returns the
 * reply status and data in an NfcCommInfo.
 */
package com.evretec.command.card;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.card.rf.NfcCommInfo;

public class RfCommand extends CommandBase {
    private static RfCommand instance;

    private RfCommand(){

    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static RfCommand getInstance(){
        if(instance == null){
            synchronized (RfCommand.class){
                if(instance == null){
                    instance = new RfCommand();
                }
            }
        }

        return instance;
    }





    /**
     * Returns true only when the reply's first byte is 0. A missing or empty reply, or any nonzero
     * status, gives false rather than an exception.
     */
    public boolean setRfPolling(byte propType) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x2E;
        command[1] = (byte) 0x03;

        byte[] inputPara = new byte[1];
        inputPara[0] = propType;
        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        if(res.getParams() == null || res.getParams().length <= 0 || res.getParams()[0] != 0){
            return false;
        }
        return true;
    }

    /**
     * Uses the same single-byte request and boolean result as setRfPolling, with second header
     * byte 0x05.
     */
    public boolean setRfSleep(byte propType) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x2E;
        command[1] = (byte) 0x05;

        byte[] inputPara = new byte[1];
        inputPara[0] = propType;
        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        if(res.getParams() == null || res.getParams().length <= 0 || res.getParams()[0] != 0){
            return false;
        }
        return true;
    }


    /**
     * Uses the same single-byte request and boolean result as setRfPolling, with second header
     * byte 0x01.
     */
    public boolean setRfField(byte propType) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x2E;
        command[1] = (byte) 0x01;

        byte[] inputPara = new byte[1];
        inputPara[0] = propType;
        Response2 res = Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        if(res.getParams() == null || res.getParams().length <= 0 || res.getParams()[0] != 0){
            return false;
        }
        return true;
    }

    /**
     * Sends no parameters and returns null unless the reply's first byte is 0x04. When it is, byte
     * 1 is the card type, and length-prefixed SNR, ATQA and info fields follow from index 2.
     */
    public RFSearchResult searchCard(byte mode) throws SDKException {
        byte[] command = new byte[]{0x2E, 0x04};
        Response2 res = Transfer.getInstance().translate(command, null, 1000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] rsp = res.getParams();
        RFSearchResult result = null;
        if (rsp != null && rsp[0] == 0x04) {
            result = new RFSearchResult();
            result.setCaryType(rsp[1]);
            ParsedBuffer snr = getLLVARBuffer(rsp, 2);
            result.setSNR(snr.data);
            // ATQA and info are optional. Parsing stops once the previous field's end offset
            // reaches the reply length, and the later fields stay unset.
            if (snr.offset >= rsp.length) {
                return result;
            }
            ParsedBuffer atqa = getLLVARBuffer(rsp, snr.offset);
            result.setATQA(atqa.data);
            if (atqa.offset >= rsp.length) {
                return result;
            }
            ParsedBuffer info = getLLVARBuffer(rsp, atqa.offset);
            result.setInfo(info.data);
        }

        return result;
    }

    /**
     * indata may be null and then counts as zero bytes. The buffer is propType plus 2 bytes beyond
     * the data for the prefix written by appendLLVARBuffer, so 10 input bytes give a 13-byte
     * buffer.
     */
    public NfcCommInfo transceiveNfc(byte propType, byte[] indata) throws SDKException {
        byte[] command = new byte[]{0x2E, 0x02};
        int inDataLen = (indata != null) ? indata.length : 0;
        byte[] inputPara = new byte[3 + inDataLen];
        int insertPos = 0;

        inputPara[insertPos++] = propType;
        insertPos = appendLLVARBuffer(inputPara, insertPos, indata);
        Response2 res = Transfer.getInstance().translate(command, inputPara, 5000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        NfcCommInfo nfcCommInfo = new NfcCommInfo();
        // The code keeps its default when the reply is empty. Reply data is parsed as a
        // length-prefixed field from index 1 only when the code is 0.
        if(res.getParams() != null && res.getParams().length > 0){
            nfcCommInfo.setCode(res.getParams()[0]);
            if(nfcCommInfo.getCode() == 0) {
                ParsedBuffer info = getLLVARBuffer(res.getParams(), 1);
                nfcCommInfo.setData(info.data);
            }
        }
        return nfcCommInfo;
    }

}
