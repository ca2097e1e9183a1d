package com.evretec.aidl.command;

/** What the command service answers: as {@link com.evretec.command.Response2}. */
public class TransferResult {
    private final int executeId;
    private final String respCode;
    private final byte respCmd;
    private final byte[] params;

    public TransferResult(int executeId, String respCode, byte respCmd, byte[] params) {
        this.executeId = executeId;
        this.respCode = respCode;
        this.respCmd = respCmd;
        this.params = params;
    }

    public int getExecuteId() {
        return executeId;
    }

    public String getRespCode() {
        return respCode;
    }

    public byte getRespCmd() {
        return respCmd;
    }

    public byte[] getParams() {
        return params;
    }
}
