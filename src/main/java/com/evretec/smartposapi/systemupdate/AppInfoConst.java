/*
 * Shared constants for the terminal-management code: package names of system and managed apps, log
 * file locations, record status codes, program type codes, program name tags and two-digit driver
 * type codes.
 */
package com.evretec.smartposapi.systemupdate;

import java.util.Map;

public class AppInfoConst {

	/**
	 * Created as a DriverNameMap and exposed only through the Map interface.
	 */
	public static final Map<String,String> map = new DriverNameMap();
	
	public static final String LAUNCHER_PKGNAME = "com.android.launcher3";
	public static final String SETTINGS_PKGNAME = "com.android.settings";
	public static final String MTMS_PKGNAME = "com.evretec.mtms";
	public static final String MTMS_DAEMON = "com.evretec.mtms.daemon";
	/**
	 * Holds the same value as MTMS_DAEMON.
	 */
	public static final String MTMS_DAEMON_PKGNAME = "com.evretec.mtms.daemon";
	/**
	 * These three are not final, so other code can reassign them at run time; the activity value
	 * is one comma-separated string of class names.
	 */
	public static String MASTERAPP_PKGNAME = "com.centerm.zjrc";
	public static String MASTERAPP_PKGNAME_COMMON = "com.centerm.zjrc";
	public static String MASTERAPP_ACTIVITYS_COMMON = "com.centerm.zjrc.activity.AdActivity,com.centerm.zjrc.activity.MainActivity";
	
	/**
	 * Absolute paths on external storage; LOG_PATH is a file inside LOG_PATH_DIR.
	 */
	public static final String LOG_PATH_DIR = "/mnt/sdcard/mtms_log/";
	public static final String LOG_PATH_DIR_BAK = "/mnt/sdcard/mtms_log_bak/";  
	public static final String LOG_PATH = "/mnt/sdcard/mtms_log/mtms.log";
	
	/**
	 * Status and type codes are single-digit strings, so compare them with equals, not as numbers.
	 */
	public static final String STATUS_NOMOR = "1";
	public static final String STATUS_FORBI = "2";
	public static final String STATUS_DELETE = "3";
	
	public static final String TYPE_MTMS = "0";// 基础程序 型如MTMS
	public static final String TYPE_CONTRL = "1"; // 管控程序 型如MAIN
	public static final String TYPE_GENE = "2";   // 通用程序 型如TMS
	public static final String TYPE_DRIVE = "3";  // 系统驱动 型如DR01
	
	/**
	 * Upper-case name tags, kept apart from the numeric type codes above.
	 */
	public static final String MTMS = "MTMS";  // 表示 终端管理系统
	public static final String MASTERAPP = "MAIN";  // 表示 管控程序
	public static final String ROM_DRIVER = "ROM";   // 表示 固件包
	public static final String OEM_DRIVER = "OEM";  // 表示 OEM 固件包
	public static final String K21SYS_DRIVER = "K21SYS";  // 表示 K21SYS固件包
	public static final String K21APP_DRIVER = "K21APP";  // 表示 K21APP固件包
	
	/**
	 * Driver codes are two-digit strings; 15, 19 and 20 are not defined here.
	 */
	public static final String PRINTER_DRIVER = "01";  // 打印机
	public static final String MAG_CARD_READER_DRIVER = "02";  // 刷卡器
	public static final String PINPAD_DRIVER = "03";  // 密码键盘
	public static final String IC_CARD_READER_DRIVER = "04";  // IC卡
	public static final String CPU_CARD_DRIVER = "05";  // CPU卡
	public static final String RF_CARD_READER_DRIVER = "06";  // 射频卡
	public static final String PSAM_READER_DRIVER = "07";  // psam卡
	public static final String MODULE_3G_DRIVER = "08";  // 3g模块
	public static final String CAMERA_DRIVER = "09";  // 摄像头
	public static final String SCANNER_DRIVER = "10";  // 条码扫描
	public static final String WIRELESS_DRIVER = "11";  // wireless模块
	public static final String GPS_DRIVER = "12";  // GPS
	public static final String BLUETOOTH_DRIVER = "13";  // 蓝牙模块
	public static final String NG_ID_CARD_DRIVER = "14";  // 新身份证模块
	public static final String SIGNATURE_DRIVER = "16";  // 签字板模块
	public static final String SCREEN_DRIVER = "17";  // 屏幕模块
	public static final String WATCH_DOG_DRIVER = "18";  // 看门狗
	public static final String UPDATEMID2_DRIVER = "21";  // 终端管理助手
	public static final String MIDDLE_WIRE_DRIVER = "99";  // 中间件
	/**
	 * Unlike the codes above, this one carries the DR prefix, the form given for system drivers at
	 * TYPE_DRIVE.
	 */
	public static final String INPUT_METHOD_DRIVER = "DR20";//输入法
	
}
