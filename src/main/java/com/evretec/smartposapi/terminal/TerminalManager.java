/*
 * Singleton front end for terminal functions, most of which forward one call to the
 * TerminalCommand singleton and return its result unchanged. Beeps go through Beeper when a
 * Context is given and through TerminalCommand.setParameters otherwise. Timed beeps without a
 * Context run on a BeepRepeater thread, which stopBeep halts through the static isBeep flag.
 * Updating the K21 buffers the input and makes up to 15 attempts. Each attempt power-cycles the
 * K21 into update mode, checks the reported firmware version, starts the transfer, polls volatile
 * flags that UpdateCallbackHandler sets, and then re-checks the link.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.SerialTransfer;
import com.evretec.command.Transfer;
import com.evretec.command.device.TerminalCommand;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.device.beeper.Beeper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class TerminalManager {
    
    /**
     * Single-bit label selectors from 0x01 to 0x80 for getProductCmd and setProductCmd. KSN3 needs
     * the cast because 0x80 is 128, which is outside the byte range, so it is stored as -128.
     */
    public static final byte PRODUCT_SN = 0x01;
    public static final byte PRODUCT_PN = 0x02;
    public static final byte PRODUCT_CSN = 0x04;
    public static final byte PRODUCT_RFU = 0x08;
    public static final byte PRODUCT_KSN = 0x10;
    public static final byte PRODUCT_KSN1 = 0x20;
    public static final byte PRODUCT_KSN2 = 0x40;
    public static final byte PRODUCT_KSN3 = (byte) 0x80;

    /**
     * Texts returned by getSafeMode for status codes 0 to 3, with SAFEMODE_UNKNOWN_STATE for any
     * other code.
     */
    public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";
    public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK = "Hardware security attack";
    public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";
    public static final String SAFEMODE_FILE_CHECK_ATTACK = "File check error";
    public static final String SAFEMODE_UNKNOWN_STATE = "Unknown state";

    /**
     * 指示灯颜色以及操作
     */
    
    public static final byte INDICATOR_LIGHT_COLOR_BULE = 0x01;
    /**
     * Each color is a distinct bit and each operation is a small code. indicatorLight passes both
     * to the terminal command unchanged.
     */
    public static final byte INDICATOR_LIGHT_COLOR_GREEN = 0x02;
    public static final byte INDICATOR_LIGHT_COLOR_YELLOW = 0x04;
    public static final byte INDICATOR_LIGHT_COLOR_RED = 0x08;

    public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = 0x00;
    public static final byte INDICATOR_LIGHT_OPERATION_OPEN = 0x01;
    public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = 0x02;

    public static final byte CLIENT_VERSION_DEFAULT = -1;
    public static final byte CLIENT_VERSION_ICBC = 0x01;
    public static final byte CLIENT_VERSION_RCC = 0x02;
    public static final byte CLIENT_VERSION_LKL = 0x03;
    public static final byte CLIENT_VERSION_CCB = 0x04;

    public static final int MODEOPEN = 1;
    public static final int MODECLOSE = 2;

    public static final int OPENSAFEMODE = 1;
    public static final int CLOSESAFEMODE = 0;

    /**
     * Mode codes accepted by both beep overloads. Any other value makes them return without
     * sounding.
     */
    public static final int BEEP_MODE_NORMAL = 0;
    public static final int BEEP_MODE_SUCCESS = 1;
    public static final int BEEP_MODE_FAILURE = 2;
    public static final int BEEP_MODE_INTERVAL = 3;
    public static final int BEEP_MODE_ERROR = 4;

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static TerminalManager self;

    /**
     * Resolves to "TerminalManager". It is package-private so that UpdateCallbackHandler logs
     * under the same tag.
     */
    final String TAG = "" + TerminalManager.class.getSimpleName();

    //更新专用===start

    volatile boolean updating = true;
    /**
     * updating and updateResult are written by UpdateCallbackHandler callbacks and polled by
     * updateK21APPorSys, so both are volatile. Each update attempt resets them to true and false
     * before starting the transfer.
     */
    volatile boolean updateResult = false;

    /**
     * Set once an update attempt passes the mode check and reset in the finally block of
     * oneStepUpdateK21. isOnUpdateK21 exposes it.
     */
    private boolean onUpdateK21 = false;

    /**
     * 响铃
     *
     * @param context
     * @param mode    响铃模式
     */

    
    public void beep(Context context, int mode) throws SDKException {

        // The defaults are frequency 3000 and one beep of 100 with interval 200, and each mode
        // overrides some of them. For example, BEEP_MODE_FAILURE keeps 3000 and the 200 interval
        // but gives three beeps of 200. NORMAL and SUCCESS drop the interval to 0 because they
        // sound once.
        int hz = 3000;
        int count = 1;
        int time = 100;
        int interval = 200;
        switch (mode) {
            case BEEP_MODE_NORMAL:
                interval = 0;
                break;
            case BEEP_MODE_SUCCESS:
                time = 300;
                interval = 0;
                break;
            case BEEP_MODE_FAILURE:
                count = 3;
                time = 200;
                break;
            case BEEP_MODE_INTERVAL:
                count = 2;
                time = 200;
                break;
            case BEEP_MODE_ERROR:
                count = 1;
                hz = 4000;
                time = 3000;
                interval = 100;
                break;
            default:
                return;
        }

        // Beeper takes frequency before count, unlike TerminalCommand.setParameters.
        Beeper.getInstance().startBeep(context, hz, count, time, interval);
    }

    /**
     * 响铃 k21使用
     *
     * @param mode 响铃模式
     * @throws SDKException
     */
    
    public void beep(int mode) throws SDKException {

        // Every mode sets all four values, so the zero starting values never reach the device. An
        // unknown mode returns before any command is sent.
        int hz = 0;
        int count = 0;
        int time = 0;
        int interval = 0;
        switch (mode) {
            case BEEP_MODE_NORMAL:
                hz = 4800;
                count = 1;
                time = 100;
                interval = 0;
                break;
            case BEEP_MODE_SUCCESS:
                hz = 2730;
                count = 1;
                time = 300;
                interval = 0;
                break;
            case BEEP_MODE_FAILURE:
                hz = 2730;
                count = 3;
                time = 200;
                interval = 200;
                break;
            case BEEP_MODE_INTERVAL:
                hz = 2730;
                count = 2;
                time = 200;
                interval = 200;
                break;
            case BEEP_MODE_ERROR:
                hz = 4000;
                count = 1;
                time = 3000;
                interval = 100;
                break;
            default:
                return;
        }

        // The argument order here is count, frequency, time, interval, and beepCustom callers must
        // use the same order.
        TerminalCommand.getInstance().setParameters(count, hz, time, interval);
    }

    /**
     * k21使用
     *
     * @param count    次数
     * @param hz       频率
     * @param time     响铃时间
     * @param interval 间隔时间
     * @throws SDKException
     */
    
    public void beepCustom(int count, int hz, int time, int interval) throws SDKException {
        TerminalCommand.getInstance().setParameters(count, hz, time, interval);
    }

    /**
     * 响铃
     *
     * @param context
     * @param count    次数
     * @param hz       频率
     * @param time     响铃时间
     * @param interval 间隔时间
     */

    
    public void beepCustom(Context context, int count, int hz, int time, int interval) throws SDKException {
        
        // Reorders the arguments into Beeper's frequency-first order.
        Beeper.getInstance().startBeep(context, hz, count, time, interval);
    }


    /**
     * @param context
     * @param ms      startBeep响声, 约ms毫秒
     */

    
    public void startBeep(Context context, long ms) {
        // One cycle is 100 on plus 100 off, so the count is ms divided by 200 with integer
        // division. For example, 1000 gives 5 beeps, 350 gives 1, and anything under 200 gives 0.
        int spec =  (int)(ms/(200));
        Log.d("",  " context " + context + " hz 2730 count " + spec + " time 100   interval 100");
        Beeper.getInstance().startBeep(context, 2730, spec, 100L, 100L);
    }

    
    /**
     * Raises the shared flag before starting the thread so that BeepRepeater's first check sees
     * it. The call returns at once while the beeps run in the background.
     */
    public void startBeep(long ms) {
        int spec =  (int)(ms/(200));
        isBeep = true;
        // Uses the same ms/200 count as the Context variant, and each repeat sends one beep
        // command.
        new Thread(new BeepRepeater(this, spec)).start();
    }

    
    /**
     * Shared between this class and BeepRepeater. stopBeep clears it, which makes a running
     * repeater break before its next beep.
     */
    static boolean isBeep;

    /**
     * Covers both beep paths: clearing isBeep ends the background repeater, and Beeper.stopBeep
     * handles the Context-based one.
     */
    public void stopBeep() {
        isBeep = false;
        Beeper.getInstance().stopBeep();
    }

    /**
     * 获取设备信息接口
     *
     * @return
     */
    
    public DeviceInfo getDeviceInfo() throws SDKException {
        Log.d("TerminalManager.class", "getDeviceInfo()-----------------------------");
        return TerminalCommand.getInstance().getDeviceInfo();
    }

    
    public boolean setSystemTime(String time) throws SDKException {
        return TerminalCommand.getInstance().setSystemTime(time);
    }

    
    public String getSystemTime() throws SDKException {
        return TerminalCommand.getInstance().getModelName();
    }

    
    public void cleanSafe() throws SDKException {
        TerminalCommand.getInstance().reboot();
    }

    
    public String buttonBatteryVoltage() throws SDKException {
        return TerminalCommand.getInstance().getVoltage(0);
    }

    
    public String lithiumBatteryVoltage() throws SDKException {
        return TerminalCommand.getInstance().getVoltage(1);
    }

    
    public String getSN() throws SDKException {
        return TerminalCommand.getInstance().readLabel(PRODUCT_SN);
    }

    
    public String getProductCmd(byte cmd) throws SDKException {
        return TerminalCommand.getInstance().readLabel(cmd);
    }

    
    /**
     * Writing the PRODUCT_SN label is refused here, and the call returns false without reaching
     * the terminal. Other selectors are passed straight through.
     */
    public boolean setProductCmd(byte cmd, String product) throws SDKException {
        if (cmd == PRODUCT_SN) {
            return false;
        }
        return TerminalCommand.getInstance().writeLabel(cmd, product);
    }

    
    public boolean indicatorLight(byte color, byte mode) throws SDKException {
        return TerminalCommand.getInstance().setKeyPair(color, mode);
    }

    
    public void setKeyHomeState(Context context, boolean enable) throws SDKException {
        TerminalCommand.getInstance().setKeyHomeEnabled(context, enable);
    }

    
    public boolean getKeyHomeState(Context context) throws SDKException {
        return TerminalCommand.getInstance().isKeyHomeEnabled(context);
    }

    
    public void downloadFile(String jarVersion, InputStream input, OnUpdateCallback listener) {
        TerminalCommand.getInstance().updateFile(jarVersion, input, listener);
    }

    
    public byte[] transmission(byte[] data) throws SDKException, IOException {
        return TerminalCommand.getInstance().transmit(data);
    }

    
    public String getCheckNumber() throws SDKException {
        return TerminalCommand.getInstance().getSecureInfo();
    }

    
    public String veriyUnLock(byte[] key, byte[] data) throws SDKException, IOException {
        return TerminalCommand.getInstance().verifyUnlock(key, data);
    }

    
    public String veriyUnLockForAlg(byte[] key, byte[] data, byte algoithm) throws SDKException, IOException {
        return TerminalCommand.getInstance().verifyUnlockForAlg(key, data, algoithm);
    }

    
    public Map<String, byte[]> getInfo1(String value, String key) throws SDKException, IOException {
        return TerminalCommand.getInstance().getTerminalInfo(value, key);
    }

    
    public boolean reset() throws SDKException {
        return TerminalCommand.getInstance().restartDevice();
    }

    
    public boolean setHardwareInfo(byte[] signature) throws SDKException {
        return TerminalCommand.getInstance().verifySignature(signature);
    }

    
    public byte[] getToolingFlag() throws SDKException {
        return TerminalCommand.getInstance().getSignature();
    }

    
    public boolean setAutoRunCheckself(int runtimes) throws SDKException {
        return TerminalCommand.getInstance().setEnabled(runtimes);
    }

    
    public boolean changeRTS_Test() throws SDKException {
        return TerminalCommand.getInstance().isSelfTestPassed();
    }

    
    public boolean setBaudrate(int baudrate) throws SDKException {
        return TerminalCommand.getInstance().setOption(baudrate);
    }


    
    public int updateSystem() throws SDKException {
        return TerminalCommand.getInstance().getBrightness();
    }

    
    public byte[] echo1(byte[] data) throws SDKException {
        return TerminalCommand.getInstance().encryptData(data);
    }

    
    public byte[] echo2(byte id) throws SDKException {
        return TerminalCommand.getInstance().readBlock(id);
    }

    
    public byte isSafeMode() throws SDKException {
        return TerminalCommand.getInstance().getKeyStatus();
    }

    
    public boolean formatSystemFile() throws SDKException {
        return TerminalCommand.getInstance().ping();
    }

    
    public byte[] getHardwareInfo() throws SDKException {
        return TerminalCommand.getInstance().getPublicKey();
    }

    
    public byte[] penetrate(byte[] data) throws SDKException {
        return TerminalCommand.getInstance().decryptData(data);
    }

    
    public boolean setAutoRunApp(int autorun) throws SDKException {
        return TerminalCommand.getInstance().setMode(autorun);
    }

    
    public boolean setAgencyCertificateHashValue(byte[] certificateHash) throws SDKException {
        return TerminalCommand.getInstance().verifyCertificate(certificateHash);
    }

    
    public CertificateHashResult getAgencyCertificateHashValue() throws SDKException {
        return TerminalCommand.getInstance().getCertificateHash();
    }

    /**
     * K21加密
     *
     * @param data 待加密数据
     * @return 加密后的数据
     */
    
    public byte[] k21Encrypt(byte[] data) throws SDKException {
        return TerminalCommand.getInstance().k21Encrypt(data);
    }

    /**
     * 获取安全模块状态 0：No security attack 1：Hardware security attack
     * 2：Security register value error 3：File check error 其他：Unknown state
     *
     * @return
     */
    
    public String getSafeMode() throws SDKException {
        // Maps the terminal's numeric status to a fixed text. For example, 2 gives "Security
        // register value error" and 7 gives "Unknown state".
        switch (TerminalCommand.getInstance().getStatusCode()) {
            case 0:
                return SAFEMODE_NO_SECURITY_ATTACK;
            case 1:
                return SAFEMODE_HARDWARE_SECURITY_ATTACK;
            case 2:
                return SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK;
            case 3:
                return SAFEMODE_FILE_CHECK_ATTACK;
            default:
                return SAFEMODE_UNKNOWN_STATE;
        }
    }

    
    public String lockOnline(byte[] data) throws SDKException {
        return TerminalCommand.getInstance().lockOnline(data);
    }

   
    public String getSafeGpioValue() throws SDKException {
        return TerminalCommand.getInstance().getHardwareId();
    }

    @Deprecated
    
    public byte getAppClientVersion() throws SDKException {
        return TerminalCommand.getInstance().getKeyFlag();
    }

    @Deprecated
    
    public boolean setAppClientVersion(byte mode) {
        // Unlike most methods here, a device error is printed and reported as false instead of
        // being thrown.
        try {
            return TerminalCommand.getInstance().setKeyFlag(mode);
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设备验证
     *
     * @param lineID
     */
    
    public String check(String lineID) throws SDKException {
        return TerminalCommand.getInstance().connectOnline(lineID);
    }

    /**
     * 升级应用，进度与结果通过listener回调
     * @param input
     * @param listener
     */
    
    public void updateApp(InputStream input, OnUpdateCallback listener) {
        TerminalCommand.getInstance().downloadFirmware(input, listener);
    }

    //=====================================K21接口===================================


    /**
     * 获取设备信息，不需要输入密码
     *
     * @return
     */
    
    public DeviceInfo getDeviceInfoNotLogin() throws SDKException {
        Log.d("TerminalManager.class", "getDeviceInfoNotLogin()-----------------------------");
        // Uses the retrying device-info read. updateK21APPorSys relies on it to inspect the
        // firmware version right after switching modes.
        return TerminalCommand.getInstance().getDeviceInfoWithRetry();
    }


    private TerminalManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TerminalManager getInstance() {

        if (self == null) {
            self = new TerminalManager();
        }
        return self;
    }

    /**
     * 一键更新K21
     *
     * @param input
     */
    public boolean oneStepUpdateK21(InputStream input) {
        // A null stream fails at once without touching the device.
        if (input == null) {
            return false;
        }
        try {
            byte[] data = null;
            try {
                // The input is buffered in memory because each attempt needs a fresh stream over
                // the same bytes. If reading fails, data stays null, the first byte2Input call
                // throws NullPointerException, and the outer catch turns that into false.
                data = input2byte(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean result = false;
            // 失败时重试，最多15次
            int maxTime = 15;
            // The attempt index i is passed on so that only the last attempt, where i is 14,
            // powers the K21 back out of update mode on failure.
            for (int i = 0; i < maxTime; i++) {
                if (updateK21APPorSys(byte2Input(data), i)) {
                    result = true;
                    break;
                }
                Log.i(TAG, "update failed-- times  i:" + i);
            }
            Log.d(TAG, "update result:" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including success, so isOnUpdateK21 reports false once this
            // method returns.
            onUpdateK21 = false;
        }
        return false;
    }

    public static final InputStream byte2Input(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }

    /**
     * Copies the stream in 100-byte chunks until read returns -1 or 0. For 250 bytes, that is
     * reads of 100, 100 and 50. Closing the stream is left to the caller.
     */
    public static final byte[] input2byte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }



    /**
     * Reconnects at the rate chosen by SerialTransfer.selectBaudRate and reports whether the
     * serial link then counts as ready.
     */
    private boolean getDeviceInfoTest() {
        Transfer.getInstance().connect(SerialTransfer.getInstance().selectBaudRate());
        if (SerialTransfer.getInstance().isLinkReady()) {
            return true;
        }
        return false;
    }

//=====================更新K21专用=================================

    /**
     * 更新K21app或者更新系统
     *
     * @param manTime 当前重试序号，为14（最后一次）且失败时退出升级模式
     */
    private boolean updateK21APPorSys(InputStream input, int manTime) {
        // The order matters. The K21 is switched into update mode first, and its reported firmware
        // version confirms the switch. Then the transfer runs and the link is re-checked. Any
        // failure returns false so that the caller can try again.
        try {
            Log.d(TAG, "升级开始:" + System.currentTimeMillis());
            enterIntoUpdateModel();
            try {
                DeviceInfo info = getInstance().getDeviceInfoNotLogin();
                // A version string that does not start with "Boot." means the switch did not take
                // effect, so this attempt ends.
                if (!info.getFirmwareVersion().startsWith("Boot.")) {
                    Log.e("TerminalManager", "切换失败，没有进入蓝灯模式");
                    if (manTime == 14) {
                        exitUpdateModel();
                    }
                    return false;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                Log.e("TerminalManager", "切换失败，没有进入蓝灯模式:");
                if (manTime == 14) {
                    exitUpdateModel();
                }
                return false;
            }
            // The flags are reset before updateApp so that values left from an earlier attempt
            // cannot end the wait loop or report success.
            onUpdateK21 = true;
            updating = true;
            updateResult = false;
            updateApp(input, new UpdateCallbackHandler(this));
            // Blocks this thread in 500 ms steps until UpdateCallbackHandler clears updating
            // through onError or onEndUpdate.
            while (updating) {
                SystemClock.sleep(500);
                Log.d(TAG, "updating。。。。。。。。。。");
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // After a failed transfer, only the last attempt exits update mode. Earlier attempts
            // leave the K21 as it is for the next enterIntoUpdateModel, which power-cycles it
            // again.
            if (!updateResult) {
                if (manTime == 14) {
                    exitUpdateModel();
                }
                return false;
            }

            // 结束后读一次
            updateResult = readK21Info();
            Log.d(TAG, "xx:" + updateResult);
            Log.d(TAG, "升级结束:" + System.currentTimeMillis());
            // The attempt counts as successful only if readK21Info can reach the K21 after the
            // transfer. A successful transfer that leaves the link down still returns false.
            return updateResult;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "更新K21发生异常", e);
        }
        return false;
    }


    /**
     * Created on the first enterIntoUpdateModel call and reused afterwards. exitUpdateModel uses
     * it without a null check, so it must follow at least one enterIntoUpdateModel call.
     */
    private K21GpioController mGpio = null;

    /**
     * 进入蓝灯模式
     *
     */
    public void enterIntoUpdateModel() {
        // The sequence is: connect the link with 1500000, power the K21 off for 1 s, power it on,
        // send "SUDO" ten times 30 ms apart, then wait 3 s. That is about 4.3 s in total before
        // the caller checks device info.
        if (mGpio == null) {
            mGpio = new K21GpioController();
        }

        Transfer.getInstance().connect(1500000);
        mGpio.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGpio.K21PowerOn();
        for (int i = 0; i < 10; i++) {
            byte[] msgBytes = "SUDO".getBytes();
            try {
                Transfer.getInstance().write(msgBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // 退出升级模式
    public void exitUpdateModel() {
        // Power-cycles the K21 with a 1 s wait before, 1 s off and 2 s after power-on, then
        // restores the normal link setting. UpdateCallbackHandler calls it on success, and
        // updateK21APPorSys calls it on the last failed attempt.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
       mGpio.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
       mGpio.K21PowerOn();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Transfer.getInstance().setNormalBaudrateModel();
    }

    /**
     * Restores the normal link setting first, then power-cycles the K21 with a fresh controller,
     * waiting 1 s after each step.
     */
    private void resetModel() {
        Transfer.getInstance().setNormalBaudrateModel();
        K21GpioController gpio = new K21GpioController();
        gpio.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        gpio.K21PowerOn();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public boolean isOnUpdateK21() {
        return onUpdateK21;
    }

//=====================更新k21专用===============================

    private boolean readK21Info() {
        // Tries up to ten reconnects one second apart, so a K21 that never answers costs about 10
        // s before false is returned.
        for (int j = 0; j < 10; j++) {
            boolean flag = getDeviceInfoTest();
            Log.d(TAG, "读取到K21信息:" + flag + " j:" + j);
            if (flag) {
                Log.d(TAG, "成功读取到k21信息");
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
