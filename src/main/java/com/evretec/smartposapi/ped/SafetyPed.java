/*
 * Runs secure PIN entry on the touch screen through Ped. initPed checks the caller's button list,
 * takes over the touch screen with length limits, timeout and an encryption flag, then sends one
 * coordinate string for all buttons and parses the device's reply into a map from key id to key
 * value. startPinInput checks key index and PAN, turns the algorithm or storage type into device
 * codes, passes status bar, home key and touch control to the secure side through
 * setTouchPinModel2, and starts a TouchPedAsynTask. While entry runs, screen off/on is watched by
 * a broadcast receiver or a polling ScreenMonitorThread, which hands the touch screen back and
 * forth. initPed must succeed before startPinInput, and endInputPin drops the task and the
 * singleton, so the next getInstance needs a new initPed.
 */
package com.evretec.smartposapi.ped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.CommonUtils;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.HardWareInfoUtil;
import com.evretec.utils.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafetyPed {

    static final String TAG = "SafetyPed";
    /**
     * 是否打印调试信息
     */
    private static final boolean DEBUG = false;
    /**
     * MKSK-TDES 算法
     */
    public static final int PIN_ALGO_MKSK_3DES = 0x01;
    /**
     * MKSK-AES 算法
     */
    public static final int PIN_ALGO_MKSK_AES = 0x02;
    /**
     * MKSK-SM4 算法
     */
    public static final int PIN_ALGO_MKSK_SM4 = 0x03;
    /**
     * DUPKPT-TDES 算法
     */
    public static final int PIN_ALGO_DUPKPT_3DES = 0x04;

    /**
     * Format0 的PIN block 格式
     */
    public static final int PIN_BLOCK_FORMAT_0 = 0x03;
    /**
     * Format1 的PIN block 格式
     */
    public static final int PIN_BLOCK_FORMAT_1 = 0x04;
    /**
     * Format2 的PIN block 格式
     */
    public static final int PIN_BLOCK_FORMAT_2 = 0x05;
    /**
     * Format3 的PIN block 格式
     */
    public static final int PIN_BLOCK_FORMAT_3 = 0x06;

    /**
     * 自定义 的PIN block 格式
     */
    public static final int PIN_BLOCK_CUSTOM_1 = 0x07;
    /**
     * 自定义 的PIN block 格式
     */
    public static final int PIN_BLOCK_CUSTOM_2 = 0x08;
    /**
     * 自定义 的PIN block 格式
     */
    public static final int PIN_BLOCK_CUSTOM_3 = 0x83;
    /**
     * 自定义 的PIN block 格式
     */
    public static final int PIN_BLOCK_CUSTOM_4 = 0x84;
    /**
     * 自定义 的PIN block 格式
     */
    public static final int PIN_BLOCK_CUSTOM_5 = 0x85;
    /**
     * 自定义 的PIN block 格式
     */
    public static final int PIN_BLOCK_CUSTOM_6 = 0x86;

    /**
     * MKSK_DES 密钥 在密码键盘中的存储 类型
     */
    public static final int PIN_KEYSTOR_MKSK_DES = 0x01;
    /**
     * MKSK_AES 密钥 在密码键盘中的存储 类型
     */
    public static final int PIN_KEYSTOR_MKSK_AES = 0x02;
    /**
     * MKSK_SM4 密钥 在密码键盘中的存储 类型
     */
    public static final int PIN_KEYSTOR_MKSK_SM4 = 0x03;
    /**
     * DUKPT_DES 密钥 在密码键盘中的存储 类型
     */
    public static final int PIN_KEYSTOR_DUKPT_DES = 0x04;

    /**
     * split takes a regex, where a bare "|" means alternation, so the escaped form is needed to
     * split on the literal bar.
     */
    private final static String SEPARATOR_VERTICAL_LINE = "|";
    private final static String SEPARATOR_VERTICAL_LINE_DE = "\\|";
    private final static String SEPARATOR_HORIZONTAL_LINE = "-";

    /**
     * One-letter button tags that start each entry of the coordinate string; parseRandomKeyBoard
     * reads the tag back from the reply and keeps only entries tagged TAG_NUM.
     */
    private final static String TAG_NUM = "N";
    private final static String TAG_CANCEL = "C";
    private final static String TAG_CONF = "E";
    private final static String TAG_DEL = "B";
    private final static String TAG_DEL_ALL = "R";
    private final static String TAG_DEF = "Z";

    /**
     * Set by unlockSystemScreen and cleared by releaseScreenLock only while it is held.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Opened once, on the first getInstance call, under the "PinPadConfig" name.
     */
    private static SharedPreferences mPreferences;

    /**
     * At most one entry task is kept; startPinInput interrupts and replaces it, cancelPinInput
     * cancels and clears it, and switchTouchScreen pauses or resumes its status polling.
     */
    private static TouchPedAsynTask mTask;
    /**
     * Picks receiver or polling thread for screen monitoring; it must keep the same value from
     * enabling to disabling, because the disable path uses it to decide which one to tear down.
     */
    private static boolean isSleepUseBroadcast;
    /**
     * Taken only when a new singleton is created, so after endInputPin clears the singleton the
     * next getInstance call replaces it.
     */
    private static Context mContext;
    private static SafetyPed self;

    /**
     * Set by initPed before the key checks run, so it can be non-null even after a failed initPed;
     * parseRandomKeyBoard matches reply coordinates against it.
     */
    private List<KeyCoorInfo> keyCoorInfoList = null;
    /**
     * The init bundle with defaults filled in; it is set only after the key list passes its
     * checks, so startPinInput treats null as "initPed not done" and later reads its encrypted
     * flag.
     */
    private Bundle tempParam;
    private int timeout = 60;
    private static ScreenMonitorThread mPowerThread;
    private static boolean isSupportProcFile = true;
    /**
     * Status bar state recorded when entry starts, so that disabling touch PIN can put it back.
     */
    private static boolean mStatusBarState;

    /**
     * Cached result of isSupported; startPinInput calls isSupported again only while this is
     * false.
     */
    private static boolean mIsSupported;

    /**
     * Registered for screen off/on only when isSleepUseBroadcast is true.
     */
    private static BroadcastReceiver mPowerReceiver = new ScreenStateReceiver2();

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static SafetyPed getInstance(Context context) {
        // Lazy singleton; a context passed while an instance already exists is ignored.
        if (self == null) {
            self = new SafetyPed();
            mContext = context;
            if (mPreferences == null) {
                mPreferences = context.getSharedPreferences("PinPadConfig", Context.MODE_PRIVATE);
            }
        }
        return self;
    }

    /**
     * 初始化密码键盘输入--安全触摸屏
     * @param paramInit 参数集合，可包含以下key和value
     *                           int 数组 key(lenLimit) 这个数组放输入密码的长度范围(如：int[0, 4]代表输入密码的长度从0到4)(默认{0, 6})
     *                           Integer key(timeout)超时时间 (默认为60秒)
     *                           boolean key(encrypted) 是否加密 (默认true)
     *                           int 数组 key(displaykeyvalue) 10个数字键的键值，传入时使用顺序键盘
     * @param keyCoorInfos 密钥坐标数据，有几个键码就传几个KeyCoorInfo对象，不允许有相同的键码出现，所有按钮键码都通过此参数传进来
     * @return 随机键盘的键值与对应键码
     */
    public Map<String, String> initPed(Bundle paramInit,List<KeyCoorInfo> keyCoorInfos) {
        Log.d(TAG, "initPed---paramInit:" + paramInit);
        //arithmeticType：1随机键盘，0顺序键盘
        byte arithmeticType = 1;
        //displayType: 0显示星号，1显示密码的键值（比如输入1显示1，输入2显示2）
        byte displayType = 1;
        // Placeholder array; getAllBtnCoordStr indexes it only when the keyboard is ordered, so
        // its single entry is never read on the random path.
        int[]  displaykeyvalueType =new int[]{0};

        if (keyCoorInfos == null) {
            Log.e(TAG, "keyCoorInfos is null");
            return null;
        }
        keyCoorInfoList = keyCoorInfos;

        // Used only to catch empty or duplicate key ids; the map returned to the caller is built
        // separately by parseRandomKeyBoard.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyCoorInfos.size(); i++) {
            String str = keyCoorInfos.get(i).getKeyId();
            if (StringUtil.isEmpty(str)) {
                Log.e(TAG, "keyCoorInfos have key is empty");
                return null;
            } else if (map.containsKey(str)) {
                Log.e(TAG, "keyCoorInfos have more than one of the same key:" + str);
                return null;
            } else {
                map.put(str, "");
            }
        }

        // Missing keys are filled with defaults directly in the caller's Bundle, so the caller
        // sees lenLimit, timeout and encrypted added to it.
        if (paramInit != null) {
            Log.d(TAG, "lenLimit:" + paramInit.getIntArray("lenLimit"));
            Log.d(TAG, "timeout:" + paramInit.getInt("timeout"));

            if (paramInit.containsKey("encrypted")) {
                Log.d(TAG, "encrypted:" + paramInit.getBoolean("encrypted"));
            }

            if (!paramInit.containsKey("lenLimit")) {
                paramInit.putIntArray("lenLimit", new int[]{0, 6});
            }
            if (!paramInit.containsKey("timeout")) {
                paramInit.putInt("timeout", 60);
            }
            if (!paramInit.containsKey("encrypted")) {
                paramInit.putBoolean("encrypted", true);
            }
            // Ordered layout only with exactly ten digit values; any other length, e.g. 9, falls
            // back to random.
            if (paramInit.containsKey("displaykeyvalue")) {
                displaykeyvalueType=paramInit.getIntArray("displaykeyvalue");
                if(displaykeyvalueType.length==0||displaykeyvalueType.length!=10){
                    arithmeticType=1;
                }else{
                    arithmeticType=0;
                }
            }else{
                arithmeticType=1;
            }
        } else {
            // Without parameters, a fresh bundle gets the defaults: lengths 0 to 6, 60 s timeout,
            // encrypted.
            paramInit = new Bundle();
            arithmeticType=1;
            paramInit.putIntArray("lenLimit", new int[]{0, 6});
            paramInit.putInt("timeout", 60);
            paramInit.putBoolean("encrypted", true);
        }

        tempParam = paramInit;

        int[] lenLimit = paramInit.getIntArray("lenLimit");
        // Sorting in place means order does not matter: {6, 4} becomes "4|6". The array inside the
        // bundle is reordered too.
        Arrays.sort(lenLimit);
        String pinLength = "";
        for (int i = 0; i < lenLimit.length; i++) {
            pinLength = pinLength + lenLimit[i] + SEPARATOR_VERTICAL_LINE;
        }
        // Drops the trailing bar; an empty lenLimit leaves pinLength "" and skips this step.
        if (!StringUtil.isEmpty(pinLength)) {
            pinLength = pinLength.substring(0, pinLength.length() - 1);
        }

        timeout = paramInit.getInt("timeout");
        byte encrypted;
        // Encryption is sent as a byte: -1 (all bits set) when on, 0 when off.
        if (paramInit.getBoolean("encrypted", true)) {
            encrypted = (byte) -1;
        } else {
            encrypted = (byte) 0;
        }

        Log.v(TAG, "pinLength=" + pinLength);
        try {
            // If the takeover returns false, the method falls through and returns null without
            // sending any buttons.
            boolean isTouchScreen = Ped.getInstance().takeoverTouchScreen(pinLength.getBytes(), timeout, encrypted);
            Log.d(TAG, "takeoverTouchScreen=" + isTouchScreen);
            if (isTouchScreen) {
                String btnStr = getAllBtnCoordStr(keyCoorInfoList, displaykeyvalueType,arithmeticType);
                com.evretec.utils.Log.i(TAG, "button coord str " + btnStr);
                if (!StringUtil.isEmpty(btnStr)) {
                    //K21应用版本不低于1.6.4时按键盘类型设置显示方式
                    byte displayT =compareK21AppVersion("1.6.4")?arithmeticType:displayType;
                    // The device receives the button count and the coordinate string, and replies
                    // with the layout it actually used, which is mapped back to key ids.
                    byte[] pwdData = Ped.getInstance().touchScreenPinpad(displayT, keyCoorInfoList.size(), btnStr.getBytes());
                    return parseRandomKeyBoard(new String(pwdData));
                } else {
                    com.evretec.utils.Log.e(TAG, "k21 return The password order is empty");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查 是否支持密码键盘输入
     * @return true 支持, false 不支持
     */
    public boolean isSupported() {
        Log.d(TAG, "isSupported()");

        boolean isTouchScreen = false;

        try {
            DeviceInfo di = TerminalManager.getInstance().getDeviceInfo();
            // X990 firmware below 1.4.2 is rejected before any hardware check, and the cached flag
            // is set to false.
            if (di != null && !StringUtil.isEmpty(di.getAppVersion())) {
                String projectName = CommonHelper.getK21Pro(di.getAppVersion());
                Log.v(TAG, "k21 app pro:" + projectName);
                if ("X990".equalsIgnoreCase(projectName)
                        && CommonUtils.cmpVersion(CommonHelper.getK21AppVer(di.getAppVersion()), "1.4.2") < 0) {
                    Log.v(TAG, "k21 app is lower than 1.4.2");
                    mIsSupported = false;
                    return false;
                }
            }

            //比较硬件信息
            byte[] info = TerminalManager.getInstance().getHardwareInfo();

            // Touch-screen support is read from the parsed hardware info; if parsing fails or an
            // SDKException is thrown, the result stays false.
            if (HardWareInfoUtil.getInstance().init(info)) {

                isTouchScreen = HardWareInfoUtil.getInstance().isTouchScreenModel();
            }
        } catch (SDKException e1) {
            e1.printStackTrace();
        }
        Log.d(TAG, "isSupported:" + isTouchScreen);
        mIsSupported = isTouchScreen;
        return isTouchScreen;
    }

    /**
     * 启动密码键盘输入--安全触摸屏
     @param extramData  数据集合： int keyIndex:密钥索引 (必须，1~100)  String pan:卡号 (必须)  int algorithmType:算法类型
     @param listener 密码输入监听
     */
    public void startPinInput(Bundle extramData,OperationPedListener listener) throws PINPADException {
        Log.d(TAG, "startPinInput-------");

        if (extramData == null || listener == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Both fields are set by initPed; tempParam only after the key list passes its checks.
        if (keyCoorInfoList == null || tempParam == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_NO_INIT);
        }

        if (!mIsSupported) {
            mIsSupported = isSupported();
            if (!mIsSupported) {
                Log.e(TAG, "please call isSupported() first， or not support-------");
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
        }

        Log.d(TAG, "keyIndex:" + extramData.getInt("keyIndex"));
        Log.d(TAG, "pan set:" + (extramData.getString("pan") != null));
        Log.d(TAG, "algorithmType:" + extramData.getInt("algorithmType"));
        Log.d(TAG, "pinblockType:" + extramData.getInt("pinblockType"));

        if (extramData.containsKey("random")) {
            Log.d(TAG, "random:" + StringUtil.byte2HexStr(extramData.getByteArray("random")));
        }

        Log.d(TAG, "keyStorType:" + extramData.getInt("keyStorageType"));

        com.evretec.utils.Log.d(TAG, "confirmReturnTag:" + extramData.getBoolean("confirmReturnTag"));

        // keyIndex is required and must be 1 to 100; a missing key throws before the range check
        // runs.
        if (!extramData.containsKey("keyIndex")) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        } else {
            int keyIndex = extramData.getInt("keyIndex", 1);
            if (keyIndex < 1 || keyIndex > 100) {
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
            }
        }

        String panStr;
        // The pan key must be present, but a null or empty value is accepted and sent as ""; a
        // non-empty PAN must be 13 to 20 characters, so 16 passes and 12 throws.
        if (!extramData.containsKey("pan")) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        } else {
            panStr = extramData.getString("pan");
            if (panStr != null && !"".equals(panStr)) {
                if (panStr.length() > 20 || panStr.length() < 13) {
                    throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
                }
            } else {
                panStr = "";
            }
        }

        // Defaults are written into the caller's bundle: MKSK 3DES and Format0 (0x03).
        if (!extramData.containsKey("algorithmType")) {
            extramData.putInt("algorithmType", PIN_ALGO_MKSK_3DES);
        }

        if (!extramData.containsKey("pinblockType")) {
            extramData.putInt("pinblockType", PIN_BLOCK_FORMAT_0);
        }

        // Stays -1 whenever keyStorageType is given, because only the algorithm branch assigns it.
        byte desType = (byte) -1;
        int keysType =0;

        // With no storage type, the algorithm gives both codes; e.g. MKSK AES gives desType 3 and
        // keysType 6, which becomes 7 below. Unknown algorithms are treated as MKSK 3DES.
        if(!extramData.containsKey("keyStorageType")){
            int l = extramData.getInt("algorithmType");
            switch (l) {
                case PIN_ALGO_MKSK_3DES:
                    desType = (byte)1;
                    keysType = 0;
                    break;
                case PIN_ALGO_MKSK_AES:
                    desType = (byte)3;
                    keysType = 6;
                    break;
                case PIN_ALGO_DUPKPT_3DES:
                    desType = (byte)1;
                    keysType = 1;
                    break;

                case PIN_ALGO_MKSK_SM4:
                    desType = (byte)2;
                    keysType = 3;
                    break;
                default:
                    desType = (byte)1;
                    keysType = 0;
                    break;
            }
        }else{
            int keyStor = extramData.getInt("keyStorageType");
            // An unknown storage type leaves keysType 0, so it ends up as 4, the same as MKSK DES.
            switch (keyStor) {
                case PIN_KEYSTOR_MKSK_DES:
                    keysType = 0;
                    break;
                case PIN_KEYSTOR_MKSK_AES:
                    keysType = 6;
                    break;

                case PIN_KEYSTOR_DUKPT_DES:
                    keysType = 1;
                    break;

                case PIN_KEYSTOR_MKSK_SM4:
                    keysType = 3;
                    break;
            }
        }
        // Turns the intermediate codes into the values passed to the task: 0→4, 1→8, 3→5, 6→7;
        // e.g. SM4 goes 3→5.
        if (keysType == 3) {
            keysType = 5;
        } else if (keysType == 6) {
            keysType = 7;
        } else if (keysType == 0) {
            keysType = 4;
        }  else if (keysType == 1) {
            keysType = 8;
        }
        // The final code is written back into the caller's bundle under keyStorageType.
        extramData.putInt("keyStorageType",keysType);
        Log.d(TAG, "after desType:" + desType);
        Log.d(TAG, "after keysType:" + extramData.getInt("keyStorageType"));

        try {
            // Must be read before setTouchPinModel2, because that call uses it to choose receiver
            // or polling thread.
            isSleepUseBroadcast = extramData.getBoolean("sleepBroadcast", false);
            Log.v(TAG, "sleepBroadcast:" + isSleepUseBroadcast);
            
            // The touch takeover and screen monitoring are switched on before the old task is
            // interrupted and the new one started.
            setTouchPinModel2(mContext, true);
            if (mTask != null) {
                mTask.interrupt();
            }
            mTask = null;
            mTask = new TouchPedAsynTask(
                    mContext,
                    extramData.getInt("keyIndex", 1),
                    extramData.getInt("pinblockType", PIN_BLOCK_FORMAT_0),
                    keysType,
                    desType,
                    panStr,
                    extramData.getByteArray("random"),
                    tempParam.getBoolean("encrypted", true),
                    extramData.getBoolean("confirmReturnTag"),
                    listener);
            mTask.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, endInputPin restores system control and clears the singleton, so initPed
            // is needed again.
            endInputPin();
        }
    }

    /**
     * 取消密码键盘输入
     * @return true-取消操作成功; false-取消操作失败
     */
    public boolean endInputPin() {
        Log.d(TAG, "endInputPin()---");
        // Reports false only if cancelPinInput throws; setTouchPinModel2 catches its own
        // RemoteException and SDKException, so those still give true.
        boolean isCancel = false;
        try {
            cancelPinInput();
            isCancel = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isCancel;
    }

    private String getAllBtnCoordStr(List<KeyCoorInfo> keyCoorInfos) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < keyCoorInfos.size(); i++) {
            KeyCoorInfo keyCoorInfo = keyCoorInfos.get(i);
            String type = TAG_NUM;
            if (keyCoorInfo.getType() == 1) {
                type = TAG_CONF;
            } else if (keyCoorInfo.getType() == 2) {
                type = TAG_CANCEL;
            } else if (keyCoorInfo.getType() == 3) {
                type = TAG_DEL;
            } else if (keyCoorInfo.getType() == 4) {
                type = TAG_DEL_ALL;
            }
            sb.append(getBtnCoordString(type, keyCoorInfos.get(i)) + SEPARATOR_HORIZONTAL_LINE);
        }

        return sb.toString();
    }

    // 按键类型：0数字键，1确认，2取消，3删除，4全部删除
    private String getAllBtnCoordStr(List<KeyCoorInfo> keyCoorInfos,int[] displaykeyvalueType,byte arithmeticEnabled) {
        StringBuffer sb = new StringBuffer();
        String displayValue="";
        int z=0;

        for (int i = 0; i < keyCoorInfos.size(); i++) {
            KeyCoorInfo keyCoorInfo = keyCoorInfos.get(i);
            String type = TAG_NUM;
            if (keyCoorInfo.getType() == 1) {
                type = TAG_CONF;
                displayValue="13";
            } else if (keyCoorInfo.getType() == 2) {
                type = TAG_CANCEL;
                displayValue="27";
            } else if (keyCoorInfo.getType() == 3) {
                type = TAG_DEL;
                displayValue="08";
            } else if (keyCoorInfo.getType() == 4) {
                type = TAG_DEL_ALL;
                displayValue="24";
            }else if(keyCoorInfo.getType()==0){
                type=TAG_NUM;
                if(arithmeticEnabled==1){
                    displayValue="Z";
                }else{
                    // z counts number keys only, so an eleventh number key on an ordered keyboard
                    // indexes past the ten values and throws, which initPed turns into null.
                    int nNum = displaykeyvalueType[z] + 48;
                    displayValue = nNum+"";
                    z++;
                }

            }
            sb.append(getBtnCoordString(type, keyCoorInfos.get(i),displayValue) + SEPARATOR_HORIZONTAL_LINE);
        }

        return sb.toString();
    }

    /**
     * Enabling starts screen monitoring (a thread is started only if none is running), records the
     * status bar state, then hands status bar, home key and touch to the secure side. Disabling
     * releases the touch screen and stops monitoring. A RemoteException or SDKException from any
     * step skips the steps after it.
     */
    protected static void setTouchPinModel2(Context context, boolean isTouchPin) {
        Log.v(TAG, "setTouchPinModel(" + isTouchPin + ")");
        SoSDKManager mSoSDKManager = (SoSDKManager) context
                .getSystemService("SoSDKService");
        try {
            if (!isTouchPin) {
                Ped.getInstance().releaseTouchScreen();
                if (isSleepUseBroadcast) {
                    try {
                        context.unregisterReceiver(mPowerReceiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mPowerThread != null) {
                        mPowerThread.stopRequested = true;
                        mPowerThread.interrupt();
                        mPowerThread = null;
                    }
                }
            } else {
                if (isSleepUseBroadcast) {
                    context.registerReceiver(mPowerReceiver, getFilter());
                } else {
                    if (mPowerThread == null) {
                        mPowerThread = new ScreenMonitorThread();
                        mPowerThread.start();
                    }
                }
            }

            if (isTouchPin) {
                // Read after monitoring starts but before the status bar is changed, so it records
                // the state from before entry.
                getStatusBarState();
            }

            Log.v(TAG, "set control to :" + isTouchPin);
            // Enabling always passes true. Disabling passes the recorded state: true if it was
            // true, otherwise false.
            mSoSDKManager.setStatusbarState(mStatusBarState && !isTouchPin ? !isTouchPin : isTouchPin);
            mSoSDKManager.setKeyHomeState(isTouchPin);
            mSoSDKManager.setK21UsingTP(isTouchPin);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    private static void getStatusBarState() {
        SoSDKManager sm = (SoSDKManager) mContext.getSystemService("SoSDKService");
        try {
            mStatusBarState = sm.getStatusbarState();
            Log.d(TAG, "status bar state=" + mStatusBarState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void cancelPinInput() {
        Log.d(TAG, "cancelPinInput()----");
        if (mTask != null) {
            mTask.cancel();
            // Clears the calling thread's interrupt flag after cancelling the task.
            Thread.interrupted();
        }
        setTouchPinModel2(mContext, false);
        mTask = null;
        // Dropping the singleton also drops keyCoorInfoList and tempParam, so a later entry needs
        // getInstance and initPed again.
        self = null;
    }

    private static IntentFilter getFilter() {
        IntentFilter i = new IntentFilter();
        i.addAction(Intent.ACTION_SCREEN_OFF);
        i.addAction(Intent.ACTION_SCREEN_ON);
        return i;
    }

    /**
     * Reads the proc file in 512-char chunks and, where the marker appears, takes one character at
     * a fixed offset from it; "0" means ready. A marker split across two chunks is not found.
     * Without the marker, or on any IOException, including a missing file, it falls back to
     * PowerManager.isScreenOn.
     */
    static boolean getScreenPrepareStatus() {
        String state = "0";
        FileReader reader = null;

        try {
            reader = new FileReader("/proc/gt1x_debug");
            char[] buff = new char[512];
            int temp = -1;
            String temptString = null;
            while ((temp = reader.read(buff)) != -1) {
                temptString = new String(buff, 0, temp);
                if (temptString.contains("EvretecTpState=")) {
                    int index = temptString.indexOf("EvretecTpState=");
                    state = temptString.substring(index + 13, index + 13 + 1);
                    Log.d(TAG, "getScreenStatus: state={" + state + "}");
                    reader.close();
                    return state.equalsIgnoreCase("0") ? true : false;
                }
            }
            Log.e(TAG, "getScreenPrepareStatus: unsupport proc gt1x_debug, use PowerManager.isScreenOn");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            reader.close();
            isSupportProcFile = false;
            return pm.isScreenOn();

        } catch (IOException e) {
            Log.e(TAG, "getScreenPrepareStatus: get state error, use PowerManager.isScreenOn");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return pm.isScreenOn();
        }
    }

    private String getBtnCoordString(String type, KeyCoorInfo keyCoorInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(type).append(SEPARATOR_VERTICAL_LINE).append(TAG_DEF).append(SEPARATOR_VERTICAL_LINE).append(getBtnCoordinate(keyCoorInfo));
        return sb.toString();
    }

    private String getBtnCoordString(String type, KeyCoorInfo keyCoorInfo, String randomValue) {
        StringBuffer sb = new StringBuffer();
        sb.append(type).append(SEPARATOR_VERTICAL_LINE).append(randomValue).append(SEPARATOR_VERTICAL_LINE).append(getBtnCoordinate(keyCoorInfo));
        return sb.toString();
    }

    private String getBtnCoordinate(KeyCoorInfo keyCoorInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(keyCoorInfo.getX1()).append(SEPARATOR_VERTICAL_LINE).append(keyCoorInfo.getY1()).append(SEPARATOR_VERTICAL_LINE).append(
                keyCoorInfo.getX2()).append(SEPARATOR_VERTICAL_LINE).append(keyCoorInfo.getY2());
        return sb.toString();
    }


    /**
     * Polls every 320 ms while a broadcast receiver is not used. The first screen-off poll gives
     * touch back to the system and marks it not ready. On later screen-on polls where the panel
     * reports ready, touch is switched to the secure side each time; on the second such poll
     * (retryTimes 2) it is marked ready and the counters reset.
     */
    private static class ScreenMonitorThread extends Thread {

        private boolean touchReady = true;
        private boolean screenOffHandled = false;

        /**
         * Set by setTouchPinModel2 before interrupt; interrupt only cuts the sleep short, and the
         * loop ends on its next check of this flag.
         */
        private boolean stopRequested = false;

        public void run() {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            int retryTimes = 0;
            while (!stopRequested) {
                boolean isScreenOff = !pm.isScreenOn();
                if (isScreenOff) {
                    if (!screenOffHandled) {
                        screenOffHandled = true;
                        touchReady = false;
                        SafetyPed.switchTouchScreen(false);
                        retryTimes = 0;
                    }
                }

                if (stopRequested) {
                    return;
                }

                if (!isScreenOff) {
                    if (!touchReady) {
                        boolean isTouchScreenReady = SafetyPed.getScreenPrepareStatus();
                        SafetyPed.setK21UsingTP(true);
                        if (isTouchScreenReady) {
                            // retryTimes is never negative, so this always passes; the
                            // post-increment only counts ready polls toward 2.
                            if (retryTimes++ >= 0) {
                                SafetyPed.switchTouchScreen(true);
                                if (retryTimes == 2) {
                                    touchReady = true;
                                    screenOffHandled = false;
                                    retryTimes = 0;
                                }
                            }
                        }
                    }
                }

                if (stopRequested) {
                    return;
                }

                try {
                    Thread.sleep(320);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Sets the K21 touch flag, waits 100 ms, then sets the Ped interrupt mode (0 for secure touch,
     * 1 to release it), and pauses the task's status polling while touch is released.
     */
    static void switchTouchScreen(boolean isTouchScreen) {
        Log.d(TAG, "switchTouchScreen: isK21Screen=" + isTouchScreen);
        try {

            setK21UsingTP(isTouchScreen);
            Thread.sleep(100);
            Ped.getInstance().switchInterruptTouchScreen(isTouchScreen ? 0 : 1);
            if (mTask != null) {
                mTask.setStopGetStatus(!isTouchScreen);
            }
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 作用：设置使用K21触屏
     */
    static void setK21UsingTP(boolean isK21Screen) {
        SoSDKManager mSoSDKManager = (SoSDKManager) mContext.getSystemService("SoSDKService");
        try {
            // The current state is read only for the log line before it is overwritten.
            boolean b = mSoSDKManager.getK21UsingTPState();
            Log.d(TAG, "setK21UsingTP: isK21Screen=" + isK21Screen + " state=" + b);
            mSoSDKManager.setK21UsingTP(isK21Screen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setPinLength(byte[] pinLength) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("KeyLength", pinLength.length);
        for (int i = 0; i < pinLength.length; i++) {
            editor.putInt("Length" + i, pinLength[i]);
        }
        editor.commit();
    }

    private byte[] getPinLength() {
        byte[] buf = null;
        if (mPreferences != null) {
            int length = mPreferences.getInt("KeyLength", -1);
            if (length == -1) {
                return null;
            }
            buf = new byte[length];
            for (int i = 0; i < length; i++) {
                int len = mPreferences.getInt("Length" + i, -1);
                buf[i] = (byte) len;
            }
        }
        return buf;
    }

    private boolean comparePinLength(byte[] b1, byte[] b2) {
        if ((b1 != null) && (b2 != null)) {
            if (b1.length != b2.length) {
                return false;
            }
            for (int i = 0; i < b1.length; i++) {
                if (b1[i] != b2[i]) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private static void releaseScreenLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private static void unlockSystemScreen() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DPA");
        mWakeLock.acquire();
    }

    /**
     * Returns false only when the project is X990 and its firmware is below the given version,
     * e.g. 1.6.3 vs 1.6.4. Missing device info, other projects and SDKException all give true.
     */
    private static boolean compareK21AppVersion(String k21AppVersion) {
        try {
            boolean b = true;
            DeviceInfo di = TerminalManager.getInstance().getDeviceInfo();
            if (di != null && !StringUtil.isEmpty(di.getAppVersion())) {
                String projectName = CommonHelper.getK21Pro(di.getAppVersion());
                com.evretec.utils.Log.v(TAG, "k21 app pro:" + projectName);
                if ("X990".equalsIgnoreCase(projectName)) {
                    if (CommonUtils.cmpVersion(CommonHelper.getK21AppVer(di.getAppVersion()), k21AppVersion) < 0) {
                        com.evretec.utils.Log.v(TAG, "k21 app is lower than " + k21AppVersion);

                        b = false;
                    }
                }
            }
            return b;
        } catch (SDKException e1) {
            e1.printStackTrace();
        }

        return true;
    }

    private String showLength(byte[] length) {
        String len = "";
        for (int i = 0; i < length.length; i++) {
            len = len + length[i] + " ";
        }
        return len;
    }

    /**
     * Each reply entry is split into tag, value and four coordinates. The entry is matched to a
     * button by all four coordinates, and only number-key entries are stored, as keyId → value. An
     * entry with fewer than six fields throws, and the catch returns only the pairs collected up
     * to that point.
     */
    private Map<String, String> parseRandomKeyBoard(String str) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            String[] pinResult = str.split(SEPARATOR_HORIZONTAL_LINE);
            for (int i = 0; i < pinResult.length; i++) {
                String[] pinBuf;

                pinBuf = pinResult[i].split(SEPARATOR_VERTICAL_LINE_DE);
                for (int j = 0; j < keyCoorInfoList.size(); j++) {
                    KeyCoorInfo keyCoorInfo = keyCoorInfoList.get(j);
                    if (keyCoorInfo != null && (keyCoorInfo.getX1() + "").equals(pinBuf[2]) && (keyCoorInfo.getY1() + "").equals(pinBuf[3])
                            && (keyCoorInfo.getX2() + "").equals(pinBuf[4]) && (keyCoorInfo.getY2() + "").equals(pinBuf[5])) {
                        if (TAG_NUM.equals(pinBuf[0])) {
                            map.put(keyCoorInfo.getKeyId(), pinBuf[1]);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
