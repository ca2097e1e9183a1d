/*
 * Callback pair through which a driver update reports progress text and its final result.
 */
package com.evretec.smartposapi.systemdriver;

public interface DriveUpdateListener {
	// 升级结束回调
	public void onEndUpdate(boolean success,String message);
	// 升级进度消息回调
	public void onProgressMessage(String message);
}
