/*
 * Gives applications the device's serial-number commands: each operation method forwards its
 * arguments unchanged to com.evretec.command.serialnumber.SerialNumberOperation, a class with the
 * same simple name as this one, which is why the calls are fully qualified. Only queryTerminalSn
 * parses its reply: it uses getLLVARBuffer, inherited from CommandBase, to split the bytes after a
 * return code into three length-prefixed fields and fills a TerminalSerialNumberInfo.
 */
package com.evretec.smartposapi.serialnumber;

import com.evretec.command.CommandBase;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * <p>类 名: SerialNumberOperation</p>
 */
public class SerialNumberOperation extends CommandBase{
    //加密算法标识
    public static final byte   ALGORITHM_IDENTIFIES_DES=0x00;
    public static final byte   ALGORITHM_IDENTIFIES_SM4=0x01;

    //终端型号
    public static final byte   TERMINAL_MODEL_X990=0x01;
    public static final byte   TERMINAL_MODEL_I80=0x02;
    public static final byte   TERMINAL_MODEL_HI96=0x03;
    public static final byte   TERMINAL_MODEL_P990=0x04;

    private static SerialNumberOperation self;

    private SerialNumberOperation(){}

    /**
     * Uses the same lazy double-checked creation as the other singletons; the class lock is taken
     * only while self is still null.
     */
    public static SerialNumberOperation getInstance(){
        if ( self == null ){
            synchronized (SerialNumberOperation.class){
                if ( self == null ){
                    self = new SerialNumberOperation();
                }
            }
        }
        return self;
    }
    //检测SN加密密钥
    public boolean isEncryptKeyExist()throws SDKException{
        return com.evretec.command.serialnumber.SerialNumberOperation.getInstance().isEncryptKeyExist();
    }

    //写入SN加密密钥以及校验码
    public boolean loadEnctyptSnKey(byte algorithm,byte keyIndex,byte[] checkValue,
                                    byte[]keyLen,byte[]enctryptKey)throws SDKException{
        return com.evretec.command.serialnumber.SerialNumberOperation.getInstance().setEncryptKey(algorithm,keyIndex,checkValue,keyLen,enctryptKey);
    }
    //写入SN和终端型号
    public boolean loadVnAndTerminalType(byte keyIndex,byte[] sn,byte[] terminalType)throws SDKException{
        // Forwards to verifyEncryptKey with the key index, the SN and the terminal type.
        return com.evretec.command.serialnumber.SerialNumberOperation.getInstance().verifyEncryptKey(keyIndex,sn,terminalType);
    }
    //获取加密SN
    public byte[]   getEncryptedSn(byte algorithm,byte keyIndex,byte randomNumber[])throws SDKException{
        return com.evretec.command.serialnumber.SerialNumberOperation.getInstance().getKeyData(algorithm,keyIndex,randomNumber);
    }
    //验证SN证书
    public boolean  externalCertification(byte algorithm,byte keyIndex,byte signData[])throws SDKException{
        // Forwards to setSerialNumber with the algorithm, the key index and the signature data.
        return com.evretec.command.serialnumber.SerialNumberOperation.getInstance().setSerialNumber(algorithm,keyIndex,signData);
    }
    //查询终端SN、终端型号及随机数
    public TerminalSerialNumberInfo queryTerminalSn(byte algorithm,byte keyIndex)throws SDKException{
        byte []ret=  com.evretec.command.serialnumber.SerialNumberOperation.getInstance().getSerialNumber(algorithm,keyIndex);
        byte   returnCode=0;
        byte   sn[]=null;
        String snStr=null;
        byte   terminalType[]=null;
        String terminalTypeStr=null;
        byte   rand[]=null;
        TerminalSerialNumberInfo info=new TerminalSerialNumberInfo();
        // A null or empty reply skips parsing, so the returned info keeps ret at FAIL (-1) and
        // leaves SN, model and random null.
        if(ret!=null&&ret.length>0){
            //return code
            returnCode=ret[0];
            info.setRet(returnCode);
            // Fields start at index 1, after the return code; each parse gives back the offset
            // where the next field begins, and that offset is used for the next getLLVARBuffer
            // call.
            CommandBase.ParsedBuffer llvarData=getLLVARBuffer(ret,1);
            int offSet=llvarData.offset;
            sn=llvarData.data;
            // The SN and terminal model are decoded as GBK text, while the random value stays as
            // raw bytes.
            snStr= StringUtil.byteToGBK(sn);
            CommandBase.ParsedBuffer llvarData2=getLLVARBuffer(ret,offSet);
            offSet=llvarData2.offset;
            terminalType=llvarData2.data;
            terminalTypeStr= StringUtil.byteToGBK(terminalType);
            CommandBase.ParsedBuffer llvarData3=getLLVARBuffer(ret,offSet);
            rand=llvarData3.data;

            info.setSN(snStr);
            info.setTerminalModel(terminalTypeStr);
            info.setRandom(rand);
        }
        return info;
    }
}
