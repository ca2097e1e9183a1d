/*
 * Reports the health of POS hardware as DeviceState objects through a lazily created singleton.
 * init stores the application context and binds the command transport service. getDeviceState then
 * maps a type constant to a private check, and getAllDeviceStates gathers ten such checks. Only
 * the printer, SD card and camera checks query anything: the printer asks the printer command
 * singleton, the SD card reads free space through the stored context, and the cameras count
 * reported cameras. The card readers and the PIN pad return fixed results, and storage, RAM and
 * version queries return terminal command values or constants.
 */
package com.evretec.smartposapi;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evretec.command.Transfer;
import com.evretec.command.device.TerminalCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.utils.SdcardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from getInstance, since the constructor is private.
 */
public class DeviceMaster {

    //设备状态类型
    public static final int PRINTER = 0X11;                     //打印机
    /**
     * Type codes accepted by getDeviceState and copied into DeviceState.stateType; any other value
     * gives a null result.
     */
    public static final int PINPAD = 0X51;                      //PIN键盘
    public static final int ICCARDREADER_SLOT1 = 0X21;          //接触式IC卡座1
    public static final int ICCARDREADER_SLOT2 = 0X22;          //接触式IC卡座2
    public static final int RFCARDREADER = 0X31;                //非接触式IC卡座
    public static final int SAMCARDREADER_SLOT1 = 0X41;         //SAM卡座1
    public static final int SAMCARDREADER_SLOT2 = 0X42;         //SAM卡座2
    public static final int SDCARD = 0X71;                      //SD卡
    public static final int CAMERA_FRONT = 0X61;                //前置摄像头
    public static final int CAMERA_REAR = 0X62;                 //后置摄像头

    private final String TAG = DeviceState.class.getSimpleName();

    private static DeviceMaster self = null;
    /**
     * Null until init is called; the SD card check needs it and returns null without it.
     */
    private Context mContext = null;

    private DeviceMaster(){
    }


    /**
     * No hardware is queried: slot 1 always reports normal and any other slot abnormal, so
     * ICCARDREADER_SLOT2 is always abnormal.
     */
    private DeviceState getIcCardReaderState(int slot){
        if(slot == 1){
            return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
        }else{
            return new DeviceState().setStateCode(DeviceState.CODE_ABNORMAL).setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }
    }

    /**
     * A fixed normal result, like the SAM slot and PIN pad checks below; none of them queries the
     * device.
     */
    private DeviceState getRfCardReaderState(){
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getSamCard1ReaderState(){
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getSamCard2ReaderState(){
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    /*
     * 获取打印机状态（内部方法）
     */
    private DeviceState getPrinterState(){
        DeviceState result = new DeviceState();
        // Starts as abnormal, so an SDKException or any status not listed in the switch leaves the
        // abnormal code and message.
        result.setStateCode(DeviceState.CODE_ABNORMAL).setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        try {
            PrintRespCode respCode = com.evretec.command.printer.PrinterCommand.getInstance().getPrintStatus();
            switch (respCode){
                case Print_Success:
                    result.setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
                    break;
                case Printer_PaperLack:
                    result.setStateCode(DeviceState.CODE_PRINTER_PAPER_OUT).setStateMsg(DeviceState.MESSAGE_PRINTER_PAPER_OUT);
                    break;
                case Printre_TooHot:
                    result.setStateCode(DeviceState.CODE_PRINTER_HOT).setStateMsg(DeviceState.MESSAGE_PRINTER_HOT);
                    break;
                case Printer_Vol_TooLow:
                    result.setStateCode(DeviceState.CODE_PRINTER_VOL_LOW).setStateMsg(DeviceState.MESSAGE_PRINTER_VOL_LOW);
                    break;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }

    private DeviceState getPinpadState(){
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getSdcardState(){
        DeviceState result = null;
        if(mContext != null){
            result = new DeviceState();
            long SDAvailableSize = SdcardUtil.getSDAvailableSizeNumber(mContext);
            // Free space is cut to whole MiB by integer division and graded: 300 or more is
            // normal, 100 to 299 is low space, below 100 is full. For example, 262144000 bytes
            // gives 250, which is low space.
            int m = (int) (SDAvailableSize / 1024 / 1024);
            Log.d(TAG, "getSDAvailableSizeNumber = " + SDAvailableSize);
            Log.d(TAG, "m = " + m);
            if(m >= 300){
                result.setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
            }else if(m >= 100){
                result.setStateCode(DeviceState.CODE_SDCARD_NO_SPACE).setStateMsg(DeviceState.MESSAGE_SDCARD_NO_SPACE);
            }else{
                result.setStateCode(DeviceState.CODE_SDCARD_FULL).setStateMsg(DeviceState.MESSAGE_SDCARD_FULL);
            }
        }
        return result;
    }

    private DeviceState getCameraFrontState(){
        DeviceState result = new DeviceState();
        // The front camera counts as present only when two or more cameras are reported; a single
        // camera passes just the rear check.
        if(Camera.getNumberOfCameras() <= 1){
            result.setStateCode(DeviceState.CODE_ABNORMAL).setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }else{
            result.setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
        }
        return result;
    }

    private DeviceState getCameraRearState(){
        DeviceState result = new DeviceState();
        if(Camera.getNumberOfCameras() == 0){
            result.setStateCode(DeviceState.CODE_ABNORMAL).setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }else{
            result.setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
        }
        return result;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取实例
     * @return 返回实例对象
     */
    public static DeviceMaster getInstance(){
        // Checked again under the class lock, so two threads that both see null create only one
        // instance.
        if(self == null){
            synchronized (DeviceMaster.class){
                if(self == null)
                    self = new DeviceMaster();
            }
        }
        return self;
    }


    /**
     * 获取设备状态 <p/>
     * @param type
     * 状态类型
     * <li>DeviceMaster.PRINTER               //打印机</li>
     * <li>DeviceMaster.PINPAD                //PIN键盘</li>
     * <li>DeviceMaster.ICCARDREADER_SLOT1    //接触式IC卡座1</li>
     * <li>DeviceMaster.ICCARDREADER_SLOT2    //接触式IC卡座2</li>
     * <li>DeviceMaster.RFCARDREADER          //非接触式IC卡座</li>
     * <li>DeviceMaster.SAMCARDREADER_SLOT1   //SAM卡座1</li>
     * <li>DeviceMaster.SAMCARDREADER_SLOT2   //SAM卡座2</li>
     * <li>DeviceMaster.SDCARD                //SD卡</li>
     * <li>DeviceMaster.CAMERA_FRONT          //前置摄像头</li>
     * <li>DeviceMaster.CAMERA_REAR           //后置摄像头</li>
     *
     * @return DeviceState
     * 设备状态
     * <li>DeviceState.setStateType            //状态类型</li>
     * <li>DeviceState.CODE_NORMAL             //设备状态码-设备正常</li>
     * <li>DeviceState.MESSAGE_NORMAL          //设备状态信息-设备正常</li>
     * <hr/>
     * <li>DeviceState.CODE_WARNING            //设备状态码-设备警告</li>
     * <li>DeviceState.MESSAGE_WARNING         //设备状态信息-设备警告</li>
     * <hr/>
     * <li>DeviceState.CODE_ABNORMAL           //设备状态码-设备异常</li>
     * <li>DeviceState.MESSAGE_ABNORMAL        //设备状态信息-设备异常</li>
     * <hr/>
     * <li>DeviceState.CODE_PRINTER_PAPER_OUT  //设备异常状态码-打印机纸张耗尽</li>
     * <li>DeviceState.MESSAGE_PRINTER_PAPER_OUT //设备异常状态信息-打印机纸张耗尽</li>
     * <hr/>
     * <li>DeviceState.CODE_PRINTER_BATTERY_OUT  //设备异常状态码-打印机电池缺失</li>
     * <li>DeviceState.MESSAGE_PRINTER_BATTERY_OUT //设备异常状态信息-打印机电池缺失</li>
     * <hr/>
     * <li>DeviceState.CODE_PRINTER_VOL_LOW  //设备异常状态码-打印机低电压</li>
     * <li>DeviceState.MESSAGE_PRINTER_VOL_LOW //设备异常状态信息-打印机低电压</li>
     * <hr/>
     * <li>DeviceState.CODE_PRINTER_HOT      //设备异常状态码-打印机过热</li>
     * <li>DeviceState.MESSAGE_PRINTER_HOT//设备异常状态信息-打印机过热</li>
     * <hr/>
     * <li>DeviceState.CODE_SDCARD_NO_SPACE //设备异常状态码-SD卡剩余空间不足(<300M，>=100M)</li>
     * <li>DeviceState.MESSAGE_SDCARD_NO_SPACE //设备异常状态信息-SD卡剩余空间不足</li>
     * <hr/>
     * <li>DeviceState.CODE_SDCARD_FULL   //设备异常状态码-SD卡剩余空间已满(<100M)</li>
     * <li>DeviceState.MESSAGE_SDCARD_FULL//设备异常状态信息-SD卡剩余空间已满</li>
     * <hr/>
     *
     * @see DeviceState
     */
    public DeviceState getDeviceState(int type){
        DeviceState result = null;
        // An unlisted type matches no case and leaves result null.
        switch (type){
            case DeviceMaster.PRINTER:
                result = getPrinterState();
                break;

            case DeviceMaster.PINPAD:
                result = getPinpadState();
                break;

            case DeviceMaster.ICCARDREADER_SLOT1:
                result = getIcCardReaderState(1);
                break;

            case DeviceMaster.ICCARDREADER_SLOT2:
                result = getIcCardReaderState(2);
                break;

            case DeviceMaster.RFCARDREADER:
                result = getRfCardReaderState();
                break;

            case DeviceMaster.SAMCARDREADER_SLOT1:
                result = getSamCard1ReaderState();
                break;

            case DeviceMaster.SAMCARDREADER_SLOT2:
                result = getSamCard2ReaderState();
                break;

            case DeviceMaster.SDCARD:
                result = getSdcardState();
                break;

            case DeviceMaster.CAMERA_FRONT:
                result = getCameraFrontState();
                break;

            case DeviceMaster.CAMERA_REAR:
                result = getCameraRearState();
                break;
        }
        // Null results, from an unknown type or from the SD card before init, are returned without
        // a type.
        if(result != null){
            result.setStateType(type);
        }
        return result;
    }

    public List<DeviceState> getAllDeviceStates(){
        // Ten entries in this fixed order; the SD card entry is null if init has not run.
        // getInstance here returns this same singleton.
        List<DeviceState> list = new ArrayList<>();
        list.add(getInstance().getDeviceState(DeviceMaster.SDCARD));
        list.add(getInstance().getDeviceState(DeviceMaster.PINPAD));
        list.add(getInstance().getDeviceState(DeviceMaster.CAMERA_FRONT));
        list.add(getInstance().getDeviceState(DeviceMaster.CAMERA_REAR));
        list.add(getInstance().getDeviceState(DeviceMaster.PRINTER));
        list.add(getInstance().getDeviceState(DeviceMaster.ICCARDREADER_SLOT1));
        list.add(getInstance().getDeviceState(DeviceMaster.ICCARDREADER_SLOT2));
        list.add(getInstance().getDeviceState(DeviceMaster.RFCARDREADER));
        list.add(getInstance().getDeviceState(DeviceMaster.SAMCARDREADER_SLOT1));
        list.add(getInstance().getDeviceState(DeviceMaster.SAMCARDREADER_SLOT2));
        return list;
    }

    /**
     * 获取存储空间大小
     * @return storage_size
     */
    public String get_storage_space(){
        // Passes through whatever text the terminal command singleton returns; the RAM query does
        // the same.
        return TerminalCommand.getInstance().getStorageSize();
    }

    /**
     * 获取RAM大小
     * @return ram_size
     */
    public String get_RAM_status(){
        return TerminalCommand.getInstance().getRamSize();
    }


    /**
     * API初始化方法
     *@param context 手持机应用程序上下文
     * @return 返回初始化是否成功
     */
    public boolean init(Context context){
        // The context must be stored before any SD card check; the bind outcome is not checked,
        // and true is always returned.
        this.mContext = context;
        Transfer.getInstance().bindService(context);
        return true;
    }

    /**
     * 获取API版本名称
     * @return　版本名称
     */
    public String getApiVersionName(){
        // Fixed values, not read from BuildConfig.
        return "V1.0.1";
    }

    /**
     * 获取API版本号
     * @return API版本号
     */
    public int getApiVersionCode(){
        return 1;
    }
}
