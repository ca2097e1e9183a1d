package com.evretec.smartposapi.license;

/**
 * Receives prepare results; non-QR types always get 0 and an empty serial.
 */
public interface DataCallback {

    /**
     * 初始化硬件状态
     *
     * @param ret
     *          0 SUCCESS
     *
     * @param serialNo serial number
     */
    public void onData(int ret, String serialNo);
}
