/*
 * Shared constants: notification ids, service and package names, driver type names, status codes
 * for AppInfo.status and log locations.
 */
package com.evretec.smartposapi.systemupdate.util;

public class AppInfoConst {
	public final static String MTMS = "mtms";
	public final static int tipNotificationId = 10000;
	public final static int errorNotificationId_updateFail = 10002;
	public final static String MTMS_SERVICE = "com.evretec.service.MtmsBootService";
	public final static String MTMS_PKGNAME = "com.evretec.mtms";
	public final static String MTMS_DAEMON_PKGNAME = "com.evretec.mtms.daemon";
	public final static String TYPE_MTMS = "0";
	public final static String OEM_DRIVER = "OEM";// OEM驱动
	public final static String ROM_DRIVER = "ROM";// ROM升级
	public final static String K21APP_DRIVER = "K21APP";// K21 APP升级Driver
	public final static String K21SYS_DRIVER = "K21SYS";// K21 SYS升级Driver
	/**
	 * Status codes are strings, matching the trimmed String kept in AppInfo.status.
	 */
	public final static String STATUS_NOMOR = "1";
	public final static String STATUS_FORBI = "2";
	public final static String STATUS_DELETE = "3";
	/**
	 * LOG_PATH is the mtms.log file inside LOG_PATH_DIR, so change the two together.
	 */
	public static final String LOG_PATH = "/mnt/sdcard/mtms_log/mtms.log";
	public static final String LOG_PATH_DIR = "/mnt/sdcard/mtms_log/";
}
