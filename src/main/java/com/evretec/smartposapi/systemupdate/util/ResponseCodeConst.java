package com.evretec.smartposapi.systemupdate.util;

import java.util.Map;

/**
 * 返回码及码表语言与错误的描述
 */
public class ResponseCodeConst {

	/**
	 * 无需升级数据
	 */

	public static final String NO_DATA_TO_UPDATE = "";
	/**
	 * 签名验证失败
	 */

	public static final String CHECH_SIGN_ERROR = "";
	/**
	 * MD5校验失败
	 */

	public static final String MD5_FAIL = "";
	
	/**
	 * 文件不存在
	 */

	public static final String FILE_NOT_EXISTS = "";
	
	/**
	 * 响应码长度
	 */
	public static final int RESPONSE_CODE_LEN = 2;
	
	/** 成功 **/
	public static final String SUCCESS = "00";
	/** 非法数据 **/
	public static final String ILLEGAL_DATA = "01";
	/** 未知终端 **/
	public static final String UNKNOWN_TERM = "02";
	/** 证书错误 **/
	public static final String WRONG_CERT = "08";
	/** 状态异常 **/
	public static final String UNNORMAL_STATUS = "07";
	/** 系统繁忙 **/
	public static final String SYSTEM_BUSY = "";
	/** 请求超出限制 **/
	public static final String REQUEST_OUT_OF_LIMIT = "";
	/** 系统错误 **/
	public static final String SYSTEM_ERROR = "";
	/** 当前终端没有下载任务 **/
	public static final String NOT_DOWNLOAD_TASK = "10";
	/** 更新驱动失败 **/
	public static final String UPDATE_DRIVER_ERROR = "";
	/** 更新证书失败 **/
	public static final String UPDATE_CERT_ERROR = "";
	/** 并发控制 **/
	public static final String CONCURRENT_CONTROL = "12";
	/** 无处理渠道 **/
	public static final String NO_BAND_NO = "13";
	/** 序列号已存在 **/
	public static final String SERIAL_NUM_EXIST = "14";
	/** 终端商户已存在 **/
	public static final String TERM_MERCHANT_EXIST = "15";
	/** 未找到相关应用程序文件信息 **/
	public static final String NOT_FOUNDE_APP_FILE = "16";
	/** 系统异常 **/
	public static final String SYSTEM_EXCEPTION = "11";
	/** MAC验证错误 **/
	public static final String MAC_ERROR = "";
	/** 脱机后检查失败 **/
	public static final String OFFLINE_CHECK_FAILURE = "09";
	/** 数据解析错误**/
	public static final String DATA_ANALYSIS_ERROR = "";
	
	/** 无法连接服务器 **/
	public static final String CAN_NOT_CONNECT = "";
	
	/** 系统内部错误 **/
	public static final String OTHER_ERROR = "";
	
	/** 请求参数错误 **/
	public static final String REQUEST_ERROR = "";
	
	/**
	 * 保存错误码码表
	 */
	public static final Map<String, String> map = new ResponseCodeMessages();
}
