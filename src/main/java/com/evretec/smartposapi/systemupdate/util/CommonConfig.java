/*
 * Holds the terminal's built-in defaults and its runtime communication settings as static state,
 * and drives ROM over-the-air updates. Two embedded text blocks go through one line splitter: one
 * becomes a name-to-value map for the config table, the other becomes MtmsParam records for the
 * parameter table. refresh(Context) seeds each table through its DAO when that table reads back
 * empty. refresh(Context, String) stores the server address and fixed timing values in static
 * fields that the getters expose. updateOTA copies a package and hands it to RecoverySystem; after
 * the reboot, mtmsInited runs updateOTALog, which records the result and clears ROM tasks. The
 * static context must be set, by a refresh overload or setContext, before the DAO-using and
 * install methods run.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import com.evretec.smartposapi.systemupdate.SystemUpdateListener;
import com.evretec.utils.log4j.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonConfig {
	private final static Logger	logger	= Logger.getLogger(CommonConfig.class);
	
	public static boolean		powerOnFlag	= false;
	
	public static boolean mtmsInited(){
		// Runs the post-reboot OTA bookkeeping first, then reports true whatever that step did,
		// because updateOTALog catches its own exceptions.
		updateOTALog();
		return true;
	}
	
	/**
	 * 读内置参数
	 * 
	 * @param txt
	 * @return 参数列表 ，每一项是按=分割后的字段数组
	 */
	private static List<String[]> readConfigFile(String txt) {
		// Lines are split on \n only, so a \r from CRLF text stays on the last field. Every line
		// not starting with # is kept, including empty ones, and an empty line splits into a
		// one-element array.
		List<String[]> paradata = new ArrayList<String[]>();
		String[] lines = txt.split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("#")) {
				continue;
			}
			// Each = starts a new field, so a value that holds = is cut into more fields.
			// String.split also drops trailing empty fields, so "a=" yields just ["a"]. Callers
			// read index 1 or 2, so every kept line needs that many fields, or an
			// ArrayIndexOutOfBoundsException follows.
			String[] strs = lines[i].split("=");
			paradata.add(strs);
		}
		return paradata;
	}
	
	/**
	 * 默认内置配置，每行为name=value，#开头的行为注释
	 */
	private static String configStr = "#proc 代表项目标识 （proja:示例项目甲，projb：示例项目乙）可以在这配置不同项目通用项目common\n" + 
			"proc=common\n" + 
			"#MTMS参数版本号\n" + 
			"mtmsParamVsn=00000000000000\n" + 
			"#MTMS应用版本号\n" + 
			"mtmsApkVsn=00000000000000\n" + 
			"#在开机时会同步系统时间（如果当前时间小于关机时间时，把关机时间作为当前时间，这个时间更接近于服务器时间）\n" + 
			"shutdownTime=20140101000000\n" + 
			"#是否是更新ROM应用而重启终端(1:是更新ROM而重启  0：不是)\n" + 
			"updateapprestart=0\n" + 
			"#是否是更新除了ROM的其他应用而重启终端(1:是更新应用而重启  0：不是)\n" + 
			"updateapp2restart=0\n" + 
			"#是否有ota升级bp\n" + 
			"updatebpota=0\n" + 
			"#工厂模式升级ota bp的结果（0失败；1成功）\n" + 
			"updatebpproductresult=1\n" + 
			"#ota升级bp。升级保存的文件名\n" + 
			"updatebpotaname=-1\n" + 
			"#是否开启线程开关（0：不开启  1：开启，默认不开启）\n" + 
			"threadSwitch=0\n" +
			"#终端参数版本号，默认00000000000000\n" + 
			"tm_param_version=00000000000000\n" + 
			"#应用黑名单列表\n" + 
			"black_app_table=-1\n" + 
			"#下次提醒时间\n" + 
			"nextRemindTime=-1\n" + 
			"#预留1--应用错误列表\n" + 
			"reserve1=-1\n" + 
			"#预留2--下一次下载检查时间\n" + 
			"reserve2=-1\n" + 
			"#预留3--更新成功失败列表，用于重启后的提示\n" + 
			"reserve3=-1\n" + 
			"#预留4--更新文件路径，用于升级后删除\n" + 
			"reserve4=-1\n" + 
			"#预留5\n" + 
			"reserve5=-1\n" + 
			"#预留6\n" + 
			"reserve6=0\n" + 
			"#预留7\n" + 
			"reserve7=-1\n" + 
			"#预留8\n" + 
			"reserve8=-1";

	
	/**
	 * 读默认内置配置
	 * @return 参数名与值对应Map
	 */
	public static Map<String, String> getDefaultConfig(Context context) {
		List<String[]> dconfObjs = readConfigFile(configStr);
		if (dconfObjs == null || dconfObjs.size() < 1) {
			return null;
		}
		Map<String, String> conf = new HashMap<String, String>();
		for (String[] dconfObj : dconfObjs) {
			// A name repeated in the text keeps its last value, because HashMap.put overwrites.
			// For example, the line proc=common maps "proc" to "common".
			conf.put(dconfObj[0], dconfObj[1]);
		}
		return conf;
	}
	
	/**
	 * 默认内置参数，每行为name=value=说明
	 */
	private static String paramStr = "admPswd=PASSWORD_HASH_PLACEHOLDER=终端管理员密码\n" + 
			"mapPswd=PASSWORD_HASH_PLACEHOLDER=运维人员密码\n" + 
			"mtmsServAddr=203.0.113.10=服务器IP地址203.0.113.10\n" + 
			"mtmsServAddrDomain=mtms.example=domainNname\n" + 
			"mtmsServPort=7080=服务器端口\n" + 
			"htIntvl=1=心跳包间隔时间(分)\n" + 
			"upInfoIntvl=10=终端信息上送的时间间隔(分)\n" + 
			"upTimeout=10=连接超时时限(秒)\n" + 
			"upReNum=1=上送的重连次数\n" + 
			"reDownNum=1=文件下载重试次数\n" + 
			"reDownIntvl=0=文件重新下载的时间间隔 (分)\n" + 
			"adCheckIntvl=1=广告更新检测时间间隔（分）\n" + 
			"icCheckIntvl=1=IC卡参数更新检测时间间隔（分）\n" + 
			"launcherTimeout=30=桌面超时时限（秒）\n" + 
			"statusCheckIntvl=1=终端状态检测间隔（分）\n" + 
			"screenOperationTimeout=1=屏幕操作超时时限（分）\n" + 
			"uploadPort=7081=日志上送端口号";


	/**
	 * 读默认内置参数
	 * @return 参数列表
	 */
	public static List<MtmsParam> getDefaultParam(Context context) {
		List<String[]> dparaObjs = readConfigFile(paramStr);
		if (dparaObjs == null || dparaObjs.size() < 1) {
			return null;
		}
		List<MtmsParam> param = new ArrayList<MtmsParam>();
		for (String[] dparaObj : dparaObjs) {
			// Each line of the form name=value=remark becomes one record. For upTimeout=10=...,
			// the tag is upTimeout, the value is "10" and the remark is the rest of the line.
			MtmsParam p = new MtmsParam();
			p.setTagname(dparaObj[0]);
			p.setTagval(dparaObj[1]);
			p.setRemark(dparaObj[2]);
			param.add(p);
		}
		return param;
	}

	/**
	 * 从配置文件获取配置并存在表中
	 * @param context
	 */
	public static boolean initConfigTable(Context context, MtmsConfigDao mtmsConfigDao) {
		Map<String, String> conf = getDefaultConfig(context);
		if (conf == null || conf.size() < 1) {
			logger.error("从配置文件获取参数失败");
			return false;
		}
		// A failed save is followed by a delete and one retry, so a partly written table is
		// cleared before the second attempt. After a second failure the table is cleared again and
		// false is returned, which leaves it empty.
		if (!mtmsConfigDao.save(conf)) {
			mtmsConfigDao.delete();
			if (!mtmsConfigDao.save(conf)) {
				mtmsConfigDao.delete();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 从配置文件获取参数并存在表中
	 * @param context
	 */
	public static boolean initParamTable(Context context, MtmsParamDao mtmsParamDao) {
		List<MtmsParam> params = getDefaultParam(context);
		if (params == null || params.size() < 1) {
			logger.error("从参数文件获取参数失败");
			return false;
		}

		// Same delete-and-retry-once pattern as initConfigTable, applied to the parameter rows.
		if (!mtmsParamDao.save(params)) {
			mtmsParamDao.delete();
			if (!mtmsParamDao.save(params)) {
				mtmsParamDao.delete();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 设置实际参数
	 */
	private static String 	mtmsServAddr;	// 服务器IP地址
	/**
	 * These fields stay at zero or null until refresh(Context, String) or a setter assigns them.
	 * The string getters turn null into an empty string, while the int getters return 0 when a
	 * field is unset.
	 */
	private static int 		mtmsServPort;	// 服务器端口
	private static int 		htIntvl;		// 心跳包间隔时间
	private static int		upInfoIntvl;	// 终端信息上送的时间间隔
	private static int 		upReNum; 		// 上送的重连次数
	private static int 		upTimeout; 		// 连接超时时限
	private static String	admPswd;		// 终端管理员密码
	private static String	mapPswd;		// 运维人员密码
	private static int 		reDownNum;		// 文件下载重试次数
	private static int 		reDownIntvl; 	// 文件重新下载的时间间隔
	private static int 		adCheckIntvl; 	// 广告更新检测时间间隔
	private static int 		icCheckIntvl; 	// IC卡参数更新检测时间间隔
	private static int 		statusCheckIntvl; // 终端状态检测间隔（分）
	private static int screenOperationTimeout;	//屏幕操作超时时限(分)
	/**
	 * Only setUpTrafficStatsIntvl assigns this; neither refresh overload touches it.
	 */
	private static int		upTrafficStatsIntvl;
	/**
	 * Only setUploadPort changes this from 0; the uploadPort value in the built-in parameter text
	 * is not copied here.
	 */
	private static int		uploadPort = 0;				//日志上送端口号

	public static int getAdCheckIntvl() {
		return adCheckIntvl;
	}

	public static String getAdmPswd() {
		return admPswd == null ? "" : admPswd;
	}

	public static int getHtIntvl() {
		return htIntvl;
	}

	public static int getIcCheckIntvl() {
		return icCheckIntvl;
	}

	public static String getMapPswd() {
		return mapPswd == null ? "" : mapPswd;
	}

	public static String getMtmsServAddr() {
		return mtmsServAddr == null ? "" : mtmsServAddr;
	}

	public static int getMtmsServPort() {
		return mtmsServPort;
	}

	public static int getReDownIntvl() {
		return reDownIntvl;
	}

	public static int getReDownNum() {
		return reDownNum;
	}

	
	public static int getScreenOperationTimeout() {
		return screenOperationTimeout;
	}

	/**
	 * @return the statusCheckIntvl
	 */
	public static int getStatusCheckIntvl() {
		return statusCheckIntvl;
	}

	public static int getUpInfoIntvl() {
		return upInfoIntvl;
	}

	public static int getUpReNum() {
		return upReNum;
	}
	
	public static int getUpTimeout() {
		return upTimeout;
	}

	public static int getUpTrafficStatsIntvl() {
		return upTrafficStatsIntvl;
	}
	
	public static int getUploadPort() {
		return uploadPort;
	}

	/**
	 * 设置服务器地址及固定的通讯参数
	 * @param context
	 */
	public static boolean refresh(Context context, String servAddr) {
		Log.d("tag", "refresh--------");
		// The context is stored first because saveMtmsAppVersion, called at the end, builds its
		// DAO from it.
		CommonConfig.context = context;
		mtmsServAddr = servAddr;
		try {
			mtmsServPort = 7080;
		} catch (Exception e) {
			mtmsServPort = 7080;
			logger.error("端口转换失败");
		}
		try {
			// Values here are in milliseconds, not the minute and second units named in the
			// built-in parameter remarks: the heartbeat and the info upload interval are both
			// 60*1000 = 60000 ms.
			htIntvl = 60*1000;
		} catch (Exception e) {
			htIntvl = 10 * 60 * 1000;
			logger.error("心跳包间隔时间转换失败");
		}
		try {
			upInfoIntvl = 60*1000;
		} catch (Exception e) {
			upInfoIntvl = 30 * 60 * 1000;
			logger.error("终端信息上送间隔时间转换失败");
		}
		try {
			upReNum = Integer.valueOf("3");
		} catch (Exception e) {
			upReNum = 3;
			logger.error("网络连接重连次数转换失败");
		}
		try {
			// 20 * 1000 = 20000 ms connection timeout.
			upTimeout = Integer.valueOf("20") * 1000;
		} catch (Exception e) {
			upTimeout = 60 * 1000;
			logger.error("连接超时时限转换失败");
		}
		try {
			reDownNum = Integer.valueOf("2");
		} catch (Exception e) {
			reDownNum = 3;
			logger.error("文件下载重试次数转换失败");
		}
		try {
			// 1 * 30 * 1000 = 30000 ms between download retries, and reDownNum above is set to 2.
			reDownIntvl = Integer.valueOf("1") * 30 * 1000;
		} catch (Exception e) {
			reDownIntvl = 60 * 1000;
			logger.error("文件下载重试间隔转换失败");
		}
		// The boolean from saveMtmsAppVersion is discarded, so this overload returns true even
		// when the app record could not be written.
		saveMtmsAppVersion();
		return true;
	}
	
	/**
	 * 应用上下文
	 */
	private static Context context;
	/**
	 * 刷新配置
	 * @param context
	 */
	public static boolean refresh(Context context2) {
		com.evretec.utils.Log.d("tag", "refresh--------");
		CommonConfig.context = context2;
		// Each table is seeded from the built-in text only when it reads back null or empty.
		// Existing rows are left as they are, so stored values take priority over the defaults.
		MtmsParamDao mtmsParamDao = new MtmsParamDaoImpl(context2);
		Map<String, String> params = mtmsParamDao.get();
		if (params == null || params.size() < 1) {
			if (!initParamTable(context2, mtmsParamDao)) {
				logger.error("初始化参数表失败");
			}
		}
		MtmsConfigDao mtmsConfigDao = new MtmsConfigDaoImpl(context2);
		Map<String, String> conf = mtmsConfigDao.get();
		if (conf == null || conf.size() < 1) {
			if (!initConfigTable(context2, mtmsConfigDao)) {
				logger.error("初始化配置表失败");
			}
		}
		// Reads both tables again to check the seeding. A failure is only logged and the method
		// still returns true; the maps read here are not copied into the static fields.
		params = mtmsParamDao.get();
		conf = mtmsConfigDao.get();
		if (params == null || params.size() < 1 || conf == null || conf.size() < 1) {
			logger.error("重新获取参数失败");
		}
		return true;
	}
	
	public static boolean saveMtmsAppVersion() {
		try {
			// Uses the static context, so a refresh overload or setContext must have run first.
			// Any exception is caught, logged and reported as false.
			AppInfoDao appInfoDao = new AppInfoDaoImpl(context);
			AppInfo appInfo = appInfoDao.getByProgramId("mtms");
			// A second call returns true without writing, so repeated calls add at most one "mtms"
			// record.
			if (appInfo != null) { // 该应用在表中已有记录
				return true;
			}
			logger.info("在数据库中添加客户端应用");
			appInfo = new AppInfo();
			appInfo.setPkgname("com.evretec.mtms");
			appInfo.setProgramid("mtms");
			appInfo.setType("0");
			appInfo.setVersion("1234565");
			appInfo.setMediaVersion("");
			appInfo.setParamVersion("12345657890");
			appInfo.setStatus("1");
			appInfo.setVsn("");
			return appInfoDao.save(appInfo);
		} catch (Exception e) {
			logger.error("预装客户端应用版本入库异常", e);
			return false;
		}
		
	}

	public static void setAdCheckIntvl(int adCheckIntvl) {
		CommonConfig.adCheckIntvl = adCheckIntvl;
	}

	public static void setContext(Context context) {
		CommonConfig.context = context;
	}
	
	/**
	 * @param statusCheckIntvl
	 *         the statusCheckIntvl to set
	 */
	public static void setStatusCheckIntvl(int statusCheckIntvl) {
		CommonConfig.statusCheckIntvl = statusCheckIntvl;
	}

	
	/**
	 * @param screenOperationTimeout
	 *            the screenOperationTimeout to set
	 */
	public static void setScreenOperationTimeout(int screenOperationTimeout) {
		CommonConfig.screenOperationTimeout = screenOperationTimeout;
	}
	public static void setTmSerialNum(String tmSerialNum2) {
		if (tmSerialNum2 != null) {
			tmSerialNum2.trim();
		}
	}
	
	public static void setUpTrafficStatsIntvl (int upTrafficStatsIntvl) {
		CommonConfig.upTrafficStatsIntvl = upTrafficStatsIntvl;
	}
	
	public static void setUploadPort(int uploadPort) {
		CommonConfig.uploadPort = uploadPort;
	}
	
	/**
	 * @param icCheckIntvl
	 *            the icCheckIntvl to set
	 */
	public static void setIcCheckIntvl(int icCheckIntvl) {
		CommonConfig.icCheckIntvl = icCheckIntvl;
	}

	
	/**
	 * 复制OTA包到临时目录并通过RecoverySystem安装
	 */
	public static boolean updateOTA(String filenameStr, boolean isUnzip,SystemUpdateListener systemUpdate) {
		logger.debug("begin to updateOTA() path--:" + filenameStr + "  needToUnzip:" + isUnzip);
		String version = "V1.1.1.201710201556 UMS";// 低于该版本时使用cache目录升级
		String filenameStrZip = "/storage/emulated/0/updateOTA.zip";
		String romVersionStr = "ro.build.display.id";
		// The running ROM version comes from the ro.build.display.id property. Both it and the
		// threshold string above are normalized by getRomVer before cmpVersion compares them; a
		// ROM older than the threshold stages the package under /cache instead of external
		// storage.
		String romVerStr = CommonHelper.getprop(romVersionStr, "");
		logger.debug("romVerStr:" + romVerStr);
		romVerStr = CommonHelper.getRomVer(romVerStr);
		version = CommonHelper.getRomVer(version);
		if (CommonUtils.cmpVersion(romVerStr, version) < 0) {
			logger.debug("当前版本低于 201710201556，使用cache目录升级");
			filenameStrZip = "/cache/updateOTA.zip";
		}
		logger.debug("升级的临时目录文件为:" + filenameStrZip);
		
		// Removes any package left by an earlier attempt so the copy starts fresh; a failure here
		// is only printed.
		try {
			File tempfilezip = new File(filenameStrZip);
			tempfilezip.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		File oriFile = new File(filenameStr);
		File desFile = new File(filenameStrZip);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		logger.debug("copy start:" + simpleDateFormat.format(new Date()));
		// The deleteDir result is only logged. The copy result then replaces flag and alone
		// decides whether the install goes ahead.
		boolean flag = FileOptUtil.deleteDir(desFile);
		logger.error("delres:" + flag);
		flag = FileOptUtil.copyFile(oriFile, desFile);
		logger.debug("copy end:" + simpleDateFormat.format(new Date()));
		logger.debug("拷贝结果--:" + flag + "          oriFile:" + oriFile + "     desFile:" + desFile);
		if (flag) {
			// The listener is told the outcome is only known after a restart, because
			// RecoverySystem.installPackage reboots into recovery and this process never sees the
			// result.
			if(systemUpdate != null){
				systemUpdate.onWaitResult("需要重启后才能去获得更新结果");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				logger.debug("start install:" + simpleDateFormat.format(new Date()));
				if(desFile.exists()){
					logger.debug("desFile.exists():"+desFile.getAbsolutePath());
				}else{
					logger.error("xxxx  not esFile.exists()");
				}
				// Needs the static context set beforehand. When the request succeeds the device
				// reboots, so the 60-second sleep below only holds this thread until that happens.
				RecoverySystem.installPackage(context, desFile);
				
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();;
			}
		}
		
		// Returns false on every path, even after a successful copy and install request. The real
		// update outcome is recorded after the reboot by updateOTALog.
		return false;
	}
	
	
	/**
	 * 升级日志处理：重启后根据升级结果文件更新ROM升级日志，并清除升级任务
	 */
	private static void updateOTALog(){
		try {
			
			logger.debug("updateOTALog()---");
			MtmsConfigDao mtmsConfigDao = new MtmsConfigDaoImpl(context);
			// The built-in config text describes "1" as a restart caused by a ROM update. Any
			// other value skips straight to resetting the flag.
			String otaTag = mtmsConfigDao.get("updateapprestart");
			logger.info("x ota_tag:"+otaTag);
			if("1".equals(otaTag)){
				// 读取升级结果文件
				List<String> strList = FileUtilComm.read("/cache/recovery/", "last_install");
				// The trimmed second line of the recovery result file carries the outcome; fewer
				// than two lines means no result is recorded.
				if(strList==null || strList.size()<2){
					// 升级结果文件为空，或者文件内容行数小于2
					logger.info("ota升级结果文件为空或者文件内容行数小于2");
				}else{
					// 找到日志记录
					ResultLogDao resultLogDao = new ResultLogDaoImpl(context);
					List<ResultLog> resultLogs = resultLogDao.getAll();
					ResultLog resultLog = null;
					if(resultLogs!=null&&resultLogs.size()>0){
						for (int i = 0; i < resultLogs.size(); i++) {
							logger.debug("find log:"+resultLogs.get(i).getProgramid());
							// Only the first result log whose program id starts with ROM is
							// chosen; any other logs are left alone.
							if(resultLogs.get(i).getProgramid().startsWith("ROM")){
								logger.info("找到rom驱动更新日志");
								resultLog = resultLogs.get(i);
								break;
							}
						}
					}
					if(resultLog!=null){
						String needStr = strList.get(1);
						needStr = needStr.trim();
						// 更新该日志的结果状态
						if("1".equals(needStr)){
							// OTA升级成功
							logger.info("ota升级结果文件为:"+needStr+"，升级成功");
							Strategy strategy = new Strategy();
							strategy.setProgramid(resultLog.getProgramid());
							strategy.setType(resultLog.getType());
							strategy.setVersion(resultLog.getVersion());
							
							// "4" is the value stored for a successful OTA. When the line is not
							// "1", the log is left unchanged and the failure is only logged.
							resultLog.setResult("4");
							boolean b = resultLogDao.update(resultLog);
							logger.error("upre:"+b);
						}else{
							logger.error("更新失败Programid:"+resultLog.getProgramid());
						}
					}else{
						logger.info("没有日志表中没有日志信息，无需更新");
					}
				}
				// Cleanup runs whether or not a result was read. For each ROM strategy it deletes
				// the parent directory of its save path, the external staging zip and the zips
				// under /cache, then removes every strategy row, not only the ROM ones.
				StrategyDao strategyDao = new StrategyDaoImpl(context);
				List<Strategy> strategies = strategyDao.get();
				for (int i = 0; i < strategies.size(); i++) {
					if(strategies.get(i).getProgramid().startsWith("ROM")){
						logger.debug("将要删除rom更新的临时文件路径:"+strategies.get(i).getSavepath());
						File file = new File(strategies.get(i).getSavepath()); 
						FileOptUtil.deleteDirFile(file.getParent(), false);
						FileOptUtil.deleteDirFile("/storage/emulated/0/updateOTA.zip", false);
						delZipInCache();
						logger.info("ota rom升级删除文件成功"+strategies.get(i).getSavepath()+"   desFile:"+"/storage/emulated/0/updateOTA.zip");
					}
				}
				strategyDao.delete();
				logger.info("ota升级删除所有任务");
			}
			// The flag is reset to 0 after the bookkeeping, so the same result is not processed
			// again on the next start.
			mtmsConfigDao.update("updateapprestart", "0");
			otaTag = mtmsConfigDao.get("updateapprestart");
			logger.info("xxx回复后状态为:"+otaTag);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}

	/**
	 * 删除ota升级后留在/cache/目录下的zip包
	 */
	private static void delZipInCache() {
		
			File dir = new File("/cache/");
			FilenameFilter filter = new ZipFileFilter();
			// Only names accepted by ZipFileFilter are listed. File.list returns null when /cache
			// cannot be listed, which ends the method quietly, and the results of file.delete are
			// ignored.
			String[] list = dir.list(filter);
			if (list == null) {
				return;
			}
			
			for (int i = 0; i < list.length; i++) {
				
				File file = new File("/cache/"+list[i]);
				file.delete();
				
			}
		
	}
}
