/*
 * Static Android helpers used by the system update code: a screen wake lock, keyguard disabling,
 * fixed-length sleeps, IP and port checks, reflective system property access, the key power state
 * from the SoSDKService, asset copying and directory creation. getFixAppVersion builds a version
 * map from the ROM display id, an OEM XML file and terminal device info, and uses getProMarking
 * for the shared suffix. The other get* parsers cut fields out of version strings. The wake lock
 * and the last key power reading are static and shared by all callers, and a lock taken by
 * acquireWakeLock stays held until releaseWakeLock.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Logger;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CommonHelper {
    private static CommonHelper commonHelper;
	
	private static final String TAG = CommonHelper.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(CommonHelper.class);
	/**
	 * Set to null on release, so the next acquire creates a fresh lock.
	 */
	private static PowerManager.WakeLock mWakeLock;
	/**
	 * Keeps the last successful reading, so getKeyPowerState returns it when a later read fails;
	 * it stays false before any successful read.
	 */
	public static boolean oldKeyPowerState = false;
	
	public static CommonHelper getInstance() {
		if (commonHelper == null)
			commonHelper = new CommonHelper();
		return commonHelper;
	}
	
	/**
	 * Returns true at once if a lock is already held, so repeated calls do not stack locks.
	 * Otherwise it creates a full wake lock that also turns the screen on and acquires it with no
	 * timeout. Any exception, such as a null context, gives false.
	 */
	public boolean acquireWakeLock(Context context) {
		logger.debug("999991:----");
		
		try {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				return true;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DPA");
			mWakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
		return true;
	}
	
	public boolean releaseWakeLock() {
		try {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		 return true;
	}
	
	/**
	 * Each call disables the keyguard through a new KeyguardLock that is not kept, so nothing here
	 * re-enables it.
	 */
	public boolean openKeyguardLock(Context context) {
		try {
			KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("");
			mKeyguardLock.disableKeyguard();	
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sleeps 30 seconds. An interruption ends the wait early, is logged, and leaves the interrupt
	 * flag cleared.
	 */
	public static void commonWait() {
		try {
			Thread.sleep(30 * 1000);
		} catch (InterruptedException interruptedException) {
			Thread.interrupted();
			logger.error("获得commonWait Time异常(可能线程被终止)");
		}
	}

	public static void waitForMutex() {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException interruptedException) {

		}
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.cancel(id);

	}
	
	public static boolean isIpValid(String curIp)  {
		String vailReg = "\\.";
		String[] vailArr = curIp.split(vailReg);
		if ( vailArr.length != 4) {
			logger.error("连接使用的IP地址长度不正确");
			return false;
		}  else {
			for (int j = 0; j < vailArr.length; j++) {
				try {
					Integer IPadd = Integer.valueOf(vailArr[j]);
					if ((IPadd >= 0) && (IPadd <= 255)) {
						continue;
					} else {
						logger.error("连接使用的IP地址格式不正确");
						return false;
					}
				} catch (Exception ie) {
					logger.error("校验IP地址发生异常", ie);
					return false;
				}
			}
		}	
		
		return true;
	}
	
	public static boolean isPortValid(int curPort) {
		
		// Only 1024..65535 pass: 80 returns false and 8080 returns true.
		if (curPort < 1024 || curPort > 65535) {
			logger.error("连接使用的端口不合法");
			return false;
		}
		
		return true;
	}
	/**
	 * Starts with K21APP, K21SYS, OEM and ROM all empty. ROM gets the display id. OEM gets the XML
	 * value, or "V0.0.0_" plus the marking if that is empty. K21APP and K21SYS get device info
	 * versions with "_" plus the marking. An SDKException keeps whatever was already filled.
	 */
	public static Map<String,String> getFixAppVersion(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("K21APP", "");
		map.put("K21SYS", "");
		map.put("OEM", "");
		map.put("ROM", "");
		try{
		// Stays empty when the ROM property is empty, so suffixed values then end in a bare "_".
		String ProMarking = "";
		String RomVerStr = CommonHelper.getprop("ro.build.display.id", "");
		if(!StringUtil.isEmpty(RomVerStr)){
			map.put("ROM", RomVerStr);
			// With isApp true, "ABC 1.0 XYZ" gives "XYZ". A value with no space is returned whole,
			// because lastIndexOf gives -1 and substring starts at 0.
			ProMarking = CommonHelper.getProMarking(true, RomVerStr);
			logger.debug("proMarking:" + ProMarking);
		}else{
			logger.error("ro.build.display.id romVerStr:" + RomVerStr);
		}
		String oemVer = RedFileXMLUtil.getOemVersionStr("/oem/OemVersion.xml");
		if(!StringUtil.isEmpty(oemVer)){
			map.put("OEM", oemVer);
		}else{
			map.put("OEM", "V0.0.0_" + ProMarking);
		}
		try{
			DeviceInfo info = TerminalManager.getInstance().getDeviceInfo();
			if(info != null ){
				if(!StringUtil.isEmpty(info.getAppVersion())){
					map.put("K21APP", info.getAppVersion() + "_" + ProMarking);
				}
				if(!StringUtil.isEmpty(info.getFirmwareVersion())){
					map.put("K21SYS", info.getFirmwareVersion() + "_" + ProMarking);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// 读取设备信息失败时再试一次
			DeviceInfo info = TerminalManager.getInstance().getDeviceInfo();
			// An exception in this retry is not caught here. An SDKException reaches the outer
			// handler with the entries filled so far, and any other unchecked exception leaves the
			// method.
			if(info != null ){
				if(!StringUtil.isEmpty(info.getAppVersion())){
					map.put("K21APP", info.getAppVersion() + "_" + ProMarking);
				}
				if(!StringUtil.isEmpty(info.getFirmwareVersion())){
					map.put("K21SYS", info.getFirmwareVersion() + "_" + ProMarking);
				}
			}
		}
		}catch(SDKException ex){
			ex.printStackTrace();
		}
		return map;
	}
	/**
	 * True keeps the text after the last space, false the text after the last underscore. A null
	 * input logs and returns empty.
	 */
	public static String getProMarking(boolean isApp,String verString){
		String retString = "";
			try {
				if(isApp){
					retString = verString.substring(verString.lastIndexOf(" ") + 1);
				}else{
					retString = verString.substring(verString.lastIndexOf("_") + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return retString;
	}
	/**
	 * Returns the text after the first character up to the first underscore, so "V1.2.3_ABC" gives
	 * "1.2.3". With no underscore, substring throws and the result stays empty.
	 */
	public static String getOemVer(String verString){
		String retString = "";
		try{
			if(!StringUtil.isEmpty(verString)){
				if(verString.length() > 0){
					retString = verString.substring(1, verString.indexOf("_"));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retString;
	}
	/**
	 * Takes the four characters after the first "_V" found past index 0, so "K21_V1234_X" gives
	 * "1234". Fewer than four characters after it makes substring throw, and the result stays
	 * empty.
	 */
	public static String getK21SysVer(String verString){
		String retString = "";
		try{
			int index = verString.indexOf("_V");
			if(index > 0){
				retString = verString.substring(index + 2, index + 6);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retString;
	}
	/**
	 * Returns the first 12 characters of the fourth dot-separated part, so "a.b.c.123456789012XY"
	 * gives "123456789012". Fewer than four parts, or a fourth part shorter than 12, gives empty.
	 */
	public static String getRomVer(String verString){
		String retString = "";
	    try{
	        String[] buildDate = verString.split("\\.");
	        if(buildDate != null){
	            if(buildDate.length > 3){
	                retString = buildDate[3].substring(0, 12);
	            }
	        }
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }
	    return retString;
	}
	/**
	 * Keeps the five characters after the first "-V" past index 0, so "APP-V1.2.3" gives "1.2.3".
	 */
	public static String getK21AppVer(String verString){
		String retString = "";
		try{
			int index = verString.indexOf("-V");
			if(index > 0){
				retString = verString.substring(index + 2, index + 7);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retString;
	}
	/**
	 * Returns everything before the first "-V", so "APP-V1.2.3" gives "APP". The result is empty
	 * when "-V" is missing or at index 0.
	 */
	public static String getK21Pro(String verString){
		String retString = "";
		try{
			int index = verString.indexOf("-V");
			if(index > 0){
				retString = verString.substring(0, index);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retString;
	}
	
	/**
	 * Calls SystemProperties.get by reflection with "unknown" as its default, so a successful call
	 * returns the property or "unknown". The second argument is returned only when the reflective
	 * call throws.
	 */
	public static String getprop(String paramString1, String str)
		{
			try
			{
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				Method method = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
				str = (String)method.invoke(clazz, new Object[]{paramString1, "unknown"});
				
			}
			catch (Exception e)
			{
				Log.d(TAG, "get property error, " + e.getMessage());
			}
			Log.d(TAG, "get property, " + paramString1 + " = " + str);
			return str;
		}
		
		/**
		 * Returns false if the reflective lookup fails or set throws inside the invoke.
		 */
		public static boolean setprop(String paramString1, String paramString2)
		{
			boolean bool = true;
			try
			{
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				Method method = clazz.getMethod("set", new Class<?>[]{String.class, String.class});
				method.invoke(clazz, new Object[]{ paramString1, paramString2 });
			}
			catch (Exception e)
			{
				bool = false;
				e.printStackTrace();
			}
			return bool;
		}
	
	/**
	 * Any failure, including a null service, is caught, and the previous cached reading is
	 * returned.
	 */
	public static boolean getKeyPowerState(Context context){
		SoSDKManager m = (SoSDKManager) context.getSystemService("SoSDKService");
        try{
        	oldKeyPowerState = m.getKeyPowerState();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return oldKeyPowerState;
	}

	/**
	 * Failures are only logged, so callers cannot tell whether the state changed, and
	 * oldKeyPowerState is left unchanged.
	 */
	public static void setKeyPowerState(Context context, boolean state){
		SoSDKManager m = (SoSDKManager) context.getSystemService("SoSDKService");
        try{
            m.setKeyPowerState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
			logger.error("setKeyPowerState:" + e.toString());
        }
	}

	/**
	 * 复制文件
	 * @param context
	 * @param srcFile 被复制文件的名字
	 * @param destFile 复制文件的路径
	 */
	public static boolean copyFile(Context context, String srcFile, String destFile, String asd) {
		// Copies the asset srcFile to destFile, creating missing parent directories and the file,
		// and writes over any existing content. It returns false if the asset cannot be opened or
		// any step throws. The finally block closes whichever streams are still open.
		FileOutputStream out = null;

		InputStream in = null;
		try {
			try {
				in = context.getResources().getAssets().open(srcFile);
			} catch (Exception e) {
				// 读取源文件输入流失败
				Log.e("LOG", "获取源文件输入流失败", e);
				return false;
			}
			if (in == null) {
				// 源文件输入流不可用
				Log.e("LOG", "源文件输入流不可用");
				return false;
			}
			try {
				File file = new File(destFile);
				// getParentFile is null for a bare file name, so destFile needs a directory part;
				// otherwise the exception is caught below and gives false.
				if (!file.getParentFile().exists()) {
					if (!file.getParentFile().mkdirs()) {
						Log.e("LOG", "创建目录失败，目录：" + file.getParent());
						return false;
					}
				}
				if (!file.exists()) {
					if (!file.createNewFile()) {
						Log.e("LOG", "创建文件失败，目录：" + file.getPath());
						return false;
					}
				}
				out = new FileOutputStream(destFile);

				byte[] buffer = new byte[1024];
				int byResult = 0;
				while ((byResult = in.read(buffer)) != -1) {
					out.write(buffer, 0, byResult);
					out.flush();
				}

				// The input is nulled after closing so the finally block does not close it a
				// second time.
				in.close();

				in = null;

				out.close();

				return true;
			} catch (Exception e) {
				// 拷贝文件异常
				Log.e("LOG", "拷贝文件异常", e);
				return false;
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// 关闭文件流异常
				Log.e("LOG", "关闭文件流异常", e);
			}
		}
	}

	/**
	 * 调用手工命令将系统数据写入磁盘
	 */
	public static void flush() {
		ShellCmdHelper.getInstance().sync();
	}
	
	/**
	 * 创建目录
	 * 
	 * @param makeDir
	 * @return
	 */
	public static boolean makeDir(String makeDir) {
		// 创建目录
		logger.info("待创建的目录：" + makeDir);
		// Null or empty paths are rejected before the file system is touched.
		if (StringUtil.isEmpty(makeDir)) {
			return false;
		}

		try {
			File fileTmp = new File(makeDir);
			// Only existence is checked, so any existing path, whether a file or a directory,
			// counts as success.
			if (!fileTmp.exists()) {
				boolean ok = fileTmp.mkdirs();
				if (ok) {
					logger.info("目录创建成功：" + makeDir);
				} else {

					return false;
				}
			}

			return true;
		} catch (Exception e) {
			logger.error("创建目录发生异常", e);
		}

		// Reached only after an exception has been logged.
		return false;
	}
	

}
