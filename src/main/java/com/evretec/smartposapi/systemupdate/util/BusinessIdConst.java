/*
 * Holds the business index codes as two-character numeric strings, one per operation. Their width
 * is given by BUSINESS_ID_CODE_LEN. The existing comments name each operation, from heartbeat and
 * boot information through downloads, certificate and IC parameter updates to log upload.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * Codes run in sequence from "00" to "16" and then jump to "18", so no constant here uses "17".
 * Each value has exactly BUSINESS_ID_CODE_LEN characters.
 */
public class BusinessIdConst {
	// 业务索引代码长度
	public static final int BUSINESS_ID_CODE_LEN = 2;
	// 心跳
	public static final String HEARTBEAT = "00";
	// 开机信息
	public static final String BOOT_INFO = "01";
	// 终端状态
	public static final String TERM_STATUS = "02";
	// 终端信息
	public static final String TERM_INFO = "03";
	// 文件下载
	public static final String DOWNLOAD = "04";
	// 文件下载结果
	public static final String DOWNLOAD_RESULT = "05";
	// 参数文件下载
	public static final String PARAM_DOWNLOAD = "06";
	// 广告更新检测
	public static final String AD_UPDATE_CHECK = "07";
	// 广告下载
	public static final String AD_DOWNLOAD = "08";
	// 广告下载结果
	public static final String AD_DOWNLOAD_RESULT = "09";
	// 脱机检测
	public static final String OFFLINE_CHECK = "10";
	// 证书更新
	public static final String CERT_UPDATE = "11";
	// TM初始化
	public static final String TM_INIT = "12";
	// 上传流量统计
	public static final String UPLOAD_TRAFFIC = "13";
	// IC卡参数文件更新
	public static final String IC_PARAM_UPDATE = "14";
	// 卸载程序检测
	public static final String APP_UNINSTALL_CHECK = "15";
	// 卸载程序结果
	public static final String APP_UNINSTALL_RESULT = "16";
	// 日志上传
	public static final String LOG_UPLOAD = "18";
}
