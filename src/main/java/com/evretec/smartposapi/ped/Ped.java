/*
 * Gives apps one entry point to the secure PIN pad. Key loading, key deletion, KCV checks, MAC,
 * PIN-block and DES operations, random bytes and touch-screen control are passed on to the CmdPed
 * singleton. Hex strings are turned into bytes first, and where the caller gives an expected KCV,
 * its leading bytes are compared with the KCV the device returns. Interactive PIN entry works
 * differently: startPinInput stores the context, key index, bundle and listener in fields, then
 * binds a PIN service through serviceConnection. doStartPinInputAfterConnected later reads those
 * same fields and needs mPadinPad to be set, and unBind releases the binding and clears mPadinPad.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evretec.aidl.pinservice.DeviceServiceEngine;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.aidl.pinservice.PinPad;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.DESUtil;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * A single lazily created instance holds all PIN-entry state, so a second startPinInput call
 * replaces the fields stored by the first.
 */
public class Ped {

    /**
     * Algorithm IDs for the algorithmID argument of deleteMasterKey; the one-argument overload
     * always uses the DES value.
     */
    public static final byte DELETE_KEY_TYPE_DES = 0;
    public static final byte DELETE_KEY_TYPE_SM4 = 1;
    public static final byte DELETE_KEY_TYPE_AES = 2;

    /**
     * Values for keysType in encryptPIN and in the PIN bundle; startPinInput puts KEYS_TYPE_MK_SK
     * in the bundle when the caller set no keysType.
     */
    public static final byte KEYS_TYPE_MK_SK = 0;
    public static final byte KEYS_TYPE_DUKPT = 1; // 国密 dukpt  or des dukpt
    public static final byte KEYS_TYPE_FIXED = 2; // 国密 固定密钥 or des 固定密钥
    public static final byte KEYS_TYPE_SM4 = 3; // sm4 主密钥对工作密钥
    public static final byte KEYS_TYPE_AES = 6;

    /**
     * Values for desType; calculateMAC without desType uses DES_TYPE_3DES, and the six-argument
     * encryptPIN passes 0x01, the same value.
     */
    public static final byte DES_TYPE_DES = 0x00; // des类型
    public static final byte DES_TYPE_3DES = 0x01; // 3des类型
    public static final byte DES_TYPE_SM4 = 0x02; // sm4类型
    public static final byte DES_TYPE_AES = 0x03;

    public static final byte ALGORITHMTYPE_PINBLOCK = 0x02;
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_F = 0x03;
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_RANDOM = 0x04; // 随机数取代PAN
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_F = 0x05; // 0xFF取代PAN
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_RANDOM = 0x06;
    public static final byte ALGORITHMTYPE_USE_SM4 = 0x07;
    public static final byte ALGORITHMTYPE_DO_NOTHING = 0x08;

    /**
     * Each CBC code is the matching low code with bit 0x80 set, for example 0x80 | 0x03 gives 0x83
     * for the use-PAN, supply-F variant.
     */
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_RANDOM = (byte) 0x86;

    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_F = (byte) 0x83;

    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_RANDOM = (byte) 0x84;

    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_F = (byte) 0x85;

    public static final byte PAN_FLAG_PAN = 0x00;
    public static final byte PAN_FLAG_ENCRYPTED_PINBLOCK = 0x09;
    public static final byte PAN_FLAG_PAN_HASH_VALUE = 0x01;

    public static final byte DECODE_KEY_TYPE_DES_MASTER = 0x00;
    public static final byte DECODE_KEY_TYPE_TRANS = 0x01;
    public static final byte DECODE_KEY_TYPE_SM4_MASTER = 0x02;
    public static final byte DECODE_KEY_TYPE_AES_MASTER = 0x03;

    /*
     * keytype
     */
    public static final byte KEY_TYPE_GM_UNENCTYPTED_KEY = 0x04;
    /**
     * Several of these codes share a value: GM unencrypted and transfer are both 0x04, and DES and
     * AES unencrypted are both 0x06. A byte alone therefore names a key kind only within the call
     * it is passed to.
     */
    public static final byte KEY_TYPE_ENCTYPTED_KEY = 0x01;
    public static final byte KEY_TYPE_DES_KEY = 0x06;
    public static final byte KEY_TYPE_GM_ENCTYPTED_KEY = 0x03;
    public static final byte KEY_TYPE_UNENCTYPTED_KEY = 0x02;
    public static final byte KEY_TYPE_TRANSFER_KEY = 0x04;
    public static final byte KEY_TYPE_MASTER_KEY = 0x05;
    /**
     * The SM4 and AES transfer and master codes are the base codes 0x04 and 0x05 plus 0x10 or
     * 0x20, so 0x05 becomes 0x15 for SM4 and 0x25 for AES.
     */
    public static final byte KEY_TYPE_SM4_TRANSFER_KEY = 0x14;
    public static final byte KEY_TYPE_SM4_MASTER_KEY = 0x15;
    public static final byte KEY_TYPE_AES_TRANSFER_KEY = 0x24;
    public static final byte KEY_TYPE_AES_MASTER_KEY = 0x25;
    public static final byte KEY_TYPE_AES_UNENCTYPTED_KEY = 0x06;

    /*
     * kek type
     */
    public static final byte KEK_TYPE_MASTER_ENCTYPT_MASTER = 0x02;
    public static final byte KEK_TYPE_TRANS_ENCTYPT_MASTER = 0x01;
    public static final byte KEK_TYPE_UNENCTYPT_MASTER = (byte) 0xFF;
    public static final byte KEK_TYPE_TRANS_ENCTYPT_TRANS = 0x03;
    public static final byte KEK_TYPE_TRANS_ISSUING_PRIVATE = 0x04;

    public static final byte ENCRYPT_MODE_CBC_ENCRYPT = 0x01;
    public static final byte ENCRYPT_MODE_CBC_DECRYPT = 0x03;
    /**
     * The direct-decrypt and direct-encrypt values have their nibbles swapped: 0xF0 against 0x0F.
     */
    public static final byte ENCRYPT_MODE__DIRECT_DECRYPT = (byte) 0xF0;
    public static final byte ENCRYPT_MODE_DIRECT_ENCRYPT = 0x0F;

    public static final byte DES_ALGORITHM_MODE_ENCRYPT = 0x00;

    public static final byte DES_ALGORITHM_MODE_DECRYPT = 0x01;
    public static final byte DES_COMPUTATATION_KEY_TYPE_TMS = 0x01;
    public static final byte DES_COMPUTATATION_KEY_TYPE_DES = 0x00;
    public static final byte DES_COMPUTATATION_KEY_TYPE_SM4_TMS = 0x02;
    public static final byte DES_COMPUTATATION_KEY_TYPE_AES_TMS = 0x03;

    public static final byte WORK_KEY_TYPE_DATA_KEY = 0x01;
    public static final byte WORK_KEY_TYPE_PIN_KEY = 0x02;
    public static final byte WORK_KEY_TYPE_MAC_KEY = 0x03;

    /**
     * SM4 work-key codes are the DES data, PIN and MAC codes plus 0x10; the AES codes further down
     * add 0x20 in the same way.
     */
    public static final byte WORK_KEY_TYPE_SM4_DATA_KEY = 0x11;
    public static final byte WORK_KEY_TYPE_SM4_PIN_KEY = 0x12;
    public static final byte WORK_KEY_TYPE_SM4_MAC_KEY = 0x13;

    public static final byte MAC_CALCULATION_MODE_MAC_X99 = (byte) 0x00;

    public static final byte MAC_CALCULATION_MODE_MAC_X919 = 0x01;

    public static final byte MAC_CALCULATION_MODE_ECB = 0x02;

    public static final byte MAC_CALCULATION_MODE_MAC_9606 = 0x03;

    /**
     * CMAC_AES and MAC_CMAC share the value 0x06, so the device cannot tell which of the two the
     * caller meant.
     */
    public static final byte MAC_CALCULATION_MODE_CMAC_AES = 0x06;

    public static final byte MAC_CALCULATION_MODE_MAC_CMAC = 0x06;

    public static final byte MAC_CALCULATION_MODE_MAC_CBC = 4;

    public static final  byte MAC_KEY_TYPE_DES=1;
    public static final  byte MAC_KEY_TYPE_SM4=2;
    public static final  byte MAC_KEY_TYPE_AES=3;
    /**
     * The ECB modes 0x02 and 0x04 fill the gaps between the CBC modes 0x01 and 0x03.
     */
    public static final byte ENCRYPT_MODE_ECB_ENCRYPT=0x02;

    public static final  byte ENCRYPT_MODE_ECB_DECRYPT=0x04;


    public static final byte WORK_KEY_TYPE_AES_DATA_KEY = 0x21;
    public static final byte WORK_KEY_TYPE_AES_PIN_KEY = 0x22;
    public static final byte WORK_KEY_TYPE_AES_MAC_KEY = 0x23;

    public static final byte KEY_TYPE_AES_ENCTYPTED_KEY = 5;

    public static final byte INPUT_PIN_TYPE_SCREEN = 0x04;
    public static final byte INPUT_PIN_TYPE_SM4_SCREEN = 0x05;

    public static final byte INPUT_PIN_TYPE_AES_SCREEN = 0x07;

    /**
     * Kept by startPinInput and cast to byte when input starts, so only the low 8 bits reach the
     * service; for example 300 becomes 44.
     */
    private int mPinKeyIndex;

    /**
     * The context that did the binding; unBind needs the same one to call unbindService.
     */
    private Context context;

    DeviceServiceEngine engine;

    /**
     * The PIN bundle after startPinInput has filled in its defaults; it is passed as-is to
     * inputOnlinePin.
     */
    private Bundle param;

    /**
     * Package-private, like mPadinPad and isBinded, so classes in this package can read it.
     */
    OperationPinListener listener;
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static Ped self;

    /**
     * Intent action for the PIN service; startPinInput also sets the target package, so the bind
     * is explicit.
     */
    public static final String ACTION = "com.evretec.aidlserver.PinService";

    /**
     * Remote PIN pad handle; it is null until the connection supplies it and is reset by unBind.
     * While it is null, cancelPinRequest returns false and doStartPinInputAfterConnected cannot
     * run.
     */
    PinPad mPadinPad = null;

    /**
     * One connection object serves both bindService and unbindService; Android matches the two
     * calls by this object.
     */
    private ServiceConnection serviceConnection = new PinServiceConnection(this);

    /**
     * Guards unBind so that unbindService is called only while this flag is true; unBind clears
     * it.
     */
    boolean isBinded = false;

    private Ped() {
    }

    public static Ped getInstance() {
        if (self == null) {
            self = new Ped();
        }
        return self;
    }

    /**
     * Passes every argument unchanged to CmdPed and returns its output bytes; any exception it
     * throws propagates.
     */
    public byte[] DESComputation(byte keyIdx, byte keyType, byte mode, byte desType, byte[] data) throws PINPADException, SDKException {
        return CmdPed.getInstance().DESComputation(keyIdx, keyType, mode, desType, data);
    }

    /**
     * Computes a key check value in software from a plain hex key by encrypting eight zero bytes
     * with it. A 16-character key, for example "0123456789ABCDEF", is treated as single DES; a
     * 32-character key goes through TDES_DOUBLE. Null or any other length gives null. The whole
     * returned block is handed back, not just a prefix, so callers compare full arrays.
     */
    public byte[] calculateKeyCheckValue(String keyHex) {
        byte[] checkValue = new byte[8];
        if (keyHex == null) {
            return null;
        }
        byte[] kcv;
        if (keyHex.length() == 16) {
            kcv = DESUtil.encrypt(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(keyHex));
            System.arraycopy(kcv, 0, checkValue, 0, checkValue.length);
            return kcv;
        } else if (keyHex.length() == 32) {
            kcv = EncryptUtil.TDES_DOUBLE(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(keyHex));
            System.arraycopy(kcv, 0, checkValue, 0, checkValue.length);
            return kcv;
        }
        return null;
    }

    /**
     * Uses the same CmdPed call as calculateWKeyKCV, so the two methods behave alike; the device
     * reads the key stored at keyIndex.
     */
    public byte[] calculateKeyKCV(byte keyIndex, byte keyType) throws SDKException, PINPADException {
        return CmdPed.getInstance().calculateWKeyKCV(keyIndex, keyType);
    }

    /**
     * Defaults desType to DES_TYPE_3DES and delegates to the seven-argument overload.
     */
    public MACResult calculateMAC(byte tIdx, byte keyIdx, String data, byte[] iv, byte macAlg, byte[] extentData) throws SDKException,
            PINPADException {
        return calculateMAC(tIdx, keyIdx, data, iv, macAlg, extentData, DES_TYPE_3DES);
    }

    public byte[] calculateWKeyKCV(byte keyindex, byte keyType) throws SDKException, PINPADException {
        return CmdPed.getInstance().calculateWKeyKCV(keyindex, keyType);
    }

    /**
     * Returns false without a remote call when no PIN pad is connected; RemoteException from the
     * service propagates.
     */
    public boolean cancelPinRequest() throws RemoteException {
        if (mPadinPad != null) {
            return mPadinPad.cancelPinRequest();
        }
        return false;
    }

    public boolean deleteMasterKey(byte keyIndex) throws PINPADException, SDKException {
        return deleteMasterKey(keyIndex, DELETE_KEY_TYPE_DES);
    }

    /**
     * Delegates with a null expandVector.
     */
    public byte[] desEncByWKey(byte keyidx, byte keyType, byte tdeAlgo, byte encFlg, byte[] inData, byte[] iv) throws SDKException,
            PINPADException {
        return desEncByWKey(keyidx, keyType, tdeAlgo, encFlg, inData, iv, null);
    }

    /**
     * The byte casts keep only the low 8 bits. The call resolves to the six-argument int overload
     * with iv null, which then adds desType 0x01.
     */
    public String encryptPIN(int keyIdx, int keysType, int panFlag, byte[] customData, String pan) throws SDKException, PINPADException {
        return encryptPIN((byte) keyIdx, (byte) keysType, (byte) panFlag, customData, pan, null);
    }

    /**
     * Unlike encryptPIN, this returns the full string array from CmdPed instead of only its first
     * element.
     */
    public String[] encryptPin(int keyIdx, int keysType, int panFlag, byte[] customData, String pan, byte[] iv, byte desType) throws SDKException, PINPADException {
        Log.d("TAG", "mKeyIdx:" + keyIdx + "  keysType:" + keysType + "  panFlag:" + panFlag + "   desType:" + desType);
        return CmdPed.getInstance().encryptPIN((byte) keyIdx, (byte) keysType, (byte) panFlag, customData, pan, iv, desType);
    }

    public boolean formatKeyArea() throws PINPADException, SDKException {
        return CmdPed.getInstance().formatKeyArea();
    }

    public byte[] getRandom(byte randomDataLen) throws SDKException {
        return CmdPed.getInstance().getRandom(randomDataLen);
    }

    public byte[] getTouchScreenState() throws SDKException {
        return CmdPed.getInstance().getTouchScreenState();
    }

    /**
     * Treats a key as present whenever the device returns a non-null KCV for it. A device or SDK
     * error counts as absent and gives false, and both ints are cut to their low byte first.
     */
    public boolean isKeyExist(int type, int idx) {
        try {
            byte keyType=(byte)type;
            byte index=(byte)idx;
            byte[] kvc= calculateWKeyKCV(index,keyType);
            if(kvc!=null){
                return true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (PINPADException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the text between the first "V" and " (" in the firmware version and parses it as a
     * float; for example "V1.2 (x)" gives 1.2, which passes the 0.1 threshold. Only SDKException
     * is caught, so a missing " (" or a non-numeric part ends in a runtime exception.
     */
    @Deprecated
    public boolean isSupportSafePinPad() {
        try {
            String fmVer = TerminalManager.getInstance().getDeviceInfo().getFirmwareVersion();
            float version = Float.valueOf(fmVer.substring(fmVer.indexOf("V") + 1, fmVer.indexOf(" ("))).floatValue();
            return version >= 0.1;
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delegates to loadMKey with KEY_TYPE_ENCTYPTED_KEY as checkMode, so both indices must lie in
     * 1..100 or the result is false.
     */
    public boolean loadEncryptMKey(byte keyType, byte keyIndex, String keyData, int decryptionKeyIndex, String kcvData, boolean tmsKey) throws SDKException,
            PINPADException {
        return loadMKey(keyType, keyIndex, keyData, decryptionKeyIndex, Ped.KEY_TYPE_ENCTYPTED_KEY, kcvData, tmsKey);
    }

    public boolean loadKEK(byte keyType, byte kekIndex, byte[] keyData, byte[] kcv) throws PINPADException,
            SDKException {
        // CmdPed takes the KCV before the key data, so the two arguments change places here.
        return CmdPed.getInstance().loadKEK(keyType, kekIndex, kcv, keyData);
    }

    /**
     * 加载由主密钥加密的主密钥
     *
     * @param keyIndex 密钥索引
     * @param keyData  密钥数据
     * @param isTmsKey 是否tms 密钥
     * @return 执行结果
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadMKey(byte keyIndex,String keyData,boolean isTmsKey)throws SDKException, PINPADException {
        // Sends no KCV, so the result is true whenever both indices are in range and the device
        // call does not throw.
        return loadMKey((byte)0X02,keyIndex,keyData,0X01,0X02,null,isTmsKey);
    }

    public boolean loadMasterKey(KeyParams keyParams) throws SDKException, PINPADException {
        // Out-of-range indices return false before any device command is sent.
        if (keyParams.getKeyIndex() < 1 || keyParams.getKeyIndex() > 100
                || keyParams.getDecryptionKeyIndex() < 1 || keyParams.getDecryptionKeyIndex() > 100) {
            return false;
        }
        byte[] kcvData = !TextUtils.isEmpty(keyParams.getKcv()) ? StringUtil.hexStr2Bytes(keyParams.getKcv()) : null;
        byte[] keyBytes = StringUtil.hexStr2Bytes(keyParams.getKeyData());
        byte[] kcv = CmdPed.getInstance().loadMasterKey(keyParams.getKekType(), keyParams.getKeyIndex(), keyParams.getDecryptionKeyIndex(), keyParams.isTmsKey(), keyParams.getKeyType(), keyBytes, kcvData, StringUtil.hexStr2Bytes(keyParams.getCbcInitialValue()));
        // With no expected KCV nothing is compared, although the key has already been loaded.
        if (TextUtils.isEmpty(keyParams.getKcv())) {
            return true;
        }
        // Compares only as many leading bytes as the expected hex gives; for example "A1B2C3"
        // checks the first 3 returned bytes.
        byte[] resultKcv = new byte[keyParams.getKcv().length() / 2];
        System.arraycopy(kcv, 0, resultKcv, 0, resultKcv.length);
        if (Arrays.equals(resultKcv, StringUtil.hexStr2Bytes(keyParams.getKcv()))) {
            return true;
        }
        return false;
    }

    public boolean loadPlainDesKey(byte keyIndex, String keyData) throws SDKException,
            PINPADException {
        return CmdPed.getInstance().loadPlainDesKey(keyIndex, StringUtil.hexStr2Bytes(keyData));
    }


    /**
     * Empty or null key data is rejected before the device is reached. The key is loaded through
     * loadMasterKey with fixed type 0x03, decryption index 1 and checkMode 0x02.
     */
    public boolean loadPlainKEK(byte kekIndex, byte[] keyData, byte[] kcv) throws SDKException, PINPADException {
        byte[] kcvBytes;
        if (keyData == null || keyData.length <= 0) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] kcvData = CmdPed.getInstance().loadMasterKey((byte) 0x03, kekIndex,
                (byte) 0x01, false, 0x02, keyData, kcv);
        if (kcv == null) {
            return true;
        }
        // This check runs after the key has been written, so a KCV shorter than 4 bytes throws
        // even though the load already happened.
        if (kcv.length < 4) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Only the first 4 bytes of the expected and returned KCVs are compared, however long the
        // caller's array is.
        kcvBytes = new byte[4];
        System.arraycopy(kcv, 0, kcvBytes, 0, kcvBytes.length);
        byte[] byteKcv = new byte[4];
        System.arraycopy(kcvData, 0, byteKcv, 0, byteKcv.length);
        if (Arrays.equals(byteKcv, kcvBytes)) {
            return true;
        }
        return false;
    }

    /**
     * 加载 /修改 TMK
     *
     * @param keyIndex 密钥索引
     * @param tmsKey   未使用
     * @param keyData  密钥数据
     * @param kcv      密钥校验值
     * @return 执行结果
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadTMK(byte keyIndex, boolean tmsKey, String keyData, String kcv) throws SDKException,
            PINPADException {
        // Ignores tmsKey and always loads with keyType 0x01, decryption index 1, checkMode 0x02
        // and tmsKey false.
        return loadMKey((byte) 0x01, keyIndex, keyData, 0X01, 0X02, kcv, false);
    }

    /**
     * @param tmkIndex        解密密钥索引
     * @param keyType         密文密钥类型
     * @param keyIndex        密钥索引
     * @param keyData         密钥数据
     * @param kcv             密钥校验值
     * @return 执行结果
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadTWK(byte tmkIndex, byte keyType, byte keyIndex, String keyData, String kcv) throws SDKException,
            PINPADException {
        byte[] keyDataBytes, keyBuffer, kcvData;
        keyDataBytes = kcv != null ? StringUtil.hexStr2Bytes(kcv) : null;
        // Decrypts with type 0x01 under the key at tmkIndex.
        keyBuffer = CmdPed.getInstance().loadWorkKey(keyType, tmkIndex, keyIndex, (byte) 0x01,
                StringUtil.hexStr2Bytes(keyData), keyDataBytes);
        // A null or empty kcv skips the comparison; an empty string is still converted and sent,
        // because only null becomes a null byte array above.
        if (TextUtils.isEmpty(kcv)) {
            return true;
        }
        kcvData = new byte[kcv.length() / 2];
        System.arraycopy(keyBuffer, 0, kcvData, 0, kcvData.length);
        if (Arrays.equals(kcvData, StringUtil.hexStr2Bytes(kcv))) {
            return true;
        }
        return false;
    }

    public boolean loadWorkKey(byte keyIndex, byte keyType, String dataKey,String kcv) throws SDKException, PINPADException {
        byte[] keyDataBytes, keyBuffer, kcvData;
        keyDataBytes = kcv != null ? StringUtil.hexStr2Bytes(kcv) : null;
        // keyIndex serves as both the decrypting key index and the target index, with decryption
        // type 0x00.
        keyBuffer = CmdPed.getInstance().loadWorkKey(keyType, keyIndex, keyIndex, (byte) 0x00,
                StringUtil.hexStr2Bytes(dataKey), keyDataBytes);
        // Only null skips the check here, unlike the isEmpty test in the other loaders.
        if (kcv == null) {
            return true;
        }
        kcvData = new byte[kcv.length() / 2];
        System.arraycopy(keyBuffer, 0, kcvData, 0, kcvData.length);
        if (Arrays.equals(kcvData, StringUtil.hexStr2Bytes(kcv))) {
            return true;
        }
        return false;
    }

    public boolean loadWorkKeyByIdx(byte keyIndex, byte keyType, byte tikID, String dataKey, String kcv) throws SDKException, PINPADException {
        // Decryption type 0x00 is filled in; keyIndex becomes tIdx and tikID becomes keyIdx in the
        // six-argument overload.
        return loadWorkKeyByIdx(keyIndex, keyType, tikID, (byte) 0x00, dataKey, kcv);
    }

    public boolean releaseTouchScreen() throws SDKException {
        // Releases the touch screen with mode 0x01; takeoverTouchScreen sends 0x00 to claim it.
        return CmdPed.getInstance().switchTouchScreen((byte) 0X01, null, (byte) 0X00, (byte) 0XFF);
    }

    /**
     * @param context
     * @param mKeyIdx 主密钥号
     * @param extras  输PIN 参数
     * @throws SDKException
     */
    public void startPinInput(Context context, int mKeyIdx, Bundle extras, OperationPinListener listener) throws SDKException {
        // A null bundle is rejected, so the defaults below always have a bundle to write into.
        if(extras==null){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (extras != null) {
            // "encrypted" copies "isOnline" when the caller set it and is true otherwise; the
            // caller's bundle is changed in place.
            if(extras.containsKey("isOnline")){
                extras.putBoolean("encrypted",extras.getBoolean("isOnline"));

            }else {
                extras.putBoolean("encrypted", true);
            }
            if (!extras.containsKey("pinAlgMode")) {
                extras.putInt("pinAlgMode", 0);
            }
            if (!extras.containsKey("keysType")) {
                extras.putInt("keysType", Ped.KEYS_TYPE_MK_SK);
            }
            // Attaches the PAN EmvL2 holds for the PIN pad, if any, so the service can build a
            // PAN-bound PIN block.
            String pan = EmvL2.getInstance(context, context.getPackageName()).getPanOfPinPad();
            if (pan != null) {
                extras.putString("selfPan", pan);
            }

        }
        // The state is stored before binding because doStartPinInputAfterConnected reads these
        // fields once the service is connected.
        this.context = context;
        this.mPinKeyIndex = mKeyIdx;
        this.param = extras;
        this.listener = listener;
        Intent intent = new Intent(ACTION);
        intent.setPackage("com.evretec.pinservice");
        // bindService returns at once and the connection arrives later. Its result is only logged,
        // so a failed bind leaves the listener uncalled.
        boolean isBind = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("bindRes-----:" + isBind);
        // The PAN is cleared right after being copied into the bundle, so each PIN entry uses it
        // once.
        EmvL2.getInstance(context, context.getPackageName()).clearPanOfPinPad();

    }

    public boolean switchInterruptTouchScreen(int mode) throws SDKException {
        return CmdPed.getInstance().switchInterruptTouchScreen((byte) mode);
    }

    public boolean takeoverTouchScreen(byte[] extras, int touchArea, byte timeout) throws SDKException {
        return CmdPed.getInstance().switchTouchScreen((byte) 0X00, extras, (byte) touchArea, timeout);
    }

    public byte[] touchScreenPinpad(byte type, int line, byte[] cmdBuf) throws SDKException, PINPADException {
        return CmdPed.getInstance().touchScreenPinpad(type, (byte) line, cmdBuf);
    }

    public void unBind() {
        // Without the flag set, this does nothing and keeps the stored context and handle.
        if (isBinded) {
            Log.e("tag", "unBind-----");
            context.unbindService(serviceConnection);
            mPadinPad = null;
            isBinded = false;
        }
    }

    /**
     * Checks oldKey by comparing its software KCV with the device KCV of the key at keyIndex, then
     * loads newKey in its place. Null keys, a mismatch or any exception give false. Only 8- or
     * 16-byte keys yield a software KCV.
     */
    public boolean updateMasterKey(int keyIndex, byte[] oldKey, byte[] newKey) {
        if (oldKey != null && newKey != null) {
            byte[] oldDefaultMasterKey=null;
            //先校验原主密钥
            try {
                oldDefaultMasterKey = calculateWKeyKCV((byte) keyIndex, (byte) 0x05);
            } catch (PINPADException e) {
                e.printStackTrace();
                // When the device answers with this particular error code, the built-in default
                // master key stands in for the stored one, and its software KCV becomes the
                // expected value.
                if(PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())){
                    oldDefaultMasterKey=calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
                }
            } catch (SDKException e) {
                e.printStackTrace();
            }
            byte[] oldMasterKey = calculateKeyCheckValue(StringUtil.byte2HexStr(oldKey));
            // Arrays.equals needs the same length as well as the same content, so a device KCV
            // shorter than the 8-byte software block never matches.
            if (oldDefaultMasterKey != null && oldMasterKey != null && Arrays.equals(oldDefaultMasterKey, oldMasterKey)) {
                try {
                    // The expected KCV is the full 8-byte software block for newKey, so loadMKey
                    // checks all 8 returned bytes.
                    return loadMKey((byte) 0x01, (byte) keyIndex, StringUtil.byte2HexStr(newKey), 0X01, 0X02, StringUtil.byte2HexStr(calculateKeyCheckValue(StringUtil.byte2HexStr(newKey))), false);
                } catch (SDKException e) {
                    e.printStackTrace();
                } catch (PINPADException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public MACResult calculateMAC(byte tIdx, byte keyIdx, String data, byte[] iv, byte macAlg, byte[] extentData, byte desType) throws SDKException, PINPADException {
        // The data hex is converted to bytes; the fixed 0x00 and 0x03 bytes go into the CmdPed
        // call alongside the caller's values.
        return CmdPed.getInstance().calculateMAC(tIdx, (byte) 0x00, keyIdx, (byte) 0x03, StringUtil.hexStr2Bytes(data), iv, macAlg, extentData, desType);
    }

    public boolean deleteMasterKey(byte keyIndex, byte algorithmID) throws PINPADException, SDKException {
        return CmdPed.getInstance().deleteMasterKey(keyIndex, algorithmID);
    }

    public byte[] desEncByWKey(byte keyidx, byte keyType, byte tdeAlgo, byte encFlg, byte[] inData, byte[] iv, byte[] expandVector) throws SDKException,
            PINPADException {
        return CmdPed.getInstance().desEncByWKey(keyidx, keyType, tdeAlgo, encFlg, inData, iv, expandVector);
    }

    public String encryptPIN(int keyIdx, int keysType, int panFlag, byte[] customData, String pan, byte[] iv) throws SDKException,
            PINPADException {
        // Fixes desType at 0x01 and delegates to the seven-argument overload.
        return encryptPIN((byte) keyIdx, (byte) keysType, (byte) panFlag, customData, pan, iv, (byte) 0x01);
    }

    public byte[] getRandom(int randomDataLen) throws SDKException {
        // Cuts the int to a byte, so 256 asks for 0 bytes and 200 is sent as -56.
        return CmdPed.getInstance().getRandom((byte) randomDataLen);
    }

    /**
     * 加载主密钥对
     *
     * @param keyType            加密密钥类型
     * @param keyIndex           密钥索引
     * @param keyData            密钥密文
     * @param decryptionKeyIndex 解密密钥索引
     * @param checkMode          主密钥类型
     * @param kcvData            密钥校验值, 为空时不校验
     * @param tmsKey             是否tms 密钥
     * @return 是否执行成功
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadMKey(byte keyType, byte keyIndex, String keyData, int decryptionKeyIndex, int checkMode, String kcvData, boolean tmsKey) throws SDKException,
            PINPADException {
        // Both the target and the decrypting key index must lie in 1..100; otherwise false is
        // returned without a device call.
        if (keyIndex >= 1 && keyIndex <= 100 && decryptionKeyIndex >= 1 && decryptionKeyIndex <= 100) {
            byte[] kcv = !TextUtils.isEmpty(kcvData) ? StringUtil.hexStr2Bytes(kcvData) : null;
            byte[] keyDataByte = StringUtil.hexStr2Bytes(keyData);
            byte[] buffer = CmdPed.getInstance().loadMasterKey(keyType, keyIndex, (byte) decryptionKeyIndex, tmsKey, checkMode, keyDataByte, kcv);
            if (TextUtils.isEmpty(kcvData)) {
                return true;
            }
            // Compares the returned KCV's prefix with the expected one; for example "1A2B3C4D"
            // checks 4 bytes.
            byte[] keyKcv = new byte[kcvData.length() / 2];
            System.arraycopy(buffer, 0, keyKcv, 0, keyKcv.length);
            if (Arrays.equals(keyKcv, StringUtil.hexStr2Bytes(kcvData))) {
                return true;
            }
        }
        return false;
    }

    public boolean loadWorkKeyByIdx(byte tIdx, byte keyType, byte keyIdx, byte decrypKeyType, String keyData, String kcvData) throws SDKException, PINPADException {
        byte[] kcv, buffer;
        kcv = kcvData != null ? StringUtil.hexStr2Bytes(kcvData) : null;
        buffer = CmdPed.getInstance().loadWorkKey(keyType, tIdx, keyIdx, decrypKeyType, StringUtil.hexStr2Bytes(keyData), kcv);
        // isEmpty covers both null and ""; for "", an empty array was still sent above.
        if (TextUtils.isEmpty(kcvData)) {
            return true;
        }
        kcv = new byte[kcvData.length() / 2];
        System.arraycopy(buffer, 0, kcv, 0, kcv.length);
        if (Arrays.equals(kcv, StringUtil.hexStr2Bytes(kcvData))) {
            return true;
        }
        return false;
    }

    public String encryptPIN(int keyIdx, int keysType, int panFlag, byte[] customData, String pan, byte[] iv, byte desType) throws SDKException,
            PINPADException {
        Log.d("TAG", "mKeyIdx:" + keyIdx + "  keysType:" + keysType + "  panFlag:" + panFlag + "   desType:" + desType);
        // Only the first string of the result is returned; any further elements are dropped.
        String[] r = CmdPed.getInstance().encryptPIN((byte) keyIdx, (byte) keysType, (byte) panFlag, customData, pan, iv, desType);
        return r[0];
    }

    public MACResult calculateMAC(byte tIdx, byte keyIdx, String data, byte[] iv, byte panFlag) throws SDKException, PINPADException {
        // The fifth argument goes on as macAlg, extentData is null, and desType becomes 3DES
        // through the six-argument overload.
        return calculateMAC(tIdx, keyIdx, data, iv, panFlag, null);
    }

    /**
     * 加载 工作密钥
     *
     * @param keyParams 工作密钥参数
     * @return 是否执行成功
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadWorkKey(KeyParams keyParams) throws SDKException, PINPADException {
        byte[] keyDataKcv = null;
        if (keyParams.getKcv() != null) {
            keyDataKcv = StringUtil.hexStr2Bytes(keyParams.getKcv());
        }
        // Uses the CmdPed overload that also takes a CBC initial value; the decrypting key index
        // and type come from keyParams.
        byte[] buf = CmdPed.getInstance().loadWorkKey(keyParams.getKeyType(),
                keyParams.getDecryptionKeyIndex(),
                keyParams.getKeyIndex(),
                keyParams.getDecryptionKeyType(),
                StringUtil.hexStr2Bytes(keyParams.getKeyData()), keyDataKcv, StringUtil.hexStr2Bytes(keyParams.getCbcInitialValue()));
        // A null or empty expected KCV skips the comparison after the key has already been loaded.
        if (TextUtils.isEmpty(keyParams.getKcv())) {
            return true;
        }
        byte[] keyKcv = new byte[keyParams.getKcv().length() / 2];
        System.arraycopy(buf, 0, keyKcv, 0, keyKcv.length);
        if (Arrays.equals(keyKcv, StringUtil.hexStr2Bytes(keyParams.getKcv()))) {
            return true;
        }
        return false;
    }

    /**
     * The 16 bytes take the 32-hex triple-DES path in calculateKeyCheckValue and are used only by
     * updateMasterKey's fallback.
     */
    private final byte[] DEFAULT_MASTER_KEY = new byte[]{
            0x38, 0x38,
            0x38, 0x38,
            0x38, 0x38,
            0x38, 0x38,
            0x38, 0x38,
            0x38, 0x38,
            0x38, 0x38,
            0x38, 0x38
    };


    /**
     * Starts PIN input on the connected pad with the stored key index, bundle and new result and
     * error listeners built on this instance. mPadinPad must be non-null first. A RemoteException
     * is only printed, so the caller gets no signal.
     */
    final void doStartPinInputAfterConnected() {
        try {
            mPadinPad.inputOnlinePin((byte) mPinKeyIndex, param,
                    new PinResultListener(this), new PinErrorListener(this));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
