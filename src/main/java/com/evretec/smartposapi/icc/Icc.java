package com.evretec.smartposapi.icc;

import com.evretec.command.emv.EmvCommand;
import com.evretec.command.icc.IccCommand;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.CardTimerTask;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.emv.emvflow.EMVL2;

/**
 * Entry point for contact, RF and PSAM card operations. Several constant groups reuse the same
 * values: IC_CARD_OFF, IC_CARD and ICC_CARD_0 are all 0x00, so compare only within one group.
 */
public class Icc {    
    /**
     * IC卡探测0、上电1、重启2
     */
    public final static byte IC_CARD_OFF = 0x00;
    public final static byte IC_CARD_ON  = 0x01;
    public final static byte IC_CARD_POWER_ON  = 0x02;
    
    /**
     * RF卡激活和关闭
     */
    public final static byte RFID_CARD_OFF = 0x10;
    public final static byte RFID_CARD_ON  = 0x11;
    
    /**
     * IC卡类型rfid/icc
     */
    public final static byte IC_CARD   = 0x00;
    public final static byte RFID_CARD = 0x01;

    /**
     * 类型错误
     */
    public final static byte TYPE_ERROR   = (byte) 0X99;
    
    /**
     * ISO指令通道常量
     */
    public final static byte ICC_CARD_0= 0x00;
    public final static byte ICC_CARD_1= 0x01;
    public final static byte ICC_CARD_2= 0x02;
    
    /**
     * 卡复位类型冷复位
     */
    public final static byte INIT_MODE_RESTART = 0x01;
    /**
     * 卡复位类型热复位
     */
    public final static byte INIT_MODE_RESET   = 0x02;
    
    /**
     * 通讯类型
     */
    public final static byte INIT_TYEP_IC      = 0X00;
    public final static byte INIT_TYEP_PSAM1   = 0X01;
    public final static byte INIT_TYEP_PSAM2   = 0X02;
    public final static byte INIT_TYEP_PSAM3   = 0X03;
    public final static byte INIT_TYEP_RF      = 0X04;

    
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Icc self;
    
    public static Icc getInstance(){
        if(self==null){
            self=new Icc();
        }
        return self;
    }

    
    /** 卡准备好(下一步上下文状态是否正确)
     * @return 0  上下文状态错误
     * @throws SDKException 硬件或运行异常
     */
    public int Icc_Ready() throws SDKException{
        return CmdMagcard.getInstance().getInsertCardStatus();

    }
    
    /** ISO指令
     * @param slot   通道号
     * @param cla_ins_p1_p2_lc_data CLA:命令类别;INS:命令码;P1:命令参数;P2:命令参数;LC:数据长度(=data长度),DATA:数据。
     * @return 卡片返回的数据包。结构如：SW1 SW2 
     * @throws SDKException 硬件或运行异常
     */
    public byte[] IsoCommand(byte slot,byte[] cla_ins_p1_p2_lc_data) throws SDKException{
        
        // Starts the card timer for this slot before the command is sent. close stops it.
        CardTimerTask.start(CardTimerTask.TIME, slot);
        
        return IccCommand.getInstance().isoCommand(slot, cla_ins_p1_p2_lc_data);
    }
    
    /** 二维码读取
     * @param filedId fileid一般为1或2
     * @return 卡片返回的数据包。结构如：len(00/01/02) SW1 SW2
     * @throws SDKException 硬件或运行异常
     */
    public byte [] QRCode(byte filedId) throws SDKException{

        return IccCommand.getInstance().readQRCode(filedId);
    }
    
    /** 卡是否在位
     * @return result 是否在位
     * @throws SDKException 硬件或运行异常
     */
    public RFSearchResult RF_Ready() throws SDKException{
        return CmdMagcard.getInstance().getRFCardStatus();
    }
    
    /** SAM卡发送指令
     * @param psamType 卡类型SAM通道
     * @param slot 卡槽实例化
     * @param data 发送的智能卡指令必须为 cla_ins_p1_p2_len(_data)结构，其中data部分可选
     * @return 返回响应的数据和 SWA SWB
     * @throws SDKException 硬件或运行异常
     */
    public byte[] SAMCommond(byte psamType,byte slot,byte[] data) throws SDKException{
        return IccCommand.getInstance().samCommand(psamType, slot, data);
    }
    
    /**检测卡是否在位
     * @param kind 卡类型ic/rfid
     * @return 卡类型频道号1；是否在位0、本地上电1、远程上电2；
     */
    public byte checkCardOn(byte kind) {

        // The IC branch maps the first detection byte: 0 gives IC_CARD_OFF, 1 gives IC_CARD_ON,
        // and any other value gives IC_CARD_POWER_ON. A failed detection gives TYPE_ERROR (0x99).
        if (kind == IC_CARD) {
            byte slot;
            byte[] data;
            try {
                data = detection(IC_CARD);
                if (data[0] == (byte) 0x00)
                    slot = 0;
                else
                    slot = data[0];
            } catch (SDKException e) {
                e.printStackTrace();
                return TYPE_ERROR;
            }

            if (slot == IC_CARD_ON)// 已经上电
            {
                return IC_CARD_ON;
            }
            // 不在位
            if (slot == IC_CARD_OFF) {
                return IC_CARD_OFF;
            }

            return IC_CARD_POWER_ON;
        }

        if (kind == RFID_CARD) {
            byte flag = 0;
            try {
                flag = checkRfc();
            } catch (SDKException e) {
                e.printStackTrace();
                return TYPE_ERROR;
            }

            // checkRfc returns 4 or -1, and -1 as a byte is 0xff, so only the not-present case
            // gives RFID_CARD_OFF.
            if (flag == (byte) 0xff) {
                return RFID_CARD_OFF;
            } else {
                return RFID_CARD_ON;
            }
        }

        // Reached for any kind other than IC_CARD or RFID_CARD.
        return TYPE_ERROR;

    }
    
    
    /** RF在位探测
     * @return  在位返回4，不在位返回-1
     * @throws SDKException 硬件或运行异常
     * 
     */
    public byte checkRfc() throws SDKException {
 
        // While the EMV flow holds the RF reader, presence is reported as 4 without querying the
        // reader.
        if(EMVL2.getInstance().getProcessState()){//EMV流程在使用RF
            return 4;
        }
        RFSearchResult result;
        long start = System.currentTimeMillis();
        // Polls every 100 ms while another command is busy, and throws the timeout code after more
        // than 5000 ms. An interrupt is only logged, and waiting goes on.
        while (EmvCommand.busy) {
            try {
                Thread.sleep(100);
                long end = System.currentTimeMillis();
                long value = end - start;
                if (value > 5000) {
                    throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        result = CmdMagcard.getInstance().getRFCardStatus();

        // Any non-null search result counts as present.
        if (result != null) {
            return 4;
        }else{
            return -1;
        }
    }
    
    /** 智能卡关
     * @param type 卡类型ic/rfc
     * @return true false  
     * @throws SDKException 硬件或运行异常
     */
    public boolean close(byte type) throws SDKException{
        // The timer is stopped before closing, even if the close then fails.
        CardTimerTask.stop();
        return IccCommand.getInstance().close(type);
    }
    
    /** 智能卡在位
     * @param type 卡类型ic/rfc
     * @return 频道号1字节；是否在位0/1字节（0=在位，!0不在位）
     * @throws SDKException 硬件或运行异常
     */
    public byte[] detection(byte type) throws SDKException{
     
        long start = System.currentTimeMillis();
        // Same 100 ms wait with a 5000 ms limit as checkRfc, so detection does not start while a
        // command is marked busy.
        while (EmvCommand.busy) {
            try {
                Thread.sleep(100);
                long end = System.currentTimeMillis();
                long value = end - start;
                if (value > 5000) {
                    throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        return IccCommand.getInstance().detect(type, 5);

    }
    
    /**采用指定通道对侵入IC/haRF_Readyd/各类PSAM卡/两代证进行复位
     * @param type 
     *          INIT_TYEP_IC      = 0X00; INIT_TYEP_PSAM1   = 0X01; INIT_TYEP_PSAM2   = 0X02;INIT_TYEP_PSAM3   = 0X03; INIT_TYEP_RF      = 0X04;身份证=5
     * @return byte 获取值ATR
     * @throws SDKException 硬件或运行异常
     */
    public byte[] iccInit(byte type) throws SDKException {

        // Unlike init, the ERR_OTHER response code yields null instead of an exception. Other
        // codes are rethrown.
        try {
            return IccCommand.getInstance().init(type);
        } catch (SDKException e) {
            if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0].equals(e.getErrCode())) {
                return null;
            } else {
                throw e;
            }
        }

    }

    /**采用指定通道对侵入IC/haRF_Readyd/各类PSAM卡/两代证进行复位
     * @param type 
     *          INIT_TYEP_IC      = 0X00; INIT_TYEP_PSAM1   = 0X01; INIT_TYEP_PSAM2   = 0X02;INIT_TYEP_PSAM3   = 0X03; INIT_TYEP_RF      = 0X04;身份证=5
     * @return byte 获取值ATR
     * @throws SDKException 硬件或运行异常
     */
    public byte[] init(byte type) throws SDKException {

        // Every SDKException propagates, including ERR_OTHER.
        return IccCommand.getInstance().init(type);

    }
    
    /** PSAM复位
     * @param type 0：PSAM1，1：PSAM2，2：PSAM3
     * @param slot 0：复位，1：重启
     * @return byte 数据包响应 
     * @throws SDKException 硬件或运行异常
     */
    public byte[] psamReset(byte type,byte slot) throws SDKException{
        return IccCommand.getInstance().psamReset(type, slot);
    }
}
