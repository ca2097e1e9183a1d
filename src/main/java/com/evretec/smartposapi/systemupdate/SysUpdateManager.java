/*
 * Runs the terminal's remote update cycle: it reports installed firmware versions to a management
 * platform, stores the update tasks from the reply, downloads their packages from a mirror and
 * installs them. getInstance builds one shared instance and keeps the context, DAOs and callbacks
 * in static fields. upTermInfos must come first, since it sets the platform address that
 * downloadAndUpdate requires, and its upload fills terminalAppInfoMap, which reply parsing
 * compares against. A task's downloaded flag moves from "2" (to fetch) to "0" (fetched and
 * MD5-checked, ready to install). Installs are chosen by program id prefix: a serial-link flashing
 * sequence, a recovery package, or an OEM installer.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RecoverySystem;
import android.util.Log;

import com.evretec.command.SerialTransfer;
import com.evretec.command.Transfer;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TagBinaryValue;
import com.evretec.smartposapi.systemupdate.tlv.TagHexValue;
import com.evretec.smartposapi.systemupdate.tlv.Tlv;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;
import com.evretec.smartposapi.systemupdate.util.AppInfo;
import com.evretec.smartposapi.systemupdate.util.AppInfoDao;
import com.evretec.smartposapi.systemupdate.util.AppInfoDaoImpl;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.smartposapi.systemupdate.util.CommonConfig;
import com.evretec.smartposapi.systemupdate.util.CommonConst;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.CommonUtils;
import com.evretec.smartposapi.systemupdate.util.ComparatorStrategy;
import com.evretec.smartposapi.systemupdate.util.Constant;
import com.evretec.smartposapi.systemupdate.util.DownloadHelper;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.PowerManagerUtils;
import com.evretec.smartposapi.systemupdate.util.RandomAccessFileMd5;
import com.evretec.smartposapi.systemupdate.util.ResponseCodeConst;
import com.evretec.smartposapi.systemupdate.util.ResultLog;
import com.evretec.smartposapi.systemupdate.util.ResultLogDao;
import com.evretec.smartposapi.systemupdate.util.ResultLogDaoImpl;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.StrategyDao;
import com.evretec.smartposapi.systemupdate.util.StrategyDaoImpl;
import com.evretec.smartposapi.systemupdate.util.oem.OemUpdateUtils;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Level;
import com.evretec.utils.log4j.LogConfigurator;
import com.evretec.utils.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysUpdateManager extends BaseThread {

	final static Logger logger = Logger.getLogger(SysUpdateManager.class);
	static boolean isRunning = false;
	private static SysUpdateManager self;// 单例
	private static AppInfoDao appInfoDao;
	static Context mContext;
	static StrategyDao strategyDao;
	private static ResultLogDao resultLogDao;
	private static String mIp = "";
	static OnUpInfoCallback mOnUpInfoCallback;
	static OnSysUpdateCallback mSysUpdateCallback;
	private final String TAG = SysUpdateManager.class.getSimpleName();
	/**
	 * Volatile because it is read in a loop on the updating thread; updateK21APPorSys sets it to
	 * true and then waits for it to become false, which this class never does itself.
	 */
	volatile boolean updating = true;/** 应用是否在升级中 **/
	/**
	 * Read after the wait in updateK21APPorSys and returned as that attempt's result; it is reset
	 * to false before each attempt.
	 */
	volatile boolean updateResult = false; /** 应用升级结果 **/
	/**
	 * Set only after a successful OEM install and never cleared in this class, so once set, every
	 * later updateAction ends with a reboot in its finally block.
	 */
	private boolean needRestart = false;   //标识是否需要重启设备
	/**
	 * Installed versions keyed by program id ("ROM", "OEM", ...), filled by writeAppInfo during
	 * the upload; uploadTermInfoAnalyze reads it to skip ROM/OEM tasks whose version is already
	 * installed.
	 */
	Map<String, String> terminalAppInfoMap = new HashMap<String, String>();
	/**
	 * 配置日志输出
	 */
	private static String configLog4j() {
		// Writes logs to a 5 MiB file (1024 * 1024 * 5 bytes) with at most 5 backups; it returns
		// the same path so the caller can log it.
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName("/mnt/sdcard/mtms_log/mtms.log");
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.setMaxFileSize(1024 * 1024 * 5);
		logConfigurator.setMaxBackupSize(5);
		logConfigurator.setUseFileAppender(true);
		logConfigurator.configure();
		return "/mnt/sdcard/mtms_log/mtms.log";
	}
	/**
	 * 连续升级的方法
	 * @param updated_file
	 * @return
	 */
	private boolean doLoopUpdateK21(String updated_file){
			// Makes up to 3 full flashing attempts and stops at the first success, so a failing
			// package costs three power-cycle and flashing sequences before false is returned.
			boolean result=false;
			for(int i=0;i<3;i++){
				if(updateK21APPorSys(updated_file)){
						result=true;
						break;
				}else{
					logger.info("update failed--one times  i:"+i);
				}
			}
			logger.info("update result:"+result);
			return result;
	}

	/**
	 * 文件下载失败
	 */
	private boolean downFail(ResultLog log, Strategy app) {
		logger.info("应用下载失败，删除任务");
		// One retry is made if the first delete reports failure; the result of the retry is
		// ignored and the log is saved either way.
		if (!strategyDao.delete(app)) {
			strategyDao.delete(app);
		}
		log.setEndtime(CommonUtils.getCurrentDate("yyyyMMddHHmmss"));
		return resultLogDao.save(log);
	}
	/**
	 * 获取K21设备信息
	 * @return
	 */
	private boolean getDeviceInfo(){
		
		// Connects at whatever baud rate SerialTransfer selects and then reports only whether the
		// link came up; readK21Info uses this as a probe after flashing.
		Transfer.getInstance().connect(SerialTransfer.getInstance().selectBaudRate());
		
		if(SerialTransfer.getInstance().isLinkReady()){
			
			return true;
		}else{
			
			return false;
		}
	}
	/**
	 * 获取更新实例
	 * @param ctx
	 */
	public static SysUpdateManager getInstance(Context ctx) {
		// A null context returns null and creates nothing; the instance and its context come only
		// from the first non-null call.
		if (ctx == null) {
			return null;
		}

		if (self == null) {

			self = new SysUpdateManager();
			mContext = ctx;
		}
		// 初始化日志
		String logFilePath = configLog4j();
		logger.info("日志路径:" + logFilePath);
		Log.d("MTMS","=======================MTMS xxx DeviceMaster.getInstance().init:"+DeviceMaster.getInstance().init(ctx));
		init();
		return self;
	}

	private SysUpdateManager() {

	}

	/**
	 * 选择域名
	 * 
	 * @param mirrors
	 * @return
	 */
	private String getMirror(String mirrors, Context context) {

		String mirror = null;

		// 拆分域名
		String mirrorArr[] = mirrors.split("\\|");
		try {
			// 获取域名数组长度， 根据域名数组长度进行取摸
			int mirrorNum = mirrorArr.length;

			// 获取终端序列号
			String tmSerialNum = DevFactory.getIBaseSysDev(context)
					.getTmSerialNum(context);

			// 取终端序列号最后二位数值，并且转换成int类型
			int snSub = Integer.parseInt(tmSerialNum.substring(tmSerialNum
					.length() - 2));

			// 对终端序列号与域名数组长度取模
			int index = snSub % mirrorNum;
			logger.debug("snSub:" + snSub + "  mirrorNum:" + mirrorNum
					+ "  index:" + index + "   mirrorArr[index]:"
					+ mirrorArr[index]);

			// 选择对应索引的域名
			mirror = mirrorArr[index];
		} catch (Exception e) {
			// 默认情况下选择
			mirror = mirrorArr[0];
		}

		return mirror;
	}

	final boolean getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();

		// True only when an active network exists and it is mobile; no active network or any other
		// network type gives false.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// 移动网络
			return true;
		} else {
			// 非移动网络
			return false;
		}
	}

	/**
	 * 初始化不同实体类的数据库引擎
	 */
	private static void init() {
		// Each DAO is rebuilt on the stored context, so getInstance must run before any method
		// that uses strategyDao, appInfoDao or resultLogDao.
		appInfoDao = new AppInfoDaoImpl(mContext);
		strategyDao = new StrategyDaoImpl(mContext);
		resultLogDao = new ResultLogDaoImpl(mContext);
	}

	/**
	 * 下载
	 * 
	 * @return
	 */
	final boolean mtmsDownload() {
		// Package-level entry points that only delegate to download and updateAction.
		return download();
	}

	/**
	 * 更新
	 * 
	 */
	final void mtmsUpdate() {
		updateAction();
	}

	private void readK21Info() {
		// Probes the serial link up to 9 times in 3 rounds of 3 and returns at the first success.
		// Each failure waits 10 s and each round adds another 10 s, so giving up takes about 9 *
		// 10 + 3 * 10 = 120 s; the outcome is only logged.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean b = getDeviceInfo();
				Log.i("tag", "读取到K21信息:" + b + "   i:" + i + "  j:" + j);
				if (b) {
					Log.i("tag", "成功读取到k21信息");
					return;
				} else {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 恢复正常波特率模式并重启K21
	 */
	final void resetModel() {
		// Switches back to the normal baud mode and then power-cycles the device, because the baud
		// mode change is paired with a restart throughout this class; it waits 1 s off and 0.5 s
		// after power-on.
		Transfer.getInstance().setNormalBaudrateModel();
		K21GpioController gpioControl = new K21GpioController();
		// 下电
		gpioControl.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 上电
		gpioControl.K21PowerOn();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	private boolean updateK21APPorSys(String filename) {
		try {
			//设置为自定义的高波特率
			Transfer.getInstance().setCustomBaudrateModel();
			logger.info("设置为自定义波特率1.5M");
			K21GpioController gpioControl = new K21GpioController();
			// 下电
			gpioControl.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 上电
			gpioControl.K21PowerOn();
			// 连接升级模式
			Transfer.getInstance().connect(1500000);
			// 发送（SUDO）进入升级模式
			byte[] sudo_byte = "SUDO".getBytes();
			// "SUDO" is sent 15 times at 20 ms intervals, about 300 ms in all, so one copy is
			// likely to land while the device is starting; write errors are ignored.
			for(int i = 0; i<15; i++){
				try {
					Transfer.getInstance().write(sudo_byte);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			logger.info("设置为升级模式成功");
			// A fixed 4 s pause lets the device settle in update mode before the package is sent.
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// 获取升级文件
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(new File(filename));

			} catch (IOException e) {
				e.printStackTrace();
			}
			// 重置升级状态
			updating = true;
			updateResult = false;
			// 调用升级接口
			TerminalManager.getInstance().updateApp(inputStream,
					new SysUpdateCallback(this));

			// Blocks with no timeout, checking once a second, until something outside this method
			// sets updating to false.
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
			// 读取版本信息
			readK21Info();
            //重启k21
			// 下电
			gpioControl.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 上电
			gpioControl.K21PowerOn();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logger.debug("xx:"+updateResult);
			//返回更新结果
			return updateResult;

		} catch (Exception e) {
			logger.error("更新K21发生异常", e);
		}
		return false;
	}
	/**
	 * 更新OTA区间
	 * @param filename
	 * @return
	 */
	private boolean updateOTA(String filename) {
		try {
			// Clears every .zip in /cache first so earlier packages do not take space; if the
			// directory cannot be listed, the exception is printed and the copy still goes ahead.
			String filepath = "/cache/";
			File pathfile = new File(filepath);
			String[] filelist = pathfile.list();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].endsWith(".zip")) {
					File delfile = new File(filepath + filelist[i]);
					delfile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file = new File(filename);
		String destName = "/cache/" + file.getName();
		File desFile = new File(destName);
		// An older copy with the same name is removed before the package is copied in.
		desFile.delete();
		boolean isIODONE = false;
		isIODONE = FileOptUtil.copyFile(file, desFile);
		logger.info("拷贝结果:" + isIODONE + "    desFile:" + desFile);
		if (isIODONE) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// Android's RecoverySystem.installPackage reboots the device into recovery to
				// apply the package, so the code after it normally runs only if the reboot is
				// delayed or the call fails.
				RecoverySystem.installPackage(mContext, desFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				long length = desFile.length();
				logger.info("length:" + length);
				// Packages over 10 * 1024 * 1024 = 10,485,760 bytes wait 100 s, others wait 5 s,
				// which gives the reboot time to happen.
				if (length > 10 * 1024 * 1024) {
					Thread.sleep(100000);
				} else {
					Thread.sleep(5000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Returns false in every case; updateDriver sets its own flag to false for ROM tasks
		// anyway, so a ROM task is never recorded as installed here.
		return false;
	}

	/**
	 * 上送主控信息
	 * 
	 * @return true/false
	 */
	final boolean uploadTermInfo() {
		byte[] respData;
		try {
			// Status "0" goes into tag 9F1E of the upload. A null reply is treated as no
			// connection (code "NC"); any other code except "00" is passed to the callback with
			// its text from ResponseCodeConst.
			respData = uploadTermInfoConnect("0");
			if (respData == null) {
				mOnUpInfoCallback.onError(
						"NC",
						ResponseCodeConst.map
								.get("NC"));
				return false;
			}
			logger.debug("终端信息上送应答日志:" + BytesUtil.bcdToString(respData));
			String code = uploadTermInfoAnalyze(respData);
			if ("00".equals(code)) {
				return true;
			} else {
				mOnUpInfoCallback.onError(code,
						ResponseCodeConst.map.get(code));
				return false;
			}
		} catch (Exception e) {
			e.toString();
			mOnUpInfoCallback.onError("-1", "终端信息上送出现异常");
			return false;
		}
	}

	private boolean writeAppInfo(Map<String, Pair<Integer, byte[]>> dataMap) {
		Tlv hexTlv = new TagHexValue();
		appInfoDao.get();
		// Replaces the shared installed-version map, which the reply parsing later depends on.
		terminalAppInfoMap =CommonHelper.getFixAppVersion();
		String romVersion = CommonHelper.getRomVer(terminalAppInfoMap.get("ROM"));
		if(!StringUtil.isEmpty(romVersion)) {
			// The property is set to "1" when cmpVersion returns a positive value for the fixed
			// reference against the installed ROM version, or when no ROM version can be read;
			// otherwise it is set to "0".
			int state = CommonUtils.cmpVersion("201707140000", romVersion);
			if(state>0) {
				CommonHelper.setprop("persist.histroy.oem", "1");
			}else {
				CommonHelper.setprop("persist.histroy.oem", "0");
			}
		}else {
			CommonHelper.setprop("persist.histroy.oem", "1");
		}
		logger.debug("dev__"+CommonHelper.getprop("persist.histroy.oem","-1"));
		List<Strategy> mStrategys = strategyDao.get();
		//若待更新的ROM/OEM包与已安装的版本一致，则删除相应更新任务
		if(mStrategys!=null && mStrategys.size()>0){
			// A stored ROM or OEM task is dropped, and the files in its package directory deleted,
			// when its version matches the installed ROM version or the installed OEM version.
			for(int i = 0; i<mStrategys.size(); i++){
				if(mStrategys.get(i).getProgramid().equals("ROM") || mStrategys.get(i).getProgramid().equals("OEM")){
					if(CommonHelper.getRomVer(terminalAppInfoMap.get("ROM")).equals(CommonHelper.getRomVer(mStrategys.get(i).getVersion())) ||
					CommonHelper.getOemVer(terminalAppInfoMap.get("OEM")).equals(CommonHelper.getOemVer(mStrategys.get(i).getVersion()))) {

						strategyDao.delete(mStrategys.get(i));
						File file = new File(mStrategys.get(i).getSavepath());
						String filepath = file.getParent();
						FileOptUtil.deleteDirFile(filepath,false);
						logger.warn("版本一致不更新:"+mStrategys.get(i).getVersion()+"  Programid:"+mStrategys.get(i).getProgramid());
					}
				}
			}
		}
		// 当前终端应用信息
		String[] appInfoArray = new String[terminalAppInfoMap.size()];
		int i = 0, j = 0;
		// Each installed entry becomes a "|"-separated record with type "3"; for example, key
		// "ROM" with value "V1" gives "3|ROM|1||V1||". i and j are always equal.
		for (String tmpPkg : terminalAppInfoMap.keySet()) {
			logger.debug("已存在的终端应用：" + tmpPkg + "   "
					+ terminalAppInfoMap.get(tmpPkg));

			appInfoArray[j] = "3|" + tmpPkg + "|" + "1" + "||"
					+ terminalAppInfoMap.get(tmpPkg) + "||";
			j++;
			i++;
		}
		// 9F40 carries the entry count and BF47 the packed records, both put into the caller's map
		// that uploadTermInfoConnect encodes.
		hexTlv.setTag("9F40").setValue(i).put(dataMap);
		logger.debug("终端应用个数为：" + i);
		List<String> listData = new ArrayList<String>(Arrays.asList(appInfoArray));
		byte[] packArray = TlvUtil.packArray(listData);
		new TagBinaryValue().setTag("BF47")
				.setValue(packArray).put(dataMap);

		return true;
	}

	public byte[] connectHeart() {
		Map<String, Pair<Integer, byte[]>> dataMap = new HashMap<String, Pair<Integer, byte[]>>();

		String tmsn = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(
				mContext);

		String csn = DevFactory.getIBaseSysDev(mContext).getBandNum();

		// 上报状态
		Tlv binTlv = new TagBinaryValue();
		// Builds a heartbeat with status "00" instead of the "03" used by the terminal info
		// upload. download treats a null reply as no network.
		binTlv.setTag("9F30").setValue(BytesUtil.getBytes("00")).put(dataMap);
		// 9F3E 对应终端序列号
		binTlv.setTag("9F3E").setValue(BytesUtil.getBytes(tmsn)).put(dataMap);
		// 9F07 对应商户标识
		binTlv.setTag("9F07").setValue(BytesUtil.getBytes(csn)).put(dataMap);
		// 9F21 终端时间:年4 月 2日分 秒 毫秒
		binTlv.setTag("9F21").setValue(BytesUtil.getBytes(
				CommonUtils.getCurrentDate("yyyyMMddHHmmssSSS"))).put(dataMap);
		Tlv hexTlv = new TagHexValue();
		// 9F18 is sent as the number 1000, as in uploadTermInfoConnect.
		hexTlv.setTag("9F18").setValue(1000).put(dataMap);

		byte[] encodingTLV = TlvUtil.encodingTLV(dataMap);
		logger.debug("testNet:" + BytesUtil.bcdToString(encodingTLV));

		return baseConnect(mContext, encodingTLV, "testNet");

	}

	public void deleteTrash(Strategy app) {
		// Files are removed only when the task row is deleted, and then only the contents of the
		// package's parent directory.
		if (strategyDao.delete(app)) {
			File file = new File(app.getSavepath());
			String filepath = file.getParent();
			FileOptUtil.deleteDirFile(filepath,false);
		}

	}

	/**
	 * 下载
	 */
	public boolean download() {
		try {
			// 需要进行下载的应用
			List<Strategy> tasks = strategyDao.getAppTask("2");

			// No task in state "2" (still to download) counts as success, so the update step still
			// runs for tasks already downloaded.
			if (tasks == null || tasks.size() <= 0) {// 无下载任务：直接返回true;

				logger.debug(".........无应用下载任务");
				mSysUpdateCallback.onProgressMessage("无应用下载任务");
				return true;
			}

			if (connectHeart() == null) {
				logger.debug("net can not connect!!!");
				mSysUpdateCallback.onError(
						"NC",
						ResponseCodeConst.map
								.get("NC"));
				return false;
			}

			mSysUpdateCallback.onProgressMessage("正在下载应用程序......");

			// Tasks are sorted with ComparatorStrategy so downloads and, later, installs happen in
			// the same order.
			Collections.sort(tasks, new ComparatorStrategy());

			// 逐个应用进行下载
			Iterator<Strategy> it = tasks.iterator();

			while (it.hasNext()) {

				Strategy app = it.next();// 取出某个应用

				try {
					// 下载失败的最大重试次数
					logger.debug("可重新下载的次数：" + 1);

					// 每次下载的时间间隔（毫秒）
					logger.debug("每次下载的时间间隔（毫秒）：" + 2000);

					// 连接的超时时限（单位毫秒）
					int timeOut = Constant.timeout * 1000;
					logger.debug("连接的超时时限(单位毫秒)：" + timeOut);

					String beginTime = CommonUtils
							.getCurrentDate("yyyyMMddHHmmss");

					// i starts at -1 and the loop runs while i < 1, so each task gets at most two
					// attempts: a first failure makes i 0 and a second makes it 1, which ends the
					// loop as a failure.
					int i = -1;

					// 记录文件下载任务信息
					String programid = app.getProgramid();
					String type = app.getType();
					String version = app.getVersion();
					ResultLog logResult = new ResultLog();

					boolean downFlag = false;

					do {// 采用镜像负载均衡算法

						/**
						 * 每次下载失败后 i 加1，失败时重试1次，共下载2次
						 */
						try {

							// 获取镜像地址（这里采用负载均衡）
							String mirrors = app.getMirrors();

							// An empty mirror string aborts the whole download pass with error
							// "-5", so later tasks are not attempted either.
							if (StringUtil.isEmpty(mirrors)) {

								mSysUpdateCallback.onError("-5", "下载镜像点为空");

								return false;
							}

							String mirror = getMirror(mirrors, mContext);

							// The mirror must be "ip:port"; a missing or non-numeric port throws
							// in the parse below and uses up one attempt.
							String[] mir = mirror.split(":");
							String fip = mir[0];
							if (CommonUtils.isEmptyString(fip)) {
								logger.error("ip 地址为空");
								i++;
								continue;
							}
							logger.info("应用下载连接ip:" + fip);
							int fplot = 0;
							try {
								fplot = Integer.parseInt(mir[1]);
							} catch (Exception e2) {
								logger.error("下载端口字符串转换为整型发生异常", e2);
								i++;
								continue;
							}

							logger.info("下载镜像点IP地址：" + fip + "    端口："
									+ fplot);

							DownloadHelper downloadHelper = new DownloadHelper(
									fip, fplot, timeOut, app, mContext,
									mSysUpdateCallback);
							// 向服务器发送文件断点下载请求
							boolean connectFlag = downloadHelper.connect();
							if (!connectFlag) {// 连接不成功
								logger.error("连接下载服务器失败");
								// 休眠后再进行下载
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									// 中断时直接进入下一次下载
								}
								i++;
								continue;
							}

							boolean sendFlag = downloadHelper.send();
							if (!sendFlag) {// 发送文件断点下载请求不成功
								logger.error("发送文件断点下载请求失败");
								// 休眠后再进行下载
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									// 中断时直接进入下一次下载
								}
								i++;
								continue;
							}

							// 读取下载响应
							logResult = downloadHelper.receive();

							// Success is a result of "0" or a save path of "-1"; anything else
							// uses up one attempt.
							if ("0".equals(logResult.getResult())
									|| "-1".equals(logResult.getSavePath())) {// 下载成功
								downFlag = true;
								break;
							} else {
								// 下载失败的重试时间间隔（单位毫秒）
								logger.debug("sleep  index:" + i);
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									// 中断时直接进入下一次下载
								}
								i++;
								continue;
							}
						} catch (Exception e) {
							logger.error("下载线程控制下载流程发生异常，应用标示："
									+ app.getProgramid() + "    版本："
									+ app.getVersion(), e);
							i++;
						}

					} while (i < 1);

					logger.info("下载结束：" + downFlag);

					// Reached only after two failed attempts. The pass stops here with "NC", and
					// tasks after this one are left for a later run.
					if (i >= 1) {// 下载失败

						mSysUpdateCallback.onError(
								"NC",
								ResponseCodeConst.map
										.get("NC"));
						return false;
					}

					// 记录文件的下载任务信息到数据库表中
					logResult.setProgramid(programid);
					logResult.setType(type);
					logResult.setVersion(version);
					logResult.setBegintime(beginTime);

					// An empty result is stored as "1", so saveDownloadResult treats it as a
					// failure and removes the task.
					if (CommonUtils.isEmptyString(logResult.getResult())) {
						logResult.setResult("1");
					}

					saveDownloadResult(logResult, logResult.getResult(),
							logResult.getSavePath(), app);

				} catch (Exception e) {

					logger.error("应用下载异常，应用标识：" + app.getProgramid() + "  版本："
							+ app.getVersion());
				}

			}

		} catch (Exception e) {
			logger.error(e);
		}
		// Exceptions in one task are logged and the loop goes on, so true means only that no task
		// hit a stopping failure.
		return true;

	}

	/**
	 * 下载终端更新信息
	 * 
	 */
	public boolean downloadAndUpdate(OnSysUpdateCallback callback) {
		logger.debug("downloadAndUpdate  onSysUpdateCallback:" + callback);

		if (mContext == null || callback == null) {
			return false;
		}

		mSysUpdateCallback = callback;

		// mIp is set only by upTermInfos, so this fails until a terminal info upload has been
		// started.
		if (StringUtil.isEmpty(mIp)) {
			logger.error("mip: null");
			return false;
		}

		Thread thread = new SysDownloadUpdateThread(this);
		thread.start();

		return true;
	}

	/**
	 * 保存下载结果
	 */
	public boolean saveDownloadResult(ResultLog logResult, String resultCode,
			String fileName, Strategy app) {

		try {
			// Only result "0" is checked against the task's MD5; every other result goes to
			// downFail, which deletes the task.
			if ("0".equals(resultCode)) {
				// 文件名称
				String savePath = fileName;

				// 获取文件Md5值
				String md5 = RandomAccessFileMd5.getFileMd5(new File(savePath));

				// 校验是否正确
				if (CommonUtils.isEmptyString(md5)
						|| !md5.equals(app.getMd5())) {
					logger.info("MD5校验证错误");
					mSysUpdateCallback.onError("F3",
							ResponseCodeConst.map.get("F3"));

					// 删除下载文件
					if (!FileOptUtil.deleteDir(new File(CommonConst
							.getAppPackagePath(app)).getParentFile())) {
						FileOptUtil.deleteDir(new File(CommonConst
								.getAppPackagePath(app)).getParentFile());
					}

					logger.info("下载文件：" + savePath);
					logger.info("更新策略的MD5值：" + app.getMd5());
					logger.info("下载文件的MD5值："
							+ (md5 == null ? "null" : md5));

					logger.info("MtmsDownloadThread校验下载文件失败");

					logger.info("删除策略，ID：" + app.getId());

					// 记录文件的下载任务信息到数据库表中
					logResult.setResult("1");

					boolean saveOrUpdate = resultLogDao.save(logResult);

					return saveOrUpdate;
				}

				logger.info("MtmsDownloadThread校验下载文件的Md5值通过");

				app.setSavepath(savePath);

				app.setFilename(logResult.getFileType());

				// 更新数据库的应用下载状态
				app.setDownloaded("0");

				// The result log is written only if the task update succeeded, so a stored success
				// log always has a matching updated task.
				if (strategyDao.update(app)) {
					resultLogDao.save(logResult);
				}

				return true;
			} else {
				return downFail(logResult, app);
			}

		} catch (Exception e) {
			logger.error("保存下载结果发生异常，删除任务--" + e.toString());
			return downFail(logResult, app);

		}
	}

	/**
	 * 保存升级结果
	 */
	public boolean saveUpdateResult(boolean isUpdate, Strategy app) {
		try {
			ResultLogDao reslutDao = new ResultLogDaoImpl(mContext);
			// There is at most one log per program, type and version: an existing one is
			// overwritten, otherwise a new one is saved. The result recorded is the task's
			// downloaded flag, not the isUpdate argument.
			ResultLog logResult = reslutDao.getFirstLogByProAndType(
					app.getProgramid(), app.getType(), app.getVersion());
			 // 产生的时间格式为：yyyyMMddHHmmss
			String time = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			
			if (logResult != null) {
				
				logResult.setJobid(app.getJobid());
				logResult.setProgramid(app.getProgramid());
				logResult.setType(app.getType());
				logResult.setVersion(app.getVersion());
				
				logger.info("saveUpdateResult:"+app.getVersion()+" "+app.getSavepath());
				logResult.setResult(app.getDownloaded());
				logResult.setBegintime(time);
				logResult.setEndtime(time);
				logResult.setSavePath(app.getSavepath());
				reslutDao.update(logResult);
			} else {
				
				logResult = new ResultLog();
				
				logResult.setJobid(app.getJobid());
				logResult.setProgramid(app.getProgramid());
				logResult.setType(app.getType());
				logResult.setVersion(app.getVersion());
				logger.info("saveUpdateResult:"+app.getVersion()+" "+app.getSavepath());
				logResult.setResult(app.getDownloaded());
				logResult.setBegintime(time);
				logResult.setEndtime(time);
				logResult.setSavePath(app.getSavepath());
				reslutDao.save(logResult);
			}
			logger.info("保存或更新结果日志成功");
			return true;
		} catch (Exception e) {
			logger.error("联机更新线程记录更新结果发生异常", e);
			return false;
		}
	}

	/**
	 * 上送终端信息 自己提供的接口方法
	 * 
	 * @param callback
	 */
	public boolean upTermInfos(OnUpInfoCallback callback, String platformAddr) {
		logger.debug("upTermInfos  onUpInfoCallback:" + callback);

		if (mContext == null || callback == null) {
			return false;
		}

		if (StringUtil.isEmpty(platformAddr)) {
			return false;
		}

		// The callback and address are stored in static fields before the thread starts, and
		// CommonConfig is refreshed with the new address.
		mOnUpInfoCallback = callback;

		mIp = platformAddr;

		CommonConfig.refresh(mContext, mIp);

		Thread thread = new SysTerminalInfoUploadThread(this);
		thread.start();

		return true;

	}

	/**
	 * 应用更新操作
	 */
	public void updateAction() {

		try {
			// 取出待更新的应用更新策略
			List<Strategy> tasks = strategyDao.getAppTask("0");

			// This early return still runs the finally block, which restores the screen state and
			// releases the wake lock.
			if (tasks == null || tasks.size() < 1) {
				logger.info("..........没有应用可以更新");
				return;
			}
			// 获取进入升级时的按键亮屏状态
			CommonHelper.getKeyPowerState(mContext);
			// 设置亮屏
			CommonHelper.setKeyPowerState(mContext, true);
			CommonHelper.getInstance().acquireWakeLock(mContext);

			// 对更新任务排序
			Collections.sort(tasks, new ComparatorStrategy());
			logger.info("更新任务:" + tasks.size());
			String update_time = CommonUtils
					.getCurrentDate("yyyyMMddHHmmss");
			
			mSysUpdateCallback.onProgressMessage("正在更新应用和驱动");

			Iterator<Strategy> it = tasks.iterator();
			while (it.hasNext()) {
				Strategy tmp = it.next();
				try {
					// A failed task sends onEndUpdate(false), but the loop goes on with the next
					// task.
					if (!updateApps(tmp)) {
						logger.error("升级失败！！！");
						mSysUpdateCallback.onProgressMessage("升级结束");
						mSysUpdateCallback.onEndUpdate(false);
					}
				} catch (Exception e) {
					logger.error("应用id：" + tmp.getId() + "更新出现异常", e);
				}
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				// 忽略休眠中断
			}
		} catch (Exception e) {
			logger.error("联机更新线程发生异常", e);
		}finally {
			// Runs after every task, so an OEM install triggers one reboot after the whole batch;
			// the 30 s sleep keeps this thread waiting while the reboot takes effect.
			if(needRestart) {
				PowerManagerUtils.reboot(mContext);
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//恢复到原来的熄屏状态，释放系统唤醒锁
			CommonHelper.setKeyPowerState(mContext, CommonHelper.oldKeyPowerState);
			CommonHelper.getInstance().releaseWakeLock();
			
		}

	}

	/**
	 * 应用更新
	 * 
	 * @return true/false
	 */
	public boolean updateApps(Strategy tmp) {
		if (tmp == null) {
			logger.info("策略对象是null");
			return false;
		}

		//应用更新
		if ("3".equals(tmp.getType())) {
			// 产生的时间格式为：yyyyMMddHHmmss
			String time = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			String time2 = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			boolean result = false;
			try {

				// 记录更新开始，若下次下载失败可知道更新结果
				
				saveUpdateResult(result,tmp);

				result = updateDriver(tmp);

				// 根据最新的时间，设置应用更新的时间
				time2 = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
				// 应用更新成功！！！
				if (result) {
					// On success the log is saved again and its result decides the return value.
					if(saveUpdateResult(result, tmp)){
						return true;
				    }else{
				    	
						return false;
					}
				}
				return false;
			} catch (Exception e) {
				logger.error("UploadResultThread线程出现异常", e);
			}
			return result;
		}
		return true;

	}

	/**
	 * 更新中间层
	 * @param tmp
	 * @return
	 */
	public boolean updateDriver(Strategy tmp) {
		if (tmp == null) {
			logger.info("策略对象是null");
			return false;
		}
		boolean flag = false;
		try {
			logger.info("strategy.getFilename():" + tmp.getFilename());
			// Dispatch depends only on the program id prefix, checked in this order; an id
			// matching none of them returns false without touching the task.
			if (tmp.getProgramid().startsWith("K21APP")) {
				logger.error("更新k21应用  驱动-----");
				flag=doLoopUpdateK21(tmp.getSavepath());
			} else if (tmp.getProgramid().startsWith("K21SYS")) {
				logger.error("更新k21系统  驱动-----");
				flag=doLoopUpdateK21(tmp.getSavepath());
			} else if (tmp.getProgramid().startsWith("ROM")) {
				mSysUpdateCallback.onProgressMessage("正在更新ROM驱动");

				logger.error("更新android rom 驱动-----");
				//跳转到OTA区间
				updateOTA(tmp.getSavepath());
				flag = false;
			} else if (tmp.getProgramid().startsWith("OEM")) {
				mSysUpdateCallback.onProgressMessage("正在更新OEM驱动");

				logger.debug("更新OEM 驱动-----");
				// An OEM failure reports "-3" and returns at once. Success sets needRestart, and
				// the reboot happens in updateAction's finally block.
				flag = updateOem(tmp.getSavepath());
				if(!flag){
					logger.error("升级OEM失败");
					mSysUpdateCallback.onError("-3", "OEM升级失败");
					return false;
				}
				needRestart = true;
				
			} else {
				logger.error("未知驱动类型");
				return false;
			}
			// Only a successful install records the version in the app table and removes the task
			// with its package files; failed tasks stay in state "0" and are retried in the next
			// update pass.
			if (flag) {
				updateOraddDriverInfo(tmp);

				deleteTrash(tmp);
			}
		} catch (Exception e) {
			logger.error("更新中间层驱动出现异常", e);
		}
		logger.error("驱动更新结果-----:" + flag);
		return flag;
	}



	public boolean updateOem(String saveaddr) {

		OemUpdateUtils updater = new OemUpdateUtils(saveaddr);
		try {
			return updater.installOem(mContext);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The working files under /mnt/sdcard/mtms are deleted whether the install succeeds,
			// fails or throws.
			FileOptUtil.deleteDir("/mnt/sdcard/mtms/files");
			FileOptUtil.deleteFile("/mnt/sdcard/mtms/command.xml");
		}
		logger.debug("---updateOem");
		return false;
	}

	/**
	 * 更新或者添加应用信息
	 */
	public boolean updateOraddDriverInfo(Strategy app) {
		// Matches on program id and type: an existing row gets the new version, media version and
		// status, otherwise a new row is saved with the program id as its package name. Always
		// returns true.
		AppInfo oldApp = appInfoDao.getByProgramId(app.getProgramid(),
				app.getType());
		if (oldApp != null) {
			oldApp.setPkgname(app.getProgramid());
			oldApp.setVersion(app.getVersion());
			oldApp.setMediaVersion(app.getUpMediaVsn());
			oldApp.setStatus(app.getStatus());
			appInfoDao.update(oldApp);
		} else {
			AppInfo appInfo = new AppInfo();
			appInfo.setPkgname(app.getProgramid());
			appInfo.setVersion(app.getVersion());
			appInfo.setProgramid(app.getProgramid());
			appInfo.setType(app.getType());
			appInfo.setStatus(app.getStatus());
			appInfoDao.save(appInfo);
		}

		return true;
	}

	/**
	 * 终端信息应答解析
	 * 
	 * @param respData
	 * @return 应答码
	 * @throws Exception 
	 */
	public String uploadTermInfoAnalyze(byte[] respData)
			throws Exception {
		// 处理返回结果
		if (respData == null) {
			// "F2" means there was no reply and "F1" means baseAnalyze could not unpack it; these
			// codes come from this method, not from the platform.
			return "F2";
		}

		Map<String, Pair<Integer, byte[]>> unpack = baseAnalyze(respData,
				"终端信息上送");
		if (unpack == null) {
			return "F1";
		}

		String respCode;
		// 9F0F 应答码
		Tlv binTlv = new TagBinaryValue();
		byte[] value = (byte[]) binTlv
				.setTag("9F0F").getValue(unpack);
		respCode = new String(value);
		// Any platform code except "00" is returned without reading the other tags, so no tasks
		// are stored.
		if (!"00".equals(respCode)) {
			logger.error("终端信息上送线程得到应答码：" + respCode);
			return respCode;
		}
		// 9F19 远程更新信息获取地址
		byte[] value2 = (byte[]) binTlv.setTag("9F19")
				.getValue(unpack);
		String mirrors = new String(value2).trim();
		logger.debug("mirrors:"+mirrors);
		byte[] value3 = (byte[]) binTlv.setTag("9F1A")
				.getValue(unpack);
		String mirrorsBackup = new String(value3).trim();

		logger.info("mirrors：" + mirrors + "    mirrorsBackup：" + mirrorsBackup);

		// The count in 9F41 only decides whether BF48 is read; the number of stored tasks comes
		// from the entries themselves.
		Long countLong = Long.parseLong(new TagHexValue()
				.setTag("9F41").getValue(unpack).toString());
		logger.info("可更新应用的个数为：" + countLong);
		logger.info("------------------------------------------------------------------------");

		if (countLong > 0) {
			byte[] value4 = (byte[]) binTlv.setTag("BF48")
					.getValue(unpack);

			// 所有应用共用同一个策略对象
			Strategy app = new Strategy();

			List<? extends Pair> subArray = TlvUtil.unpackArray(value4);
			for (Pair pair : subArray) {
				byte[] value5 = (byte[]) pair.getValue();

				String key = new String(value5);

				logger.debug(key);

				// Each entry is a "|"-separated record with fields 0 to 13 in use; String.split
				// drops trailing empty fields, so field 13 must be non-empty or indexing throws
				// and the whole parse fails.
				String[] kvArr = key.split("\\|");

				app.setType(kvArr[0]);
				app.setProgramid(kvArr[1]);
				app.setStatus(kvArr[2]);
				app.setUpParamFlag(kvArr[3]);
				app.setUpParamVsn(kvArr[4]);
				app.setUpVsnFlag(kvArr[5]);
				app.setVersion(kvArr[6].trim());
				app.setMd5(kvArr[7]);
				app.setUpMediaFlag(kvArr[9]);
				app.setUpMediaVsn(kvArr[10]);
				app.setUpMediaVsn(kvArr[12]);
				app.setUpMediaFlag(kvArr[13]);
				app.setMirrors(mirrors);
				app.setMirrorsBackup(mirrorsBackup);

				// 未下载
				app.setDownloaded("2");
				logger.debug("----------------------------------------");
				logger.debug("-------应用id:" + app.getProgramid());
				logger.debug("-------应用版本:" + app.getVersion());
				logger.debug("-------增量与否:" + app.getUpMediaFlag());
				logger.debug("------------md5:" + app.getMd5());
				logger.debug("------------下载文件大小 :" + app.getUpMediaVsn());				
				logger.debug("----------------------------------------");
				
				//与终端固件版本比较
				if("OEM".equals(app.getProgramid())) {
					if(CommonHelper.getOemVer(terminalAppInfoMap.get("OEM")).equals(
							CommonHelper.getOemVer(app.getVersion()))){
						logger.debug("oem版本一致不更新:"+app.getVersion());
						logger.warn("oem版本一致不更新:"+app.getVersion());
						continue;
					}
				}else if("ROM".equals(app.getProgramid())) {
					if(!StringUtil.isEmpty(terminalAppInfoMap.get("ROM"))&&
							(CommonHelper.getRomVer(terminalAppInfoMap.get("ROM")).equals(
							CommonHelper.getRomVer(app.getVersion())))){
						logger.debug("rom版本一致不更新:"+app.getVersion());
						logger.warn("rom版本一致不更新:"+app.getVersion());
						continue;
					}
				}else {
					logger.error("非ROM或者OEM 应用，不保存终端信息结果   不更新");
				}

				logger.error("【终端发现新版本应用】:Programid:"+app.getProgramid()+"  Version:"+app.getVersion());
				// A task already stored with the same id, version and MD5 is left alone, so a
				// repeated upload does not add duplicates.
				boolean mark = strategyDao.isStrategyExists(app.getProgramid(),
						app.getVersion(), app.getMd5());
				if (!mark) {
					// 先删除本地库中存在该应用信息
					List<Strategy> strategys = strategyDao.get();
					if (strategys != null && strategys.size() > 0) {
						for (int i = 0; i < strategys.size(); i++) {
							if (strategys.get(i).getProgramid()
									.equals(app.getProgramid())) {
								strategyDao.delete(strategys.get(i));
							}
						}
					}
					// Field 13 equal to "1" clears any earlier package directory for this program
					// before the new task is saved.
					if("1".equals(app.getUpMediaFlag())) {
						FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(app)).getParentFile());
					}
					// Saved with downloaded "2", which is the state download selects with
					// getAppTask("2").
					strategyDao.save(app);

				} else {
					logger.debug("该任务已经存在表中，将不再重复插入任务--getProgramid："
							+ app.getProgramid() + "    Version:"
							+ app.getVersion() + "     md5:" + app.getMd5());
				}

			}
		} else {
			logger.warn("没有可以更新的应用");
		}

		return respCode;
	}

	/**
	 * 终端信息上传数据处理
	 * 
	 * @param status
	 * @return 平台应答数据
	 */
	public byte[] uploadTermInfoConnect(String status) {

		Map<String, Pair<Integer, byte[]>> dataMap = new HashMap<String, Pair<Integer, byte[]>>();

		String tmsn = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(
				mContext);

		String csn = DevFactory.getIBaseSysDev(mContext).getBandNum();

		Tlv tlvBinvalue = new TagBinaryValue();
		// 上报状态
		tlvBinvalue.setTag("9F30").setValue(BytesUtil.getBytes("03")).put(dataMap);
		// 9F3E 对应终端序列号
		tlvBinvalue.setTag("9F3E").setValue(BytesUtil.getBytes(tmsn)).put(dataMap);
		// 9F07 对应商户标识
		tlvBinvalue.setTag("9F07").setValue(BytesUtil.getBytes(csn)).put(dataMap);
		// 9F1E 状态
		tlvBinvalue.setTag("9F1E").setValue(BytesUtil.getBytes(status)).put(dataMap);

		
		try {
			// A failure while collecting installed versions is logged, and the message is still
			// sent without 9F40 and BF47.
			writeAppInfo(dataMap);
		}catch(Exception e) {
			e.printStackTrace();
			logger.error("获取终端应用信息异常"+e.toString());
		}

		// 9F21 终端时间:年4 月 2日分 秒 毫秒
		tlvBinvalue.setTag("9F21")
				.setValue(
						BytesUtil.getBytes(CommonUtils
								.getCurrentDate("yyyyMMddHHmmssSSS")))
				.put(dataMap);

		Tlv tlvHexvalue = new TagHexValue();
		tlvHexvalue.setTag("9F18").setValue(1000).put(dataMap);
		
		byte[] encodingTLV = TlvUtil.encodingTLV(dataMap);

		logger.info("终端信息上送请求报文TLV格式:"+ TlvUtil.printLogStr(encodingTLV));

		//系统内部上报平台连接
		return baseConnect(mContext, encodingTLV, "终端信息上送");
	}
}
