/*
 * Runs one driver update package on a background thread. It exits at once while the static
 * isRunning flag is set; otherwise it clears the work directory, saves the package path and resets
 * result state. It then unzips the package and each inner zip, parses each inner softwares.xml
 * into a Strategy and hands the list to manager.mtmsUpdate. Failures go through
 * manager.doUpdateFail with a message; success deletes the package, sets reserve6 and reports
 * onEndUpdate(true). Once set, isRunning is cleared in finally, so early returns and exceptions
 * still free the next run.
 */
package com.evretec.smartposapi.systemupdate;

import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.UpdatePackageXMLParse;
import com.evretec.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class UpdateThread extends Thread {

	final SystemUpdateManager manager;
	

	final String filePath;
	
	
	@Override
	public void run() {
		SystemUpdateManager.logger.debug("downloadAndUpdate isRunning:" +SystemUpdateManager.isRunning );
		
		// The flag is static, so it is shared by every UpdateThread; a run that finds it set only
		// logs and returns, without calling doUpdateFail.
		if(SystemUpdateManager.isRunning){
			SystemUpdateManager.logger.error("后台正在运行");
			return;
		}
		
		SystemUpdateManager.isRunning = true;
		
		try {

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
			SystemUpdateManager.logger.debug("unzip start----------:" + formatter.format(new java.util.Date()));
			FileOptUtil.deleteDirFile("/mnt/sdcard/mtms/", false);
			
			// Saved before unpacking, so the path is stored even when a later step fails.
			SystemUpdateManager.configDao.update("reserve4",  filePath);
			SystemUpdateManager.logger.debug("saved path reserve4:" +filePath);
			
			manager.appInfoMap = CommonHelper.getFixAppVersion();
			
			SystemUpdateManager.resultLogDao.delete();
			SystemUpdateManager.configDao.update("reserve3", "");
			
			SystemUpdateManager.mSysUpdateCallback.onProgressMessage("正在更新驱动...");
	
			//更新
			List<Strategy> list = new ArrayList<Strategy>();
			
			try {
				
				SystemUpdateManager.logger.debug("unzip start----------:" + formatter.format(new java.util.Date()));
				
				ZipUtils.unzip(filePath, "/mnt/sdcard/mtms/");
				
				//包括zip内的zip包
				File dir = new File("/mnt/sdcard/mtms/");
				//加载zip包
				File[] fixZips = dir.listFiles();
				
				
				// fixZips is listed before inner zips are extracted, so their new subfolders are
				// not iterated. Example: "drv.zip" gives packageName "drv" and unpacks into a
				// "drv" folder. A name with no dot makes substring(0, -1) throw, and a null
				// listing throws too; the catch below turns both into a failure.
				for(int i = 0; i < fixZips.length; i++) {
					
					//赋值列表内容
					File _file = fixZips[i];
					
					//包名
					String packageName = _file.getName().substring(0, _file.getName().lastIndexOf("."));
					Strategy s = new Strategy();
					
					if(_file.getName().endsWith(".zip")) {
						//解压
						String unzipPath = "/mnt/sdcard/mtms/" + "/" + packageName + "/";
						File unzipFile = new File(unzipPath);
						
						ZipUtils.unzip(_file.getAbsolutePath(), unzipFile.getAbsolutePath());
						//驱动升级包name
						File softwaresXML = new File(unzipFile.getAbsolutePath()+"/softwares.xml");
						
						//解析更新驱动的xml
						UpdatePackageXMLParse.UpdateSoftware updateS = UpdatePackageXMLParse.getInstance().parseXml(softwaresXML);

						String programid = updateS.getName();
						SystemUpdateManager.logger.debug("解析出包中有programid:"+programid);
						// Only these four programids are accepted; any other fails the whole
						// package before anything reaches mtmsUpdate.
						if(programid.equals("K21APP")  || programid.equals("K21SYS") || programid.equals("OEM") || programid.equals("ROM")){
							
						}else{
							manager.doUpdateFail(filePath, "更新包中出现未知驱动异常");
							return;
						}
						
				
						// The file named in the xml is joined onto the package folder, and
						// isInsideDir rejects a name such as ../x that resolves outside it.
						String savePath = unzipFile.getAbsolutePath() + "/"
								+ updateS.getFile();
						if(!isInsideDir(unzipFile, savePath)){
							manager.doUpdateFail(filePath, "更新文件出现异常");
							return;
						}
						
						s.setProgramid(programid);
						s.setSavepath(savePath);
						s.setVersion(updateS.getVersion());
						
						list.add(s);
					}else {
						SystemUpdateManager.logger.debug("压缩文件中 非zip后缀文件 不考虑:"+_file.getName());
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				manager.doUpdateFail(filePath, "更新文件出现异常");
				return;
			}
			
			// A package with no inner zips leaves the list empty and is reported as a failure.
			if(list.size() < 1) {
				 //没有应用更新
				SystemUpdateManager.logger.info("..........没有应用可以更新");
				manager.doUpdateFail(filePath, "没有应用可以更新");
				return;
			}else{
				// On false, manager.errorStr supplies the message passed to doUpdateFail.
				boolean  result = manager.mtmsUpdate(list);
				if(result){
					SystemUpdateManager.mSysUpdateCallback.onProgressMessage("升级结束");
					FileOptUtil.deleteFile(filePath);
					SystemUpdateManager.configDao.update("reserve6", "1");
					SystemUpdateManager.mSysUpdateCallback.onEndUpdate(true,"");
					
				}else{
					SystemUpdateManager.logger.debug("更新出现错误，更新失败");
					manager.doUpdateFail(filePath, manager.errorStr);
					
				} 
			}
			// Reached after success and after an mtmsUpdate failure, but not after the early
			// returns above.
			FileOptUtil.deleteDirFile(new File("/mnt/sdcard/mtms/"), false);

		} catch (Exception e) {
			 e.printStackTrace();
			 manager.doUpdateFail(filePath, "更新驱动出现异常");
			
		}  finally {
			
			SystemUpdateManager.isRunning = false;
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. and links, and appends the separator so /a/pkg2
	 * does not count as inside /a/pkg; the folder itself is not inside either.
	 */
	private static boolean isInsideDir(File dir, String path) throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
	
	/**
	 * 构造方法
	 */
	UpdateThread(SystemUpdateManager manager,String filePath) {
		this.manager = manager;
		this.filePath = filePath;
		
	}

}
