/*
 * Drives a touch-screen PIN pad through the Ped layer. setPinPadLayout turns key rectangles into a
 * tagged coordinate string for Ped.touchScreenPinpad and maps the randomized layout it returns to
 * 13 ASCII key labels. startPinInput checks its inputs, hands the screen over with
 * setTouchPinModel(true) and Ped.takeoverTouchScreen, then starts a TouchPinAsynTask thread that
 * shares the keyCoords list built by the layout step. While the pad owns the screen, screen off/on
 * is watched either by a broadcast receiver or by ScreenPollThread, which reroutes touch input
 * through switchTouchScreen. All shared state is static, so getInstance must run before any method
 * that uses mContext or mPreferences.
 */
package com.evretec.smartposapi.ped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义密码键盘
 *
 */

@Deprecated
public class PedTouchPin {

    static final String TAG = "PedTouchPin";
    private static final boolean D = false;

    /**
     * 获取密钥过程产生异常
     */
    public static final int ERROR_CODE_INPUT_EXECPTION = -1;
    /**
     * 获取密钥过程超时
     */
    public static final int ERROR_CODE_TIME_OUT = -2;
    /**
     * pinBlock明文为null
     */
    public static final int ERROR_CODE_PLAIN_NULL = -3;
    /**
     * pinBlock加密失败
     */
    public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
    /**
     * pinBlock密文为null
     */
    public static final int ERROR_CODE_CIPHER_NULL = -5;

    /**
     * 其他错误码
     */
    public static final int ERROR_CODE_OTHER = 255;

    /**
     * SEPARATOR_VERTICAL_LINE_DE is the escaped form used with String.split, because a bare "|" is
     * regex alternation and would split between every character.
     */
    public static final String SEPARATOR_HORIZONTAL_LINE = "-";
    public static final String SEPARATOR_VERTICAL_LINE   = "|";
    public static final String SEPARATOR_VERTICAL_LINE_DE= "\\|";

    /**
     * Each key record starts with one of these tags: N for a digit, E for confirm, B for delete
     * and C for cancel. Z fills the second field on the way out, and in the records Ped returns
     * that field holds the digit the key shows.
     */
    public static final String TAG_NUM  = "N";
    public static final String TAG_DEF  = "Z";
    public static final String TAG_CONF = "E";
    public static final String TAG_DEL  = "B";
    public static final String TAG_CANCEL = "C";


    /**
     * 键盘上键的总数 0,1,2,3,4,5,6,7,8,9,清空,删除,确认
     */
    private final int keyNum = 13;

    /**
     * Ped receives this in whole seconds, so 60*1000 is sent as 60.
     */
    private int timeout_ms = 60*1000;

    /**
     * getAllBtnCoordStr rebuilds this list, and startPinInput passes the current list to
     * TouchPinAsynTask, so the task sees the rectangles from the latest setPinPadLayout call.
     */
    private List<KeyCoord> keyCoords = new ArrayList<>();
    /**
     * Written only by getScreenPrepareStatus, which sets it to false when the proc file reads as
     * empty.
     */
    private static boolean isSupportProcFile = true;

    /**
     * The singleton keeps the context of the first getInstance caller for the life of the process.
     */
    private static PedTouchPin self;

    private static Context mContext;

    private static SharedPreferences mPreferences;

    /**
     * Holds at most one task. Each startPinInput interrupts the previous task before replacing it.
     */
    private static TouchPinAsynTask mTask;

    /**
     * Acquired in unlockSystemScreen and dropped in releaseScreenLock.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * The status bar state read just before the pad takes the screen, restored when the screen is
     * released.
     */
    private static boolean mStatusBarState = false;

    private static ScreenPollThread mPowerThread;

    /**
     * Set only by the Bundle overload of startPinInput; the other overloads reuse the last value.
     * setTouchPinModel reads it both when registering and when releasing, so it decides which
     * watcher gets stopped.
     */
    private static boolean isSleepUseBroadcast;

    private static BroadcastReceiver mPowerReceiver = new ScreenStateReceiver();

    /**
     * Creates the instance lazily. Later calls ignore their context, and the "PinPadConfig"
     * preferences hold the saved PIN lengths.
     */
    @Deprecated
    public static PedTouchPin getInstance(Context context) {
        if (self == null) {
            self = new PedTouchPin();
            mContext = context;
            if (mPreferences == null) {
                mPreferences = context.getSharedPreferences("PinPadConfig",
                        Context.MODE_PRIVATE);
            }
        }
        return self;
    }

    /**
     * 设置自定义键盘状态，使用自定义密码键盘时，需要将改状态值设置为true，使用完成后再设置为false。在操作正常完成或发生错误时，调用该接口，置自定义密码键盘状态为false
     *
     * @param isK21Screen
     */
    @Deprecated
    public static void setTouchPinModel(Context context, boolean isK21Screen) {
        Log.d(TAG, "setTouchPinModel(" + isK21Screen + ")");
        SoSDKManager sdkService = (SoSDKManager) context
                .getSystemService("SoSDKService");
        try {
            // Release path: Ped gives the touch screen back first, then whichever screen-state
            // watcher was started is stopped.
            if (!isK21Screen) {
                Ped.getInstance().releaseTouchScreen();
                if (isSleepUseBroadcast) {
                    try {
                        // Unregistering a receiver that is not registered, such as on a second
                        // release, throws IllegalArgumentException. Catching it lets the status
                        // bar and flag calls below still run.
                        context.unregisterReceiver(mPowerReceiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mPowerThread != null) {
                        // The flag ends the loop at its next check, interrupt cuts short its 320
                        // ms sleep, and clearing the field lets the next takeover start a fresh
                        // thread.
                        mPowerThread.stopRequested = true;
                        mPowerThread.interrupt();
                        mPowerThread = null;
                    }
                }
            } else {
                if (isSleepUseBroadcast) {
                    context.registerReceiver(mPowerReceiver, getFilter());
                } else {
                    // Only one poll thread runs; a repeated takeover keeps the existing one.
                    if (mPowerThread == null) {
                        mPowerThread = new ScreenPollThread();
                        mPowerThread.start();
                    }
                }
            }
            // The status bar state is captured before it is hidden so the release path can restore
            // it.
            if (isK21Screen) {
                getStatusBarState();
            }
            // 屏蔽状态栏
            sdkService.setStatusbarState(isK21Screen ? isK21Screen : mStatusBarState);
            // 屏蔽HOME键
            sdkService.setKeyHomeState(isK21Screen);
            // 切换标志位
            sdkService.setK21UsingTP(isK21Screen);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to screen off and on, which mPowerReceiver handles while the pad owns the screen.
     */
    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        return filter;
    }

    /**
     * Keeps one key's rectangle as the exact strings sent to Ped, so parseRandomKeyBoard can match
     * returned records by string equality.
     */
    @Deprecated
    class KeyCoord {

        private String left;
        private String top;
        private String right;
        private String bottom;
        private byte keyValue = 0;

        public KeyCoord(String coord) {
            // A record has the form tag|value|left|top|right|bottom. Fields 0 and 1 are ignored
            // here, and fewer than six fields throws ArrayIndexOutOfBoundsException.
            String[] coords = coord.split(SEPARATOR_VERTICAL_LINE_DE);
            left = coords[2];
            top = coords[3];
            right = coords[4];
            bottom = coords[5];
        }

        public String getLeft() {
            return left;
        }

        public String getTop() {
            return top;
        }

        public String getRight() {
            return right;
        }

        public String getBottom() {
            return bottom;
        }

        /**
         * parseRandomKeyBoard fills this with the digit the matched key shows.
         */
        public void setKeyValue(byte keyValue) {
            this.keyValue = keyValue;
        }
    }

    /**
     * 保存可输入的密码长度
     *
     */
    @Deprecated
    public void setPinLength(byte[] keyLength) {
        // Writes the count under KeyLength and each entry under Length0, Length1 and so on. For
        // example, {4,6} gives KeyLength=2, Length0=4, Length1=6. mPreferences exists only after
        // getInstance.
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt("KeyLength", keyLength.length);
        for (int i = 0; i < keyLength.length; i++) {
            edit.putInt("Length" + i, keyLength[i]);
        }
        edit.commit();
    }

    /**
     * Reverses setPinLength. It returns null when nothing was saved or the preferences are not set
     * up, and a missing entry reads as -1 cast to byte.
     */
    private byte[] getPinLength() {
        int length = -1;
        byte[] pinLength = null;
        if (mPreferences != null) {
            length = mPreferences.getInt("KeyLength", -1);
            if (length == -1)
                return null;
            pinLength = new byte[length];
            for (int i = 0; i < length; i++) {
                pinLength[i] = (byte) mPreferences.getInt("Length" + i, -1);
            }
        }
        return pinLength;
    }

    /**
     * Compares element by element. A null on either side gives false, even when both are null.
     */
    private boolean comparePinLength(byte[] first, byte[] second) {
        if (first != null && second != null) {
            if (first.length != second.length) {
                return false;
            }
            for (int i = 0; i < first.length; i++) {
                if (first[i] != second[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void addKeyCoordToList(String coord) {
        KeyCoord keyCoord = new KeyCoord(coord);
        keyCoords.add(keyCoord);
    }

    /**
     * @param indexs 自定义键盘的布局
     * @throws com.evretec.exception.PINPADException
     */
    @Deprecated
    public byte[] setPinPadLayout(byte[] indexs) throws PINPADException {
        // Expects big-endian 16-bit values, four per rectangle, for at least 15 rectangles (120
        // bytes). It returns 13 ASCII key labels in the layout Ped chose.
        Log.d(TAG, "setPinPadLayout=" + StringUtil.byte2HexStr(indexs));
        if (indexs == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Converts byte pairs to ints; for example, 0x01,0x2C becomes 300.
        int[] allBtnIndexs = obtainButtonIndexs(indexs);
        String allBtnCoordStr = getAllBtnCoordStr(allBtnIndexs);

        if (StringUtil.isEmpty(allBtnCoordStr)) {
            throw new NullPointerException();
        }

        byte[] randomKeyBoard;
        try {
            Log.i(TAG, "touchScreenPinpad=" + allBtnCoordStr);
            // Sends mode 1, the 13-key count and the layout string; the reply is a dash-separated
            // list of records in the same format.
            randomKeyBoard = Ped.getInstance().touchScreenPinpad((byte) 1, keyNum, allBtnCoordStr.getBytes());
            String keyBoard = new String(randomKeyBoard);
            randomKeyBoard = parseRandomKeyBoard(keyBoard);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }
        return randomKeyBoard != null ? randomKeyBoard : null;
    }

    /**
     * A full wake lock keeps the screen on until releaseScreenLock drops it.
     */
    private static void unlockSystemScreen() {
        PowerManager mPowerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DPA");
        mWakeLock.acquire();
    }

    /**
     * Uses rectangle positions 0,1,2,4,5,6,8,9,10,12 for digits, 7 for delete, 14 for confirm and
     * 3 for cancel; positions 11 and 13 are not sent. Every record, including the last, is
     * followed by a dash.
     */
    private String getAllBtnCoordStr(int[] indexs) {
        // Starting a new list ensures parseRandomKeyBoard matches only against the current layout.
        keyCoords = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();

        String coord0 = getBtnCoordString(TAG_NUM, indexs, 0);
        addKeyCoordToList(coord0);
        buffer.append(coord0).append(SEPARATOR_HORIZONTAL_LINE);
        String coord1 = getBtnCoordString(TAG_NUM, indexs, 1);
        addKeyCoordToList(coord1);
        buffer.append(coord1).append(SEPARATOR_HORIZONTAL_LINE);
        String coord2 = getBtnCoordString(TAG_NUM, indexs, 2);
        addKeyCoordToList(coord2);
        buffer.append(coord2).append(SEPARATOR_HORIZONTAL_LINE);
        String coord3 = getBtnCoordString(TAG_NUM, indexs, 4);
        addKeyCoordToList(coord3);
        buffer.append(coord3).append(SEPARATOR_HORIZONTAL_LINE);
        String coord4 = getBtnCoordString(TAG_NUM, indexs, 5);
        addKeyCoordToList(coord4);
        buffer.append(coord4).append(SEPARATOR_HORIZONTAL_LINE);
        String coord5 = getBtnCoordString(TAG_NUM, indexs, 6);
        addKeyCoordToList(coord5);
        buffer.append(coord5).append(SEPARATOR_HORIZONTAL_LINE);
        String coord6 = getBtnCoordString(TAG_NUM, indexs, 8);
        addKeyCoordToList(coord6);
        buffer.append(coord6).append(SEPARATOR_HORIZONTAL_LINE);
        String coord7 = getBtnCoordString(TAG_NUM, indexs, 9);
        addKeyCoordToList(coord7);
        buffer.append(coord7).append(SEPARATOR_HORIZONTAL_LINE);
        String coord8 = getBtnCoordString(TAG_NUM, indexs, 10);
        addKeyCoordToList(coord8);
        buffer.append(coord8).append(SEPARATOR_HORIZONTAL_LINE);
        String coord9 = getBtnCoordString(TAG_NUM, indexs, 12);
        addKeyCoordToList(coord9);
        buffer.append(coord9).append(SEPARATOR_HORIZONTAL_LINE);
        String coord10 = getBtnCoordString(TAG_DEL, indexs, 7);
        addKeyCoordToList(coord10);
        buffer.append(coord10).append(SEPARATOR_HORIZONTAL_LINE);
        String coord11 = getBtnCoordString(TAG_CONF, indexs, 14);
        addKeyCoordToList(coord11);
        buffer.append(coord11).append(SEPARATOR_HORIZONTAL_LINE);
        String coord12 = getBtnCoordString(TAG_CANCEL, indexs, 3);
        addKeyCoordToList(coord12);
        buffer.append(coord12).append(SEPARATOR_HORIZONTAL_LINE);

        return buffer.toString();
    }

    /*
     * 获取一个按钮带标签的坐标字符串
     */
    private String getBtnCoordString(String tag, int[] indexs, int position) {
        // For tag N and rectangle 10,20,110,80, this produces "N|Z|10|20|110|80".
        Log.i(TAG, "getBtnCoordString: " + getBtnCoordinate(indexs, position));
        return tag + SEPARATOR_VERTICAL_LINE
                + TAG_DEF + SEPARATOR_VERTICAL_LINE
                + getBtnCoordinate(indexs, position);
    }

    // 获取一个按钮的坐标
    private String getBtnCoordinate(int[] indexs, int i) {
        // Position i covers ints 4i to 4i+3, so position 14 reads ints 56 to 59 and needs at least
        // 60 ints.
        String coord;
        i = i * 4;
        String left = String.valueOf(indexs[i]);
        String top = String.valueOf(indexs[i + 1]);
        String right = String.valueOf(indexs[i + 2]);
        String bottum = String.valueOf(indexs[i + 3]);
        coord = left + SEPARATOR_VERTICAL_LINE + top
                + SEPARATOR_VERTICAL_LINE + right
                + SEPARATOR_VERTICAL_LINE + bottum;
        return coord;
    }


    /**
     * Each loop pass reads two bytes because i is also advanced inside the body. The int index is
     * the odd byte index divided by two (1 to 0, 3 to 1). An odd input length makes the last ++i
     * read past the end and throw ArrayIndexOutOfBoundsException.
     */
    private int[] obtainButtonIndexs(byte[] indexs) {
        int[] allBtnIndexs = new int[indexs.length / 2];
        for (int i = 0; i < indexs.length; i++) {
            int btnIndex = 0;
            int tmp = (indexs[i] & 0xff) << 8;
            btnIndex |= tmp;
            tmp = (indexs[++i] & 0xff);
            btnIndex |= tmp;
            int btnPos = i / 2;
            if (btnPos < allBtnIndexs.length) {
                allBtnIndexs[btnPos] = btnIndex;
            }
        }
        return allBtnIndexs;
    }


    /**
     * @param rkeyBoard 底层自定义键盘布局返回的数据
     * @return
     */
    private byte[] parseRandomKeyBoard(String rkeyBoard) {
        // For each N record whose rectangle matches a stored key, its digit is appended in record
        // order and stored on that key. Non-digit records are skipped. Then 11 is inserted at
        // indexes 3, 7 and 11, giving 13 values, and 0x30 is added to each. Digits 1 to 9 then 0
        // become "123;456;789;0", since 11+0x30 is ';'. With fewer than ten matches, the insert or
        // get throws IndexOutOfBoundsException.
        Log.d(TAG, "parseRandomKeyBoard length=" + rkeyBoard.length());
        byte[] keyBordCoord = new byte[keyNum];
        List<Integer> coordsV = new ArrayList<>();
        String[] coords = rkeyBoard.split(SEPARATOR_HORIZONTAL_LINE);
        Log.i(TAG, "coord nums:" + coords.length);
        for (int i = 0; i < coords.length; i++) {
            String[] subCoord = coords[i].split(SEPARATOR_VERTICAL_LINE_DE);
            for (int j = 0; j < keyCoords.size(); j++) {
                KeyCoord keyCoord = keyCoords.get(j);
                if (keyCoord.getLeft().equals(subCoord[2])
                        && keyCoord.getTop().equals(subCoord[3])
                        && keyCoord.getRight().equals(subCoord[4])
                        && keyCoord.getBottom().equals(subCoord[5]) && TAG_NUM.equals(subCoord[0])) {
                    coordsV.add(Integer.parseInt(subCoord[1]));
                    byte value = (byte) Integer.parseInt(subCoord[1]);
                    keyCoords.get(j).setKeyValue(value);
                    break;
                }
            }

        }
        int index = 3;
        coordsV.add(index, 11);
        index = 7;
        coordsV.add(index, 11);
        index = 11;
        coordsV.add(index, 11);
        for (int i = 0; i < keyBordCoord.length; i++) {
            keyBordCoord[i] = (byte) (coordsV.get(i) + 0x30);
        }
        return keyBordCoord;
    }


    /**
     * Releases only a lock that is still held, then clears the field so unlockSystemScreen can
     * create a new one.
     */
    private static void releaseScreenLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * @param keyId         工作密钥索引
     * @param cardNo        卡号
     * @param inlenValue    可输入的密码长度
     * @param bundle        sleepBroadcast、pinAlgMode、keysType、desType、random、encrypted 参数
     * @param listener      pin输入结果回调接口
     * @throws PINPADException
     */
    @Deprecated
    public void startPinInput(int keyId, String cardNo, byte[] inlenValue, Bundle bundle, OperationPinListener listener) throws PINPADException {
        // keyId must be in 1 to 100, and cardNo and inlenValue must be non-null. The Bundle
        // carries the options named in the javadoc, with defaults pinAlgMode 3, keysType 4,
        // desType 1 and encrypted true.
        Log.d(TAG, "startPinInput=" + keyId + ", " + showLength(inlenValue));
        if (keyId < 1 || keyId > 100) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (cardNo == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }

        if (inlenValue == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }

        if (inlenValue == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        if (timeout_ms < 0) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Read before setTouchPinModel(true), because that call uses the flag to pick the
        // broadcast receiver or the poll thread.
        isSleepUseBroadcast = bundle.getBoolean("sleepBroadcast", false);
        Log.d(TAG, "sleepBroadcast:" + isSleepUseBroadcast);
        setTouchPinModel(mContext, true);
        // Sorts the caller's array in place.
        Arrays.sort(inlenValue);
        Log.d(TAG, "pinAlgMode:" + bundle.getInt("pinAlgMode"));
        Log.d(TAG, "keysType:" + bundle.getInt("keysType"));
        byte[] randomByte = bundle.getByteArray("random");
        if (randomByte != null) {
            Log.d(TAG, "random length:" + randomByte.length);
        }
        Log.d(TAG, "desType:" + bundle.getInt("desType"));
        // Joins the lengths with "|" and drops the trailing bar, so {6,4} becomes "4|6|" and then
        // "4|6". An empty array leaves the string empty.
        String mpinLength = "";
        for (int i = 0; i < inlenValue.length; i++) {
            mpinLength += (inlenValue[i] + SEPARATOR_VERTICAL_LINE);
        }

        // 裁掉末尾的“|”
        if (!StringUtil.isEmpty(mpinLength)) {
            mpinLength = mpinLength.substring(0, mpinLength.length() - 1);
        }
        boolean isEncrypted = bundle.getBoolean("encrypted", true);
        Log.d(TAG, "encrypted:" + isEncrypted);
        try {
            // The encrypted case sends -1, which becomes 0xFF as a byte; the plain case sends 0.
            int enEpinFlag = isEncrypted ? -1 : 0;
            Log.i(TAG, "pinLength=" + mpinLength);
            boolean ret = Ped.getInstance().takeoverTouchScreen(mpinLength.getBytes(),
                    timeout_ms / 1000, (byte) enEpinFlag);
            Log.d(TAG, "takeoverTouchScreen=" + ret);
            // On refusal or an SDKException, the screen is released before throwing, so the status
            // bar and home key are restored.
            if (!ret) {
                setTouchPinModel(mContext, false);
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
        } catch (SDKException e) {
            e.printStackTrace();
            setTouchPinModel(mContext, false);
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }
        // Any running task is interrupted and replaced. The new task takes keyCoords as left by
        // the last setPinPadLayout.
        if (mTask != null)
            mTask.interrupt();
        mTask = null;
        if (mTask == null)
            mTask = new TouchPinAsynTask(mContext, keyId, bundle.getInt("pinAlgMode", 3), bundle.getInt("keysType", 4),
                    (byte) bundle.getInt("desType", 1), cardNo, bundle.getByteArray("random"), isEncrypted, keyCoords, listener);
        mTask.start();
    }

    /**
     * Used only for logging; {4,6} gives "4 6 ".
     */
    private String showLength(byte[] inlenValue) {
        String retValue = "";
        for (int i = 0; i < inlenValue.length; i++) {
            retValue += (inlenValue[i] + " ");
        }
        return retValue;
    }

    /**
     * Same flow as the Bundle overload, with pinAlgMode fixed at 3 and the encrypted flag fixed at
     * -1. It does not read sleepBroadcast, so the previous watcher choice stays.
     */
    @Deprecated
    public void startPinInput(int mKeyIdx, String mPan,
                              byte[] inlenValue, OperationPinListener listener) // 可输入的密码
            throws PINPADException {
        Log.d(TAG, "startPinInput=" + mKeyIdx);
        if (mKeyIdx < 1 || mKeyIdx > 100) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (mPan == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }

        if (inlenValue == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }

        if (inlenValue == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        if (timeout_ms < 0) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        setTouchPinModel(mContext, true);
        Arrays.sort(inlenValue);
        Log.i(TAG, "pin max= " + showLength(inlenValue));
        String mpinLength = "";
        for (int i = 0; i < inlenValue.length; i++) {
            mpinLength += (inlenValue[i] + SEPARATOR_VERTICAL_LINE);
        }

        if (!StringUtil.isEmpty(mpinLength)) {
            mpinLength = mpinLength.substring(0, mpinLength.length() - 1);
        }
        try {
            Log.i(TAG, "pinLength=" + mpinLength);
            boolean ret = Ped.getInstance().takeoverTouchScreen(mpinLength.getBytes(),
                    timeout_ms / 1000, (byte) -1);
            Log.d(TAG, "takeoverTouchScreen=" + ret);
            if (!ret) {
                setTouchPinModel(mContext, false);
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
        } catch (SDKException e) {
            e.printStackTrace();
            setTouchPinModel(mContext, false);
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }
        if (mTask != null)
            mTask.interrupt();
        mTask = null;
        if (mTask == null)
            mTask = new TouchPinAsynTask(mContext, mKeyIdx, 3, mPan, true, keyCoords, listener);
        mTask.start();
    }


    /**
     * Like the four-argument overload, but the encrypted argument goes to TouchPinAsynTask while
     * the takeover call still sends -1.
     */
    @Deprecated
    public void startPinInput(int mKeyIdx, String mPan,
                              byte[] inlenValue, boolean encrypted, OperationPinListener listener) // 可输入的密码
            throws PINPADException {
        com.evretec.utils.Log.d(TAG, "startPinInput=" + mKeyIdx);
        if (mKeyIdx < 1 || mKeyIdx > 100) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (mPan == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }

        if (inlenValue == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }

        if (inlenValue == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        if (timeout_ms < 0) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        setTouchPinModel(mContext, true);
        Arrays.sort(inlenValue);
        com.evretec.utils.Log.i(TAG, "pin max= " + showLength(inlenValue));
        String mpinLength = "";
        for (int i = 0; i < inlenValue.length; i++) {
            mpinLength += (inlenValue[i] + SEPARATOR_VERTICAL_LINE);
        }

        if (!StringUtil.isEmpty(mpinLength)) {
            mpinLength = mpinLength.substring(0, mpinLength.length() - 1);
        }
        try {
            com.evretec.utils.Log.i(TAG, "pinLength=" + mpinLength);
            boolean ret = Ped.getInstance().takeoverTouchScreen(mpinLength.getBytes(),
                    timeout_ms / 1000, (byte) -1);
            com.evretec.utils.Log.d(TAG, "takeoverTouchScreen=" + ret);
            if (!ret) {
                setTouchPinModel(mContext, false);
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
        } catch (SDKException e) {
            e.printStackTrace();
            setTouchPinModel(mContext, false);
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }
        if (mTask != null)
            mTask.interrupt();
        mTask = null;
        if (mTask == null)
            mTask = new TouchPinAsynTask(mContext, mKeyIdx, 3, mPan, true, encrypted, keyCoords, listener);
        mTask.start();
    }

    /**
     * Cancels the task, and Thread.interrupted clears the calling thread's interrupt flag.
     */
    @Deprecated
    public void cancelPinInput() {
        Log.d(TAG, "cancelPinInput()");
        if (mTask != null) {
            mTask.cancel();
            Thread.interrupted();
        }
        mTask = null;
    }

    /**
     * Caches the current status bar state. On RemoteException the earlier value is kept.
     */
    private static void getStatusBarState() {
        SoSDKManager sdkService = (SoSDKManager) mContext.getSystemService("SoSDKService");
        try {
            mStatusBarState = sdkService.getStatusbarState();
            Log.d(TAG, "status bar state=" + mStatusBarState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the screen every 320 ms. The first off poll moves touch away from the pad once,
     * guarded by screenOffHandled. Once the screen is back on and getScreenPrepareStatus reports
     * true, touch is switched back on two polls in a row (cnt 1, then cnt 2) before screenReady is
     * set and cnt is reset.
     */
    private static class ScreenPollThread extends Thread {

        private boolean screenReady;
        private boolean screenOffHandled;
        /**
         * Written by setTouchPinModel on the calling thread. The loop checks it after each phase
         * so a stop skips the remaining steps.
         */
        private boolean stopRequested;

        public ScreenPollThread() {
            screenReady = true;
            screenOffHandled = false;
            stopRequested = false;
        }

        @Override
        public void run() {
            PowerManager pm = (PowerManager) mContext.getSystemService("power");
            int cnt = 0;

            while (!stopRequested) {
                boolean screenOn = pm.isScreenOn();
                Log.d(TAG, "run: isScreenOn=" + screenOn);
                if (!screenOn && !screenOffHandled) {
                    screenOffHandled = true;
                    screenReady = false;
                    cnt = 0;
                    switchTouchScreen(false);
                }
                if (stopRequested) return;

                // Every poll in this phase calls setK21UsingTP(true), even while the preparation
                // status is still false.
                if (screenOn && !screenReady) {
                    boolean state = getScreenPrepareStatus();
                    Log.d(TAG, "run: getScreenStat=" + state);
                    setK21UsingTP(true);
                    if (state) {
                        Log.e(TAG, "run: cnt=" + cnt);
                        ++cnt;
                        if (cnt >= 0) {
                            switchTouchScreen(true);
                            if (cnt == 2) {
                                cnt = 0;
                                screenReady = true;
                                screenOffHandled = false;
                            }
                        }
                    }
                }
                Log.e(TAG, "run: isScreenOn=" + screenReady + " isScreenOff=" + screenOffHandled);
                if (stopRequested) return;

                try {
                    // 32 * 10 is a 320 ms pause between polls. An interrupt ends the pause early,
                    // and the loop then rechecks stopRequested.
                    Thread.sleep(32 * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The previous state is read only for the log line; the new value is always written.
     */
    static void setK21UsingTP(boolean isK21Using) {
        SoSDKManager sdkService = (SoSDKManager) mContext.getSystemService("SoSDKService");
        try {
            boolean lastState = sdkService.getK21UsingTPState();
            Log.d(TAG, "setK21UsingTP: isK21Screen=" + isK21Using + " state=" + lastState);
            sdkService.setK21UsingTP(isK21Using);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag first, waits 100 ms, then tells Ped which input to use: 0 for the pad and 1
     * otherwise. When the pad loses the screen, the task is told to stop fetching status. An
     * interrupt during the wait skips the Ped switch. Exceptions are printed, not rethrown.
     */
    static void switchTouchScreen(boolean isK21Screen) {
        Log.d(TAG, "switchTouchScreen: isK21Screen=" + isK21Screen);
        try {
            setK21UsingTP(isK21Screen);
            Thread.sleep(100);
            Ped.getInstance().switchInterruptTouchScreen(isK21Screen ? 0 : 1);
            if(mTask != null){
                mTask.setStopGetStatus(!isK21Screen);
            }
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads /proc/gt1x_debug in 512-char chunks until one contains the marker, then takes one
     * character at a fixed offset from it. EOF before the marker clears isSupportProcFile and
     * falls back to PowerManager.isScreenOn, as does any IOException, including a missing file.
     */
    @Deprecated
    public static boolean getScreenPrepareStatus() {

        String state = "";
        char[] data = new char[512];
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/gt1x_debug");
            int len;
            do {
                len = fr.read(data);
                if (len == -1) {
                    Log.e(TAG, "getScreenPrepareStatus: unsupport proc gt1x_debug, use PowerManager.isScreenOn");
                    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    fr.close();
                    isSupportProcFile = false;
                    return pm.isScreenOn();
                }
                String str = new String(data, 0, len);
                if (str.contains("EvretecTpState=")) {
                    int index = str.indexOf("EvretecTpState=") + 13;
                    state = str.substring(index, index + 1);
                    Log.d(TAG, "getScreenStatus: state={" + state + "}");
                    fr.close();
                    break;
                }
            } while (true);
        } catch (IOException e) {
            Log.e(TAG, "getScreenPrepareStatus: get state error, use PowerManager.isScreenOn");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            try {
                fr.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                return pm.isScreenOn();
            } finally {
                return pm.isScreenOn();
            }

        }

        // Only the character "0" counts as ready; any other character gives false.
        if (state.equalsIgnoreCase("0"))
            return true;
        else
            return false;
    }


}
