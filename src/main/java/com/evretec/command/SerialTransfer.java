/*
 * Opens a serial link to a terminal module and exchanges framed commands over it. One shared
 * instance picks the device path and baud rate from Build.MODEL and the evretec.model property.
 * login opens the port and confirms the link through TerminalCommand; if that fails, it
 * power-cycles the module over GPIO and probes a list of rates chosen by model. execute and
 * transmit number each frame with a shared sequence and send it packed by ResponseCodeMap.
 * receiveFrame reads the reply, checks STX, length and ETX, then hands the body back to
 * ResponseCodeMap for parsing.
 */
package com.evretec.command;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;

import com.evretec.command.device.TerminalCommand;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Log4jUtil;

import java.io.File;
import java.io.IOException;

import evretec.serial.SerialPortBase;

public class SerialTransfer extends SerialPortBase {
    private final String tag;
    /** 连接标志 */
    private boolean connected;
    private final long retryDelayMs;
    /** 返回码处理类 */
    private ResponseCodeMap codec;
    private final int defaultBaud;       // 默认波特率
    private final int midBaud;           // P990-XD、HI96等机型使用
    private final int highBaud;          // 其他机型使用
    /**
     * Model names are compared case-insensitively with Build.MODEL, except modelI80, which is
     * compared with the evretec.model system property.
     */
    private final String modelP990Xd;
    private final String modelHi96;
    private final String modelZwDt200;
    private final String modelZwWt200;
    private final String modelX990;
    private final String modelA9;
    private final String modelI80;
    private final String modelS300;
    /**
     * Used only for HI96, ZW-WT200 and ZW-DT200; every other model opens ttyHsl1Path.
     */
    private final String ttyS1Path;
    private final String ttyHsl1Path;
    private Context context;

    /** 设置串口占用wake锁，以免休眠导致通信中断* */
    private PowerManager.WakeLock wakeLock;

    /** 固定波特率模式开关，默认关闭，关闭时进行波特率自动探测，开启时直接使用fixedBaud */
    public boolean fixedBaudMode;
    /** 当fixedBaudMode开启时使用的波特率 */
    public int fixedBaud;

    /** 设置Demo传入的context用于power锁* */
    public void setContext(Context context){
    	this.context=context;
    }
    /** 暴露给应用层的接口：开启固定波特率模式 */
    public void useFixedBaud() {
        // Clearing connected makes the next login reopen the port at fixedBaud instead of keeping
        // the current link.
        fixedBaudMode = true;
        connected = false;
    }

    /** 暴露给应用层的接口：开启自动波特率选择模式（默认） */
    public void useAutoBaud() {
        fixedBaudMode = false;
        connected = false;
    }
    /** 暴露给应用层的接口：打开wake锁以保证不休眠* */
    public void acquireWakeLock()
    {
        // With no context set, no lock is taken and wakeLock keeps its previous value.
        if(this.context!=null)
        {
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DPA");
        wakeLock.acquire();;}
    }
    

    /** 帧序号，在1~255之间循环* */
    private static int sequence = 0;

    private synchronized void login() throws SDKException {
        Log.d("Transfer", "login: executed");
        // connected is cleared by a read timeout in receiveFrame or by a baud mode change;
        // otherwise repeated calls return here at once.
        if (connected) return;

        // 初始化 log4j
    	new Log4jUtil();
        Log4jUtil.configure();

        // 固定波特率模式：直接尝试配置的 fixedBaud，失败则抛出异常
        if (fixedBaudMode) {
            // Fixed mode treats a successful port open as connected and does not call isLinkReady.
            if (getInstance().openPort(fixedBaud)) {
                connected = true;
            }
            if (!connected) throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            return;
        }

        // 自动模式：先尝试按机型选择的波特率
        int baudRateToTry = selectBaudRate();

        // The first attempt uses the single model rate, with no module reset.
        if (getInstance().openPort(baudRateToTry)) {
            if (isLinkReady()) {
                connected = true;
                return;
            }
        }

        // 如果该波特率连接失败，则执行全量波特率探测
        // 重置模块（断电后重新上电）
        new K21GpioController().K21PowerOff();
        try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
        new K21GpioController().K21PowerOn();
        String model = Build.MODEL;
        // When the property is unset, the default makes qin equal "i80", so such devices take the
        // 3000 ms wait below.
        String qin = SystemProperties.get("evretec.model", modelI80);
        if(model.equalsIgnoreCase(modelP990Xd)||qin.equalsIgnoreCase(modelI80)||model.equalsIgnoreCase(modelS300)){
			try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace(); }
		}else{
			try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		}

        // 根据机型确定待探测波特率列表
        long startTime = System.currentTimeMillis();
        // The budget counts from after the power-up wait, not from the start of login.
        final long TOTAL_TIMEOUT = 1000; // 总超时 1 秒
        // Example: P990-XD probes {1500000, 115200}; HI96 and both ZW models probe {1500000,
        // 3000000}; all others probe only {3000000}.
        int[] baudRates = {highBaud};
        if (model.equalsIgnoreCase(modelP990Xd)) {
            baudRates = new int[]{midBaud, defaultBaud};
        } else if (model.equalsIgnoreCase(modelHi96) || model.equalsIgnoreCase(modelZwWt200) || model.equalsIgnoreCase(modelZwDt200)) {
            baudRates = new int[]{midBaud, highBaud};
        }

        // The deadline is checked only before each pass, so a pass that starts before 1000 ms
        // still runs to its end.
        while (System.currentTimeMillis() - startTime < TOTAL_TIMEOUT) {
            for (int br : baudRates) {
                if (getInstance().openPort(br)) {
                    connected = isLinkReady();
                    if (connected) {
                        break;
                    }
                    // A port that opens but fails the link check is closed, followed by a 200 ms
                    // pause; a port that fails to open is skipped with no pause.
                    getInstance().closePort();
                    try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
            if (connected) break;
        }

        if (!connected) throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
    }

    private void releaseWakeLock() {
        // Only a lock that is still held is released and dropped; otherwise wakeLock is left as it
        // is.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void clearInstance()
    {
        // The next getInstance builds a new instance with connected false and auto baud mode.
        instance=null;
    }
    /** 根据机型选择串口路径，并以指定波特率打开串口 */
    public boolean openPort(int baudRate) {
        try {
            String model = Build.MODEL;
            String qin = SystemProperties.get("evretec.model", modelI80);
            String devicePath;
            // Only HI96 and the two ZW models use ttyS1Path; every other branch resolves to
            // ttyHsl1Path.
            if (model.equalsIgnoreCase(modelHi96)||model.equalsIgnoreCase(modelZwWt200)||model.equalsIgnoreCase(modelZwDt200)) {
                devicePath = ttyS1Path;
            } else if (model.equalsIgnoreCase(modelX990)||model.equalsIgnoreCase(modelA9)||qin.equalsIgnoreCase(modelI80)||model.equalsIgnoreCase(modelP990Xd)) {
                devicePath = ttyHsl1Path;
            } else{
				devicePath = ttyHsl1Path;
			}

            // SecurityException and IOException are caught below, so callers see only true or
            // false.
            return openPortFile(new File(devicePath), baudRate);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    private static SerialTransfer instance;

    public static SerialTransfer getInstance() {
        // Double-checked creation makes concurrent first calls share one instance.
        if (instance == null) {
            synchronized (SerialTransfer.class) {
                if (instance == null) {
                    instance = new SerialTransfer();
                }
            }
        }
        return instance;
    }
    /** 构造函数：实例化返回值解析类* */
    private SerialTransfer() {
        // Rates and paths are fixed here; fixedBaud starts at the 115200 default until the
        // application changes it.
        tag="Transfer";
        defaultBaud=115200;
        midBaud=1500000;        // P990-XD、HI96等机型使用
        highBaud=3000000;  // 其他机型使用
        retryDelayMs=1000;
        connected = false;  // 初始化连接标志
        
        modelP990Xd="P990-XD";
        modelHi96="HI96";
        modelZwDt200="ZW-DT200";
        modelZwWt200="ZW-WT200";
        modelX990="X990";
        modelA9="A9";
        modelI80="i80";
        modelS300="S300";
        ttyS1Path="/dev/ttyS1";
        ttyHsl1Path="/dev/ttyHSL1";
        
    	 fixedBaudMode = false;  // 默认不启用固定波特率
    	 fixedBaud = defaultBaud;
    	 context= null;
    	 codec = new ResponseCodeMap();
    }

    /** 发送命令并返回结果，execute_type决定发送与接收方式*/
    public synchronized Response2 execute(byte[] commands, byte[] params, int outTime, int execute_type)
            throws SDKException {
        // Type 3 sends and receives like type 0 but skips login, so it relies on a link that is
        // already open.
        if (execute_type != 3) {
            login();
        }
        // The static counter is bumped before packing, so the first frame carries 1. After 255 it
        // wraps to 1, so 0 is never sent. Type 2 also advances it even though it sends nothing.
        sequence++;
        if (sequence > 255) {
            sequence = 1;
        }

        byte[] buf;
        Response2 response;
        if (execute_type == 0 || execute_type == 3) {
            // 构造交易帧并发送
            buf = codec.packFrame((byte) sequence, commands, params);
            try {
                sendBytes(buf);
                response = receiveFrame(commands, outTime, 0);  // 接收响应帧
                int executeId = response.getExecuteId();
                // executeId from the parsed reply maps to results: 0 returns the response, -1 is a
                // command mismatch, -2 is an LRC error, and any other value is a generic failure.
                if (executeId == 0) return response;
                if (executeId == -1) throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                if (executeId == -2) throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            } catch (IOException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        } else if (execute_type == 1) {
            // 只发送，不等待响应
            buf = codec.packSendOnlyFrame((byte) sequence, commands, params);
            try {
                sendBytes(buf);
                response = new Response2().setExecuteId(0);
                return response;
            } catch (IOException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        } else if (execute_type == 2) {
            // 只收帧
            try {
                // Receive-only passes no commands and reason 1, so the body goes to parseFrame
                // rather than parseResponse.
                response = receiveFrame(null, outTime, 1);
                int executeId = response.getExecuteId();
                if (executeId == 0) return response;
                if (executeId == -1) throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                if (executeId == -2) throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            } catch (IOException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }
        // Reached only for an execute_type other than 0 to 3, after login and a sequence
        // increment.
        return null;
    }

    /**
     * 接收返回帧的核心解析方法，处理整帧数据的读取与校验
     *
     * @param commands   原始发送命令（用于响应校验，可能为null）
     * @param outTime    接收超时时间（毫秒）
     * @param reason     接收原因（0=普通接收，1=仅接收帧）
     * @return 解析后的Response对象
     * @throws com.evretec.exception.SDKException 接收超时或协议错误时抛出
     */
    private Response2 receiveFrame(byte[] commands, int outTime, int reason) throws SDKException, IOException {
        // 读取第一个字节（可能是STX或0）
        byte[] flag = {51};
        // The first-byte wait is at least 300 ms. Example: outTime 100 waits 300, outTime 5000
        // waits 5000.
        int receiveResult = readBytes(flag, flag.length, outTime>=300?outTime:300);

        // Result 1, and any nonzero value outside 1 to 4, falls through and parsing continues with
        // the byte in flag. Result 2 also drops the link so the next execute logs in again.
        if (receiveResult != 0) {
            switch (receiveResult) {
                case 1: break;
                case 2:
                    connected = false;
                    closePort();
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
                case 3:  throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
                case 4: throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }

        int readLen;
        // A leading 0 byte is skipped once: the next byte, read with a 1000 ms limit, must then be
        // the STX.
        if (flag[0] == (byte) 0) {
            Log.d(tag, "stx 首字节读到0");
            // 再读取一个字节作为STX
            receiveResult = readBytes(flag, flag.length, 1000);
            if (receiveResult != 0) {
                switch (receiveResult) {
                    case 1: break;
                    case 2:
                        connected = false;
                        closePort();
                        throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
                    case 3: throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
                    case 4: throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                }
            }
        }

        // The STX value must be 2; anything else, including a second 0, is rejected.
        if (flag[0] != 2) throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);

        byte[] lenBuf = new byte[2];
        if (readBytes(lenBuf, lenBuf.length, 2000) != 0)
            throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);

        // The hex text of the two length bytes is parsed in base 10 by Integer.valueOf. Example:
        // bytes 0x01 0x23 give "0123" and a length of 123.
        String lenHex = StringUtil.byte2HexStr(lenBuf);
        readLen = Integer.valueOf(lenHex);

        // Example: a length of 10 reads 12 bytes, and frame[10] must be the ETX value 3.
        int totalLen = readLen + 2; // 数据长度 + ETX及其后一个字节
        byte[] frame = new byte[totalLen];

        if (readBytes(frame, frame.length, 2000) != 0)
            throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);

        if (frame[frame.length - 2] != 3) // ETX
            throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);

        // 返回结果解析
        if (reason == 1) {
            return codec.parseFrame(frame);
        } else {
            return codec.parseResponse(frame, commands);
        }
    }
    /** 根据设备型号选择合适的波特率（P990-XD、HI96等用midBaud，其他用highBaud）*/
    public int selectBaudRate() {
        // HI96, P990-XD and both ZW models get midBaud; every other model, the i80 branch
        // included, gets highBaud.
        int rate;
        String model = Build.MODEL;
        String qin = SystemProperties.get("evretec.model", modelI80);
        if (model.equalsIgnoreCase(modelHi96) || model.equalsIgnoreCase(modelP990Xd)||model.equalsIgnoreCase(modelZwWt200)||model.equalsIgnoreCase(modelZwDt200)) {
            rate = midBaud;
        } else if (model.equalsIgnoreCase(modelX990) || model.equalsIgnoreCase(modelA9)||qin.equalsIgnoreCase(modelI80)) {
            rate = highBaud;
        } else {
            rate = highBaud;
        }
        return rate;
    }

    /** 发送命令并接收响应帧，不进行登录检查*/
    public synchronized Response2 transmit(byte[] commands, byte[] params, int outTime)
            throws SDKException {
        // Shares the static sequence and the packing and checking of execute type 0, but never
        // calls login, so the port must already be open.
        sequence++;
        if (sequence > 255) {
            sequence = 1;
        }
        byte[] buf = codec.packFrame((byte) sequence, commands, params);
        try {
            sendBytes(buf);
            Response2 response = receiveFrame(commands, outTime, 0);
            int executeId = response.getExecuteId();
            if (executeId == 0) return response;
            if (executeId == -1) throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
            if (executeId == -2) throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
            throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /** 检查与终端的通信链路是否可用*/
    public boolean isLinkReady() {
        // Link state comes from the TerminalCommand singleton, not from this class's connected
        // flag.
        return TerminalCommand.getInstance().isConnected();
    }
}
