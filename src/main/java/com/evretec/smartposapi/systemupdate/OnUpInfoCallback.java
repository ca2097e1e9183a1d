package com.evretec.smartposapi.systemupdate;

import java.util.List;

public interface OnUpInfoCallback
{

	/**
	 * 终端信息上送结束后回调此方法
	 * 
	 * @param isCanUpdate
	 *            是否有可下载或更新的应用
	 * @param appslist
	 *            应用列表
	 * @param isWifi
	 *            网络类型
	 * @param seconds
	 *            预计耗时（秒）
	 */
	void onUpEnd(boolean isCanUpdate, List<UpdateAppInfo> appslist, boolean isWifi, int seconds);

	/**
	 * The upload threads report unexpected exceptions here with code "-1".
	 */
	public abstract void onError(String ecode, String emsg);
}
