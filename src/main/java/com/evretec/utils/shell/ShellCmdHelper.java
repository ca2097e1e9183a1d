/*
 * Runs shell commands such as chmod, busybox cp, mount, umount, pm install and uninstall, date,
 * reboot and sync. Each method checks its arguments for null or empty, single-quotes them into a
 * command string and passes it to executeCmd. executeCmd hands the string, or an array of strings,
 * to a Shellmoniter and treats only a zero result as success. getInstance lazily creates one
 * shared helper, and either executeCmd clears it when the monitor is missing so the next
 * getInstance builds a new one. doCmdCheckTouchScreen and getRecognizedUsbDeviceID skip the
 * monitor: the first starts getevent itself, the second probes device files.
 */
package com.evretec.utils.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class ShellCmdHelper {

	/**
	 * Filled on the first getInstance call and set back to null by either executeCmd overload when
	 * shellMoniter is null, so the next getInstance call constructs a fresh helper.
	 */
	private static ShellCmdHelper helper;

	private Shellmoniter shellMoniter;

	public static final int TIMEOUT = 60*1000;
	private final String TAG = "ShellCmdHelper";

	public ShellCmdHelper() {
		shellMoniter = new ShellmoniterImp();
	}

	public static ShellCmdHelper getInstance() {
		if (helper == null) {
			helper = new ShellCmdHelper();
		}
		return helper;
	}

	/**
	 * 执行chmod命令的方法
	 * 
	 * @param permission
	 * @param path
	 */
	public boolean chmod(String permission, String path) {
		if (isEmptyString(permission)) {
			Log.e(TAG, "执行chmod命令失败，参数permission是空值");
			return false;
		}
		if (isEmptyString(path)) {
			Log.e(TAG, "执行chmod命令失败，参数path是空值");
			return false;
		}
		// Quoting both values keeps a path with spaces or shell characters as a single argument;
		// -R applies the mode to everything under the path.
		String mCmd = "chmod -R " + quoteArg(permission) + " " + quoteArg(path);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行chmod -R命令，参数permission的值：" + permission + "，参数path的值：" + path
				+ "，结果：" + mResult);
		return mResult;
	}

	/**
	 * 递归授予777权限
	 * 
	 * @param path
	 */
	public boolean chmod777(String path) {
		if (isEmptyString(path)) {
			Log.e(TAG, "执行chmod命令失败，参数path是空值");
			return false;
		}
		String mCmd = "chmod -R 777 " + quoteArg(path);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行chmod777 -R命令，参数path的值：" + path + "，结果：" + mResult);
		return mResult;
	}

	/**
	 * 执行cp命令
	 * 
	 * @param srcPath
	 * @param dstPath
	 */
	public boolean cp(String srcPath, String dstPath) {
		if (isEmptyString(srcPath)) {
			Log.e(TAG, "执行cp命令失败，参数srcPath是空值");
			return false;
		}
		if (isEmptyString(dstPath)) {
			Log.e(TAG, "执行cp命令失败，参数dstPath是空值");
			return false;
		}
		String mCmd = "busybox cp " + quoteArg(srcPath) + " " + quoteArg(dstPath);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行busybox cp " + srcPath + " " + dstPath + "命令，结果：" + mResult);
		return mResult;
	}

	/**
	 * Returns true as soon as getevent starts and the first readLine returns, even when it returns
	 * null at end of stream; readLine blocks until getevent prints a line or closes its output.
	 * Returns false only when exec or the read throws. The finally block closes the reader and
	 * destroys the process before either result is handed back.
	 */
	public boolean doCmdCheckTouchScreen() {
		// getevent 子进程
		Process mProcess = null;
		// 子进程的标准输出
		InputStream is = null;
		BufferedReader br = null;
		String line = null;
		
		try {
			mProcess = java.lang.Runtime.getRuntime().exec("getevent");
			is = mProcess.getInputStream(); //取得子进程的标准输出流
			br = new BufferedReader(new InputStreamReader(is));
			// An if rather than a loop, so only the first output line is read and logged.
			if ((line = br.readLine()) != null) {
				Log.i(TAG, "---得到的触摸屏数据:" + line);
			}
			return true;
		} catch (Exception e) { //子进程无法创建，或者读取失败
			e.printStackTrace();
		} finally {
			Log.i(TAG, "doCmdCheckTouchScreen over--------------");
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(mProcess != null){
				mProcess.destroy(); //关闭这个子进程
			}
		}

		return false;
	}
	
	/**
	 * 执行命令方法，但不需要返回结果
	 * 
	 * @param cmd
	 */
	public boolean executeCmd(String cmd) {
		if (shellMoniter == null) {
			helper = null;
			Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
			return false;
		}
		if (isEmptyString(cmd)) {
			Log.e(TAG, "执行命令失败，参数cmd是空值");
			return false;
		}

		try {
			int mResult = shellMoniter.excuteCmd(cmd);
			Log.d(TAG, "执行命令结果：" + mResult);
			// A nonzero result and a thrown exception both fall through to the shared failure log
			// and return false.
			if (mResult == 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, cmd + "命令执行发生异常", e);
		}
		Log.e(TAG, cmd + "命令执行失败");
		return false;
	}

	public String getRecognizedUsbDeviceID() {
		// Tries /dev/block/sda1 through /dev/block/sda9 in order and returns the first path that
		// exists; for example, if sda1 is absent but sda2 exists, it returns /dev/block/sda2. The
		// bare sda node and sda10 and above are never checked. Returns null when none exist.
		for (int i = 1; i < 10; i++) {
			String devPath = "/dev/block/sda" + i;
			if (new File(devPath).exists()) {
				Log.d(TAG, "USB存储设备的设备号：" + devPath);
				return devPath;
			}
		}
		return null;
	}

	/**
	 * 执行pm install -r命令，安装APK 参数
	 * 
	 * @param apkPath
	 */
	public boolean installApk(String apkPath) {
		if (isEmptyString(apkPath)) {
			Log.e(TAG, "执行pm install -r 命令失败，参数apkPath是空值");
			return false;
		}
		File file = new File(apkPath);
		// This check only logs, so the install command still runs for a missing or unreadable
		// file.
		if (!file.exists() || !file.isFile() || !file.canRead()) {
			Log.e(TAG, "执行pm install -r 命令失败，"
					+ "参数apkPath对应的APK文件不可访问，参数apkPath的值：" + apkPath);
		}

		String mCmd = "pm install -r " + quoteArg(apkPath);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行pm install -r命令，参数apkPath的值：" + apkPath + "，结果：" + mResult);
		return mResult;
	}

	public boolean isEmptyString(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	private static String quoteArg(String arg) {
		// Wraps the value in single quotes and replaces each embedded quote with '\'' (close,
		// escaped quote, reopen); for example, it's becomes 'it'\''s'. String.valueOf turns null
		// into the quoted word null.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/**
	 * 执行时间修改命令
	 * @param time
	 */
	public boolean modidyTime(String time) {
		// The timezone property is set to GMT before date -s runs, and both commands go as one
		// array through the array overload. time is not checked for empty, so null reaches the
		// command as 'null'.
		String[] mCmd = new String[2];
		mCmd[0] = "setprop persist.sys.timezone GMT";
		mCmd[1] = "/system/bin/date -s " + quoteArg(time);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行修改命令，结果：" + mResult);
		return mResult;
	}

	/**
	 * 执行MOUNT命令
	 * 
	 * @param devID
	 * @param mPoint
	 */
	public boolean mount(String devID, String mPoint) {
		if (isEmptyString(devID)) {
			Log.e(TAG, "执行mount命令失败，参数devID是空值");
			return false;
		}
		if (isEmptyString(mPoint)) {
			Log.e(TAG, "执行mount命令失败，参数mPoint是空值");
			return false;
		}
		String mCmd = "mount -t vfat -o iocharset=utf8 " + quoteArg(devID) + " " + quoteArg(mPoint);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行mount -t vfat -o iocharset=utf8命令，参数devID的值：" + devID
				+ "，参数mPoint的值：" + mPoint + "，结果：" + mResult);
		return mResult;
	}

	/**
	 * 执行reboot命令
	 */
	public boolean reboot() {
		boolean mResult = executeCmd("reboot");
		Log.d(TAG, "执行reboot命令，结果：" + mResult);
		return mResult;
	}

	/**
	 * 执行sync命令
	 */
	public boolean sync() {
		boolean mResult = executeCmd("sync");
		Log.d(TAG, "执行sync命令，结果：" + mResult);
		return mResult;
	}

	/**
	 * 执行umount命令，用来卸载存储设备
	 * 
	 * @param mPoint
	 */
	public boolean umount(String mPoint) {
		if (isEmptyString(mPoint)) {
			Log.e(TAG, "执行umount命令失败，参数mPoint是空值");
			return false;
		}
		String mCmd = "umount " + quoteArg(mPoint);
		boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行umount命令，参数mPoint的值：" + mPoint + "，结果：" + mResult);
		return mResult;
	}
	
	/**
	 * 卸载指定的应用
	 * @param pkgName
	 */
	public boolean uninstallApk(String pkgName) {
		if (isEmptyString(pkgName)) {
			Log.e(TAG, "执行pm uninstall命令失败，参数pkgName是空值，" 
			+ "参数pkgName的值：" + pkgName);
			return false;
		}
		String mCmd = "pm uninstall " + quoteArg(pkgName);
		final boolean mResult = executeCmd(mCmd);
		Log.d(TAG, "执行pm uninstall命令，应用包名：" + pkgName + "，结果：" + mResult);
		return mResult;
	}

	/**
	 * 执行命令方法，但不需要返回结果
	 * 
	 * @param cmds
	 */
	public boolean executeCmd(String[] cmds) {
		if (shellMoniter == null) {
			helper = null;
			Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
			return false;
		}
		if (cmds == null || cmds.length == 0) {
			Log.e(TAG, "执行命令失败，参数cmd是空值");
			return false;
		}

		// Each command is logged before the whole array is passed to the monitor in a single call.
		for (int i = 0; i < cmds.length; i++) {
			Log.d(TAG, "执行命令:" + cmds[i]);
		}
		try {
			int mResult = shellMoniter.excuteCmd(cmds);
			Log.d(TAG, "执行命令结果-result：" + mResult);
			if (mResult == 0) {
				return true;
			}
			Log.e(TAG, Arrays.toString(cmds) + "命令执行失败");
		} catch (Exception e) {
			Log.e(TAG, Arrays.toString(cmds) + "命令执行发生异常", e);
		}
		Log.e(TAG, Arrays.toString(cmds) + "命令执行失败");
		return false;
	}

}
