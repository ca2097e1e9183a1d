package com.evretec.smartposapi.systemupdate.util;

/**
 * 升级策略状态
 */
public class StrategyStatusConst
{
	/**
	 * 下载完成
	 */
	public static final String DOWNLOAD_SUCCESS = "0";

	/**
	 * 下载失败
	 */
	public static final String DOWNLOAD_FAILURE = "1";

	/**
	 * 下载等待
	 */
	public static final String DOWNLOAD_WAITING = "2";

	/**
	 * 更新成功
	 */
	public static final String UPDATE_SUCCESS = "4";

	/**
	 * 更新失败
	 */
	public static final String UPDATE_FAILURE = "5";
}
