/*
 * Runs terminal driver updates for the ROM, OEM, K21APP and K21SYS components from a package file,
 * then reports after a restart whether the last update for a given pid took effect. updateSystem
 * checks its inputs, stores the listener and pid, binds the apk verification service if needed and
 * starts an UpdateThread. mtmsUpdate sorts the strategies and passes each one through updateApps
 * and updateDriver, stops at the first failure and reboots when needRestart is set. State that
 * must survive a reboot is kept through configDao: reserve5 holds the pid, reserve6 the last
 * overall result, reserve3 the success and failure lists, reserve4 the package path, and
 * updateapprestart and updateapp2restart mark pending ROM and driver checks. getInstance must be
 * called first, because it sets the static context and the DAOs that every other path uses.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.evretec.command.SerialTransfer;
import com.evretec.command.Transfer;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.systemupdate.util.AppInfo;
import com.evretec.smartposapi.systemupdate.util.AppInfoDao;
import com.evretec.smartposapi.systemupdate.util.AppInfoDaoImpl;
import com.evretec.smartposapi.systemupdate.util.CommonConfig;
import com.evretec.smartposapi.systemupdate.util.CommonConst;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.CommonUtils;
import com.evretec.smartposapi.systemupdate.util.ComparatorStrategy;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.FileUtilComm;
import com.evretec.smartposapi.systemupdate.util.MtmsConfigDaoImpl;
import com.evretec.smartposapi.systemupdate.util.PowerManagerUtils;
import com.evretec.smartposapi.systemupdate.util.RandomAccessFileMd5;
import com.evretec.smartposapi.systemupdate.util.ResultLog;
import com.evretec.smartposapi.systemupdate.util.ResultLogDao;
import com.evretec.smartposapi.systemupdate.util.ResultLogDaoImpl;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.StrategyDao;
import com.evretec.smartposapi.systemupdate.util.StrategyDaoImpl;
import com.evretec.smartposapi.systemupdate.util.oem.OemUpdateUtils;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Level;
import com.evretec.utils.log4j.LogConfigurator;
import com.evretec.utils.log4j.Logger;

import evretec.middleware.apkverify.IApkVerifyService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * mtms设备升级管理
 */
public class SystemUpdateManager extends BaseThread {

	private final static String TAG = SystemUpdateManager.class.getSimpleName();
	static final Logger logger = Logger.getLogger(SystemUpdateManager.class);
	/**
	 * Created on the first getInstance call with a non-null context and then reused; later calls
	 * only swap the context and rebuild the DAOs.
	 */
	private static SystemUpdateManager self; // singleton
	/**
	 * updateK21APPorSys sets this to true and then polls it once per second, continuing only once
	 * it becomes false. It is volatile so that a write made on another thread is seen by the
	 * polling loop.
	 */
	volatile boolean updating = true;
	volatile boolean updateResult = false;
	/**
	 * Set by a successful K21 or OEM update in updateDriver; when it is true at the end of
	 * mtmsUpdate, the device is rebooted.
	 */
	private boolean needRestart = false; // 升级完成后是否需要重启
	private Map<String, String> terminalAppInfoMap = new HashMap<String, String>();
	/**
	 * Holds the most recent failure text. updateDriver, updateOem and mtmsUpdate overwrite it, and
	 * updateDriver appends it to tempErrorApps.
	 */
	String errorStr = "未知更新异常";
	/**
	 * Each entry added here ends with '|'. saveAppSucAndFailList cuts off the last character and
	 * stores the result under reserve3 in the form "success&&errors".
	 */
	private String tempSuccessApps = "";
	private String tempErrorApps = "";
	/**
	 * The id of the current request. updateDriver writes it to reserve5 before doing any work, so
	 * that getUpdateSystemResult can match it after a reboot.
	 */
	private String pid="";	
	/**
	 * Static and replaced on every getInstance call; the DAOs, the service binding and the reboot
	 * all use whichever context was passed last.
	 */
	private static Context mContext;
	static SystemUpdateListener mSysUpdateCallback;
	private static AppInfoDao appInfoDao;

	private static StrategyDao strategyDao;

	static ResultLogDao resultLogDao;

	static MtmsConfigDaoImpl configDao;

	/**
	 * updateDriver looks up the terminal's current version here by program id before comparing it
	 * with the package version.
	 */
	Map<String, String> appInfoMap = new HashMap<String, String>();

	static boolean isRunning = false;
	/**
	 * updateSystem binds only when this is null, unbindVerifyService sets it back to null, and
	 * updateDriver passes it to updateOem for OEM packages.
	 */
	static IApkVerifyService apkVerifyService = null;

	/**
	 * Maps OEM install result codes, keyed as decimal strings such as "0", to the text that
	 * updateOem stores in errorStr.
	 */
	private final Map<String, String> oemInstallErrCode = new ErrorMessageMap(
			this);
	ServiceConnection apkVerifyConnection = new ApkVerifyServiceConnection2(
			this);

	/**
	 * @Title: getInstance
	 * @Description: 单例初始化函数
	 * @param context
	 * @return SystemUpdateManager
	 */
	public static SystemUpdateManager getInstance(Context context) {

		// A null context returns null and leaves the existing instance and its state untouched.
		if (context == null)
			return null;
		// Runs only when the first instance is built, so leftover zip and OTA files are removed
		// once per process rather than on every call.
		if (self == null) {
			self = new SystemUpdateManager();
			deleteTempData();// 临时数据及临时文件清空

		}
		// This is set before init because every DAO built in init takes mContext.
		mContext = context;

		// Logging is reconfigured on every call, which points the root logger at the fixed
		// mtms.log file each time.
		String logPath = configLog4j();
		logger.debug("日志路径:" + logPath);

		// 初始化服务
		boolean res = DeviceMaster.getInstance().init(context);
		Log.d(TAG, "======SystemUpdateManager init binderRes:" + res);

		// Rebuilds all DAOs with the new context, so DAOs from an earlier call are replaced.
		init();

		return self;

	}

	/**
	 * 删除临时文件和数据
	 */
	private static void deleteTempData() {
		// Exceptions are swallowed here so that a failed cleanup cannot stop getInstance from
		// returning the instance.
		try {
			delZipInCache();
			delOTA();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void delOTA() {
		File file = new File("/storage/emulated/0/updateOTA.zip");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes every name in /cache/ that ZipFileFilter2 accepts. File.list returns null when the
	 * directory cannot be read, which is why the null check is needed.
	 */
	private static void delZipInCache() {
		File file = new File("/cache/");
		String[] zips = file.list(new ZipFileFilter2());
		Log.d(TAG, "zips:" + zips);

		if (zips != null) {
			for (int i = 0; i < zips.length; i++) {
				String filename = "/cache/" + zips[i];

				File tempFile = new File(filename);

				tempFile.delete();
			}

		}
	}

	/**
	 * 删除上一次更新中遗留的所有文件
	 */
	private static void delExtraFile() {
		// Calls init first so that configDao exists even when this runs before any update.
		// reserve4 holds the package path of the last update; the key is cleared only after the
		// file is found and deleted, so a missing file leaves the stored path in place.
		logger.debug("准备删除上一次更新时产生的文件 delExtraFile()--");
		init(); // 建表
		String updatePackagePath = configDao.get("reserve4");
		logger.debug("delExtraFile() updatePackagePath:" + updatePackagePath);
		if (!StringUtil.isEmpty(updatePackagePath)) {
			File updateFile = new File(updatePackagePath);
			if (updateFile.exists()) {
				boolean delres = FileOptUtil.deleteFile(updateFile);
				logger.debug("delete file:" + updateFile + "  res:" + delres);
				// 删除完毕后，清空数据库
				configDao.update("reserve4", "");
			}
		} else {
			logger.debug("delExtraFile() updatePackagePath is empty");
		}

	}

	/**
	 * Builds the four DAOs from mContext. An empty reserve5 means no pid has ever been stored,
	 * which triggers a one-time CommonConfig refresh. Exceptions are only logged, so a failure can
	 * leave the DAO fields from an earlier call or null.
	 */
	private static void init() {
		try {
			appInfoDao = new AppInfoDaoImpl(mContext);
			strategyDao = new StrategyDaoImpl(mContext);
			resultLogDao = new ResultLogDaoImpl(mContext);
			configDao = new MtmsConfigDaoImpl(mContext);
			String isRefresh = configDao.get("reserve5");
			if (StringUtil.isEmpty(isRefresh)) {
				Log.d(TAG, "yx--首次创建数据库时，刷新配置文件数据");
				CommonConfig.refresh(mContext);
				Log.d(TAG, "yx---");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Writes rolling DEBUG logs of up to 5 MB with 5 backups to a fixed path, and limits
	 * org.apache loggers to ERROR.
	 */
	private static String configLog4j() {
		final String file = "/mnt/sdcard/mtms_log/mtms.log";
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(file);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.setMaxFileSize(5 * 1024 * 1024);
		logConfigurator.setMaxBackupSize(5);
		logConfigurator.setUseFileAppender(true);
		logConfigurator.configure();
		return file;
	}

	/**
	 * Tries the full K21 update routine up to three times and stops at the first success. Each
	 * attempt includes its own power cycles and link checks, so a complete failure repeats all of
	 * them three times.
	 */
	private boolean doLoopUpdateK21(String savepath) {
		boolean flag = false;

		final int loop = 3;
		for (int i = 0; i < loop; i++) {
			flag = updateK21APPorSys(savepath);
			if (flag) {
				break;
			} else {
				logger.info("update failed--one times  i:" + i);
			}

		}
		logger.info("update result:" + flag);
		return flag;
	}

	/**
	 * Clears the /mnt/sdcard/mtms/ contents, deletes the given package and reports the failure to
	 * the listener. mSysUpdateCallback must already have been set by updateSystem.
	 */
	final void doUpdateFail(String filePath, String failStr) {
		FileOptUtil.deleteDirFile(new File("/mnt/sdcard/mtms/"), false);
		FileOptUtil.deleteFile(filePath);
		logger.debug("mSysUpdateCallback.onEndUpdate-- false  failStr:" + failStr);
		mSysUpdateCallback.onEndUpdate(false, failStr);
	}

	/**
	 * 分别一个个更新
	 */
	final boolean mtmsUpdate(List<Strategy> uptasks) {
		// Starts as true and becomes false only on an exception; an update failure returns false
		// directly from inside the loop.
		boolean upResult = true;
		try {
			// The power key is enabled and a wake lock is held while updates run; the finally
			// block releases the lock and resets the key state on every exit path, including the
			// early return.
			boolean oldKeyLockState = CommonHelper.getKeyPowerState(mContext);
			CommonHelper.setKeyPowerState(mContext, true);
			CommonHelper.getInstance().acquireWakeLock(mContext);
			// Sorting with ComparatorStrategy fixes the order in which component types are
			// processed, independent of the list order passed in.
			Collections.sort(uptasks, new ComparatorStrategy()); // 升级根据type排序
			logger.info("更新任务:" + uptasks.size());
			String stTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			for (Iterator<Strategy> it = uptasks.iterator(); it.hasNext();) {
				Strategy updateStrategy = it.next();
				// The first strategy that fails ends the whole batch, so later strategies are not
				// attempted.
				if (updateApps(updateStrategy)) {
					// 跳到下一个任务
					continue;
				} else {
					logger.error("升级失败！！！");
					return false;
				}

			}
			// The reboot happens only after every strategy has succeeded, and at least one K21 or
			// OEM update must have set needRestart.
			if (needRestart) {
				mSysUpdateCallback.onWaitResult("需要重启后才能去获得更新结果");
				PowerManagerUtils.reboot(mContext);

				// 进入等待中
				try {
					// The 30-second sleep keeps this thread from going on and returning a result
					// while the reboot is taking effect.
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			// Any unexpected exception is turned into a generic errorStr and a false result
			// instead of being propagated.
			logger.error("联机更新线程发生异常", ex);
			errorStr = "更新出现未知异常";
			upResult = false;
		}

		finally {
			// 恢复之前的电源键状态
			CommonHelper.setKeyPowerState(mContext,
					CommonHelper.oldKeyPowerState);
			CommonHelper.getInstance().releaseWakeLock();
		}
		return upResult;
	}

	/**
	 * Checks the K21 link up to 3 × 3 = 9 times. It sleeps 10 s after each failed check and
	 * another 10 s after each round of three, so a link that never comes up costs about 9×10 +
	 * 3×10 = 120 s. It returns at the first success and reports nothing to the caller.
	 */
	private void readK21Info() {
		boolean res = false;
		int n = 3;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				res = getDeviceInfo();
				Log.i("tag", "读取到K21信息:" + res + "   i:" + i + "  j:" + j);
				if (res) {
					Log.i("tag", "成功读取到k21信息");
					return;
				} else {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets SerialTransfer choose a baud rate, connects Transfer at that rate and returns whether
	 * the serial link reports ready.
	 */
	private boolean getDeviceInfo() {
		int baudrate = SerialTransfer.getInstance().selectBaudRate();
		Transfer.getInstance().connect(baudrate);
		boolean linkready = SerialTransfer.getInstance().isLinkReady();
		if (linkready) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * @Title: getProjectTag
	 * @Description: 获取项目号
	 * @return String
	 */
	private String getProjectTag() {
		// Two specific display ids map to "JSUMS" and an empty one to "UMS". Otherwise the
		// umsbranch property is used, and if that is empty, the second space-separated token of
		// the display id. For example, a display id of "V2.0 ABC" gives "ABC".
		String projectTag;
		try {
			String displayId = CommonHelper.getprop("ro.build.display.id", "");
			if ("V1.1.1.201806011031 UMS".equalsIgnoreCase(displayId)
					|| "V1.1.1.201806060904 UMS".equalsIgnoreCase(displayId)) {
				projectTag = "JSUMS";
			} else if (StringUtil.isEmpty(displayId)) {
				projectTag = "UMS";
			} else {
				projectTag = CommonHelper.getprop("ro.build.umsbranch.id", "");
				logger.debug("从rom获得的property：" + projectTag);
				if (StringUtil.isEmpty(projectTag)) {
					// 从版本号中取第二段作为项目号
					String[] parts = displayId.split(" ");
					// String.split never returns null, so the underscore split is used only when
					// the space split gives an empty array. An id with a single token, such as
					// "V2.0", throws on [1], and the catch block then returns "UMS".
					projectTag = (parts == null || parts.length == 0 ? displayId
							.split("_") : parts)[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			projectTag = "UMS";
		}
		logger.debug("getProjectTag()=" + projectTag);
		return projectTag;
	}

	/**
	 * @Title: saveDownloadResult
	 * @Description: 保存下载结果到本地数据库
	 * @param resultLog
	 * @param result
	 * @param filepath
	 *            sd卡下的路径
	 * @param strategy
	 * @return boolean true保存成功，false保存失败
	 */
	private boolean saveDownloadResult(ResultLog resultLog, String result,
										String filepath, Strategy strategy) {
		// A result of "0" means the download finished, and it then passes only if the file MD5 is
		// non-empty and equals strategy.getMd5(). Any other result, or any exception, falls
		// through to downFail, which deletes the strategy.
		boolean flag = false;
		try {
			if ("0".equals(result)) // 如果下载完成
			{

				// 对下载文件进行md5校验
				String filemd5 = RandomAccessFileMd5.getFileMd5(new File(
						filepath));

				// On a match, the strategy records the saved path, takes its file name from the
				// log's file type and gets downloaded "0". The method returns true even if the
				// strategy update fails; in that case the log entry is simply not saved.
				if (!CommonUtils.isEmptyString(filemd5)
						&& filemd5.equals(strategy.getMd5())) // 下载的文件md5对比一致
				{
					logger.info("MtmsDownloadThread校验下载文件的Md5值通过");
					strategy.setSavepath(filepath); // 将下载保存的路径更新到策略的下载保存路径字段中
					strategy.setFilename(resultLog.getFileType());
					strategy.setDownloaded("0"); // 将下载结果更新到策略的下载结果字段中
					// 更新strategy服务下载结果，下载路径
					boolean flag_1 = strategyDao.update(strategy);
					if (flag_1) {
						resultLogDao.save(resultLog);
					}
					flag = true;

				} else {
					logger.info("MD5校验证错误");
					mSysUpdateCallback.onProgressMessage("应用"
							+ strategy.getProgramid() + "md5检验错");
					// 删除策略包对应下载文件、更新包安装文件/命令 MD5校验不通过
					boolean deleteRes = FileOptUtil.deleteDir(new File(
							CommonConst.getAppPackagePath(strategy))
							.getParentFile());
					// The package's parent directory is deleted, with one retry if the first
					// delete reports failure. The log is marked "1", and the return value is
					// whether saving that log succeeded.
					if (!deleteRes) { // 如果删除失败再删除一次
						FileOptUtil.deleteDir(new File(CommonConst
								.getAppPackagePath(strategy)).getParentFile());
					}

					logger.info("下载文件：" + filepath);
					logger.info("更新策略的MD5值：" + strategy.getMd5());
					logger.info("下载文件的MD5值："
							+ (filemd5 == null ? "null" : filemd5));
					logger.info("MtmsDownloadThread校验下载文件失败");
					logger.info("删除策略，ID：" + strategy.getId());
					resultLog.setResult("1");

					flag = false;
					flag = resultLogDao.save(resultLog);

				}
			} else
			// 下载不成功，删除策略
			{
				flag = downFail(resultLog, strategy);
			}
		} catch (Exception ex) {
			logger.error("保存下载结果发生异常，删除任务--" + ex.toString()); // 删除任务
			flag = downFail(resultLog, strategy);
		}
		return flag;
	}

	/**
	 * @Title: downFail
	 * @Description: 下载失败，删除任务
	 * @param resultLog
	 * @param strategy
	 * @return boolean
	 */
	private boolean downFail(ResultLog resultLog, Strategy strategy) {
		// Deletes the strategy, retrying once if the first delete reports failure, stamps the
		// log's end time and returns whether the log save succeeded.
		boolean flag;
		logger.info("应用下载失败，删除任务");
		boolean delres = strategyDao.delete(strategy);
		if (!delres) {
			strategyDao.delete(strategy);
		}
		// 下载失败以后更新结果表
		resultLog.setEndtime(CommonUtils
				.getCurrentDate("yyyyMMddHHmmss"));
		flag = resultLogDao.save(resultLog);
		return flag;
	}

	/**
	 * Removes the trailing '|' from each list, and uses a single space for an empty list so that
	 * both sides of "&&" are non-empty. For example, successes "OEM|" and no errors are stored as
	 * "OEM&& ". It then raises the updateapp2restart flag.
	 */
	private void saveAppSucAndFailList() {
		if (!StringUtil.isEmpty(tempSuccessApps)) {
			tempSuccessApps = tempSuccessApps.substring(0,
					tempSuccessApps.length() - 1);
		} else {
			tempSuccessApps = " ";
		}
		if (!StringUtil.isEmpty(tempErrorApps)) {
			tempErrorApps = tempErrorApps.substring(0,
					tempErrorApps.length() - 1);
		} else {
			tempErrorApps = " ";
		}

		configDao.update("reserve3", tempSuccessApps + "&&" + tempErrorApps);
		String mtmString = configDao.get("reserve3");
		logger.debug("mtmString:" + mtmString);
		// 需要重启上传升级结果
		setAPPUpdateTag();

	}

	/**
	 * Joins the model, project tag and the ROM, K21APP, K21SYS and OEM versions with '@', giving a
	 * string such as "M@TAG@r@a@s@o". Because verStr is extended one step at a time, an exception
	 * returns the part built so far.
	 */
	public String getTerminalInfo() {
		logger.debug("getTerminalInfo()--@");
		Log.d("getTerminalInfo()---@");
		String verStr = "";
		try {
			String modelStr = android.os.Build.MODEL;
			Map<String, String> realVerMap = CommonHelper.getFixAppVersion();
			verStr = modelStr + "@"; // 终端名称
			verStr = verStr + getProjectTag() + "@";// 项目号
			verStr = verStr + realVerMap.get("ROM") + "@"; // rom
			verStr = verStr + realVerMap.get("K21APP") + "@";
			verStr = verStr + realVerMap.get("K21SYS") + "@";
			verStr = verStr + realVerMap.get("OEM");
			logger.debug("getTerminalInfo() verStr:" + verStr);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, "verStr:" + verStr);
		return verStr;
	}

	/**
	 * 返回值表示在上次升级过程中，各项驱动的升级结果
	 * 
	 * @param confirmPid
	 *            要确认的pid
	 */
	public boolean getUpdateSystemResult(String confirmPid) {

		// Reports the outcome of the last update for confirmPid. Without pending restart flags it
		// returns the stored reserve6 result. Otherwise it compares logged driver and ROM versions
		// with the real ones, clears the flags and stores the combined result. The pid must match
		// reserve5 on both paths.
		logger.debug("getUpdateSystemResult()----pid:" + confirmPid);

		Log.d("getUpdateSystemResult()-----pid:" + confirmPid);

		// This runs first because delExtraFile also calls init, which makes sure configDao is
		// ready before the flags are read.
		delExtraFile();

		String ota_tag2 = configDao.get("updateapp2restart");
		String ota_tag = configDao.get("updateapprestart");

		Map<String, String> realVerMap = CommonHelper.getFixAppVersion();// 获取配置文件中各项应用版本信息

		// 先比较通用型驱动（k21、oem）
		boolean commDriUpdateResult = false;
		try {
			// When neither flag is "1", no check is pending. The answer is then the stored
			// reserve6 value, but only if reserve5 holds this same pid; an empty pid or "-1"
			// returns false.
			if (!(ota_tag.equals("1") || ota_tag2.equals("1"))) { // 没有需要根据重启标记识别的驱动升级
				logger.debug("刚才没有驱动更新，准备取最近一次结果");

				String configPid = configDao.get("reserve5");
				logger.debug("get configpid:" + configPid);
				if (StringUtil.isEmpty(configPid) || "-1".equals(configPid)) {
					logger.debug("configpid 为空");
					return false;
				}
				if (!configPid.equalsIgnoreCase(confirmPid)) {
					logger.debug("pid 不一致，获取结果失败，configPid:" + configPid
							+ "  pid:" + confirmPid);
					return false;
				}
				boolean isLast = ("1".equals(configDao.get("reserve6")) ? true
						: false);
				logger.debug("---最近一次的更新结果为:" + isLast);

				return isLast;
			}

			logger.debug("app update ota_tag2:" + ota_tag2);
			// updateapp2restart is raised by setAPPUpdateTag after each strategy that updateDriver
			// handles. When it is not set, driver results count as passed.
			if (!"1".equals(ota_tag2)) {
				logger.debug("无普通驱动更新");
				commDriUpdateResult = true;
			} else {

				logger.debug("有重启类的app任务（k21应用、k21系统、oem） 需要处理");
				List<ResultLog> logList = resultLogDao.getAll();

				// 没有日志或没有可比较的记录时，结果为失败
				if (logList != null && logList.size() > 0) {

					// ROM entries are skipped here and checked below, and ids other than K21APP,
					// K21SYS and OEM are ignored. The first version mismatch sets the result to
					// false and stops the loop. An empty log list leaves the result false.
					for (int i = 0; i < logList.size(); i++) {
						ResultLog log = logList.get(i);
						logger.debug("检查" + log.getProgramid() + "更新结果");

						if (log.getProgramid().equals("ROM")) {
							logger.debug("rom先不检查更新结果");
							commDriUpdateResult = true;
							continue;
						}

						String driVerStr = "";
						String realVerStr = "";

						if (log.getProgramid().equals("K21APP")) {
							driVerStr = CommonHelper.getK21AppVer(log
									.getVersion());
							realVerStr = CommonHelper
									.getK21AppVer(realVerMap.get("K21APP"));

						} else if (log.getProgramid().equals("K21SYS")) {
							driVerStr = CommonHelper.getK21SysVer(log
									.getVersion());
							realVerStr = CommonHelper
									.getK21SysVer(realVerMap.get("K21SYS"));
						} else if (log.getProgramid().equals("OEM")) {
							driVerStr = CommonHelper.getOemVer(log.getVersion());
							realVerStr = CommonHelper.getOemVer(realVerMap
									.get("OEM"));
						} else {
							continue;
						}

						// Each side is reduced by the same CommonHelper extractor before
						// comparing. For example, a logged K21APP version and the real K21APP
						// version count as a pass only when both give the same string, ignoring
						// case.
						if (driVerStr.equalsIgnoreCase(realVerStr)) { // 记录的驱动更新结果与终端实际版本对比一致，认为更新成功
							logger.debug("版本对比成功，该驱动升级ok");
							commDriUpdateResult = true;
						} else {
							logger.error("更新结果中，发现版本不一致，更新失败：ver:" + driVerStr
									+ "   now realVer:" + realVerStr);
							commDriUpdateResult = false;
							break;
						}

					}
				}
				// Resetting the flag to "0" means the next call takes the short path that reads
				// reserve6.
				FileOptUtil.deleteDirFile(new File("/mnt/sdcard/mtms/"),
						false);

				configDao.update("updateapp2restart", "0");
			}
		} catch (Exception e) {
			// The flag is also reset on an exception, so a failing check does not leave the driver
			// check pending forever.
			configDao.update("updateapp2restart", "0");
			e.printStackTrace();
		}

		logger.debug("commDriUpdateResult;" + commDriUpdateResult);

		// 检查重启相关的驱动（rom）
		boolean romUpdateResult = false;
		try {
			logger.debug("app update ota_tag:" + ota_tag);

			// The ROM check needs /cache/recovery/last_install with at least two lines, plus a
			// result log whose program id starts with "ROM"; otherwise the ROM result is false.
			boolean need_update_rom = "1".equals(ota_tag) ? true : false;
			if (!need_update_rom) {
				logger.debug("无rom更新");
				romUpdateResult = true;
			} else {
				List<String> last_install_list = FileUtilComm.read(
						"/cache/recovery/", "last_install");// 获取OTA升级后配置文件的结果值

				if ((last_install_list != null)
						&& (last_install_list.size() >= 2)) {

					ResultLog romLog = null;
					List<ResultLog> logList = resultLogDao.getAll();
					if (logList != null && logList.size() > 0) {

						for (int i = 0; i < logList.size(); i++) {
							if (logList.get(i).getProgramid()
									.startsWith("ROM")) {
								logger.info("找到rom驱动更新日志");
								romLog = logList.get(i);
								break;
							}
						}
					}

					if (romLog != null) { // 有rom更新

						last_install_list.get(1).trim();

						// 从日志表中获取更新的版本
						String driVerStr = CommonHelper.getRomVer(romLog
								.getVersion());
						String realVerStr = CommonHelper.getRomVer(realVerMap
								.get("ROM"));

						// The ROM passes when the logged version equals the real one. It also
						// passes when cmpVersion orders the logged version below the real one, for
						// example a logged 1.0 against a running 1.2.
						if (driVerStr.equalsIgnoreCase(realVerStr)) { // 记录的驱动更新结果与终端实际版本对比一致，认为更新成功
							logger.debug("rom版本对比成功---");
							romUpdateResult = true;
						}
						// 升级包低于终端实际版本，也认为是更新成功
						else if (CommonUtils.cmpVersion(driVerStr,
								realVerStr) < 0) {
							logger.debug("要更新的rom版本比终端实际版本低，归更新成功---");
							romUpdateResult = true;
						} else {
							logger.error("更新结果中，发现ROM版本不一致，更新失败：ver:" + driVerStr
									+ "   now realVer:" + realVerStr);
							romUpdateResult = false;
						}

					} else {
						logger.info("没有日志表中没有日志信息，无需更新");
						romUpdateResult = false;
					}

				} else {
					logger.info("ota升级结果文件为空或者文件内容行数小于2");
					romUpdateResult = false;
				}
			}

			// The ROM flag is cleared and the data directory emptied after the check, whether or
			// not a ROM update was pending.
			configDao.update("updateapprestart", "0");

			FileOptUtil.deleteDirFile(new File("/mnt/sdcard/mtms/"),
					false);

			String afterStatus = configDao.get("updateapprestart");
			logger.debug("恢复后状态为:" + afterStatus);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}

		logger.debug("romUpdateResult;" + romUpdateResult);

		boolean updateResult;
		// The overall result is true only when both the driver check and the ROM check passed.
		if (commDriUpdateResult && romUpdateResult) {
			updateResult = true;
		} else {
			updateResult = false;
		}

		logger.debug("updateResult;" + updateResult);
		// 删除固件包
		String updatePackagePath = configDao.get("reserve4");
		logger.debug("删除升级文件 updatePackagePath:" + updatePackagePath);
		if (!StringUtil.isEmpty(updatePackagePath)) {
			File updateFile = new File(updatePackagePath);
			if (updateFile.exists()) {
				boolean delres = FileOptUtil.deleteFile(updateFile);
				logger.debug("delete file:" + updateFile + "  res:"
						+ delres);
			}
		}

		// 记录整个pid总的结果
		logger.debug("set UPDATE_LAST_RESULT:"
				+ (updateResult ? "1" : "0"));
		// The result is stored before the pid check, so later short-path calls return it even when
		// this call's pid did not match.
		configDao.update("reserve6", updateResult ? "1" : "0");

		String configPid = configDao.get("reserve5");
		logger.debug("get configpid:" + configPid);
		// A pid that differs from the one stored in reserve5 returns false, whatever the check
		// found.
		if (!configPid.equalsIgnoreCase(confirmPid)) {
			logger.debug("pid 不一致" + "configPid:" + configPid + "  pid:"
					+ confirmPid);
			return false;
		}

		return updateResult;
	}

	/**
	 * 更新指定应用
	 * 
	 * @param appStrategy
	 * @return boolean
	 */
	private boolean updateApps(final Strategy appStrategy) {

		// Returns false for a null strategy; otherwise the result comes from updateDriver. An
		// exception is logged and leaves the result at whatever was set before it was thrown.
		boolean result = false;
		if (appStrategy == null) {
			logger.info("策略对象是null");
			return false;
		}

		String stTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
		String begintime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
		// Before the driver runs, a log entry keyed by program id, type and version is created or
		// refreshed. After a successful driver update the same entry is written again, and a
		// failure to save it turns the success into false.
		try {
			// 为执行结果预先创建一个未完成的记录
			saveUpdateResult(false, appStrategy);
			result = updateDriver(appStrategy);
			begintime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			// 记录执行结果
			if (result) {
				if (!saveUpdateResult(result, appStrategy)) {
					return false;
				}
			}
		} catch (Exception ex) {
			logger.error("updateApps出现异常", ex);
		}
		return result;
	}

	/**
	 * @param result
	 * @param strategy
	 * @return boolean
	 */
	private boolean saveUpdateResult(boolean result, Strategy strategy) {
		// Builds a fresh ResultLogDaoImpl and finds the first log with the same program id, type
		// and version. It updates that log, or saves a new one if none exists, using the
		// strategy's downloaded value as the result and the same time for begin and end. It
		// returns false only when an exception is thrown.
		try {
			ResultLogDao resultlogDao = new ResultLogDaoImpl(mContext);
			ResultLog tmpLog = resultlogDao.getFirstLogByProAndType(
					strategy.getProgramid(), strategy.getType(),
					strategy.getVersion());
			String curTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			if (tmpLog != null) {
				tmpLog.setJobid(strategy.getJobid());
				tmpLog.setProgramid(strategy.getProgramid());
				tmpLog.setType(strategy.getType());
				tmpLog.setVersion(strategy.getVersion());
				logger.info("saveUpdateResult:" + strategy.getVersion() + " "
						+ strategy.getSavepath());
				tmpLog.setResult(strategy.getDownloaded());
				tmpLog.setBegintime(curTime);
				tmpLog.setEndtime(curTime);
				tmpLog.setSavePath(strategy.getSavepath());

				resultlogDao.update(tmpLog);

			} else {
				ResultLog log = new ResultLog();
				log.setJobid(strategy.getJobid());
				log.setProgramid(strategy.getProgramid());
				log.setType(strategy.getType());
				log.setVersion(strategy.getVersion());
				logger.info("saveUpdateResult:" + strategy.getVersion() + " "
						+ strategy.getSavepath());
				log.setResult(strategy.getDownloaded());
				log.setBegintime(curTime);
				log.setEndtime(curTime);

				log.setSavePath(strategy.getSavepath());
				resultlogDao.save(log);

			}
			logger.info("保存或更新结果日志成功");
			return true;
		} catch (Exception ex) {
			logger.error("联机更新线程记录更新结果发生异常", ex);
		}
		return false;
	}

	/**
	 * Returns true only when the update thread has started; the actual outcome reaches the
	 * listener through its callbacks.
	 */
	public boolean updateSystem(String filePath, String pid,
			final SystemUpdateListener systemUpdateListener) {

		logger.debug("updateSystem  filePath:" + filePath + "   pid:" + pid
				+ "   systemUpdateListener:" + systemUpdateListener);

		Log.d(TAG, "-updateSystem  filePath:" + filePath + "   pid:" + pid
				+ "   systemUpdateListener:" + systemUpdateListener);

		// A null mContext means getInstance has not run; at this point no listener has been stored
		// yet, so nothing is reported.
		if (mContext == null || systemUpdateListener == null) {
			logger.error("systemUpdateListener is null");
			return false;
		}

		// The listener is stored before the remaining checks, so each later rejection is reported
		// through it.
		mSysUpdateCallback = systemUpdateListener;
		if (StringUtil.isEmpty(filePath)) {
			logger.error("filePath: null");
			mSysUpdateCallback.onEndUpdate(false, "传入的更新路径为空");
			return false;
		}
		if (StringUtil.isEmpty(pid)) {
			logger.error("pid: null");
			// An empty pid also deletes the package, while a missing file further down is reported
			// without any delete.
			FileOptUtil.deleteFile(filePath); // 直接删除升级文件
			mSysUpdateCallback.onEndUpdate(false, "传入的pid为空");
			return false;
		}
		this.pid = pid;

		// 检测升级包是否真的存在
		File tmpfile = new File(filePath);
		if (!tmpfile.exists()) {
			logger.debug("升级文件包不存在");
			mSysUpdateCallback.onEndUpdate(false, "升级文件包不存在");
			return false;
		}

		// Binding is started only when no service handle is held. Android's bindService is
		// asynchronous, so the handle is filled in through apkVerifyConnection rather than by this
		// call.
		if (apkVerifyService == null) {
			bindVerifyService();
		}
		new UpdateThread(this, filePath).start();

		return true;
	}

	/**
	 * Binds with an explicit component intent and BIND_AUTO_CREATE. The boolean result is only
	 * logged, and exceptions are printed.
	 */
	private void bindVerifyService() {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(
					"evretec.middleware.apkverifyservice",
					"evretec.middleware.apkverifyservice.ApkVerifyService"));
			boolean res = mContext.bindService(intent, apkVerifyConnection,
					Context.BIND_AUTO_CREATE);
			logger.debug("验签服务bind:" + res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handle is set to null so that the next updateSystem call binds again.
	 */
	private void unbindVerifyService() {
		mContext.unbindService(apkVerifyConnection);
		apkVerifyService = null;
	}

	/**
	 * Dispatches on the program id prefix. Each branch compares extracted versions: equal versions
	 * are skipped and leave upRes true. After any handled branch, the success and failure lists
	 * are saved, the restart flag is raised and the strategy and its files are removed.
	 */
	private boolean updateDriver(Strategy appStrategy) {
		boolean upRes = true;
		if (appStrategy == null) {
			logger.info("策略对象是null");
			return false;
		}
		// The pid is stored before any work, so that after a reboot getUpdateSystemResult can tie
		// the result to this request.
		configDao.update("reserve5", pid);
		String mtmString = configDao.get("reserve5");
		logger.debug("set pid:" + mtmString);
		logger.debug("updateDriver()----Programid:" + appStrategy.getProgramid()
				+ "savepath:" + appStrategy.getSavepath());

		try {
			mSysUpdateCallback.onProgressMessage("正在更新"
					+ appStrategy.getProgramid());

			logger.info("updateDriver  Programid:" + appStrategy.getProgramid()
					+ "     strategy.getFilename():"
					+ appStrategy.getFilename());

			// The terminal's current version for this program id, which is null if the map has no
			// entry.
			String terminalVer = appInfoMap.get(appStrategy.getProgramid());
			logger.debug("terminalVer:" + terminalVer);
			// 再进行升级

			if (appStrategy.getProgramid().startsWith("K21APP")) {
				logger.debug("更新k21应用  驱动-----");

				// 版本对比
				String verStr = CommonHelper.getK21AppVer(terminalVer); // 终端现版本
				String pkgVerStr = CommonHelper.getK21AppVer(appStrategy
						.getVersion()); // 升级包版本
				logger.debug("terminalVer:" + verStr + "  packageVer:"
						+ pkgVerStr);

				if (verStr.equals(pkgVerStr)) {
					logger.debug(appStrategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage(appStrategy
							.getProgramid() + "版本一致，不更新");
				} else {

					// A successful K21 update sets needRestart and adds " k21应用 |" to the success
					// list. On failure, the error list gets the current errorStr before errorStr
					// is replaced.
					upRes = doLoopUpdateK21(appStrategy.getSavepath());
					if (upRes) {
						needRestart = true;
						tempSuccessApps += " k21应用 |";
					} else {
						tempErrorApps += (" k21应用 ###" + errorStr + "|");
						errorStr = "更新k21应用，与k21通信失败";
					}
				}

			} else if (appStrategy.getProgramid().startsWith("K21SYS")) {
				logger.debug("更新k21系统  驱动-----");
				// 版本对比
				String verStr = CommonHelper.getK21SysVer(terminalVer); // 终端现版本
				String pkgVerStr = CommonHelper.getK21SysVer(appStrategy
						.getVersion()); // 升级包版本
				logger.debug("terminalVer:" + verStr + "  packageVer:"
						+ pkgVerStr);

				if (verStr.equals(pkgVerStr)) {
					logger.debug(appStrategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage(appStrategy
							.getProgramid() + "版本一致，不更新");
				} else {

					upRes = doLoopUpdateK21(appStrategy.getSavepath());
					if (upRes) {
						needRestart = true;
						tempSuccessApps += " k21系统 |";
					} else {
						tempErrorApps += (" k21系统 ###" + errorStr + "|");
						errorStr = "更新k21系统，与k21通信失败";
					}

				}

			} else if (appStrategy.getProgramid().startsWith("ROM")) {

				logger.debug("更新android rom 驱动-----");

				String verStr = CommonHelper.getRomVer(terminalVer);
				String pkgVerStr = CommonHelper.getRomVer(appStrategy
						.getVersion());
				logger.debug("terminalVer:" + verStr + "  packageVer:"
						+ pkgVerStr);

				// 解绑验签服务
				try {
					// The verification service is unbound before a ROM update whatever the version
					// comparison gives, and apkVerifyService becomes null.
					if (apkVerifyConnection != null) {
						unbindVerifyService();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (verStr.equals(pkgVerStr)) {
					logger.debug(appStrategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage(appStrategy
							.getProgramid() + "版本一致，不更新");
				} else {
					// A package version at least as high as the current one is installed; a lower
					// one is skipped and leaves upRes true.
					if (CommonUtils.cmpVersion(pkgVerStr, verStr) >= 0) {

						// 启动更新前记录ROM升级标记，结果检查后恢复为0
						String otaTag = configDao.get("updateapprestart");
						Log.d(TAG, "before update otaTag:" + otaTag);
						// The ROM flag is raised before the OTA starts, so that after the reboot
						// getUpdateSystemResult knows it has to read the recovery result.
						configDao.update("updateapprestart", "1");
						String afterUpdateRomTag = configDao
								.get("updateapprestart");
						Log.d(TAG, "after update otaTag:"
								+ afterUpdateRomTag);

						CommonConfig.setContext(mContext);
						// Whether or not the OTA call succeeds, upRes becomes false below. That
						// stops mtmsUpdate's loop at this strategy, and the real ROM result is
						// decided after the reboot.
						if (!CommonConfig.updateOTA(
								appStrategy.getSavepath(), false,
								mSysUpdateCallback)) {
							errorStr = "更新rom出现异常";
						}
						// 启动ROM升级后本次结果总是记为未成功
						upRes = false;
					} else {
						logger.debug("要升级的"
								+ appStrategy.getProgramid()
								+ "版本低于终端现有版本，不更新");
						mSysUpdateCallback.onProgressMessage("要升级的"
								+ appStrategy.getProgramid()
								+ "版本低于终端现有版本，不更新");
					}
				}

			} else if (appStrategy.getProgramid().startsWith("OEM")) {

				logger.debug("更新OEM 驱动-----");

				// 版本对比
				String verStr = "";
				String pkgVerStr = "";
				verStr = CommonHelper.getOemVer(terminalVer);
				pkgVerStr = CommonHelper
						.getOemVer(appStrategy.getVersion());
				logger.debug("terminalVer:" + verStr + "  packageVer:"
						+ pkgVerStr);

				if (verStr.equals(pkgVerStr)) {
					logger.debug(appStrategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage(appStrategy
							.getProgramid() + "版本一致，不更新");
				} else {
					// errorStr is preset so that it has a value even before updateOem sets its own
					// text.
					errorStr = "无法操作文件";
					upRes = updateOem(appStrategy.getSavepath(),
							apkVerifyService);
					if (upRes) {
						needRestart = true;

						tempSuccessApps += "OEM" + "|";

					} else {
						tempErrorApps += ("OEM" + "###" + errorStr + "|");
						errorStr = "更新OEM，" + errorStr;
					}

				}

			} else {
				// 未知驱动类型，按失败处理
				logger.error("未知驱动类型------" + appStrategy.getProgramid()
						+ "  strategy:" + appStrategy.getFilename());
				// An unknown prefix counts as a failure and still goes through the list saving and
				// cleanup below.
				upRes = false;
			}
		} catch (Exception ex) {
			// The early return on an exception skips saveAppSucAndFailList and deleteTrash, so the
			// strategy row and its files are left in place.
			logger.error("更新中间层驱动出现异常", ex);
			upRes = false;
			errorStr = "更新驱动出现异常";
			logger.debug(appStrategy.getProgramid() + "更新结果---------------------------:"
					+ upRes);
			return upRes;
		}

		try {
			// This runs for every handled strategy, including skipped versions and failures, so
			// updateapp2restart ends up as "1" after any of them.
			saveAppSucAndFailList();
			// 不论更新结果，都要删除解压和升级包
			deleteTrash(appStrategy);

			// Returning false here, after the cleanup, is what makes mtmsUpdate stop at a failed
			// strategy.
			if (!upRes) {
				return false;
			}

		} catch (Exception ex) {
			logger.error("更新中间层驱动出现异常", ex);
			errorStr = "更新驱动出现异常";
		}

		logger.debug(appStrategy.getProgramid() + "更新结果---------------------------:"
				+ upRes);

		return upRes;
	}

	private void setAPPUpdateTag() {
		String otaTag2 = configDao.get("updateapp2restart");
		Log.d(TAG, "before update updateapp2:" + otaTag2);
		// An empty value is taken to mean the key has no row yet, so it is saved rather than
		// updated; either way the flag ends up as "1".
		if (StringUtil.isEmpty(otaTag2)) {
			configDao.save("updateapp2restart", "1");
		} else {
			configDao.update("updateapp2restart", "1");
		}
		String afterUpdateAPPTag = configDao.get("updateapp2restart");
		Log.d(TAG, "after update otaTag2:" + afterUpdateAPPTag);
		logger.debug("needRestart:" + needRestart);
	}

	/**
	 * 更新K21应用或者系统
	 */
	private boolean updateK21APPorSys(String filepath) {
		// The order of steps matters. It switches to the custom baud rate, power-cycles the K21,
		// connects at 1500000 and sends "SUDO" 15 times 20 ms apart (about 300 ms). It then waits
		// 4 s, streams the file through TerminalManager.updateApp and polls until updating is
		// false. After that it waits for the link, power-cycles again and returns updateResult.
		// Any exception returns false.
		try {
			// 切换到1.5M bps
			Transfer.getInstance().setCustomBaudrateModel();
			// 准备升级
			logger.info("设置为自定义波特率1.5M");

			K21GpioController k21gpio = new K21GpioController();
			k21gpio.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			k21gpio.K21PowerOn();
			// The connection is opened only after power returns, at the same 1.5 Mbps rate chosen
			// by setCustomBaudrateModel above.
			Transfer.getInstance().connect(1500000);

			// A failed write is printed and the loop goes on, so all 15 attempts are always made.
			byte[] data = "SUDO".getBytes();
			for (int i = 0; i < 15; i++) {
				try {
					Transfer.getInstance().write(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			logger.info("设置为升级模式成功");

			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(new File(filepath));
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Both flags are reset just before updateApp, so a result left over from an earlier
			// attempt in doLoopUpdateK21 cannot be returned.
			updating = true;
			updateResult = false;
			TerminalManager.getInstance().updateApp(inputStream,
					new UpdateCallback(this));

			while (updating) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				logger.info("updating。。。。。。。。。。");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The K21 link is checked for up to about 120 s before the final power cycle.
			readK21Info();

			k21gpio.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			k21gpio.K21PowerOn();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			logger.debug("xx:" + updateResult);

			// Returns the value held in updateResult once updating has gone false.
			return updateResult;
		} catch (Exception e) {
			logger.error("更新K21发生异常", e);
			return false;
		}
	}

	/**
	 * Switches Transfer back to the normal baud rate, then power-cycles the K21: 1 s off, followed
	 * by a 0.5 s wait after power-on.
	 */
	final void resetModel() {
		// 回到普通波特率
		Transfer.getInstance().setNormalBaudrateModel();
		K21GpioController k21gpio = new K21GpioController();
		k21gpio.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		k21gpio.K21PowerOn();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs the OEM package with the verification service handle. A return code of 0 is
	 * success, and errorStr takes the mapped text for the code. The finally block always removes
	 * the extracted files and command.xml. An exception leaves a generic errorStr and returns
	 * false.
	 */
	private boolean updateOem(final String oemPath, IApkVerifyService service) {
		OemUpdateUtils installer = new OemUpdateUtils(oemPath);
		try {
			int res = installer.installOem(mContext, service);
			errorStr = oemInstallErrCode.get(res + "");
			return res == 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 删除安装包解压后的内容
			FileOptUtil.deleteDirFile("/mnt/sdcard/mtms//files/", false);
			FileOptUtil.deleteFile("/mnt/sdcard/mtms//command.xml");
		}
		errorStr = "升级OEM出现未知异常";
		return false;

	}

	/**
	 * 保存或更新驱动信息
	 * 
	 * @param strategy
	 * @return boolean
	 */
	private boolean updateOraddDriverInfo(Strategy strategy) {
		// Looks up an AppInfo by program id and type. An existing record gets its package name,
		// version, media version and status updated; a new one is saved without a media version.
		// The method always returns true.
		AppInfo appinfo = appInfoDao.getByProgramId(strategy.getProgramid(),
				strategy.getType());
		if (appinfo != null) {
			appinfo.setPkgname(strategy.getProgramid());
			appinfo.setVersion(strategy.getVersion());
			appinfo.setMediaVersion(strategy.getUpMediaVsn());
			appinfo.setStatus(strategy.getStatus());
			appInfoDao.update(appinfo);
		} else {
			AppInfo ai = new AppInfo();
			ai.setPkgname(strategy.getProgramid());
			ai.setVersion(strategy.getVersion());
			ai.setProgramid(strategy.getProgramid());
			ai.setType(strategy.getType());
			ai.setStatus(strategy.getStatus());
			appInfoDao.save(ai);
		}
		return true;
	}

	private void deleteTrash(Strategy appStrategy) {
		boolean delRes = strategyDao.delete(appStrategy);

		// The directory holding the package is cleared only after the strategy row has been
		// deleted, so a failed delete leaves the files in place.
		if (delRes) {
			FileOptUtil.deleteDirFile((new File(appStrategy.getSavepath()))
					.getParent(), false);
		}
	}

}
