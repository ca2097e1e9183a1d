package com.evretec.smartposapi.card.logical;

/**
 * 逻辑卡通讯结果：卡片状态码与返回数据
 */
public class CommunicateResult {
    private byte code = -1;
    private byte[] result;

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }
}
