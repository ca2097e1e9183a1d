package com.evretec.smartposapi.systemupdate;

import android.content.Context;

/**
 * The device system
 * 
 */
public interface IBaseSysDev
{
	/**
	 * Terminal number
	 *
	 * @param context
	 * @return
	 */
	String getTmSerialNum(Context context);

	/**
	 * DevFactory hands out implementations of this interface as one shared instance.
	 */
	String getBandNum();

	/**
	 * Install the apk
	 *
	 * @param apkPath
	 * @return
	 */
	boolean installApk(Context context, String apkPath);

	boolean reboot();

}
