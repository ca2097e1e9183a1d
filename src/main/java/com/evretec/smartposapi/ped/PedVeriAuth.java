/*
 * Wraps a PIN pad service, obtained from the platform's SDK system service, in one shared object
 * that applications open once and then use for PIN entry, pad display text, key loading, MAC and
 * DES work, random numbers and touch-screen control. open stores the remote PinPad and sets
 * isBinded, which most operations check first; close clears both. PIN entry goes through
 * listenForPin, which normalises the caller's Bundle, keeps it in mParam and asks the service for
 * input. waitForPin adds a blocking poll on the confirm, cancel and error flags. The key, MAC and
 * random-number calls bypass the remote PinPad and go through CmdPed, Ped or TerminalManager
 * instead.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinpadservice.OperationPinListener;
import com.evretec.aidl.pinpadservice.PinPad;
import com.evretec.aidl.pinpadservice.PinPadInputListener;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.cipher.SM4Utils;

import java.util.Arrays;

public class PedVeriAuth {
    static final String TAG = PedVeriAuth.class.getSimpleName();
    /**
     * 数字键盘输入确认
     */
    boolean isConfirm = false;
    /**
     * 用户取消输入
     */
    boolean isUserCancel = false;
    /**
     * 输入发生错误
     */
    boolean isError = false;
    /**
     * 服务是否已经连接上
     */
    boolean isBinded = false;
    /**
     * 是否已经开始获取密码
     */
    boolean isStartPinBlock = false;
    /**
     * 获取PIN时需提供的一些数据
     */
    Bundle mParam = new Bundle();
    /**
     * 服务端返回的mResult
     */
    int mResult = 0;
    /**
     * 最后一次输入获得的密码原始数据
     */
    byte[] mPin = null;
    /**
     * 输入密码结果监听
     */
    OperationPinListener operationListener;

    private PinPadInputListener listener;

    /**
     * The single shared instance, so every caller sees the same open state, PIN buffer and entry
     * flags.
     */
    private static PedVeriAuth instance;

    private Context mContext;

    /**
     * Intent action used only by the deprecated bindPinPad path.
     */
    public static final String ACTION = "com.evretec.aidlserver.PinPadService";
    /**
     * Name passed to Context.getSystemService in open to reach the SDK manager that hands out the
     * PinPad.
     */
    private static final String SDK_SERVICE = "SoSDKService";
    /**
     * 密码键盘服务
     */
    PinPad mPadinPad = null;
    /**
     * 开始等待PIN输入的时间
     */
    long startTime = 0;
    /**
     * Connection object used by both bindPinPad and unBindPinPad; it is built with this instance.
     */
    @Deprecated
    private ServiceConnection serviceConnection = new PedServiceConnection(this);
    /**
     * Fallback key whose check value stands in for the stored key's when the PED reports
     * PINPAD_CODE_ERR_ORIGIN_KEY_EXIST during a master key update.
     */
    private final byte[] DEFAULT_MASTER_KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * 业务实现
     */
    private OperationPinListener mListener = new PedOperationListener(this);

    private PedVeriAuth() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PedVeriAuth getInstance() {
        if (instance == null) {
            instance = new PedVeriAuth();
        }
        return instance;
    }

    /**
     * 绑定密码键盘PinPad
     *
     * @param context (上下文)
     * @return 0
     * @category 密码键盘接口
     */
    @Deprecated
    public int bindPinPad(Context context) {

        // Binds only while not open, yet returns 0 whether or not bindService succeeds.
        if (isBinded == false) {
            Intent service = new Intent(PedVeriAuth.ACTION);
            // Restricting the intent to one package makes it explicit, so it resolves to that
            // service only.
            service.setPackage("com.evretec.pinpadservice");
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return 0;
    }

    /**
     * Only logicalID 0 is accepted. It returns -1 if already open, -2 if the SDK manager or its
     * PinPad is unavailable or the remote call fails, and -3 for any other ID. The context is kept
     * for unBindPinPad.
     */
    public int open(Context context, int logicalID) {
        this.mContext = context;
        if (logicalID == 0) {
            if (isBinded == true) {
                Log.e(TAG, "\u6253\u5f00\u5931\u8d25,\u5bc6\u7801\u952e\u76d8\u5df2\u6253\u5f00");
                return -1;
            }
            SoSDKManager extService = (SoSDKManager) context
                    .getSystemService(SDK_SERVICE);
            if (extService == null) {
                isBinded = false;
                return -2;
            }
            try {
                this.mPadinPad = extService.getK21PinpadService();
                if (this.mPadinPad == null) {
                    isBinded = false;
                    return -2;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                isBinded = false;
                return -2;
            }
            isBinded = true;
            return 0;
        }
        Log.e(TAG, "\u4e0d\u5408\u6cd5\u7684logicalID");
        return -3;
    }
    /**
     * Only drops the reference and the flag; no remote call is made, and closing twice gives -1
     * the second time.
     */
    public int close() {
        if (isBinded == true) {
            isBinded = false;

            mPadinPad = null;
            return 0;
        }
        Log.e(TAG, "\u5173\u95ed\u5931\u8d25\uff0c\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
        return -1;
    }

    /**
     * 解除绑定密码键盘
     */
    @SuppressWarnings("UnusedDeclaration")
    @Deprecated
    public void unBindPinPad() {
        if (isBinded == true) {
            Log.e(TAG, "Application unBind()");

            // Uses the context stored by open, so open must have run on this instance before this
            // call.
            mContext.unbindService(serviceConnection);
            mPadinPad = null;

            isBinded = false;
        }
    }

    /**
     * Returns the field itself, not a copy, so the caller sees the same array until
     * clearOffPinData or a later entry replaces it.
     */
    public byte[] getOffPinData() {
        return mPin;
    }

    /**
     * 清理脱机PIN的密码数据
     */
    public void clearOffPinData() {
        mPin = null;
    }

    /**
     * 联机获取输入PIN
     *
     * @param param          (输入PIN密码时需要的一些信息，具体请参考PinParamKey)
     * @param timeout_ms     (超时时间，单位毫秒)
     * @param voicePrompt    (是否启用语音)
     * @param keyPrompt      (按键声音)
     * @param pinInputLister
     * @return 0 成功
     * -1密码键盘未打开
     * -2有其它操作正在使用密码键盘服务
     * @category 密码键盘接口
     */
    public int listenForPinBlock(Bundle param, int timeout_ms, boolean voicePrompt, boolean keyPrompt,
                                 OperationPinListener pinInputLister) throws SDKException {
        // Marks the request online, which makes listenForPin require a keyID; this changes the
        // caller's own Bundle.
        param.putBoolean("isOnline", true);
        return listenForPin(param, timeout_ms, voicePrompt, keyPrompt, pinInputLister);
    }

    /**
     * 脱机获取PIN密码
     *
     * @param timeout_ms     (超时时间，单位毫秒)
     * @param voicePrompt    (是否启用语音)
     * @param keyPrompt      (按键声音)
     * @param pinInputLister
     * @return 0 成功
     * -1密码键盘未打开
     * -2有其它操作正在使用密码键盘服务
     * @category 密码键盘接口
     */
    public int listenForOfflinePin(int timeout_ms, boolean voicePrompt, boolean keyPrompt,
                                   OperationPinListener pinInputLister) throws SDKException {
        // A fresh Bundle with no keyID is enough, because the keyID check applies only to online
        // requests.
        Bundle param = new Bundle();
        param.putBoolean("isOnline", false);
        return listenForPin(param, timeout_ms, voicePrompt, keyPrompt, pinInputLister);
    }

    /**
     * 取消当前获取PIN操作
     *
     * @return 0:成功 -1:密码键盘未打开 -2:cancel请求失败 -3:当前没有输入
     * @category 密码键盘接口
     */
    public int cancelRequestPin() {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        // Returns -3 when no entry is in progress. A RemoteException from the service falls
        // through to 0, just like a successful cancel.
        if (!isStartPinBlock) {
            return -3;
        }
        if (mPadinPad != null) {
            try {
                if (!mPadinPad.cancelRequest()) {
                    return -2;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * 清屏显示
     *
     * @return 0 成功，密码键盘未打开返回-1
     * @category 密码键盘接口
     */
    public int clearText() {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }

        // A missing PinPad or a remote failure still reports 0.
        if (mPadinPad != null) {
            try {
                mPadinPad.clearText();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 获取最大pin长度
     *
     * @return 密码键盘未打开返回-1
     */
    public int getMaxPINLength() {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        // Returns 0, not -1, when the reference is missing or the remote call throws.
        if (mPadinPad == null) {
            return 0;
        } else {
            try {
                return mPadinPad.getMaxPINLength();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 设置pin长度
     *
     * @param minLength 最小长度
     * @param maxLength 最大长度
     * @return 0:成功，-1密码键盘未打开，-2无效pinlen，-3PinPad设置异常
     */
    public int setPINLength(int minLength, int maxLength) {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }

        if (minLength < 0 || maxLength < 0 || (minLength > maxLength)) {
            Log.e(TAG, "\u65e0\u6548pinlen");
            return -2;
        }
        if (mPadinPad != null) {
            // Expands the range to every length in it; for example 4 and 6 give len 3 and the
            // array {4, 5, 6}, and equal bounds give a single entry.
            int len = maxLength - minLength + 1;
            int[] pinlen = new int[len];
            for (int i = 0; i < len; i++) {
                pinlen[i] = minLength + i;
            }
            try {
                mPadinPad.setPINLength(pinlen);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -3;
            }
        } else {
            return -3;
        }
        return 0;
    }


    /**
     * 设置pin长度
     *
     * @param pinlen 设置可输入的PIN长度值
     * @return 0:成功，-1密码键盘未打开，-2无效pinlen，-3PinPad设置异常
     */
    public int setPINLength(int[] pinlen) {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        // Only null is rejected; an empty array is passed on to the service unchanged.
        if (pinlen == null) {
            Log.e(TAG, "\u65e0\u6548pinlen");
            return -2;
        }
        if (mPadinPad != null) {
            try {
                mPadinPad.setPINLength(pinlen);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -3;
            }
        } else {
            return -3;
        }
        return 0;
    }

    /**
     * 在密码键盘上显示文本
     *
     * @param lineIndex [1..3] 指要显示信息的行数
     *                  <p/>
     *                  <br>
     *                  --1...显示在第一行<br>
     *                  --2...显示在第二行<br>
     *                  --3...显示在第三行
     * @param showText  要显示的文本
     * @param isCenter  是否居中
     * @return 密码键盘未打开返回-1，无效的lineIndex返回-2
     */
    public int showText(int lineIndex, String showText, boolean isCenter) {
        Log.d(TAG, "showText(" + lineIndex + ", " + showText + ", "
                + isCenter + ")");
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        if (lineIndex < 1 || lineIndex > 3) {
            Log.e(TAG, "\u65e0\u6548\u7684lineIndex");
            return -2;
        }
        if (mPadinPad != null) {

            try {

                // Returns the service's own result; a remote failure falls through to 0.
                return mPadinPad.showText(lineIndex, showText, isCenter);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    /**
     * 在密码键盘上显示文本
     *
     * @param lineIndex [1..3] 指要显示信息的行数
     *                  <p/>
     *                  <br>
     *                  --1...显示在第一行<br>
     *                  --2...显示在第二行<br>
     *                  --3...显示在第三行
     * @param showText  要显示的文本
     * @return 密码键盘未打开返回-1，无效的lineIndex返回-2
     */
    public int showText(int lineIndex, String showText) {
        return this.showText(lineIndex, showText, false);
    }

    /**
     * 校验输入密码服务是否可以获得PIN
     *
     * @param param         (输入PIN密码时需要的一些信息，具体请参考PinParamKey)
     * @param timeout_ms    (超时时间，单位毫秒)
     * @param voicePrompt   (是否启用语音)
     * @param keyPrompt     (按键声音)
     * @param offlinePinPan (脱机PIN有效)
     * @return 0 成功
     * <p/>
     * -1密码键盘未打开
     * <p/>
     * -5与密码键盘服务通信异常
     * <p/>
     * -4输入获取PIN异常（服务端返回非0值）
     * <p/>
     * -3用户取消输入
     * <p/>
     * -2有其它操作正在使用密码键盘服务
     * @category 密码键盘接口
     */
    public int waitForPinBlock(Bundle param, int timeout_ms,
                               boolean voicePrompt, boolean keyPrompt, byte[] offlinePinPan)
            throws SDKException {
        param.putBoolean("isOnline", true);
        // offlinePinPan receives a copy of the entered PIN data on confirm, so it must be at least
        // as long as that data.
        return waitForPin(param, timeout_ms, voicePrompt, keyPrompt,
                offlinePinPan);
    }

    /**
     * 校验输入脱机密码服务是否可以获得Off PIN
     *
     * @param timeout_ms  (超时时间，单位毫秒)
     * @param voicePrompt (是否启用语音)
     * @param keyPrompt   (按键声音)
     * @return 0 成功<br>
     * -1密码键盘未打开<br>
     * -5与密码键盘服务通信异常<br>
     * -4输入获取PIN异常（服务端返回非0值）<br>
     * -3用户取消输入<br>
     * -2有其它操作正在使用密码键盘服务
     * @category 密码键盘接口
     */
    public int waitForOffPinBlock(int timeout_ms, boolean voicePrompt, boolean keyPrompt)
            throws SDKException {
        Log.d(TAG, "waitForOffPinBlock--timeout_ms:" + timeout_ms
                + "  voicePrompt:" + voicePrompt);
        Bundle param = new Bundle();
        param.putBoolean("isOnline", false);
        // A null buffer means the offline PIN data stays only in mPin, where getOffPinData can
        // read it.
        return waitForPin(param, timeout_ms, voicePrompt, keyPrompt, null);
    }


    /**
     * 计算MAC（主密钥或DUKPT）
     *
     * @param macMode   算法模式
     * @param encMode   加密模式，为1时传给设备的数据长度减去128
     * @param keyType   密钥类型（十六进制字符串）
     * @param dataByte  (此处为需要计算MAC的数据)
     * @param nFrameLen 数据长度
     * @param ksnBytes  KSN，可为null
     * @param mac       计算后的MAC
     * @return 0 -成功，
     * <p/>
     * -1密码键盘未打开
     * @category 密码键盘接口
     */
    public int calculateMAC(byte macMode, byte encMode, String keyType, byte[] dataByte, byte nFrameLen, byte[] ksnBytes, MACResult mac) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        // With encMode 1, a frame length of 200 arrives as byte -56; subtracting 128 gives -184,
        // and the byte cast wraps this to 72, which is 200 minus 128.
        byte macDataLen = encMode == 1 ? (byte) (nFrameLen - 128) : nFrameLen;
        // keyType is a hex string converted to bytes here; the call returns a MACResult holding
        // both MAC and KSN.
        MACResult macResult = CmdPed.getInstance().calculateMAC(macMode, (byte) 0, encMode, (byte) 0x03, StringUtil.hexStr2Bytes(keyType), dataByte, nFrameLen, ksnBytes, macDataLen);
        // Results are copied into the caller's MACResult, which must therefore not be null.
        mac.setKSN(macResult.getKSN());
        mac.setMAC(macResult.getMAC());

        return 0;

    }

    /**
     * 计算MAC（主密钥或DUKPT）
     *
     * @param macMode   算法模式
     * @param encMode   加密模式，为1时传给设备的数据长度减去128
     * @param keyType   密钥类型（十六进制字符串）
     * @param dataByte  (此处为需要计算MAC的数据)
     * @param nFrameLen 数据长度
     * @param mac       计算后的MAC
     * @return 0 -成功，
     * <p/>
     * -1密码键盘未打开
     * @category 密码键盘接口
     */
    public int calculateMAC(byte macMode, byte encMode, String keyType, byte[] dataByte, byte nFrameLen, MACResult mac) throws SDKException, PINPADException {
        // Passes a null KSN.
        return calculateMAC(macMode, encMode, keyType, dataByte, nFrameLen, null, mac);
    }

    /**
     * 工作密钥加解密
     *
     * @param keyType    密钥类型
     * @param keyIdx     工作密钥索引
     * @param arithmetic 0：加密 1：解密
     * @param des_mode   加密模式
     * @param dataIn     输入数据
     * @param iv         IV向量
     * @param dataOut    输出数据
     * @return 正常返回输出数据长度;-1密码键盘未打开，-2 dataOut为空，-3 无结果数据
     * @category 密码键盘接口
     */
    public int desEncByWKey(byte keyType, byte keyIdx,
                            byte arithmetic, byte des_mode, byte[] dataIn, byte[] iv, byte[] dataOut) throws SDKException,
            PINPADException {
        // Passes a null os_id.
        return desEncByWKey(keyType, keyIdx, arithmetic, des_mode, dataIn, iv, null, dataOut);
    }

    /**
     * @param keyType     密钥类型
     * @param keyIdx      工作密钥索引
     * @param arithmetic  0：加密 1：解密
     * @param des_mode    加密模式
     * @param dataIn      加密数据
     * @param iv          IV向量
     * @param os_id       不用可以为null
     * @param dataOut     加密完结果，空间需能容纳输出数据
     * @return 正常返回输出数据长度;-1密码键盘未打开，-2 dataOut为空，-3 无结果数据
     * @category 密码键盘接口
     */
    public int desEncByWKey(byte keyType, byte keyIdx,
                            byte arithmetic, byte des_mode, byte[] dataIn, byte[] iv,
                            byte[] os_id, byte[] dataOut) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        if (dataOut == null) {
            return -2;
        }
        byte[] result = Ped.getInstance().desEncByWKey(
                keyType, keyIdx, arithmetic, des_mode, dataIn,
                iv, os_id);
        if (result == null) {
            return -3;
        }
        // dataOut must hold at least result.length bytes, or arraycopy throws; the returned value
        // is that length.
        System.arraycopy(result, 0, dataOut, 0, result.length);
        return result.length;
    }


    /**
     * 随机数生成
     *
     * @param numbyte_len 要产生随机数长度
     * @param rand_buf    随机数
     * @return 0 成功;-1密码键盘未打开，-2参数错误，-3未获得随机数
     * @category 密码键盘接口
     */
    public int getRandom(byte numbyte_len, byte[] rand_buf)
            throws SDKException {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }

        // A length of 0 is allowed. rand_buf must be at least as long as the returned data.
        if (numbyte_len < 0 || rand_buf == null) {
            return -2;
        }

        byte[] rand = CmdPed.getInstance().getRandom(numbyte_len);
        if (rand == null) {
            return -3;
        }
        System.arraycopy(rand, 0, rand_buf, 0, rand.length);

        return 0;
    }

    /**
     * 获取设备基本信息
     *
     * @param sn 设备序列号
     * @return 0 成功;-1密码键盘未打开，-2 sn为空，-3未获得序列号
     * @category 密码键盘接口
     */
    public int getSN(String[] sn) throws SDKException {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        if (sn == null) {
            return -2;
        }
        // sn is a one-element output array; the serial number comes from TerminalManager's product
        // query with selector 1.
        sn[0] = TerminalManager.getInstance().getProductCmd(
                (byte) 1);

        if (sn[0] == null) {
            return -3;
        }

        return 0;
    }

    /**
     * 释放触控权限
     *
     * @return 是否成功
     */
    public boolean releaseTouchScreen() throws SDKException {

        // Selector 1 releases the touch screen; the MAC argument is unused on this path and passed
        // as null.
        return CmdPed.getInstance().switchTouchScreen((byte) 1, null, (byte) 0, (byte) -1);
    }

    /**
     * 接管触控权限
     *
     * @return 是否接管成功
     */
    public boolean takeoverTouchScreen(byte[] mac, int pinpad_mac, byte max_count) throws SDKException {

        // pinpad_mac is narrowed to a byte, so only its low 8 bits reach the device.
        return CmdPed.getInstance().switchTouchScreen((byte) 0, mac, (byte) pinpad_mac, max_count);
    }

    /**
     * 获取ped触控状态
     *
     * @return 状态数据
     */
    public byte[] getTouchScreenState() throws SDKException {
        return CmdPed.getInstance().getTouchScreenState();
    }

    /**
     * 联机更新密码键盘主密钥
     *
     * @param mkeyID      主密钥ID
     * @param recoveryKey 恢复密钥，此处用于校验
     * @param newMKey     要下载的主密钥密文
     * @return 0：成功<br>
     * <p/>
     * -1密码键盘未打开<br>
     * <p/>
     * -2密钥下载失败<br>
     * <p/>
     * -3校验值获取失败
     * <p/>
     * -4读取原密钥校验值异常
     * <p/>
     * -5更新密码键盘主密钥异常
     * <p/>
     * -6恢复密钥校验值不一致
     * @category 公共
     */
    public int updateMasterKey(int mkeyID, byte[] recoveryKey, byte[] newMKey) {
        /* 下载密钥 */
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        byte[] kcv_rk;
        try {
            // Reads the check value of the key already in slot mkeyID, using type 0x05. On
            // PINPAD_CODE_ERR_ORIGIN_KEY_EXIST the default key's check value is compared instead,
            // any other PINPADException leaves null (result -3), and an SDKException returns -4.
            kcv_rk = Ped.getInstance().calculateWKeyKCV((byte) mkeyID, (byte) 0x05);
        } catch (PINPADException e) {
            e.printStackTrace();
            if (PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())) {
                kcv_rk = Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
            } else {
                kcv_rk = null;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return -4;
        }


        // The recovery key must produce exactly the same check value bytes as the stored key;
        // otherwise -6 is returned before anything is loaded.
        byte[] inputKCV = Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(recoveryKey));
        if ((kcv_rk == null) || (inputKCV == null)) {
            return -3;
        }
        if (!Arrays.equals(kcv_rk, inputKCV)) {
            return -6;
        }

        try {
            // Loads newMKey with a check value computed here from the same data. A false result
            // gives -2, and either exception gives -5.
            if (!Ped.getInstance().loadMKey((byte) 0x01, (byte) mkeyID, StringUtil.byte2HexStr(newMKey), 1, 0x02,
                    StringUtil.byte2HexStr(Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(newMKey))), false)) {
                return -2;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return -5;
        } catch (PINPADException e) {
            e.printStackTrace();
            return -5;
        }
        return 0;
    }

    /**
     * 联机更新密码键盘主密钥（KEK）
     *
     * @param mkeyID   主密钥ID
     * @param oldKEK   KEK重要分量，此处仅用于校验
     * @param newMKey  此处为用于替换的新KEK重要分量密文
     * @param mkeyType 主密钥类型
     * @return 0：成功<br>
     * <p/>
     * -1密码键盘未打开<br>
     * <p/>
     * -2密钥下载失败<br>
     * <p/>
     * -3校验值获取失败
     * <p/>
     * -4读取原密钥校验值异常
     * <p/>
     * -5更新密码键盘主密钥异常
     * <p/>
     * -6校验值不一致
     * @category 公共
     */
    public int updateMasterKeyByMkeytype(int mkeyID, byte[] oldKEK,
                                         byte[] newMKey, byte mkeyType) {
        /* 下载密钥 */
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        byte[] kcv_rk;
        byte keyType;
        // Maps key type 2 to 0x05, 4 to 0x15 and 6 to 0x25; any other value also falls back to
        // 0x05.
        if (mkeyType == 2) {
            keyType = (byte) 0x05;
        } else if (mkeyType == 4) {
            keyType = (byte) 0x15;
        } else if (mkeyType == 6) {
            keyType = (byte) 0x25;
        } else {
            keyType = (byte) 0x05;
        }

        try {
            // Uses calculateKeyKCV, where updateMasterKey uses calculateWKeyKCV; the error
            // handling is the same.
            kcv_rk = Ped.getInstance().calculateKeyKCV((byte) mkeyID, keyType);
        } catch (PINPADException e) {
            e.printStackTrace();
            if (PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())) {
                kcv_rk = Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
            } else {
                kcv_rk = null;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return -4;
        }
        byte[] inputOldKcv;
        if (mkeyType == 4) {
            // For type 4, the check value is the SM4-ECB encryption of a fixed block under the old
            // KEK.
            inputOldKcv = SM4Utils.encryptDataEcb("00000000000000000000000000000000", StringUtil.byte2HexStr(oldKEK));
        } else if (mkeyType == 6) {
            // 该类型不计算输入的校验值
            inputOldKcv = null;
        } else {
            inputOldKcv = Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(oldKEK));
        }

        if ((kcv_rk == null) || (inputOldKcv == null)) {
            return -3;
        }
        Log.e("xxx---oldKcv:" + StringUtil.byte2HexStr(kcv_rk) + "   inputOldKcv:" + StringUtil.byte2HexStr(inputOldKcv));
        // This is a prefix match on hex strings: the stored check value must begin the computed
        // one. For example, a 3-byte device check value must equal the first 6 hex characters of a
        // 16-byte SM4 result.
        if (!StringUtil.byte2HexStr(inputOldKcv).startsWith(StringUtil.byte2HexStr(kcv_rk))) {
            return -6;
        }

        try {

            // mkeyType is passed through and the check value string is empty, unlike
            // updateMasterKey, which supplies one.
            if (!Ped.getInstance().loadMKey((byte) 0x01, (byte) mkeyID, StringUtil.byte2HexStr(newMKey), 1, mkeyType,
                    "", false)) {
                return -2;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return -5;
        } catch (PINPADException e) {
            e.printStackTrace();
            return -5;
        }
        return 0;
    }

    /**
     * 更新密码键盘工作密钥
     *
     * @param minkeyID 主密钥ID
     * @param wkeyType 工作密钥类型
     * @param wkey     下载工作密钥密文，主密钥加密
     * @param wkeyKcv  下载工作密钥校验值
     * @return 0: 成功<br>
     * <p/>
     * -1:密码键盘未打开<br>
     * <p/>
     * -2：密钥下载失败
     * @category 公共
     */
    public int loadWorkKey(byte minkeyID, byte wkeyType, String wkey,
                           String wkeyKcv) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        // A false result from Ped gives -2; exceptions from it propagate to the caller.
        if (!Ped.getInstance().loadWorkKey(minkeyID, wkeyType, wkey, wkeyKcv)) {
            return -2;
        }

        return 0;

    }


    /**
     * 输入pin块<br>
     * 加密PIN，并返回处理结果
     *
     * @param dukptKeyID 指定密钥索引
     * @param apduSend   T0卡返回值
     * @param ksn        返回加密结果
     * @return 0 生成成功<br>
     * <p/>
     * -1密码键盘未打开<br>
     * <p/>
     * -2加密pin结果为空
     * @category 密码键盘接口
     */
    public int encryptPIN(int ENCRYPTION_MODE, int keysType, int dukptKeyID, byte[] apduSend,
                          String pin, byte[] starRule, String[] ksn) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        int keysTypes;

        // Derives the last command argument from keysType: 3 or 5 gives 2, 6 or 7 gives 3, and
        // anything else gives 1.
        if (keysType == 3 || keysType == 5) {
            keysTypes = 2;
        } else if (keysType == 6 || keysType == 7) {
            keysTypes = 3;
        } else {
            keysTypes = 1;
        }
        Log.d("", "keysType:keysType     type:" + keysTypes);
        String[] result = CmdPed.getInstance().encryptPIN((byte) ENCRYPTION_MODE,
                (byte) keysType, (byte) dukptKeyID, apduSend, pin,
                starRule, (byte) keysTypes);
        // An empty or null first element gives -2. Otherwise that element is copied into ksn[0],
        // so ksn needs at least one slot.
        if (result[0] == null || result[0].length() < 1) {
            return -2;
        }
        ksn[0] = result[0];

        return 0;
    }

    public int encryptPIN(int ENCRYPTION_MODE, int keysType, int dukptKeyID, byte[] apduSend,
                          String pin, String[] ksn) throws SDKException, PINPADException {
        // Each int is narrowed to a byte before being widened back, so for example 300 arrives as
        // 44; starRule is null.
        return encryptPIN((byte) ENCRYPTION_MODE, (byte) keysType, (byte) dukptKeyID, apduSend, pin, null, ksn);
    }


    /**
     * Online and offline entry both use inputOnlinePin. Offline requests have no "mkeyidx", so key
     * index 1 is used. A RemoteException is only printed.
     */
    private void doStartPinInputAfterConnected() {

        try {
            int mkeyIndex = 1;
            if (mParam != null) {
                mkeyIndex = mParam.getInt("mkeyidx", 1);
            }
            if (mPadinPad != null) {
                mPadinPad.inputOnlinePin(mkeyIndex, mParam,
                        new PedPinInputCallback(this),
                        new PedPinErrorCallback(this));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取输入PIN密码
     *
     * @param param          (输入PIN密码时需要的一些信息，具体请参考PinParamKey)
     * @param timeout_ms     (超时时间，单位毫秒)
     * @param voicePrompt    (是否启用语音)
     * @param keyPrompt      (按键声音)
     * @param pinInputLister
     * @return 0 成功
     * -1密码键盘未打开
     * -2有其它操作正在使用密码键盘服务
     * @throws SDKException param为空或联机时未指定keyID
     */
    private int listenForPin(Bundle param, int timeout_ms, boolean voicePrompt, boolean keyPrompt, OperationPinListener pinInputLister)
            throws SDKException {
        if (isBinded == false) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        if (param == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Allows one PIN entry at a time; the flag is set before the Bundle is built.
        if (isStartPinBlock == true) {
            return -2;
        }
        isStartPinBlock = true;


        param.putBoolean("voicePrompt", voicePrompt);
        param.putBoolean("keyPrompt", keyPrompt);
        // Writes languageType back, so the key is always present, defaulting to 0.
        int langType = param.getInt("languageType", 0);
        param.putInt("languageType", langType);

        // These blocks rewrite an existing key as an int. A value of another type is replaced by
        // the default given, because Bundle.getInt returns the default in that case.
        if (param.containsKey("pinAlgMode")) {
            int pinAlgMode = param.getInt("pinAlgMode", 4);
            param.putInt("pinAlgMode", pinAlgMode);
        }

        if (param.containsKey("panFlag")) {
            int panFlag = param.getInt("panFlag", 3);
            param.putInt("panFlag", panFlag);
        }

        if (param.containsKey("keysType")) {
            int keysType = param.getInt("keysType", 1);
            param.putInt("keysType", keysType);
        }

        param.putInt("timeout", timeout_ms);
        boolean isOnline = param.getBoolean("isOnline");

        if (isOnline) {
            if (param.containsKey("keyID") == false) {
                Log.e(TAG, "\u672a\u6307\u5b9a\u5de5\u4f5c\u5bc6\u94a5\u7ec4ID");
                // The flag is cleared before throwing, so a missing keyID does not block later
                // requests.
                isStartPinBlock = false;
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
            int keyIdx = param.getInt("keyID");
            // Copies keyID into "mkeyidx", the key that doStartPinInputAfterConnected reads.
            param.putInt("mkeyidx", keyIdx);
            param.putString("pan", param.getString("pan"));
        }
        // "encrypted" mirrors the online flag, which tells the service whether to return an
        // encrypted block.
        param.putBoolean("encrypted", isOnline);

        if (param.containsKey("promptString"))
            param.putString("promptString", param.getString("promptString"));
        if (param.containsKey("lineIndex_2"))
            param.putString("lineIndex_2", param.getString("lineIndex_2"));
        if (param.containsKey("lineIndex_3"))
            param.putString("lineIndex_3", param.getString("lineIndex_3"));

        // Keeps the caller's Bundle object itself, not a copy.
        mParam = param;
        this.operationListener = pinInputLister;
        doStartPinInputAfterConnected();
        return 0;
    }

    /**
     * 获取输入PIN密码
     *
     * @param param       (输入PIN密码时需要的一些信息，具体请参考PinParamKey)
     * @param timeout_ms  (超时时间，单位毫秒)
     * @param voicePrompt (是否启用语音)
     * @param keyPrompt   (按键声音)
     * @param offlinePin  (脱机PIN有效)
     * @return 0 成功
     * -1密码键盘未打开
     * -5与密码键盘服务通信异常
     * -4输入获取PIN异常（服务端返回非0值）
     * -3用户取消输入
     * -2有其它操作正在使用密码键盘服务
     */
    private int waitForPin(Bundle param, int timeout_ms,
                           boolean voicePrompt, boolean keyPrompt, byte[] offlinePin) {
        if (isBinded == false) {
            Log.e(TAG, "\u5bc6\u7801\u952e\u76d8\u672a\u6253\u5f00");
            return -1;
        }
        if (isStartPinBlock == true) {
            return -2;
        }

        // Clears the previous outcome first, so a stale confirm, cancel or error cannot end this
        // wait early.
        isConfirm = false;
        isUserCancel = false;
        isError = false;
        mResult = 0;
        startTime = System.currentTimeMillis();

        try {
            // listenForPin's return code is ignored. Its SDKException for a null param or a
            // missing online keyID is caught below as -5.
            listenForPin(param, timeout_ms, voicePrompt, keyPrompt, mListener);
            isStartPinBlock = true;

            // 轮询等待确认、取消或错误
            while (!isUserCancel) {
                if (isError) {
                    break;
                }
                // For example, with timeout_ms 3000 and no key pressed, the loop leaves after
                // about 3000 ms, none of the flags is set, and the method returns -5.
                if (timeout_ms > 0 && System.currentTimeMillis() - startTime > timeout_ms) {
                    break;
                }

                try {
                    long delay = 50;
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(isConfirm){
                    break;
                }
            }
            isStartPinBlock = false;
            // The result is chosen in order: cancel gives -3, error gives -5 when mResult is 255
            // and -4 otherwise, confirm gives 0, and anything else (a timeout) gives -5.
            if (isUserCancel) {
                return -3;
            }
            if (isError) {
                if (mResult == 255) {
                    return -5;
                }
                return -4;
            }
            if (isConfirm) {
                if (offlinePin != null) {
                    if (mPin != null) {
                        // Copies the whole of mPin, so offlinePin must be at least that long or
                        // arraycopy throws.
                        System.arraycopy(mPin, 0, offlinePin, 0, mPin.length);
                    }
                }
                return 0;
            }
            return -5;
        } catch (SDKException e) {
            e.printStackTrace();
            isStartPinBlock = false;
            return -5;
        }
    }


    public byte[] touchScreenPinpad(byte subCmd, int pinpadStatus, byte[] length) throws SDKException, PINPADException{
        // pinpadStatus is narrowed to a byte before it reaches CmdPed.
        return CmdPed.getInstance().touchScreenPinpad(subCmd,(byte)pinpadStatus,length);
    }
}
