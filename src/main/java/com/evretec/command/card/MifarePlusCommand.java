/*
 * Wraps a family of terminal commands, each sent under a two-byte header starting with 0x5F, as
 * one method per command on a lazily created shared instance. Every method builds the header and
 * an optional parameter buffer and sends them through the shared Transfer instance's translate
 * call. It throws SDKException when the terminal response code is not the first OK code, then
 * reads the returned parameter bytes. The first returned byte acts as a status. The byte-returning
 * methods hand it back directly, or 0xFF when nothing came back. The others store it in a
 * MifarePlusCommInfo and parse the fields after it only when it is zero.
 */
package com.evretec.command.card;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.MifarePlusCommInfo;

public class MifarePlusCommand extends CommandBase{
    private static MifarePlusCommand instance;
    private final String logTag = "CmdMifarePlusDriver";

    private MifarePlusCommand(){
    }

    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static MifarePlusCommand getInstance(){
        if(instance == null){
            synchronized (MifarePlusCommand.class){
                if(instance == null){
                    instance = new MifarePlusCommand();
                }
            }
        }
        return instance;
    }
    public MifarePlusCommInfo getAts() throws SDKException {
        byte[] command = new byte[2];
        MifarePlusCommInfo info = new MifarePlusCommInfo();


        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x03;


        // No parameter buffer is sent. A terminal response code other than the OK code becomes an
        // SDKException carrying that code, so parsing below only runs for accepted commands.
        Response2 res =  Transfer.getInstance().translate(command, null, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            if (outputPara[0] == 0x00) {
                // Byte 0 is the status, and the ATS starts at index 1 as a length-prefixed field.
                // When the status is nonzero, nothing is parsed and the ATS stays unset.
                CommandBase.ParsedBuffer ats = getLLVARBuffer(outputPara, 1);
                info.setAts(ats.data);
            }
        }
        // The status byte is stored whether or not parsing happened, so callers should test it
        // before relying on the parsed fields.
        info.setRespCode(outputPara[0]);
        return info;
    }

    public MifarePlusCommInfo getCardTypeAndLevel() throws SDKException {
        byte[] command = new byte[2];
        MifarePlusCommInfo info = new MifarePlusCommInfo();

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x09;

        Response2 res =  Transfer.getInstance().translate(command, null, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            if (outputPara[0] == 0x00) {
                // getFIXBuffer is given a length of 1 and a start offset. The type is read at
                // index 1, and its returned offset (2) locates the level, so a reply 00 t l yields
                // type t and level l.
                CommandBase.ParsedBuffer cardTypeBuf = this.getFIXBuffer(outputPara, 1, 1);
                info.setCardType(cardTypeBuf.data[0]);
                CommandBase.ParsedBuffer cardLevelBuf = this.getFIXBuffer(outputPara, 1, cardTypeBuf.offset);
                info.setCardLevel(cardLevelBuf.data[0]);
            }
        }
        info.setRespCode(outputPara[0]);
        return info;
    }

    /**
     * Returns the first reply byte as it is, or 0xFF when the reply carries no parameter bytes.
     */
    public byte queryStatus() throws SDKException {
        byte[] command = new byte[2];
        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x01;

        Response2 res =  Transfer.getInstance().translate(command, null, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            return outputPara[0];
        }

        return (byte)0xFF;
    }
    /**
     * Follows the same send, check and return-first-byte pattern as queryStatus, with second
     * header byte 0x0A.
     */
    public byte queryMode() throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x0A;

        Response2 res =  Transfer.getInstance().translate(command, null, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            return outputPara[0];
        }

        return (byte)0xFF;
    }

    public MifarePlusCommInfo getCardIdentity() throws SDKException {
        byte[] command = new byte[2];
        MifarePlusCommInfo info = new MifarePlusCommInfo();

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x02;

        Response2 res =  Transfer.getInstance().translate(command, null, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            if (outputPara[0] == 0x00) {
                // Serial number, ATQA and SAK follow the status as three consecutive
                // length-prefixed fields. Each read starts at the offset the previous one
                // returned, so their order here must match the reply order.
                ParsedBuffer snrBuf = this.getLLVARBuffer(outputPara, 1);
                info.setSnr(snrBuf.data);
                ParsedBuffer atqaBuf = this.getLLVARBuffer(outputPara, snrBuf.offset);
                info.setAtqa(atqaBuf.data);
                ParsedBuffer sakBuf = this.getLLVARBuffer(outputPara, atqaBuf.offset);
                info.setSak(sakBuf.data);
                
            }
        }
        info.setRespCode(outputPara[0]);

        return info;
    }


    /**
     * pcdCap1 to pcdCap3 go in as single bytes, pdcCap4 as a fixed-length field, and pcdCap5 to
     * pcdCap7 as length-prefixed fields. A null for any of the last three counts as zero data
     * bytes.
     */
    public MifarePlusCommInfo getCapabilities(byte pcdCap1, byte pcdCap2, byte pcdCap3,
                                         byte[] pdcCap4, byte[] pcdCap5, byte[] pcdCap6, byte[] pcdCap7) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x04;

        int pcdCap5Length = pcdCap5 == null ? 0 : pcdCap5.length;
        int pcdCap6Length = pcdCap6 == null ? 0 : pcdCap6.length;
        int pcdCap7Length = pcdCap7 == null ? 0 : pcdCap7.length;

        // Beyond the three single bytes and the variable data, 8 bytes remain for the fixed field
        // and the three length prefixes. The buffer is sized exactly, so pdcCap4 and the prefixes
        // must fit in those 8 bytes.
        int totalLen = 3 + 8 + pcdCap5Length + pcdCap6Length + pcdCap7Length;
        byte[] inputPara = new byte[totalLen];

        inputPara[0] = pcdCap1;
        inputPara[1] = pcdCap2;
        inputPara[2] = pcdCap3;


        // Each append returns the index just past what it wrote, and that index becomes the start
        // for the next field.
        int insertPos = 3;
        insertPos = appandFIXEDBuffer(inputPara, insertPos, pdcCap4);
        insertPos = appendLLVARBuffer(inputPara, insertPos, pcdCap5);
        insertPos = appendLLVARBuffer(inputPara, insertPos, pcdCap6);
        insertPos = appendLLVARBuffer(inputPara, insertPos, pcdCap7);

        MifarePlusCommInfo info = new MifarePlusCommInfo();
        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            if (outputPara[0] == 0x00) {
                // The reply holds two capability fields and then the KMF field, each
                // length-prefixed and chained by offset, read only on a zero status.
                ParsedBuffer cap1Buf = this.getLLVARBuffer(outputPara, 1);
                info.setPcdCaps1(cap1Buf.data);
                ParsedBuffer cap2Buf = this.getLLVARBuffer(outputPara, cap1Buf.offset);
                info.setPcdCaps2(cap2Buf.data);
                ParsedBuffer kmfBuf = this.getLLVARBuffer(outputPara, cap2Buf.offset);
                info.setKmf(kmfBuf.data);

            }
        }
        info.setRespCode(outputPara[0]);

        return info;
    }


    /**
     * data must be non-null because its length sizes the parameter buffer. The returned byte is
     * the reply status, or 0xFF on an empty reply.
     */
    public byte writeData(byte block, byte[] key, byte[] data) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x05;

        // The buffer holds one block byte plus the data plus 4 more bytes, which are shared by the
        // fixed key field and the data's length prefix. For example, 16 data bytes give a 21-byte
        // buffer.
        int totalLen = 5 + data.length;
        byte[] inputPara = new byte[totalLen];
        int insertPos = 0;

        inputPara[insertPos++] = block;
        insertPos = appandFIXEDBuffer(inputPara, insertPos, key);
        insertPos = appendLLVARBuffer(inputPara, insertPos, data);

        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            return outputPara[0];
        }

        return (byte)0xFF;
    }

    /**
     * Sends the single state byte and returns the reply status, or 0xFF when the reply is empty.
     */
    public byte setState(byte state) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x06;

        byte[] inputPara = new byte[1];
        inputPara[0] = state;
        

        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            return outputPara[0];
        }

        return (byte)0xFF;
    }

    /**
     * key02 must hold at least two bytes, and data must be non-null, since only key02[0] and
     * key02[1] are sent and data's length sizes the buffer.
     */
    public MifarePlusCommInfo readData(byte block, byte region, byte cmd, byte key01, byte[] key02, byte keySet, byte[] data) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x07;

        MifarePlusCommInfo info = new MifarePlusCommInfo();
        // Seven single bytes are written before the data, which leaves 2 bytes beyond data.length
        // for its length prefix. For example, 4 data bytes give a 13-byte buffer.
        int totalLen = 9 + data.length;
        byte[] inputPara = new byte[totalLen];
        int insertPos = 0;

        inputPara[insertPos++] = block;
        inputPara[insertPos++] = region;
        inputPara[insertPos++] = cmd;
        inputPara[insertPos++] = key01;
        inputPara[insertPos++] = key02[0];
        inputPara[insertPos++] = key02[1];
        inputPara[insertPos++] = keySet;
        insertPos = appendLLVARBuffer(inputPara, insertPos, data);


        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            // Read bytes are extracted only when block is 0 and the status is 0. They are
            // everything after the status byte, taken without a length prefix, so a 17-byte reply
            // yields 16 bytes.
            if (block == (byte)0x00) {
                if (outputPara[0] == 0x00) {
                    byte[] readData = new byte[outputPara.length - 1];
                    System.arraycopy(outputPara, 1, readData, 0, readData.length);
                    info.setReadData(readData);
                }
            }
        }
        info.setRespCode(outputPara[0]);

        return info;
    }

    public byte authenticate(byte block, byte mode, byte[] key, byte[] data) throws SDKException {
        byte[] command = new byte[2];

        command[0] = (byte) 0x5F;
        command[1] = (byte) 0x08;

        // Four single bytes (block, mode and the first two key bytes) come before the data. So key
        // needs at least two entries, data must be non-null, and 2 bytes remain for the data's
        // length prefix.
        int totalLen = 6 + data.length;
        byte[] inputPara = new byte[totalLen];
        int insertPos = 0;

        inputPara[insertPos++] = block;
        inputPara[insertPos++] = mode;
        inputPara[insertPos++] = key[0];
        inputPara[insertPos++] = key[1];
        insertPos = appendLLVARBuffer(inputPara, insertPos, data);


        Response2 res =  Transfer.getInstance().translate(command, inputPara, 2000,0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getRespCode())) {
            throw new SDKException(res.getRespCode());
        }
        byte[] outputPara = res.getParams();
        if (this.hasData(outputPara)) {
            return outputPara[0];
        }

        return (byte)0xFF;
    }




    /**
     * True only for a non-null, non-empty reply. The byte-returning methods use it to choose
     * between the status byte and 0xFF.
     */
    private boolean hasData(byte[] arr) {
        return arr != null && arr.length > 0;
    }

}
