package com.evretec.smartposapi.terminal;

/**
 * 机构证书哈希值查询结果
 */
public class CertificateHashResult {

    /** 安全模块返回的状态，0x00 为成功，0xFF 表示没有返回数据 */
    private byte status;
    private byte[] hashValue;

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }
}
