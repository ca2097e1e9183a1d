package com.evretec.smartposapi.device.terminalmessage;

import android.net.TrafficStats;

/**
 * 移动网络流量统计（自开机以来）
 */
public class TrafficInfo {

    /**
     * @return 移动网络接收的字节数，不支持时为 TrafficStats.UNSUPPORTED
     */
    public static long getNetworkRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    /**
     * @return 移动网络发送的字节数，不支持时为 TrafficStats.UNSUPPORTED
     */
    public static long getNetworkTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }
}
