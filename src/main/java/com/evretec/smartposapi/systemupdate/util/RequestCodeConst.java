/*
 * Holds constant request strings and a request head, all fixed at compile time; SAVE is four NUL
 * characters.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 发起请求码
 */
public class RequestCodeConst {

	public static String getRequestHead(){
		return "";
	}
	
	/**
	 * 获取TMS(headKey等)
	 */
	public static final String TMS = "";
	
	/**
	 * 下载TPDU
	 */
	public static final String TPDU = "";
	
	public static final String SAVE = "\0\0\0\0";
	
}
