package com.evretec.smartposapi.terminal;

/** Answer of the secure processor to a safety-certification command: its status byte and its data. */
public class AccessResult {
    private byte status;
    private byte[] data;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
