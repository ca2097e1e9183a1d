package com.evretec.smartposapi.systemupdate.util;

/**
 * 界面标识常量
 */
public class ViewFlagConst
{
	/**
	 * 升级界面刷新
	 */
	public static final int UPDATE_VIEW = 100;
	
	/**
	 * 插入文字
	 */
	public static final int INSERT_TEXT = 101;
	
	/**
	 * 更新文字
	 */
	public static final int UPDATE_TEXT = 102;
	
	/**
	 * 显示对话框
	 */
	public static final int SHOW_DIALOG = 103;

	/**
	 * 请输入密码
	 */
	public static final int PSWD_DIALOG = 104;
	
	/**
	 * 关闭对话框
	 */
	public static final int CLOSE_DIALOG = 105;
	
	/**
	 * 升级对话框
	 */
	public static final int UPDATE_DIALOG = 106;
	
	/**
	 * 检查屏幕是否可用
	 */
	public static final int CHECK_SCREEN = 201;
	
	/**
	 * 检查摄像头是否可用
	 */
	public static final int CHECK_CAMERA = 202;
	
}
