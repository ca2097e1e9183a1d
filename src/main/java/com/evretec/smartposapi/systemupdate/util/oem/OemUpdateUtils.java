/*
 * Unpacks an update archive into a staging directory on shared storage, reads the command XML
 * found there, and applies its entries in three passes. The first pass deletes entries under
 * /oem/, the second checks those deletions, and the third copies or installs the remaining entries
 * according to their type. APK entries of the app, service and sysapp types are signature-checked
 * before they are placed. The current installOem returns an int status code, while the deprecated
 * overloads return boolean and install apps without a check. After all copies, isDeleteComplate
 * compares each staged source with its destination by size.
 */
package com.evretec.smartposapi.systemupdate.util.oem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import com.evretec.smartposapi.systemupdate.util.APKUnPackUtil;
import com.evretec.smartposapi.systemupdate.util.CopyFileUtil;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.ReadKeyUtil;
import com.evretec.smartposapi.systemupdate.util.RedFileXMLUtil;
import com.evretec.smartposapi.systemupdate.util.oem.bean.XmlFiles;
import com.evretec.utils.StringUtil;
import com.evretec.utils.ZipUtils;
import com.evretec.utils.log4j.Logger;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import evretec.middleware.apkverify.IApkVerifyService;
import evretec.middleware.apksignlib.verify.ApkVerifyApi;

public class OemUpdateUtils {

	/**
	 * Staging directory shared by every method; it already ends in "/", so joined paths such as
	 * targetPath + "/" + path contain "//", and targetPath + path names the same file.
	 */
	@SuppressLint("SdCardPath") 
		public static final String targetPath = "/mnt/sdcard/mtms/";
	public boolean flag = true;
	
	
	/**
	 * Archive unpacked by installOem; it is set only by the constructor.
	 */
	private String apkPath = "";
	private final Logger logger = Logger.getLogger(OemUpdateUtils.class);

	public OemUpdateUtils(String apkPath) {
		this.apkPath = apkPath;

	}
 
	/**
	 * Verifies the APK against the CA string from ReadKeyUtil, and exceptions from the verifier
	 * are logged and leave res false. On success it builds a verifi tree with lib/arm and key
	 * folders under the assistant directory, copies that whole directory to /oem/app/, and removes
	 * the assistant directory. The key folder gives the /oem/app/verifi/key/ path that installApp
	 * uses for ca.pk_cer. On failure it deletes the APK and returns false.
	 */
	private boolean installService(String apkPath, Context context)
			throws IOException, InterruptedException {
		logger.debug("installService--------apkPath:" + apkPath);
		ApkVerifyApi verifier = new ApkVerifyApi();
		logger.debug("installService--------apkPath:xxx");
		boolean res = false;
		String caString =ReadKeyUtil.readKey(context);
		logger.debug("caString:"+caString);
		try{
		 res = verifier.ApkVerifyWithCapkString(apkPath, caString, 0, true);
		}catch(Exception e){
			e.toString();
			logger.error(e.toString());
		}
		logger.debug("installService--------verrify res:" + res);
		if (res) {
			
			logger.debug("unzipfile-------------");
			// The folder name runs to the first dot, so the name must contain a dot:
			// "/x/svc.v2.apk" gives apkFileName "svc.v2.apk" and the folder "svc".
			String apkFileName = apkPath.substring(apkPath.lastIndexOf("/")+1);
			
			String unZipPath = "/mnt/sdcard/evretec_assistant//"+apkFileName.substring(0, apkFileName.indexOf("."));
			APKUnPackUtil.decompress(apkPath, unZipPath);
			logger.debug("unzipfile ok-------------");
			
			ShellCmdHelper cmdHelper = ShellCmdHelper.getInstance();
			
			logger.debug("mkdir-------------");
			// The folders are created before the copies into them below.
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant//verifi/");
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant//verifi//lib/");
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant//verifi//lib//arm/");
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant//verifi//key/");
			logger.debug("mkdir ok-------------");
			logger.debug("copy apk-------------");
			CopyFileUtil.copyDirectory(unZipPath+"/lib/armeabi-v7a/", "/mnt/sdcard/evretec_assistant//verifi//lib//arm/", true);
			logger.debug("copy so ok-------------");
			logger.debug("copy key-------------");
			CopyFileUtil.copyDirectory(unZipPath+"/assets/", "/mnt/sdcard/evretec_assistant//verifi//key/", true);
			logger.debug("copy key ok-------------");
			
			// The extraction lives inside the assistant directory, so it is removed before that
			// directory is copied to /oem/app/; otherwise it would be copied along.
			FileOptUtil.deleteDir(unZipPath);
			logger.debug("copy to oem-------------");
			CopyFileUtil.copyDirectory("/mnt/sdcard/evretec_assistant/", "/oem/app/", true);
			logger.debug("copy to oem app ok-------------");
			cmdHelper.chmod("755", "/oem/app/verifi/");
			Thread.sleep(200);
			FileOptUtil.deleteDir("/mnt/sdcard/evretec_assistant/");
			Thread.sleep(200);
			logger.debug("over-------------");

			return true;
		}else{
			logger.debug("verrify failed-------------");
			// The staged APK that failed is removed; in installOem that is the targetPath copy.
			FileOptUtil.deleteFile(apkPath);
		}
		
		return false;
	}

	// Only paths under /oem/ may be deleted.
	public static boolean isRange(String fullPath) {

		boolean result = false;

		// A path that fails any test gives false, for example "/oem/../system", "/oem/a/.." or
		// "/oemx/a". A null path throws.
		if (fullPath.startsWith("/oem/") && !fullPath.contains("/../")
				&& !fullPath.endsWith("/..")) {
			return true;
		}

		return result;
	}
	
	/**
	 * Asks the remote service to check the staged APK against the certificate that installService
	 * copies into /oem/app/verifi/key/. It then places the APK and its native libraries next to
	 * destPath. A failed check or a RemoteException returns false, and so does any later
	 * exception, because the outer catch turns it into false.
	 */
	public boolean installApp(XmlFiles fl,IApkVerifyService verifyService ){
		try{
		String path = fl.getPath();
		String destPath = fl.getDestPath();
		String srcPath = targetPath + "/" + fl.getPath();
		// Keeps the trailing slash: "/oem/app/pay/pay.apk" gives "/oem/app/pay/". A destPath with
		// no "/" gives "".
		String destDirector = destPath.substring(0,
				destPath.lastIndexOf("/") + 1);

		logger.debug("oem安装app:" + path + "-----------------------");
		try {
			boolean result = verifyService.a(targetPath + "/" + path, "/oem/app/verifi/key/ca.pk_cer");
			logger.debug("验证apk应用:"+targetPath + "/" + path+"  结果:"+result);
			if (result) {

			} else {
				logger.error("验证apk应用失败 ，安装oem失败");
				return false;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			return false;
		}
		
		// Strips the extension: "apps/pay.apk" unzips to targetPath + "/apps/pay/".
		String unzipPath = targetPath+"/"+path.substring(0,path.lastIndexOf("."))+"/";
		ZipUtils.unzip(targetPath+path, unzipPath);
		ShellCmdHelper cmdHelper = new ShellCmdHelper();
		CopyFileUtil.copyFile(srcPath, destPath, true);
		cmdHelper.chmod777(destDirector);
		String armeabiPath = unzipPath + "lib/armeabi/";
		String armeabi_v7aPath = unzipPath + "lib/armeabi-v7a/";
		File dir1 = new File(armeabiPath);
		File dir2 = new File(armeabi_v7aPath);
		logger.info(armeabiPath+"--->"+dir1.exists());
		logger.info(armeabi_v7aPath+"--->"+dir2.exists());
		if (dir1.exists()) {
			logger.info("创建目录1");

			FileOptUtil.createDir(destDirector+"/lib/");
			FileOptUtil.createDir(destDirector+"/lib/arm/");
			CopyFileUtil.copyDirectory(armeabiPath, destDirector+"/lib/arm/", true);
			cmdHelper.chmod777(destDirector+"/lib/");
			cmdHelper.chmod777(destDirector+"/lib/arm/");
		}
		// armeabi-v7a wins. When both ABI folders exist, the armeabi copy in lib/arm is removed
		// and replaced.
		if(dir2.exists()){
			if(dir1.exists()){
				FileOptUtil.deleteDir(destDirector+"/lib/arm/");
			}
			logger.info("创建目录2");
			FileOptUtil.createDir(destDirector+"/lib/");
			FileOptUtil.createDir(destDirector+"/lib/arm/");
			CopyFileUtil.copyDirectory(armeabi_v7aPath, destDirector+"/lib/arm/", true);
			cmdHelper.chmod777(destDirector+"/lib/");
			cmdHelper.chmod777(destDirector+"/lib/arm/");
		}
		
		
		return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The status codes are 0 for success, -1 for a missing or empty command list, and -2 for a
	 * deletion that did not take or a logo step that threw. The rest are -3 for a failed service,
	 * -4 for a failed size check, -5 for a failed app, -6 for a failed sysapp check, -7 for an so
	 * entry without the .so suffix, -8 for no verify service, and -99 for an interrupted service
	 * install. The method stops at the first failing entry, so entries before it stay applied.
	 */
	public  int installOem(Context context, IApkVerifyService verifyService)
			throws IOException {
		logger.debug("installOem into########---apkPath:"+apkPath+"   targetPath:"+targetPath);
		ZipUtils.unzip(apkPath, targetPath);
		ShellCmdHelper cmdHelper = ShellCmdHelper.getInstance();
		cmdHelper.chmod777(targetPath);
		String commandElementPath = targetPath + "/command.xml";
		RedFileXMLUtil red = new RedFileXMLUtil();
		List<XmlFiles> fileList = red.getFiles(commandElementPath, context);
		if (fileList == null || fileList.size() == 0) {
			return -1;
		}
		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			if ("delete".equals(type) && isRange(path)) {
				// The suffix equals the whole path only when the path has no dot, because
				// lastIndexOf gives -1 and substring(0) gives the path. So "/oem/media" is handled
				// as a directory, while "/oem/a.txt" and also "/oem/v1.2" are handled as files.
				if ((path.substring(path.lastIndexOf(".") + 1)).equals(path)) {
					File file = new File(path);
	
					FileOptUtil.deleteDirFile(file, false);
					
					Log.d("tag", "installOem:"+file.exists());
					
					// The directory is recreated if the delete removed it and then opened to 777,
					// so later copies into it still have a target.
					if (!file.exists()) {
						file.mkdirs();
					}
					cmdHelper.chmod777(path);
				} else {
					FileOptUtil.deleteFile(path);
				}
			}
		}

		try {
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		// The check covers every delete entry, including those isRange skipped. A path outside
		// /oem/ that still exists therefore makes this return -2.
		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			String destPath = fl.getDestPath();
			if ("delete".equals(type)) {
				if (!(path.substring(path.lastIndexOf(".") + 1)).equals(path)) {
					File file = new File(path);
					if (file.exists()) {
						logger.error("文件没有被成功删除,该文件为:"
								+ file.getAbsolutePath());
						return -2;
					}
				} else {
					File dir = new File(path);
					// A directory counts as cleared when listFiles gives null (the path is missing
					// or not a directory) or an empty array.
					if (dir.listFiles() != null && dir.listFiles().length > 0) {
						logger.error("文件夹没有被成功删除,该文件为:"
								+ dir.getAbsolutePath());
						return -2;
					}
				}
			}

		}
		
		
		logger.info("删除完成，准备拷贝或安装文件-----------------");
		
		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			String destPath = fl.getDestPath();
			// The suffix after the last dot of destPath, so "/oem/logo/splash.img" gives "img". A
			// destPath with no dot gives the whole path.
			String auth = destPath.substring(destPath.lastIndexOf(".") + 1);
			logger.info("path-->"+path);
			if (!"delete".equals(type)) {
				String destDirector = destPath.substring(0,
						destPath.lastIndexOf("/") + 1);
				// The destination folder is created for every non-delete entry before the type
				// dispatch, even when the entry is later skipped.
				File mkdirDirector = new File(destDirector);
				if (!mkdirDirector.exists()) {
					mkdirDirector.mkdirs();
				}
				if ("animation".equals(type)) {
					if ("zip".equals(auth)) {
						CopyFileUtil.copyFile(targetPath + "/" + path, destPath,
								true);
						cmdHelper.chmod777(destDirector);
					} else {
						// A wrong suffix is only logged, and the loop goes on. The entry's
						// destination stays absent, however, so the final size check returns -4
						// unless the file already exists.
						logger.error("animation格式不对,不是以zip为后缀:" + auth);
					}
				} else if ("logo".equals(type)) {
					if ("img".equals(auth)) {
						CopyFileUtil.copyFile(targetPath + "/" + path, destPath,
								true);
						cmdHelper.chmod777(destDirector);
						try {
							// The image is first copied to destPath and then written from there.
							logoCmd(destPath);
						} catch (Exception e) {
							e.printStackTrace();
							return -2;
						}
					} else {
						logger.error("开机动画logo格式不对,不是以img为后缀结尾:"
								+ auth);
					}
				} else if ("file".equals(type)) {
					CopyFileUtil.copyFile(targetPath + "/" + path, destPath,
							true);
					cmdHelper.chmod777(destDirector);
				} else if ("app".equals(type)) {
					if ("apk".equals(auth)) {
						logger.debug("=======安装app========");
						// A null service is rejected here, before installApp would call it.
						if(verifyService==null){
							logger.error("无验签服务，verifyService:is null");
							return -8;
						}
						if(!installApp(fl,verifyService)){
							return -5;
						}
					} else {
						logger.error("app格式不对,该文件不是以apk为后缀:"
								+ auth);
					}
				}else if ("service".equals(type)) {
					boolean sresult = false;
					try {
						// The staged APK is copied to destPath before it is verified, so destPath
						// holds the file even if installService then fails and deletes the staged
						// copy.
						CopyFileUtil.copyFile(targetPath + "/" + path,
								destPath, true);
						sresult = installService(targetPath + "/" + path,
								context);
					} catch (InterruptedException e) {
						e.printStackTrace();
						logger.error(e.toString());
						return -99;
					}
					if (!sresult) {
						return -3;
					}
				}
				else if("sysapp".equals(type)){
					ApkVerifyApi verifier = new ApkVerifyApi();
					String apppath  = targetPath + "/" + path;
					// The same ReadKeyUtil CA string as in installService is used, and the file is
					// copied only after it passes.
					boolean res = verifier.ApkVerifyWithCapkString(apppath, ReadKeyUtil.readKey(context), 0, true);
					if(res){
						CopyFileUtil.copyFile(apppath, destPath, true);
						cmdHelper.chmod777(destDirector);
						logger.info("sysapp验证通过:"+apppath);
					}else{
						return -6;
					}
				}  else if ("so".equals(type)) {
					// An so entry counts only when its destPath ends in .so; otherwise the whole
					// run stops with -7.
					if("so".equals(auth)){
						CopyFileUtil.copyFile(targetPath + "/" + path, destPath,
								true);
						cmdHelper.chmod777(destDirector);
						
					}else{
						return -7;
					}
				}
				
			}
		}

		// Runs after every copy, so a size mismatch or a missing destination is reported only once
		// all entries have been processed.
		boolean isOk = isDeleteComplate(fileList);
		if (isOk) {
			return 0;
		} else {
			return -4;
		}
		
	}

	/**
	 * Despite its name, this checks copies, not deletions. Every non-delete entry needs an
	 * existing destPath whose length equals the staged file's. A missing staged file has length 0,
	 * so it matches only an empty destination.
	 */
	public boolean isDeleteComplate(List<XmlFiles> fileList) {
		
		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			String destPath = fl.getDestPath();
			if (!("delete".equals(type))) {
				File srcFile = new File(targetPath + "/" + path);
				File destFile = new File(destPath);
				if (destFile.exists()) {
					
					if(srcFile.length()!=destFile.length()){
						logger.error("拷贝后的文件大小不一致,源文件"
								+ srcFile.getAbsolutePath()+"大小为:"+srcFile.length()+"  目标文件:"+destPath+"大小为:"+destFile.length());
						return false;
					}
					
				} else {
					return false;
				}
			}
		}
		return true;
	}

	// Writes the given image to the splash partition with root rights.
	public void logoCmd(String pathCmd) {

		// The property is set before the shell runs, and the finally block sets it back to "0" on
		// both success and failure.
		SystemProperties.set("persist.sys.root_access", "1");
		Runtime run = Runtime.getRuntime();
		Process lsProcess;
		try {
			String dd = "dd";
			// Each ' becomes '\'' inside one pair of quotes, so "/a'b.img" becomes '/a'\''b.img'
			// and the shell sees it as a single word.
			String quotedPath = "'" + pathCmd.replace("'", "'\\''") + "'";
			String effectCmd = dd + " if=" + quotedPath
					+ " of=/dev/block/bootdevice/by-name/splash";
			String[] cmd = { "sosu", "-c", effectCmd };

			lsProcess = run.exec(cmd);
			// Blocks until dd finishes, but its exit status is not read; exceptions are logged
			// here and not rethrown.
			lsProcess.waitFor();
			logger.info(" sosu  ---- Runtime.getRuntime().exec");
			return;
		} catch (Exception e) {
			logger.error("Cannot set run dd", e);
			return;
		} finally {
			SystemProperties.set("persist.sys.root_access", "0");
		}
	}

	/**
	 * Same placement as installApp(XmlFiles, IApkVerifyService) but with no signature check and no
	 * catch, so unzip and copy errors propagate to the caller.
	 */
	@Deprecated
	public void installApp(XmlFiles fl) throws IOException {

		String path = fl.getPath();
		String destPath = fl.getDestPath();
		String srcPath = targetPath + "/" + fl.getPath();
		String destDirector = destPath.substring(0,
				destPath.lastIndexOf("/") + 1);

		logger.debug("oem安装app:" + path + "-----------------------");

		String unzipPath = targetPath + "/"
				+ path.substring(0, path.lastIndexOf(".")) + "/";
		ZipUtils.unzip(srcPath, unzipPath);

		ShellCmdHelper cmdHelper = new ShellCmdHelper();
		CopyFileUtil.copyFile(srcPath, destPath, true);
		cmdHelper.chmod777(destDirector);
		String armeabiPath = unzipPath + "lib/armeabi/";
		String armeabi_v7aPath = unzipPath + "lib/armeabi-v7a/";
		File dir1 = new File(armeabiPath);
		File dir2 = new File(armeabi_v7aPath);
		logger.info(armeabiPath + "--->" + dir1.exists());
		logger.info(armeabi_v7aPath + "--->" + dir2.exists());
		if (dir1.exists()) {
			logger.info("创建目录1");

			FileOptUtil.createDir(destDirector + "/lib/");
			FileOptUtil.createDir(destDirector + "/lib/arm/");
			CopyFileUtil.copyDirectory(armeabiPath, destDirector + "/lib/arm/",
					true);
			cmdHelper.chmod777(destDirector + "/lib/");
			cmdHelper.chmod777(destDirector + "/lib/arm/");
		}
		if (dir2.exists()) {
			if (dir1.exists()) {
				FileOptUtil.deleteDir(destDirector + "/lib/arm/");
			}
			logger.info("创建目录2");
			FileOptUtil.createDir(destDirector + "/lib/");
			FileOptUtil.createDir(destDirector + "/lib/arm/");
			CopyFileUtil.copyDirectory(armeabi_v7aPath, destDirector
					+ "/lib/arm/", true);
			cmdHelper.chmod777(destDirector + "/lib/");
			cmdHelper.chmod777(destDirector + "/lib/arm/");
		}


	}

	@Deprecated
	public boolean installOem(Context context) throws IOException {
		logger.debug("installOem into---");

		ZipUtils.unzip(apkPath, targetPath);

		ShellCmdHelper cmdHelper = ShellCmdHelper.getInstance();
		cmdHelper.chmod777(targetPath);
		String commandElementPath = targetPath + "/command.xml";
		RedFileXMLUtil red = new RedFileXMLUtil();
		List<XmlFiles> fileList = red.getFiles(commandElementPath, context);
		if (fileList == null || fileList.size() == 0) {
			return false;
		}

		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			if ("delete".equals(type) && isRange(path)) {
				Log.d("tag", "installOem  DELETE:" + path);
				String type_t = path.substring(path.lastIndexOf(".") + 1);
				// It also requires a non-empty suffix, so a path ending in "." is deleted as a
				// file. In the check below, that path falls into the directory branch.
				if (!StringUtil.isEmpty(type_t) && type_t.equals(path)) {
					File file = new File(path);
					FileOptUtil.deleteDirFile(file, false);
					if (!file.exists()) {
						file.mkdirs();
					}
					cmdHelper.chmod777(path);
				} else {
					FileOptUtil.deleteFile(path);
				}
			}
		}

		try {
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			String destPath = fl.getDestPath();
			if ("delete".equals(type)) {
				String type_t = path.substring(path.lastIndexOf(".") + 1);
				if (!StringUtil.isEmpty(type_t) && !type_t.equals(path)) {
					File file = new File(path);
					if (file.exists()) {
						logger.error("文件没有被成功删除,该文件为:"
								+ file.getAbsolutePath());
						return false;
					}
				} else {
					File dir = new File(path);
					logger.debug("dir:" + dir);
					logger.debug("dir.listFiles():" + dir.listFiles());
					if (dir.listFiles() != null && dir.listFiles().length > 0) {
						logger.error("文件夹没有被成功删除,该文件为:"
								+ dir.getAbsolutePath());
						return false;
					}
				}
			}
		}

		logger.info("删除完成，准备拷贝或安装文件-------------------");
		for (int i = 0; i < fileList.size(); i++) {
			XmlFiles fl = fileList.get(i);
			String type = fl.getType();
			String path = fl.getPath();
			String destPath = fl.getDestPath();
			String auth = destPath.substring(destPath.lastIndexOf(".") + 1);
			logger.info("path-->" + path);
			if (!"delete".equals(type)) {
				String destDirector = destPath.substring(0,
						destPath.lastIndexOf("/") + 1);
				File mkdirDirector = new File(destDirector);
				if (!mkdirDirector.exists()) {
					mkdirDirector.mkdirs();
				}
				if ("animation".equals(type)) {
					if ("zip".equals(auth)) {
						CopyFileUtil.copyFile(targetPath + "/" + path, destPath,
								true);
						cmdHelper.chmod777(destDirector);
					} else {
						logger.error("animation格式不对,不是以zip为后缀:" + auth);
					}
				} else if ("logo".equals(type)) {
					if ("img".equals(auth)) {
						boolean copyRes = CopyFileUtil.copyFile(targetPath
								+ "/" + path, destPath, true);
						logger.debug("copyRes:" + copyRes);
						cmdHelper.chmod777(destDirector);
						try {
							logoCmd(destPath);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					} else {
						logger.error("开机动画logo格式不对,不是以img为后缀结尾:"
								+ auth);
					}
				} else if ("file".equals(type)) {
					CopyFileUtil.copyFile(targetPath + "/" + path, destPath,
							true);
					cmdHelper.chmod777(destDirector);
				} else if ("app".equals(type)) {
					if ("apk".equals(auth)) {
						// Any exception from installApp leaves this method through its IOException
						// clause or unchecked, so it does not return false.
						installApp(fl);

					} else {
						logger.error("app格式不对,该文件不是以apk为后缀:" + auth);
					}
				} else if ("service".equals(type)) {
					boolean sresult = false;
					try {
						logger.debug("SERVICE");
						boolean copyRes = CopyFileUtil.copyFile(targetPath
								+ "/" + path, "/oem/verifi/apkverifyservice.apk", true);
						logger.debug("copyRes:" + copyRes);

						sresult = installService(targetPath + "/" + path,
								context);

					} catch (InterruptedException e) {
						e.printStackTrace();
						logger.error(e.toString());
						return false;
					}
					if (!sresult) {
						return false;
					}
				}
			}
		}

		logger.info("----- 2");
		boolean result = isDeleteComplate(fileList);
		logger.info("----- 3 result:" + result);
		if (result) {
			return true;
		} else {
			return false;
		}
	}



}
