package com.evretec.smartposapi.terminal;

/**
 * 安全模块设备信息（F1 01 的返回）
 */
public class DeviceInfo {

    /** 终端序列号 */
    private String termSN;
    /** 私有化标志（十六进制） */
    private String privatize;
    /** 应用版本，如 "X990 V1.4.2" */
    private String appVersion;
    /** 保留域（十六进制） */
    private String retain;
    /** 工作状态 */
    private byte deviceStatus;
    /** 固件版本，蓝灯（boot）模式下以 "Boot." 开头 */
    private String firmwareVersion;
    private String CSN;
    private String KSN;
    private String productID;
    private String manufacturerID;
    /** 生产序列号 */
    private String produceSN;
    /** boot 版本（编译日期） */
    private String bootVersion;
    /** 拼接后的版本号 VA.xxx.S.xxx.yyyyMMddHHmm */
    private String spliceVersion;
    private String deviceBlueName;
    private String deviceBlueAddress;
    /** 硬件版本（十六进制） */
    private String hardwareVersion;

    public void setTermSN(String termSN) {
        this.termSN = termSN;
    }

    public void setPrivatize(String privatize) {
        this.privatize = privatize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setRetain(String retain) {
        this.retain = retain;
    }

    public void setDeviceStatus(byte deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setCSN(String CSN) {
        this.CSN = CSN;
    }

    public void setKSN(String KSN) {
        this.KSN = KSN;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setManufacturerID(String manufacturerID) {
        this.manufacturerID = manufacturerID;
    }

    public void setProduceSN(String produceSN) {
        this.produceSN = produceSN;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public String getSpliceVersion() {
        return spliceVersion;
    }

    public void setSpliceVersion(String spliceVersion) {
        this.spliceVersion = spliceVersion;
    }

    public void setDeviceBlueName(String deviceBlueName) {
        this.deviceBlueName = deviceBlueName;
    }

    public void setDeviceBlueAddress(String deviceBlueAddress) {
        this.deviceBlueAddress = deviceBlueAddress;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
}
