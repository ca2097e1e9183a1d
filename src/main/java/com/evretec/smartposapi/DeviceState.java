/*
 * Holds one device check result: a type code, a two-character state code and a readable message,
 * plus shared constants for the codes and messages. The setters return the same object so callers
 * can chain them, as DeviceMaster does when building each result.
 */
package com.evretec.smartposapi;

public class DeviceState {
    //设备正常
    public static final String CODE_NORMAL = "00";
    public static final String MESSAGE_NORMAL = "设备正常";

    //设备警告
    public static final String CODE_WARNING  = "40";
    public static final String MESSAGE_WARNING  = "设备警告";

    //设备故障
    public static final String CODE_ABNORMAL = "80";
    public static final String MESSAGE_ABNORMAL = "设备异常";

    //打印机纸张耗尽
    public static final String CODE_PRINTER_PAPER_OUT = "41";
    public static final String MESSAGE_PRINTER_PAPER_OUT = "打印机缺纸";
    //打印机电池缺失
    public static final String CODE_PRINTER_BATTERY_OUT = "42";
    public static final String MESSAGE_PRINTER_BATTERY_OUT = "打印机电池缺失";
    //打印机过热
    public static final String CODE_PRINTER_HOT = "43";
    public static final String MESSAGE_PRINTER_HOT = "打印机过热";
    //打印机低温度
    public static final String CODE_PRINTER_COLD = "44";
    public static final String MESSAGE_PRINTER_COLD = "打印机低温";
    //打印机低电压
    public static final String CODE_PRINTER_VOL_LOW = "44";
    public static final String MESSAGE_PRINTER_VOL_LOW = "打印机低电压";

    //SDCARD剩余空间不足
    public static final String CODE_SDCARD_NO_SPACE = "51";
    public static final String MESSAGE_SDCARD_NO_SPACE= "SD卡剩余空间不足";
    //SDCARD剩余空间已满
    public static final String CODE_SDCARD_FULL = "81";
    public static final String MESSAGE_SDCARD_FULL = "SD卡剩余空间已满";

    /**
     * Holds the DeviceMaster type constant; it stays 0 until setStateType is called, which
     * getDeviceState does for every non-null result.
     */
    private int stateType;              //状态类型
    private String stateCode;           //状态代码
    private String stateMsg;            //状态信息

    public String getStateCode() {
        return stateCode;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public int getStateType() {
        return stateType;
    }

    public DeviceState setStateCode(String stateCode) {
        this.stateCode = stateCode;
        return this;
    }


    public DeviceState setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
        return this;
    }

    public DeviceState setStateType(int stateType) {
        this.stateType = stateType;
        return this;
    }

    @Override
    public String toString() {
        return "DeviceState{" +
                "stateType=" + stateType +
                ", stateCode='" + stateCode + '\'' +
                ", stateMsg='" + stateMsg + '\'' +
                '}';
    }
}
