package com.evretec.command.device;

/**
 * 安全模块机型与应用版本，由设备信息中的应用版本解析得到
 */
public class DeviceModel {

    /** 机型：1 X990，2 P990，3 H6，4 I80，5 X970，6 X950，0 未知 */
    private int type;
    /** 应用版本去掉点后的数字，如 "1.4.2" 为 142 */
    private int version;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
