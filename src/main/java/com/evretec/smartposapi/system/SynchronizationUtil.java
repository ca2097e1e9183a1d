/*
 * Backs up and restores the private data directories of installed apps as one zip archive. Both
 * public operations follow the same order: set the root-access system property to "1" and chown
 * each app directory to the system user through ShellMonitor. Then they zip or unzip with
 * ZipUtils, and in a finally block chown each directory back to its app uid and reset the property
 * to "0". Package lists are first cut down to installed apps, and the uid list is read from them,
 * so uids and names are paired by index.
 */
package com.evretec.smartposapi.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.evretec.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**数据迁移
 * 
 *
 */
public class SynchronizationUtil {
	private static final String TAG = SynchronizationUtil.class.getSimpleName();
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_INSTALL_FAILED = -5;
	/** 参数错误...*/
	public static final int ERRCODE_ARGUMENT_ERROR = -1;
	/** uid 更改为system 失败...*/
	public static final int ERRCODE_AUTHOR_UID2SYS = -2;
	/** runid 换回失败。。*/
	public static final int ERRCODE_AUTHOR_SYS2UID = -3;
	/** 解压缩，还原过程中出现异常...*/
	public static final int ERRCODE_EXCEPTION = -4;


	/**
	 * The trailing slash matters because package names are appended directly, e.g. "com.a.b"
	 * becomes "/data/data/com.a.b".
	 */
	private String dataPath = "/data/data/";
	private Context context;




	public SynchronizationUtil(Context context) {
		super();
		this.context = context;
	}

	/**对导入的数据进行备份。
	 * @param filePathName 备份文件路径。
	 * @param packNames 需要备份的应用的包名列表。
	 * @return 结果码
	 */
	public  int backup(List<String> packNames,  String filePathName){
		//参数判空
		if (packNames == null  || packNames.size() <= 0) {
			// Rejects a null or empty request before any system property or ownership is touched.
			return ERRCODE_ARGUMENT_ERROR;
		}
		//判断需要处理的包名是否已经安装
		packNames = deleteNonentityPackname(packNames);
		// Repeats the check after filtering, since a list whose names are all uninstalled becomes
		// empty.
		if (packNames == null  || packNames.size() <= 0) {
			return ERRCODE_ARGUMENT_ERROR;
		}
		if (TextUtils.isEmpty(filePathName)) {
			return ERRCODE_ARGUMENT_ERROR;
		}

		//备份前，先记录UID.以便备份后还原UID
		int retCode = 0;
		// Uids are taken from PackageManager before ownership changes so the finally block can
		// give each directory back to its owner.
		List<Integer> uids = getAppUids(packNames);
		Log.d(TAG, "备份时:\n路径:"+filePathName+"\n包名:"+packNames.toString()+"Uids："+uids);

		//开启sys权限，写文件
		SystemProperties.set("persist.sys.root_access", "1");
		Log.d(TAG, "开启系统授权,将uid改为sys");

		boolean chown = UidsToSys(packNames);

		Log.d(TAG, "将包名转换为文件");
		//将各个文件添加到需要备份文件列表
		ArrayList<File> files = new ArrayList<File>();
		String packName;
		for (int i = 0; i < packNames.size(); i++) {
			packName = packNames.get(i);
			String string = dataPath+packName;
			Log.d(TAG, string);
			File file = new File(string);

			files.add(file);
		}
		Log.d(TAG, "开始备份文件");
		//备份文件
		try {
			ZipUtils.zipFiles(files, new File(filePathName));
			Log.d(TAG, "备份结束");
		} catch (Exception e) {
			// An exception whose message is exactly "No entries" leaves the result at success; any
			// other zip failure yields ERRCODE_EXCEPTION.
			if(!"No entries".equals(e.getMessage())) {
				retCode = ERRCODE_EXCEPTION;
			}
			e.printStackTrace();
		} finally {
			//还原权限
			Log.d(TAG, "还原uid");
			// Runs even when zipping failed, and a failed chown back replaces any earlier code
			// with ERRCODE_AUTHOR_SYS2UID.
			chown = sysToUids(uids, packNames);  
			if (!chown) {
				retCode = ERRCODE_AUTHOR_SYS2UID;
			}

			Log.d(TAG, "还原权限");
			SystemProperties.set("persist.sys.root_access", "0");
		}
		return retCode;
	}

	/**获取uid列表
	 * @param packNames  要获取的包名列表
	 * @return 获取到的uid列表。
	 */
	private List<Integer> getAppUids(List<String> packNames) {

		List<Integer> uids = new ArrayList<Integer>(packNames.size());
		PackageManager pm = context.getPackageManager();
		String name;
		int uid ;
		if (packNames != null) {
			for (int i = 0; i < packNames.size(); i++) {
				name = packNames.get(i);
				try {
					// Names that are not found are skipped, so the returned list can be shorter
					// than the input and lose index alignment with it.
					uid = pm.getApplicationInfo(name, PackageManager.GET_ACTIVITIES).uid;
					uids.add(uid);
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG, "");
					e.printStackTrace();
				}
			}
		}
		return uids;
	}
	/**
	 * Creates desDir if needed, then maps every file entry in the archive to a package name. It
	 * keeps the first occurrence of each name in entry order.
	 */
	private List<String> getPacknames(File zipFile, String desDir) throws IOException {


		List<String> packNames = new ArrayList<String>();

		File desFileDir = new File(desDir);
		if (!desFileDir.exists()) {

			desFileDir.mkdirs();
		}

		String tempPath;
		String tempName;

		ZipFile zFile = new ZipFile(zipFile);
		Enumeration<?> entries = zFile.entries();

		while (entries.hasMoreElements()) {
			ZipEntry tempEntry = (ZipEntry) entries.nextElement();
			if (tempEntry.isDirectory()) {
				continue;

			}

			tempName = tempEntry.getName();
			tempPath = desDir+tempName;
			tempPath = new String(tempPath.getBytes(), "utf-8");

			//转移包名名
			tempPath = pathToPackagenames(tempPath);

			// Entries without "com." map to "" and are kept once; deleteNonentityPackname later
			// drops that value because checkApkExist rejects empty names.
			if (!packNames.contains(tempPath)) {
				packNames.add(tempPath);
			}
		}
		return packNames;

	}

	/**将路径转化为包名
	 * @param path 文件路径
	 */
	private  String pathToPackagenames(String path) {
		// Example: "/data/data/com.foo.bar/files/a.txt" gives "com.foo.bar"; only the first "com."
		// is used.
		int indexOf = path.indexOf("com.");
		if (indexOf < 0) {
			return "";
		}
		int i = indexOf;
		// With no following slash the name runs to the end of the path.
		while (i < path.length() && path.charAt(i) != '/') {
			i++;

		}
		return path.substring(indexOf, i);
	}

	/**将各应用目录的所有者还原为原uid
	 * @param uids 原uid列表
	 * @param path 对应的包名列表
	 * @return 是否成功
	 */
	private boolean sysToUids(List<Integer> uids, List<String> path) {
		// Only the last chown's outcome is returned; earlier failures are just logged, and an
		// empty list returns false.
		boolean returnBool = false;
		for (int i = 0; i < uids.size(); i++) {
			int uid = uids.get(i);
			// Example command for uid 10057: "chown 10057:10057 /data/data/com.x -R".
			String cmd = "chown " + uid + ":" +uid + " "+ dataPath + path.get(i)+" -R";
			returnBool = ShellMonitor.executeCmd(cmd);
			Log.d(TAG, "还原uid:"+uid+"packagename"+path.get(i)+(returnBool?"成功":"失败"));
		}
		return returnBool;
	}
	private boolean UidsToSys(List<String> path) {
		boolean returnBool = false;
		String sysName = "system";
		// Like sysToUids, the result reflects only the last directory handled.
		for (int i = 0; i < path.size(); i++) {
			String cmd = "chown "+sysName + ":" + sysName+ " "+ dataPath + path.get(i)+" -R";
			returnBool = ShellMonitor.executeCmd(cmd);
			Log.d(TAG,"packagename:"+path.get(i)+"开启"+(returnBool?"成功":"失败"));
		}
		return returnBool;
	}


	/**从备份文件中还原数据。
	 * @param filePathName 要导入的文件路径
	 * @return 结果码。
	 */
	public int restore(String filePathName) {
		// Overwritten later by ERRCODE_AUTHOR_SYS2UID or CODE_SUCCESS; if unzipping fails, one of
		// those earlier values is returned.
		int retCode = ERRCODE_ARGUMENT_ERROR;
		if (TextUtils.isEmpty(filePathName)) {
			return ERRCODE_ARGUMENT_ERROR;
		}
		//开启权限
		SystemProperties.set("persist.sys.root_access", "1");
		Log.d(TAG, "开启系统权限,通过压缩文件取包名");
		boolean chown;
		List<String> packNames = null;
		try {
			// Package names are read from the archive itself, with the data path as the target
			// directory.
			packNames = getPacknames(new File(filePathName), dataPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (packNames == null || packNames.size() <= 0) {
			Log.d(TAG, "通过压缩文件取包名出现错误");
			// The property is reset here by hand because this early return happens before the
			// try/finally.
			SystemProperties.set("persist.sys.root_access", "0");
			return ERRCODE_AUTHOR_UID2SYS;//需要更改
		}else {
			Log.d(TAG, "包名为"+packNames.toString());
		}
		//删除不存在的应用包名
		Log.d(TAG, "删除不存在应用包名备份");
		// The filtered list is not checked again; extraction still runs when it is empty.
		packNames=deleteNonentityPackname(packNames);

		Log.d(TAG, "删除后包名为"+packNames.toString());
		Log.d(TAG, "将包名转为uids");
		List<Integer> uids = getAppUids(packNames);
		Log.d(TAG, "Uids:"+uids.toString()+"\n将uid转为sys");
		//将文件夹运行id 改变为sys
		chown = UidsToSys(packNames);
		if (!chown) {
			retCode = ERRCODE_AUTHOR_SYS2UID;//需要更改
		}

		//解析文件到各个运行包名下
		try {
			Log.d(TAG, "开始还原文件");
			ZipUtils.upZipFile(new File(filePathName), dataPath, context);
			Log.d(TAG, "还原完成");
			// Success overrides an earlier ERRCODE_AUTHOR_SYS2UID from the chown-to-system step.
			retCode = CODE_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			Log.d(TAG, "还原uid");
			chown = sysToUids(uids, packNames);
			if (!chown) {
				// Here a failed chown back is reported as ERRCODE_EXCEPTION, unlike backup.
				retCode = ERRCODE_EXCEPTION;
			}

			Log.d(TAG, "还原权限");
			SystemProperties.set("persist.sys.root_access", "0");
		}

		return retCode;
	}
	/**
	 	 * 判断应用是否存在
	 	 * @param context 上下文
	 	 * @param packageName 应用包名
	 	 * @return true：应用已安装；false：不存在此应用。
	 */
	public static boolean checkApkExist(Context context, String packageName) {  

		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {  
			// Existence depends only on whether this lookup throws NameNotFoundException.
			context.getPackageManager().getApplicationInfo(packageName,  
					PackageManager.GET_UNINSTALLED_PACKAGES);  
			return true;  
		} catch (PackageManager.NameNotFoundException e) {  
			return false;  
		}  
	}

	/**删除列表中不存在的包名。
	 * @param packNames 原列表
	 * @return 不包含无效包名的列表
	 */
	private List<String> deleteNonentityPackname(List<String> packNames) {
		// Builds a new list in input order and leaves the argument unchanged.
		List<String> packnamesList = new ArrayList<String>();
		String packName; 
		for (int i = 0; i < packNames.size(); i++) {
			packName = packNames.get(i);
			if (checkApkExist(context, packName)) {
				packnamesList.add(packName);
			}

		}
		return packnamesList;
	}
	/**获取uid
	 * @param packageName 要获取的包名
	 * @return 获取到的uid。失败后为0.
	 */
	private Integer getAppUid(String packageName) {
		PackageManager pm = context.getPackageManager();
		// Stays 0 for a null name or a failed lookup.
		int uid = 0;

		if (packageName != null) {
			try {
				uid = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "");
				e.printStackTrace();
			} 
		}
		Log.d(TAG, "get uid:"+uid);
		return uid;
	}
	/**
	 * Takes a full path, not a package name, unlike the list overload.
	 */
	private boolean sysToUids(Integer uid,String path) {
		String cmd = "chown " + uid + ":" +uid + " "+ path+" -R";
		boolean executeCmd = ShellMonitor.executeCmd(cmd);  

		Log.d(TAG, "还原uid:"+uid+"     path:"+path+(executeCmd?"成功":"失败"));
		return executeCmd;      
	}
	private boolean UidsToSys(String path) {
		String sysName = "system";
		String cmd = "chown "+sysName + ":" + sysName+ " "+ path+" -R";
		boolean returnBool = ShellMonitor.executeCmd(cmd);
		com.evretec.utils.Log.d(TAG,"path:"+path+"   开启"+(returnBool?"成功":"失败"));
		return returnBool;
	}
}
