/*
 * Connects app calls to the GmAlgorithmCommand singleton and passes that command's callbacks on to
 * a caller-supplied IDataTransceiver. The private constructor registers this object as the
 * command's callback, so the first getInstance() call does the wiring. The certificate and key
 * loaders read a whole file into memory, and each loader and the password setter sends its data
 * with its own message type byte. SSLReceive does not read from the link itself. It copies from
 * receiveResult, which only onReceiveResultCallback fills, so data can be read only after that
 * callback has run.
 */
package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gmalgorithm.GmAlgorithmCommand;
import com.evretec.exception.SDKException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** 国密算法和SSL算法接口定义类(单例类)
 *
 */
public class GMSSL implements GMSSLK21MainModeCallback {
    
    /**
     * Created on the first getInstance() call. Because the constructor is private, this is the
     * only instance the class makes.
     */
    private static GMSSL self;

    /**
     * Two-byte suite codes that all begin with 0xe0. They are instance fields, so they are reached
     * through getInstance().
     */
    public final byte[] AlgorithmType_ECDHE_SM1_SM3   = {(byte) 0xe0, 0x01};
    public final byte[] AlgorithmType_ECC_SM1_SM3     = {(byte) 0xe0, 0x03};
    public final byte[] AlgorithmType_IBSDH_SM1_SM3   = {(byte) 0xe0, 0x05};
    public final byte[] AlgorithmType_IBC_SM1_SM3     = {(byte) 0xe0, 0x07};
    public final byte[] AlgorithmType_RSA_SM1_SM3     = {(byte) 0xe0, 0x09};
    public final byte[] AlgorithmType_RSA_SM1_SHA1    = {(byte) 0xe0, 0x0a};
    
    public final byte[] AlgorithmType_ECDHE_SM4_SM3   = {(byte) 0xe0, 0x11};
    public final byte[] AlgorithmType_ECC_SM4_SM3     = {(byte) 0xe0, 0x13};
    public final byte[] AlgorithmType_IBSDH_SM4_SM3   = {(byte) 0xe0, 0x15};
    public final byte[] AlgorithmType_IBC_SM4_SM3     = {(byte) 0xe0, 0x17};
    public final byte[] AlgorithmType_RSA_SM4_SM3     = {(byte) 0xe0, 0x19};
    public final byte[] AlgorithmType_RSA_SM4_SHA1    = {(byte) 0xe0, 0x1a};




    /**
     * Return codes of SSLReceive. The shown code returns only OK and OTHER_EXCEPTION.
     */
    public static final int GMSSL_RECEIVE_OK              = 0;
    public static final int GMSSL_RECEIVE_TIMEOUT         = -1;
    public static final int GMSSL_RECEIVE_OTHER_EXCEPTION = -2;
    
    /**
     * Null until setDataTransceiver is called. While it is null, the send and receive callbacks do
     * nothing, and onSendCallback returns false.
     */
    private IDataTransceiver transceiver = null;
    
    /**
     * Holds the last value passed to onInitResultCallback and starts as false.
     */
    boolean         isInitSucc = false;
    /**
     * Last payload from onReceiveResultCallback. It is stored as the same array, not a copy, and
     * stays until the next callback replaces it.
     */
    byte[]          receiveResult = null;
    
    public static GMSSL getInstance(){
        if(self==null){
            self=new GMSSL();
        }
        return self;
    }

    /**
     * Registering here means GmAlgorithmCommand callbacks reach this instance from the moment it
     * is created.
     */
    private GMSSL() {
        GmAlgorithmCommand.getInstance().setCallback(this);
    }
    
    /**
     * Reads the stream to its end in 1024-byte chunks, closes it, and returns the bytes, or null
     * on IOException. For example, a 2500-byte file is read as 1024, 1024 and 452 bytes, then -1
     * ends the loop, giving 2500 bytes.
     */
    private byte[] getUpdateData(InputStream fs) {
        byte[] result     = null;
        int    tmpLen     = 1024;
        
        try {
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            byte[] ch  = new byte[tmpLen];
            int readlen = 0;
           
            // Only -1 ends the loop. A read that returns 0 writes nothing and the loop tries
            // again.
            while(readlen != -1) {
                readlen = fs.read(ch, 0, tmpLen);
                if (readlen > 0) {
                    tmp.write(ch, 0, readlen);
                }
            }
            result     = tmp.toByteArray();
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        
        return result;
    }
    
    /** 连接ssl
     * @param cipherSuite 算法套件
     * @return 始终返回false
     * @throws SDKException 硬件或运行异常
     */
    public boolean SSLConnection(byte[] cipherSuite) throws SDKException {
        // dispatchEvent runs only when queryStatus reports true. The cipherSuite argument is not
        // passed on.
        if (GmAlgorithmCommand.getInstance().queryStatus()) {
            GmAlgorithmCommand.getInstance().dispatchEvent();
        }
        return false;
    }
    
    /** 断开ssl
     * @throws SDKException 硬件或运行异常
     */
    public void SSLDisConnection() throws SDKException {
        GmAlgorithmCommand.getInstance().resetMainMode();
    }
    
    /** 接收数据
     * @param outData 存放接收的数据
     * @param maxLenth 复制的数据长度
     * @param timeOut 超时时间
     * @return 成功返回GMSSL_RECEIVE_OK，长度超出outData返回GMSSL_RECEIVE_OTHER_EXCEPTION
     * @throws SDKException 硬件或运行异常
     */
    public int SSLReceive(byte[] outData, int maxLenth, long timeOut) throws SDKException{
        // dispatchEvent runs first, if exitMainMode allows it, so that a callback can refresh
        // receiveResult before the copy below.
        if (GmAlgorithmCommand.getInstance().exitMainMode()) {
            GmAlgorithmCommand.getInstance().dispatchEvent();
        }

        // Fails when nothing has been received or when maxLenth exceeds either array. For example,
        // with 20 stored bytes and a 64-byte outData, maxLenth 32 fails and maxLenth 16 copies the
        // first 16 bytes. receiveResult is not cleared, so a later call with no new callback
        // copies the same bytes again.
        if (maxLenth > outData.length || receiveResult == null || maxLenth > receiveResult.length) {
            return GMSSL_RECEIVE_OTHER_EXCEPTION;
        }
        System.arraycopy(receiveResult, 0, outData, 0, maxLenth);
        return GMSSL_RECEIVE_OK;
    }
    
    /** 发送数据
     * @param sendData 存放发送的数据
     * @return 始终返回false
     * @throws SDKException 硬件或运行异常
     */
    public boolean SSLSend(byte [] sendData) throws SDKException{
        // dispatchEvent runs only when sendPayload reports true.
        if (GmAlgorithmCommand.getInstance().sendPayload(sendData)) {
            GmAlgorithmCommand.getInstance().dispatchEvent();
        }
        
        return false;
    }
    
    /** 向终端中添加ca证书 pass
     * @param cfg_file_path 证书存放路径
     * @return 成功返回true，失败或异常返回false
     * @throws SDKException 硬件或运行异常
     */
    public boolean addCACertificate(String cfg_file_path) throws SDKException {
        FileInputStream fs;
        try {
            // If the file is missing, the method returns false before anything is sent.
            fs = new FileInputStream(cfg_file_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        byte[] updateContent = getUpdateData(fs);
        if (updateContent == null) {
            return false;
        }
        
        // Message type 0x01 marks a CA certificate. The public key uses 0x02, the private key 0x03
        // and the password 0x04.
        return GmAlgorithmCommand.getInstance().sendMessage((byte) 0x01, updateContent);
    }
    
    /** 设置ca证书导入密码 pass
     * @param passwd 密码
     * @return 成功返回true，失败或异常返回false
     * @throws SDKException 硬件或运行异常
     */
    public boolean setCaPassword(byte[] passwd) throws SDKException {
        
         // The password bytes are sent unchanged with type 0x04.
         return GmAlgorithmCommand.getInstance().sendMessage((byte) 0x04, passwd);
    }
    
    /**
     * Set this before any call that triggers callbacks, otherwise outgoing data from
     * onSendCallback and onSendResultCallback is dropped.
     */
    public void setDataTransceiver(IDataTransceiver transceiver) {
        this.transceiver = transceiver;
    }
    
    /** 设置ssl私钥 pass
     * @param cfg_file_path 私钥存放路径
     * @return 成功返回true，失败或异常返回false
     * @throws SDKException 硬件或运行异常
     */
    public boolean setPrivateKey(String cfg_file_path) throws SDKException { 
        
        FileInputStream fs;
        try {
            fs = new FileInputStream(cfg_file_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        byte[] updateContent = getUpdateData(fs);
        if (updateContent == null) {
            return false;
        }
        
        // Same flow as addCACertificate, but the file content goes out as type 0x03.
        return GmAlgorithmCommand.getInstance().sendMessage((byte) 0x03, updateContent);
    }
    
    /** 设置ssl公钥 pass
     * @param cfg_file_path 公钥存放路径
     * @return 成功返回true，失败或异常返回false
     * @throws SDKException 硬件或运行异常
     */
    public boolean setPublicKey(String cfg_file_path) throws SDKException {
        
        FileInputStream fs;
        try {
            fs = new FileInputStream(cfg_file_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        byte[] updateContent = getUpdateData(fs);
        if (updateContent == null) {
            return false;
        }
        
        // Same flow as addCACertificate, but the file content goes out as type 0x02.
        return GmAlgorithmCommand.getInstance().sendMessage((byte) 0x02, updateContent);
    }

    @Override
    public void onReceiveCallback(int i, byte[] data) {
        
        if (transceiver != null) {
            // Passes i as the length to read, with a fixed timeout of 30.
            transceiver.read(data, i, (long) 30);
        }
    }

    @Override
    public void onSendResultCallback(byte[] data) {
        if (transceiver != null) {
            transceiver.send(data);
        }
    }

    @Override
    public void onReceiveResultCallback(byte[] data) {
        // SSLReceive later copies from this array.
        receiveResult = data;
        
    }

    @Override
    public void onInitResultCallback(boolean result) {
        isInitSucc = result;
    }

    @Override
    public boolean onSendCallback(byte[] data) {
        // Returns true only when a transceiver exists to take the data.
        if (transceiver != null) {
            transceiver.send(data);
            
            return true;
        }
        return false;
    }
}
