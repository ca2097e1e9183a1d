/*
 * Holds the fixed field widths for packed messages, on-device directory and file paths, separator
 * strings, status flags, timing values and the OTA file locations used by the update code.
 * Directory constants end with "/" so they can be joined into longer paths. getAppPackagePath
 * builds an APK location from the sdcard root plus a Strategy's program id and version.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 公共常量类
 */
public class CommonConst {
	/**
	 * 基本打包长度值
	 */
	public static final int STATUS_LEN = 1;// 状态长度
	public static final int FLAG_LEN = 1;// FLAG长度
	/**
	 * MD5_LEN matches the 32-character text form of an MD5 digest, while HEX_MD5_LEN matches its
	 * 16 raw bytes.
	 */
	public static final int MD5_LEN = 32;// MD5长度
	public static final int HEX_MD5_LEN = 16;// HEX_MD5长度
	public static final int TM_SERIAL_NUM_LEN = 16;// TM_SERIAL_NUM长度
	public static final int MSG_HEAD_LEN = 2;// msg_head长度
	public static final int HEX_SIGN_LEN = 128;// 签名长度
	public static final int HEX_STATUS_BMP_LEN = 16;// HEX_STATUS_BMP长度
	public static final int BASE_INFO_NUM_LEN = 25;
	public static final int MERCHANT_CODE_LEN = 15;// 商户代码长度
	public static final int TERMINAL_NUM_LEN = 8;// 终端号长度
	public static final int DATETIME_LEN = 14;// 时间长度
	public static final int MAC_LEN = 8;
	public static final int RONDOM_LEN = 8;// 随机数长度
	public static final int VERSION_LEN = 14;// 版本号长度
	public static final int AD_ID_LEN = 20;// 广告编号长度
	public static final int BAND_NUM_LEN = 20;// BAND_NUM长度
	public static final int PROGRAMID_LEN = 20;// program_id长度
	public static final int AD_SAVAPATAH_LEN = 100;// ad_savepath长度
	public static final int TYPE_LEN = 1;// 类型长度
	public static final int MEDIA_VERSION_LEN = 14;// 广告版本号长度
	public static final int APP_UNINSTALL_ID_LEN = 20;// app卸载列表编号长度
	public static final int APP_UNINSTALL_VERSION_LEN = 14;// app卸载列表版本长度
	public static final int APP_UNINSTALL_COUNT_LEN = 2;// app卸载列表应用个数长度
	public static final int APP_UNINSTALL_RESULT_LEN = 1;// app卸载返回结果长度
	public static final int PARAM_VERSION_LEN = 14;// 参数版本号长度
	public static final int IC_PARAM_VERSION_LEN = 14;// IC卡参数版本号长度
	public static final int FILE_TYPE_LEN = 5;// 文件扩展名长度
	public static final int MIRROR_LEN = 25;// p/s镜像文件长度
	public static final int APP_FILE_SIZE = 4;//app文件大小
	public static final int GPS_POSITION_STRING_LEN = 25;//经纬度长度

	/******************************************************************************************************/

	/**
	 * 文件存储路径
	 */
	public static final String INNERSD_ROOT_DIR_PATH = "/storage/emulated/0/";
	public static final String EXTSD_ROOT_DIR_PATH = "/mnt/extsd/mtms/";
	public static final String SDCARD_ROOT_DIR_PATH = "/mnt/sdcard/mtms/";// 以/结尾
	public static final String DATA_ROOT_DIR_PATH = "/data/mtms/";// 以/结尾
	public static final String SECURITY_ROOT_DIR_PATH = DATA_ROOT_DIR_PATH + "security/";// 以/结尾
	/**
	 * Logs sit under the external SD root. Downloads and cache sit under the sdcard root, and app
	 * files and security material sit under the data root.
	 */
	public static final String LOG_DIR_PATH = EXTSD_ROOT_DIR_PATH + "log/mtms/";// 以/结尾
	public static final String LOG_FILE_PATH = LOG_DIR_PATH + "mtms.log";
	public static final String DOWNLOAD_AD_PATH = SDCARD_ROOT_DIR_PATH + "download/ad/";// 以/结尾
	public static final String CACHE_DIR_PATH = SDCARD_ROOT_DIR_PATH + "cache/";
	public static final String CACHE_OFFLINE_DIR_PATH = CACHE_DIR_PATH + "offline/";
	public static final String DOWNLOAD_APPS_PATH = SDCARD_ROOT_DIR_PATH + "download/apps/";// 以/结尾
	public static final String APP_DIR_PATH = DATA_ROOT_DIR_PATH + "apps/";// 以/结尾
	public static final String CERT_FILE_PATH = SECURITY_ROOT_DIR_PATH + "pk/term.crt";
	/**
	 * Unlike CERT_FILE_PATH, this is a bare file name with no directory, so where it resolves
	 * depends on the caller.
	 */
	public static final String CAROOT_FILE_PATH = "ca.crt";
	public static final String INPUT_METHOD_DIR = "/data/asura";
	public static final String MIDDLE_WIRE_FILE_PATH = "/data/ct/ct_midle_wire";


	/**
	 * 标志位
	 */
	public static final String SEPARATOR_AND = "&";
	public static final String SEPARATOR_EQUAL = "=";
	/**
	 * These two are escaped regular expressions meant for String.split. An unescaped "|" would
	 * split between every character, and an unescaped "." would match any character and leave an
	 * empty array.
	 */
	public static final String SEPARATOR_VERTICAL_LINE = "\\|";
	public static final String SEPARATOR_POINT = "\\.";
	public static final String SEPARATOR_COMMA = ",";
	public static final String SEPARATOR_Horizontal_LINE = "-";
	public static final String NO_UPDATE = "0";
	public static final String UPDATE = "1";
	
	
	/**
	 * These values overlap with NO_UPDATE, UPDATE and TAG_UPDATEED, so a "0" or "1" only has
	 * meaning within its own field.
	 */
	public static final String TAG_SUCCESS = "0";
	public static final String TAG_FAILED = "1";
	
	/**
	 * 打包更新状态标记
	 */
	public static final String TAG_UPDATEED = "0";
	public static final String TAG_UPDATE = "2";

	/**
	 * 数值类
	 */
	public static final int MAX_USED_NUM = 3;// 最大循环次数
	public static final int BUFFER_SIZE = 2048;// 缓存数组大小
	public static final int INTERVAL = 60000;// 心跳间隔
	
	/**
	 * ota升级文件、备份文件路径
	 */
	public static final String OTA_BP_CHECK_DIR = "/storage/emulated/0/socsiOTA/";
	public static final String OTA_CACHE_PATH = "/cache/";
	public static final String OTA_UPDATE_FILE = "/storage/emulated/0/updateOTA.zip";

	
	/**
	 * Builds "<sdcard root>download/apps/<programid>/<programid>-<version>.apk", which is inside
	 * DOWNLOAD_APPS_PATH. For example, program id P1 and version 2 give
	 * /mnt/sdcard/mtms/download/apps/P1/P1-2.apk. A null strategy throws a NullPointerException.
	 */
	public static String getAppPackagePath(Strategy strategy) {
		return SDCARD_ROOT_DIR_PATH + "download/apps/" + strategy.getProgramid() + "/"
				+ strategy.getProgramid() + "-" + strategy.getVersion() + ".apk";
	}
	
}
