/*
 * Runs a platform-driven update of terminal components (K21 application and system, OEM package,
 * Android ROM) through one shared manager. upTermInfos stores the server ip and project id and
 * starts an upload thread. uploadTermInfo sends a TLV message listing the installed component
 * versions and turns each update item in the reply into a stored Strategy row marked "2" (pending
 * download). downloadAndUpdate binds the verify service and starts a second thread. mtmsDownload
 * fetches "2" tasks, checks their MD5 and marks them "0". mtmsUpdate then installs "0" tasks by
 * component type. The DAOs, context and callbacks are static and shared, so getInstance must run
 * first, and upTermInfos must set the ip before downloadAndUpdate will start.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evretec.middleware.apkverify.IApkVerifyService;

/**
 * 
 * 根据平台的命令进行控制的更新
 *
 */
public class SysUpdateByProManager extends BaseThread {
    /**
     * Data-access objects are rebuilt against mContext on every getInstance call, through init.
     */
    private static AppInfoDao appInfoDao;
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static SysUpdateByProManager self;
    static Context mContext;
    /**
     * Set by upTermInfos; uploadTermInfo calls it on every failure path, so upTermInfos must have
     * run first.
     */
    static OnUpInfoCallback mOnUpInfoCallback;
    /**
     * Set by downloadAndUpdate; download, updateAction and updateDriver report progress and errors
     * through it.
     */
    static OnSysUpdateCallback mSysUpdateCallback;
    private static ResultLogDao resultLogDao;
    static StrategyDao strategyDao;
    static final Logger logger = Logger.getLogger(SysUpdateByProManager.class);
    static boolean isRunning = false;
    /**
     * Empty until upTermInfos stores the server ip; downloadAndUpdate refuses to start while it is
     * empty.
     */
    private static String mIp = "";
    /**
     * Handed to the OEM installer in updateOem; cleared by unbindVerifyService and rebound on
     * demand by downloadAndUpdate.
     */
    static IApkVerifyService apkVerifyService = null;

    private final String TAG = SysUpdateByProManager.class.getSimpleName();

    private SysUpdateByProManager( ) {
        
    }

    /**
     * Returns null for a null context. Only the first call creates the instance and keeps its
     * context, and later contexts are ignored. Every call, first or not, reconfigures file
     * logging, re-initialises DeviceMaster and recreates the DAOs.
     */
    public static SysUpdateByProManager getInstance(Context mContext) {
        if (mContext == null) {
            return null;
        }
        
        if (self == null) {
            self = new SysUpdateByProManager();
            SysUpdateByProManager.mContext = mContext;
        }
        String configLog4j = configLog4j();
        logger.info("日志路径:"+configLog4j);
        boolean init = DeviceMaster.getInstance().init(mContext);
        Log.d("MTMS","=======================MTMS xxx DeviceMaster.getInstance().init:"+init);
        init();
        return self;
    }

    /**
     * Builds the three DAOs from the stored static context, so it depends on mContext being set
     * first.
     */
    private static void init( ) {
        appInfoDao = new AppInfoDaoImpl(mContext);
        strategyDao = new StrategyDaoImpl(mContext);
        resultLogDao = new ResultLogDaoImpl(mContext);
    }

    /**
     * Package-level entry point for the download phase; returns download's result.
     */
    final boolean mtmsDownload() {
        return download();
    }

    /**
     * Package-level entry point for the install phase.
     */
    final void mtmsUpdate() {
        updateAction();
    }

    /**
     * 上传终端信息
     */
	final boolean uploadTermInfo() {
		try {
			byte[] response = uploadTermInfoConnect("0");
			if (response == null) {
				mOnUpInfoCallback.onError("NC", ResponseCodeConst.map.get("NC"));
				return false;
			}
			logger.debug("终端信息上送应答日志:" + BytesUtil.bcdToString(response));
			String errCode = uploadTermInfoAnalyze(response);
			if (!"00".equals(errCode)) {
				mOnUpInfoCallback.onError(errCode, ResponseCodeConst.map.get(errCode));
				return false;
			}
			return true;
		} catch (Exception e) {
			e.toString();
			mOnUpInfoCallback.onError("-1", "终端信息上送出现异常");
			return false;
		}
	}

    /**
     * Returns "00" on success, "F2" for a null reply, "F1" when baseAnalyze yields no map, or the
     * server's own code from tag 9F0F. On "00" it reads the primary mirror (9F19), the backup
     * mirror (9F1A), the item count (9F41) and the packed item array (BF48). It stores each new
     * item as a download task.
     */
    private String uploadTermInfoAnalyze(byte[] response) throws Exception {
    			String errCode = "00";
                if (response == null) {
                	errCode = "F2";
                	return errCode;
                }
                //解析
                Map<String, Pair<Integer, byte[]>> resultMap = baseAnalyze(response, "终端信息上送");
                if (resultMap == null) {
                	errCode = "F1";
                	return errCode;
                }
                
                Tlv tlv = new TagBinaryValue();
                byte[] value = (byte[]) tlv.setTag("9F0F").getValue(resultMap);
                String resCode = new String(value);
                if (!"00".equals(resCode)) {
                	errCode = resCode;
                	logger.error("终端信息上送线程得到应答码：" + resCode);
                	return errCode;
                }
                value = (byte[]) tlv.setTag("9F19").getValue(resultMap);
                String mirrors = new String(value);
                mirrors = mirrors.trim();
                logger.debug("mirrors:" + mirrors);
                value = (byte[]) tlv.setTag("9F1A").getValue(resultMap);
                String mirrorsBackup = new String(value);
                mirrorsBackup = mirrorsBackup.trim();
                logger.info("mirrors：" + mirrors + "    mirrorsBackup：" + mirrorsBackup);
                TagHexValue tagHexValue = new TagHexValue();
                // The count comes from a hex-typed TLV value rendered as text and parsed as a
                // long; zero or a negative value skips item parsing entirely.
                Long upStrategyNum = Long.parseLong(tagHexValue.setTag("9F41").getValue(resultMap).toString());
                logger.info("可更新应用的个数为：" + upStrategyNum);
                logger.info("------------------------------------------------------------------------");
                if (upStrategyNum > 0) {
                    // 所有条目共用同一个策略对象
                    Strategy strategy = new Strategy();
                    // 个数有可更新的更新任务 开始解析
                    byte[] itemPackArr = (byte[]) tlv.setTag("BF48").getValue(resultMap);
                    // BF48 holds a packed array, and each element is a pipe-delimited text record.
                    List<Pair<String, byte[]>> unpackArray = TlvUtil.unpackArray(itemPackArr);
                    for (Pair<String, byte[]> pair : unpackArray) {
                        String item = new String((byte[]) pair.getValue());
                        logger.debug(item);
                        // Fields 0 to 7, 9, 10, 12 and 13 are read. String.split drops trailing
                        // empty fields, so a record with fewer than 14 non-trailing fields throws,
                        // and uploadTermInfo reports that as "-1".
                        String[] data = item.split("\\|");
                        strategy.setType(data[0]);
                        strategy.setProgramid(data[1]);
                        strategy.setStatus(data[2]);
                        strategy.setUpParamFlag(data[3]);
                        strategy.setUpParamVsn(data[4]);
                        strategy.setUpVsnFlag(data[5]);
                        strategy.setVersion(data[6].trim());

                        strategy.setMd5(data[7]);
                        strategy.setUpMediaFlag(data[9]);
                        strategy.setUpMediaVsn(data[10]);
                        strategy.setUpMediaVsn(data[12]);
                        strategy.setUpMediaFlag(data[13]);
                        strategy.setMirrors(mirrors);// 镜像点ip
                        strategy.setMirrorsBackup(mirrorsBackup);
                        // "2" marks the task as not yet downloaded. download selects "2" tasks,
                        // saveDownloadResult sets "0" after a matching MD5, and updateAction
                        // installs "0" tasks.
                        strategy.setDownloaded("2");
                          logger.debug("----------------------------------------");
                          logger.debug("-------应用id:"+strategy.getProgramid());
                          logger.debug("-------应用版本:"+strategy.getVersion());
                          logger.debug("-------增量与否:"+strategy.getUpMediaFlag());
                          logger.debug("------------md5:"+strategy.getMd5());
                          logger.debug("------------下载文件大小 :"+strategy.getUpMediaVsn());
                          logger.debug("----------------------------------------");

                        
// terminalAppInfoMap was filled by writeAppInfo while this same request was built. An item whose
// normalised version equals the terminal's current one is skipped and not stored.
if("K21APP".equals(strategy.getProgramid())){
    String kAppInfo = CommonHelper.getK21AppVer(SysUpdateByProManager.this.terminalAppInfoMap.get("K21APP"));
    String k21AppVer = CommonHelper.getK21AppVer(strategy.getVersion());
    if (kAppInfo.equals(k21AppVer)) {
    	logger.debug("k21应用版本一致:" + strategy.getVersion());
        continue;
    }
}else if("K21SYS".equals(strategy.getProgramid())){
    String k21SysInfo = CommonHelper.getK21SysVer(SysUpdateByProManager.this.terminalAppInfoMap.get("K21SYS"));
    String k21SysVer = CommonHelper.getK21SysVer(strategy.getVersion());
    if (k21SysInfo.equals(k21SysVer)) {
    	logger.debug("k21系统版本一致不更新:" + strategy.getVersion());
        continue;
    }
}else if("OEM".equals(strategy.getProgramid())){
    String oemInfo = CommonHelper.getOemVer(SysUpdateByProManager.this.terminalAppInfoMap.get("OEM"));
    String oemInfo2 = CommonHelper.getOemVer(strategy.getVersion());
    if (oemInfo.equals(oemInfo2)) {
    	logger.debug("oem版本一致不更新:" + strategy.getVersion());
        continue;
    }
}else if("ROM".equals(strategy.getProgramid())){
	// A ROM item is compared only when the terminal reports a ROM version; with no terminal
	// version it goes straight to the save step.
	String terminalRomVer = SysUpdateByProManager.this.terminalAppInfoMap.get("ROM");
	if(!StringUtil.isEmpty(terminalRomVer)){
    String romInfo = CommonHelper.getRomVer(terminalRomVer);
    String romInfo2 = CommonHelper.getRomVer(strategy.getVersion());
    if (romInfo.equals(romInfo2)) {
    	logger.debug("rom版本一致不更新:" + strategy.getVersion());
    	logger.warn("rom版本一致不更新:" + strategy.getVersion());
        continue;
    }else{
    	romInfo = CommonHelper.getRomVer(strategy.getVersion());
    	romInfo2 = CommonHelper.getRomVer(SysUpdateByProManager.this.terminalAppInfoMap.get("ROM"));
    	// cmpVersion takes the platform version first, so a negative result means the platform ROM
    	// is older than the installed one and the item is skipped.
    	int cmpVersion = CommonUtils.cmpVersion(romInfo, romInfo2);
    	if(cmpVersion<0){
        	logger.debug("平台rom版本较低不更新:平台版本"+strategy.getVersion()+"  终端版本:"+SysUpdateByProManager.this.terminalAppInfoMap.get("ROM"));
        	mSysUpdateCallback.onProgressMessage("平台rom版本较低不更新");
        	continue;
    	}
    	
    }
	}
}else{
// Any other programid only logs here and still continues to the save step below.
logger.error("非ROM或者OEM 应用，不保存终端信息结果   不更新");
}
                      
  logger.error("【终端发现新版本应用】:"+"Programid:"+strategy.getProgramid()+"  Version:"+strategy.getVersion());
                        // A task is new when no stored row has the same programid, version and
                        // md5. Before saving it, every stored task with the same programid is
                        // deleted, so at most one task per programid remains.
                        if (!strategyDao.isStrategyExists(strategy.getProgramid(), strategy.getVersion(), strategy.getMd5())) {
List<Strategy> list = strategyDao.get();
if(list!=null && list.size()>0 ){
for (int i = 0; i < list.size(); i++) {
	if(list.get(i).getProgramid().equals(strategy.getProgramid())){
		strategyDao.delete(list.get(i));	
	}
}
}
                           // When upMediaFlag is "1", the package directory derived from this
                           // strategy is removed before the task is saved.
                           if("1".equals(strategy.getUpMediaFlag())){
                        	   FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(strategy)).getParentFile());	
                        	}
                            strategyDao.save(strategy);
                        }else{
                        	// A task with an identical programid, version and md5 is left as
                        	// stored, including its downloaded state.
                        	logger.debug("该任务已经存在表中，将不再重复插入任务--getProgramid："+strategy.getProgramid()+"    Version:"+strategy.getVersion()+"     md5:"+strategy.getMd5());
                        }
                    }

                } else {
                    logger.warn("没有可以更新的应用");
                }
            return errCode;
    }

    /**
     * Removes the task (one retry if the DAO reports failure), stamps the log's end time and
     * returns whether the log row was saved.
     */
    private boolean downFail(final ResultLog resultLog, final Strategy strategy) {
        logger.info("应用下载失败，删除任务");
        boolean isOk = strategyDao.delete(strategy);
        if (!isOk) {
            strategyDao.delete(strategy);
        }
        resultLog.setEndtime(CommonUtils.getCurrentDate("yyyyMMddHHmmss"));
        isOk = resultLogDao.save(resultLog);
        return isOk;
    }

    /**
     * result "0" means the receive step finished. The file at savepath is hashed and compared with
     * the strategy's md5. A match stores the path, marks the task "0" and returns true. A mismatch
     * deletes the package directory and logs result "1", but keeps the task row, so a later
     * download pass picks it up again. Any other result or an exception removes the task through
     * downFail.
     */
    private boolean saveDownloadResult(final ResultLog resultLog, final String result, final String savepath,
            final Strategy strategy) {
        boolean isOk = false;
        try {
            if ("0".equals(result)) {
                // 判断下载的文件是否正常
                File mergeFile = new File(savepath);
                String mergeVerify = RandomAccessFileMd5.getFileMd5(mergeFile);
                // An empty or null hash counts as a mismatch.
                if (!CommonUtils.isEmptyString(mergeVerify) && mergeVerify.equals(strategy.getMd5())) {
                    logger.info("MtmsDownloadThread校验下载文件的Md5值通过");
                    strategy.setSavepath(savepath);
                    strategy.setFilename(resultLog.getFileType());
                    // 已下载
                    strategy.setDownloaded("0");
                    // The download log is saved only when the task update succeeds, but the method
                    // returns true either way once the MD5 matched.
                    isOk = strategyDao.update(strategy);
                    if (isOk) {
                        // 保存下载结果
                        resultLogDao.save(resultLog);
                    }
                    return true;
                } else {
                    logger.info("MD5校验证错误");
                    mSysUpdateCallback.onProgressMessage("应用" + strategy.getProgramid() + "md5检验错");

                    // 将md5校验失败的文件删除
                    File zipFile = new File(CommonConst.getAppPackagePath(strategy));
                    boolean deleteResult = FileOptUtil.deleteDir(zipFile.getParentFile());

                    if (!deleteResult) {
                        FileOptUtil.deleteDir(zipFile.getParentFile());
                    }

                    logger.info("下载文件：" + savepath);
                    logger.info("更新策略的MD5值：" + strategy.getMd5());
                    logger.info("下载文件的MD5值：" + (mergeVerify == null ? "null" : mergeVerify));
                    logger.info("MtmsDownloadThread校验下载文件失败");
                    logger.info("删除策略，ID：" + strategy.getId());
                    // 更新本地状态
                    resultLog.setResult("1");
                    isOk = resultLogDao.save(resultLog);
                }
            } else {
                // 将应用的任务和下载的结果删除
                // 删除任务
                isOk = downFail(resultLog, strategy);
                return isOk;
            }
        } catch (Exception e) {
            // 将应用的任务和下载的结果删除
            // 删除任务
            logger.error("保存下载结果发生异常，删除任务--" + e.toString());
            isOk = downFail(resultLog, strategy);
            return isOk;
        }

        return isOk;
    }

    /**
     * Works on tasks marked "2". It returns true with a message when there are none and false when
     * the heartbeat gets no reply. Otherwise it downloads each task in ComparatorStrategy order
     * and hands each outcome to saveDownloadResult. Per-task exceptions are logged and the loop
     * moves to the next task.
     */
    private boolean download() {
        try {
            boolean isFlag = true;
            List<Strategy> downList = strategyDao.getAppTask("2");
            if (downList == null || downList.size() < 1) {
            	logger.debug(".........无应用下载任务");
            	mSysUpdateCallback.onProgressMessage("无应用下载任务");
            	return true;
            }
            // A null heartbeat reply is treated as no network.
            isFlag = connectHeart() != null;
            //连通性测试
            if (!isFlag) {
                logger.debug("net can not connect!!!");
                mSysUpdateCallback.onProgressMessage("无法连接网络");
                return false;
            }

            mSysUpdateCallback.onProgressMessage("正在下载应用程序......");
            Collections.sort(downList, new ComparatorStrategy());
            for (Strategy strategy : downList) {

                // 断点下载过程
                String ip = "";
                // 下载端口
                int port;
                int index = -1;
                try {
                    
                    //可重新下载的次数
                	int retryDownTimes = 1;
                	logger.debug("可重新下载的次数：" + retryDownTimes);
                	
                	//每次下载的时间间隔
                	long sleepTime = 2 * 1000;
                	logger.debug("每次下载的时间间隔（毫秒）：" + sleepTime);
                    
                    // 超时时限
                    int timeout = Constant.timeout * 1000;
                    logger.debug("连接的超时时限(单位毫秒)：" + timeout);
                    // 镜像点以|切割
                    String downLoadStr = "";
                    // 下载开始时间
                    String startTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
                    String progrmid = strategy.getProgramid();
                    String type = strategy.getType();
                    String version = strategy.getVersion();
                    // 下载的返回结果
                    ResultLog returnLog = new ResultLog();
                    // 获取下载结果
                    String result = "";
                    // 获取下载的文件的存储路径
                    String savePath = "";

                    boolean isDownLoad = false;

                    do {
                        try {
                            // An empty mirror list ends the whole download pass with false, and
                            // later tasks are not attempted.
                            downLoadStr = strategy.getMirrors();
                            if (StringUtil.isEmpty(downLoadStr)) {
                            	mSysUpdateCallback.onProgressMessage("下载镜像点为空");
                                return false;
                            }
                            // Expects "ip:port"; a missing or non-numeric port throws and is
                            // counted as a used attempt.
                            String mirrorServer = getMirror(downLoadStr, mContext);
                            String downLoadArr[] = mirrorServer.split(":");
                            ip = downLoadArr[0];
                            if (CommonUtils.isEmptyString(ip)) {
                                logger.error("ip 地址为空");
                                // The index is raised here because continue in a do-while jumps to
                                // the condition and skips the increment at the bottom.
                                ++index;
                                continue;
                            }
                            logger.info("应用下载连接ip:" + ip);
                            isDownLoad = false;
                            try {
                                port = Integer.parseInt(downLoadArr[1]);
                            } catch (Exception e) {
                                logger.error("下载端口字符串转换为整型发生异常", e);
                                ++index;
                                continue;
                            }
                            logger.info("下载镜像点IP地址：" + ip + "    端口：" + port);

                            // A fresh helper per attempt runs connect, send and receive in that
                            // order; a failure at either of the first two steps waits sleepTime
                            // before the next attempt.
                            DownloadHelper downloadHelper = new DownloadHelper(ip, port, timeout, strategy, mContext,
                                    mSysUpdateCallback);

                            if (!downloadHelper.connect()) {
                                logger.error("连接下载服务器失败");
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    // 中断后直接进入下一次尝试
                                }
                            } else if (!downloadHelper.send()) {
                                logger.error("发送文件断点下载请求失败");
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    // 中断后直接进入下一次尝试
                                }
                            } else {
                                returnLog = downloadHelper.receive();
                                // A result of "0" or a save path of "-1" ends the retries; any
                                // other reply waits and retries.
                                if ("0".equals(returnLog.getResult()) || "-1".equals(returnLog.getSavePath())) {
                                    isDownLoad = true;
                                    break;
                                }
                                try {
                                    logger.debug("sleep  index:" + index);
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                }
                            }
                        } catch (Exception e) {
                            logger.error("下载线程控制下载流程发生异常，应用标示：" + strategy.getProgramid() + "    版本：" + strategy.getVersion(), e);
                        }
                        ++index;
                    } while (index < retryDownTimes);

                    logger.info("下载结束：" + isDownLoad);
                    // Reaching the limit means no attempt broke out. A successful break leaves
                    // index at -1 or 0, which is below 1.
                    if (index >= retryDownTimes) {
                    	mSysUpdateCallback.onProgressMessage(strategy.getProgramid()+"任务下载异常");
                    }

                    // resultLog and returnLog are the same object. If no attempt reached receive,
                    // it is the empty ResultLog created before the loop.
                    ResultLog resultLog = returnLog;
                    resultLog.setProgramid(progrmid);

                    resultLog.setType(type);
                    resultLog.setVersion(version);
                    resultLog.setBegintime(startTime);
                    // An empty result becomes "1", so saveDownloadResult removes the task through
                    // downFail.
                    if (CommonUtils.isEmptyString(returnLog.getResult())) {
                        returnLog.setResult("1");
                    }

                    result = returnLog.getResult();
                    savePath = returnLog.getSavePath();

                    // 保存下载结果
                    isDownLoad = saveDownloadResult(resultLog, result, savePath, strategy);
                } catch (Exception e) {
                    logger.error("应用下载异常，应用标识：" + strategy.getProgramid() + "  版本：" + strategy.getVersion());
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
        // Reaching this point returns true even when some tasks failed, because failures are
        // recorded per task.
        return true;
    }

    /** 按终端序列号末两位从镜像点列表中选取一个 */
    private String getMirror(String mirrors, Context context) {
        String[] mirrorArr = mirrors.split("\\|");
        String mirror;
        try {
            int mirrorNum = mirrorArr.length;
            String tmSerialNum = DevFactory.getIBaseSysDev(context).getTmSerialNum(context);
            int snSub = Integer.parseInt(tmSerialNum.substring(tmSerialNum.length() - 2));
            int index = snSub % mirrorNum;
            logger.debug("snSub:" + snSub + "  mirrorNum:" + mirrorNum + "  index:" + index
                    + "   mirrorArr[index]:" + mirrorArr[index]);
            mirror = mirrorArr[index];
        } catch (Exception e) {
            mirror = mirrorArr[0];
        }
        return mirror;
    }

    /**
     * True only when there is an active network and it is a mobile one; no active network gives
     * false.
     */
    final boolean getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Sends all loggers at DEBUG (org.apache at ERROR) to a rolling file of 5 MB with 5 backups,
     * and returns the file path for logging.
     */
    private static String configLog4j() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        String filePath = "/mnt/sdcard/mtms_log/mtms.log";
        logConfigurator.setFileName(filePath);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setMaxBackupSize(5);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.configure();
        return filePath;
    }

    /** 测试可用网络 */
    private byte[] connectHeart( ) {
        Map<String, Pair<Integer, byte[]>> requestMap = new HashMap<String, Pair<Integer, byte[]>>();
        String tmSerialNum = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
        String virtualNum = DevFactory.getIBaseSysDev(mContext).getBandNum();

        Tlv tlv = new TagBinaryValue<byte[]>();
        tlv.setTag("9F30").setValue(BytesUtil.getBytes("00")).put(requestMap);

        tlv.setTag("9F3E").setValue(BytesUtil.getBytes(tmSerialNum)).put(requestMap);

        tlv.setTag("9F07").setValue(BytesUtil.getBytes(virtualNum)).put(requestMap);

        tlv.setTag("9F21").setValue(BytesUtil.getBytes(CommonUtils.getCurrentDate("yyyyMMddHHmmssSSS"))).put(requestMap);

        TagHexValue<Integer> tagh = new TagHexValue<Integer>();
        tagh.setTag("9F18").setValue(1000).put(requestMap);
        byte[] response = null;
        byte[] encodingTLV = TlvUtil.encodingTLV(requestMap);
        logger.debug("testNet:" + BytesUtil.bcdToString(encodingTLV));
        response = baseConnect(mContext, encodingTLV, "testNet");

        return response;
    }

    /**
     * ZipFileFilter chooses which names in /cache/ are removed. File.list returns null when the
     * directory is missing or unreadable, which ends the method. Individual delete results are
     * ignored.
     */
    private void delZipInCache( ) {

        String cachePath = "/cache/";
        File file = new File(cachePath);
        String files[] = file.list(new ZipFileFilter(this));
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            file = new File(cachePath + files[i]);
            file.delete();
        }
    }

    /**
     * 删除/storage/emulated/0目录下的updateOTA.zip文件
     */
    private void delOTA( ) {
    	// Removes the package copy that updateOTA places at this fixed path.
    	File file = new File("/storage/emulated/0/updateOTA.zip");
    	if(file.exists()){
    		file.delete();
    	}
    }
    /**
     * 安装已下载完成的更新任务
     */
    private void updateAction() {
        // Installs tasks marked "0" in ComparatorStrategy order. It keeps the key power state on
        // and holds a wake lock for the run, and both are restored in finally. The first task
        // whose updateApps returns false reports F5, ends the update with false and stops later
        // tasks. A task that throws is only logged, and the loop continues.
        try {
            List<Strategy> list = strategyDao.getAppTask("0");
            if (list == null || list.size() < 1) {
            	logger.info("..........没有应用可以更新");
                return;
            }
            boolean keyPowerState = CommonHelper.getKeyPowerState(mContext);
            CommonHelper.setKeyPowerState(mContext, true);
            CommonHelper.getInstance().acquireWakeLock(mContext);
            
            Collections.sort(list, new ComparatorStrategy());
            logger.info("更新任务:" + list.size());
            String beginTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
            
            mSysUpdateCallback.onProgressMessage("正在更新应用和驱动");
            for (Strategy strategy : list) {
                try {
                    boolean updateResult = updateApps(strategy);
                    if (!updateResult) {
                        logger.error("升级失败！！！:" + strategy.getProgramid());
                        mSysUpdateCallback.onError("F5", ResponseCodeConst.map.get("F5"));
                        mSysUpdateCallback.onEndUpdate(false);
                        break;
                    }
                } catch (Exception e) {
                    logger.error("应用id：" + strategy.getId() + "更新出现异常", e);
                }

            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // 中断后直接进入收尾
            }
        } catch (Exception e) {
            logger.error("联机更新线程发生异常", e);
        } finally {
        	// needRestart is set by updateDriver after a successful K21 or OEM install. The reboot
        	// request is followed by a 30 s wait before the restore steps in this block run.
        	if(needRestart){
        		PowerManagerUtils.reboot(mContext);
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        	}
            CommonHelper.setKeyPowerState(mContext, CommonHelper.oldKeyPowerState);
            CommonHelper.getInstance().releaseWakeLock();
        }
        
    }

    /**
     * Only type "3" (driver) tasks are acted on; any other type returns true without doing
     * anything. A result row is written before installing, so a record exists even if updateDriver
     * throws, and it is written again only after a successful install.
     */
    private boolean updateApps(Strategy strategy) {
        if (strategy == null) {
            logger.info("策略对象是null");
            return false;
        }
        boolean isOk = true;
        // 类型3为驱动更新
        if ("3".equals(strategy.getType())) {
            String startTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss"); // 开始安装时间
            String endTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss"); // 结束安装时间
            try {
                // 升级结果先置为失败
                isOk = false;
                // 首先保存升级的条目
                saveUpdateResult(isOk, strategy);

                isOk = updateDriver(strategy);
                // 保存升级结果
            } catch (Exception e) {
                logger.error("UploadResultThread线程出现异常", e);
            } finally {
                endTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss"); // 结束安装时间
                if (isOk) {
                    isOk = saveUpdateResult(isOk,  strategy);
                }
            }
        }
        return isOk;
    }

    /**
     * Looks up the first log row for the programid, type and version and updates it, or creates a
     * new one. Begin and end times are both set to now, and the result column takes the strategy's
     * downloaded flag. It returns false only when an exception occurs.
     */
    private boolean saveUpdateResult(boolean isOk, Strategy strategy) {
        try {
            ResultLogDao logDao = new ResultLogDaoImpl(mContext);
            ResultLog existLog = logDao.getFirstLogByProAndType(strategy.getProgramid(), strategy.getType(),
                    strategy.getVersion());
            String currentTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
            if (existLog != null) {
                existLog.setJobid(strategy.getJobid());
                existLog.setProgramid(strategy.getProgramid());
                existLog.setType(strategy.getType());
                existLog.setVersion(strategy.getVersion());
                logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
                existLog.setResult(strategy.getDownloaded());
                existLog.setBegintime(currentTime);
                existLog.setEndtime(currentTime);
                existLog.setSavePath(strategy.getSavepath());
                logDao.update(existLog);
            } else {
                ResultLog resultLog = new ResultLog();
                resultLog.setJobid(strategy.getJobid());
                resultLog.setProgramid(strategy.getProgramid());
                resultLog.setType(strategy.getType());
                resultLog.setVersion(strategy.getVersion());
                logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
                resultLog.setResult(strategy.getDownloaded());
                resultLog.setBegintime(currentTime);
                resultLog.setEndtime(currentTime);
                resultLog.setSavePath(strategy.getSavepath());
                logDao.save(resultLog);
            }
            logger.info("保存或更新结果日志成功");
            return true;
        } catch (Exception e) {
            logger.error("联机更新线程记录更新结果发生异常", e);
            return false;
        }
    }

    /**
     * Builds the terminal report: type "03", serial, band number, the given result string in 9F1E,
     * the installed component list added by writeAppInfo, a millisecond timestamp and 9F18 = 1000.
     * It returns baseConnect's reply.
     */
    private byte[] uploadTermInfoConnect(String resultstr) {
        Map<String, Pair<Integer, byte[]>> requestMap = new HashMap<String, Pair<Integer, byte[]>>();
        String tmSerialNum = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
        String virtualNum = DevFactory.getIBaseSysDev(mContext).getBandNum();

        Tlv tlv = new TagBinaryValue<byte[]>();
        // 消息类型
        tlv.setTag("9F30").setValue(BytesUtil.getBytes("03")).put(requestMap);
        // 终端序列号
        tlv.setTag("9F3E").setValue(BytesUtil.getBytes(tmSerialNum)).put(requestMap);

        tlv.setTag("9F07").setValue(BytesUtil.getBytes(virtualNum)).put(requestMap);

        tlv.setTag("9F1E").setValue(BytesUtil.getBytes(resultstr)).put(requestMap);

        try {
            // A failure while collecting component versions is only logged, so the report is still
            // sent without the 9F40 and BF47 entries.
            writeAppInfo(requestMap);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("获取终端应用信息异常" + e.toString());
        }
        
        tlv.setTag("9F21").setValue(BytesUtil.getBytes(CommonUtils.getCurrentDate("yyyyMMddHHmmssSSS"))).put(requestMap);

        TagHexValue<Integer> tagh = new TagHexValue<Integer>();
        tagh.setTag("9F18").setValue(1000).put(requestMap);

        byte[] encodingTLV = TlvUtil.encodingTLV(requestMap);
        logger.info("终端信息上送请求报文TLV格式:" + TlvUtil.printLogStr(encodingTLV));
        String txnNm = "终端信息上送";
        byte[] response = baseConnect(mContext, encodingTLV, txnNm);
        return response;
    }

    /**
     * Installed component versions keyed by name (such as ROM, OEM, K21APP, K21SYS). writeAppInfo
     * replaces it, and uploadTermInfoAnalyze reads it in the same request.
     */
    Map<String, String> terminalAppInfoMap = new HashMap<String, String>();
    /**
     * Set by upTermInfos; when non-empty, changeProId replaces the project suffix of each
     * component version with it.
     */
    private String projectID="";

    /**
     * Refreshes terminalAppInfoMap and sets persist.histroy.oem to "1" when the ROM version is
     * empty or lower than the fixed threshold, otherwise "0". It drops stored ROM or OEM tasks
     * whose version already matches the terminal, then adds the component count (9F40) and packed
     * records (BF47) to the request map.
     */
    private boolean writeAppInfo(Map<String, Pair<Integer, byte[]>> map) {
        TagHexValue<Integer> tagh = new TagHexValue<Integer>();
        appInfoDao.get();
        terminalAppInfoMap = CommonHelper.getFixAppVersion();
        changeProId();
        String terminalRomVer = CommonHelper.getRomVer(terminalAppInfoMap.get("ROM"));
    	if( StringUtil.isEmpty(terminalRomVer) || CommonUtils.cmpVersion("201707140000",terminalRomVer)>0 ){
    		CommonHelper.setprop("persist.histroy.oem", "1");
    	}else{
    		CommonHelper.setprop("persist.histroy.oem", "0");
    	}
    	logger.debug("yxz__"+CommonHelper.getprop("persist.histroy.oem", "-1"));
        
		List<Strategy> list = strategyDao.get();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getProgramid().equals("ROM")
						|| list.get(i).getProgramid().equals("OEM")) {
					// A ROM or OEM task is dropped, along with its saved files, when either the
					// ROM or the OEM version comparison matches, not only the one for its own
					// programid.
					if (CommonHelper
							.getRomVer(terminalAppInfoMap.get("ROM"))
							.equals(CommonHelper.getRomVer(list.get(i)
									.getVersion()))
							|| CommonHelper
									.getOemVer(terminalAppInfoMap.get("OEM"))
									.equals(CommonHelper.getOemVer(list.get(i)
											.getVersion()))) {
						strategyDao.delete(list.get(i));
						FileOptUtil.deleteDirFile(
								new File(list.get(i).getSavepath()).getParent(),
								false);
						logger.warn("版本一致不更新:" + list.get(i).getVersion()
								+ "  Programid:" + list.get(i).getProgramid());
					}
				}
			}
		}
        
		String[] items = new String[terminalAppInfoMap.size()];
		Set<String> keys = terminalAppInfoMap.keySet();
		int i=0;
		int appNum = 0;
		for (String key : keys) {
			logger.debug("已存在的终端应用：" + key+"   "+terminalAppInfoMap.get(key));
			// Example: key "OEM" with value "V1" yields "3|OEM|1||V1||".
			items[i] = "3|" + key + "|1|" + "|" + terminalAppInfoMap.get(key)+ "|" + "|";
			++i;
			++appNum;
		}
		tagh.setTag("9F40").setValue(appNum).put(map);
		logger.debug("终端应用个数为：" + appNum);
		byte[] packArray = TlvUtil.packArray(new ArrayList<String>(Arrays.asList(items)));
		new TagBinaryValue<byte[]>().setTag("BF47").setValue(packArray).put(map);
    	return true;
    }

    /**
     * Rewrites the four component versions so their suffixes carry projectID. A missing key gives
     * a null version, which throws, and uploadTermInfoConnect then sends the report without the
     * app list.
     */
    private void changeProId() {
		if ( !StringUtil.isEmpty(projectID) ) {
			String ver = terminalAppInfoMap.get("K21APP");
			String versionChanged = getChangeVer(ver, false,projectID);
			terminalAppInfoMap.put("K21APP", versionChanged);

			String K21SYSver = terminalAppInfoMap.get("K21SYS");
			String K21SYSVersionChanged = getChangeVer(K21SYSver, false,projectID);
			terminalAppInfoMap.put("K21SYS", K21SYSVersionChanged);

			String OEMver = terminalAppInfoMap.get("OEM");
			String OEMVersionChanged = getChangeVer(OEMver, false,projectID);
			terminalAppInfoMap.put("OEM", OEMVersionChanged);

			String ROMVer = terminalAppInfoMap.get("ROM");
			String romVersionChanged = getChangeVer(ROMVer, true,projectID);
			terminalAppInfoMap.put("ROM", romVersionChanged);
		}
	}

	/**
	 * Keeps everything up to and including the last space (ROM) or the last underscore (others)
	 * and appends projectID. Example: "A_B_C" with projectID "P" becomes "A_B_P". With no
	 * separator, lastIndexOf gives -1, so the result is projectID alone.
	 */
	private String getChangeVer(String str, boolean isROMType,String projectID) {
		logger.error("verStr:" + str + "   isROMType:" + isROMType);
		String tempVer;
		if(isROMType){
			tempVer = str.substring(0, str.lastIndexOf(" ")+1)+projectID;
		}else{
			tempVer = str.substring(0, str.lastIndexOf("_")+1)+projectID;
		}
		logger.error("tempVer:" + tempVer);
		return tempVer;
	}

    /**
     * Dispatches on the programid prefix. K21APP and K21SYS go through doLoopUpdateK21, ROM
     * through updateOTA, and OEM through updateOem. For any recognised prefix, the stored version
     * info is refreshed and the task and its files are deleted whatever isOk is. An unknown prefix
     * returns false and leaves the task in place.
     */
    private boolean updateDriver(Strategy strategy) {
        if (strategy == null) {
            logger.info("策略对象是null");
            return false;
        }
        boolean isOk = false;
        try {
            logger.info("strategy.getFilename():"+strategy.getFilename());

            if(strategy.getProgramid().startsWith("K21APP")){
                //更新K21应用
                mSysUpdateCallback.onProgressMessage("正在更新K21应用");
                logger.error("更新k21应用  驱动-----");
                isOk=doLoopUpdateK21(strategy.getSavepath());
                if (!isOk) {
                    logger.error("升级K21应用失败");
                    mSysUpdateCallback.onProgressMessage("升级K21应用失败");
                }else{
                	needRestart = true;
                }
            }else if(strategy.getProgramid().startsWith("K21SYS")){
                //更新K21系统
                mSysUpdateCallback.onProgressMessage("正在更新K21系统");
                logger.error("更新k21系统  驱动-----");
                isOk=doLoopUpdateK21(strategy.getSavepath());
                if (!isOk) {
                    logger.error("升级K21系统失败");
                    mSysUpdateCallback.onProgressMessage("升级K21系统失败");
                }else{
                	needRestart = true;
                }
            }else if(strategy.getProgramid().startsWith("ROM")){
                //更新ROM
                mSysUpdateCallback.onProgressMessage("正在更新ROM驱动");
                logger.error("更新android rom 驱动-----");
                updateOTA(strategy.getSavepath());
                // The ROM branch always yields false, so updateAction reports F5 and stops later
                // tasks if the OTA call returns.
                isOk = false;
            }else if(strategy.getProgramid().startsWith("OEM")){
                //更新OEM
                mSysUpdateCallback.onProgressMessage("正在更新OEM驱动");
                logger.debug("更新OEM 驱动-----");
                isOk = updateOem(strategy.getSavepath(),apkVerifyService);
                if (!isOk) {
                    logger.error("升级OEM失败");
                    // errorStr was set by updateOem from oemInstallErrCode and can be null for an
                    // unmapped code.
                    mSysUpdateCallback.onProgressMessage("OEM升级失败,"+errorStr);
                }else{
                	needRestart = true;
                }
            }else{
                logger.error("未知驱动类型");
                return false;
            }

            // 保存应用的新版本信息以便后续应用的查询
            updateOraddDriverInfo(strategy);
            deleteTrash(strategy);
        } catch (Exception e) {
            logger.error("更新中间层驱动出现异常", e);
        }
        logger.error("驱动更新结果-----:"+isOk);
        return isOk;
    }

    /**
     * Files under the package's parent directory are removed only after the task row delete
     * reports success.
     */
    private void deleteTrash(Strategy strategy) {
        boolean removeStrategy = strategyDao.delete(strategy);
        if (removeStrategy) {
            File zipFile = new File(strategy.getSavepath());

            boolean deleteDirFile = FileOptUtil.deleteDirFile(zipFile.getParent(), false);
            if (deleteDirFile) {

            }
        }
    }

    /**
     * 更新或者添加驱动的版本信息
     */
    private boolean updateOraddDriverInfo(Strategy strategy) {
        // Updates the stored record for this programid and type, or inserts one. Only the update
        // path writes the media version. It always returns true.
        AppInfo appInfo = appInfoDao.getByProgramId(strategy.getProgramid(), strategy.getType());
        if (appInfo != null) {
            appInfo.setPkgname(strategy.getProgramid());
            appInfo.setVersion(strategy.getVersion());
            appInfo.setMediaVersion(strategy.getUpMediaVsn());
            appInfo.setStatus(strategy.getStatus());
            appInfoDao.update(appInfo);
        } else {
            AppInfo appinfo = new AppInfo();
            appinfo.setPkgname(strategy.getProgramid());
            appinfo.setVersion(strategy.getVersion());
            appinfo.setProgramid(strategy.getProgramid());
            appinfo.setType(strategy.getType());
            appinfo.setStatus(strategy.getStatus());
            appInfoDao.save(appinfo);
        }
        return true;
    }

    /**
     * Unbinds apkVerifyConnection and clears the stored service.
     */
    public void unbindVerifyService( ) {
    	mContext.unbindService(apkVerifyConnection);
    	apkVerifyService = null;
    }

    /**
     * Binds the verify service by explicit component with BIND_AUTO_CREATE. Binding completes
     * asynchronously, so apkVerifyService can still be null when it is first read.
     */
    private void bindVerifyService( ) {
        Intent i = new Intent();
        i.setComponent(new ComponentName("evretec.middleware.apkverifyservice",
                "evretec.middleware.apkverifyservice.ApkVerifyService"));
        boolean conn = mContext.bindService(i, apkVerifyConnection, Context.BIND_AUTO_CREATE);
        logger.debug("验签服务bind:" + conn);
    }

    ServiceConnection apkVerifyConnection = new ApkVerifyServiceConnection(this);

    
    /**
     * Clears cached zips and the OTA copy even when it then returns false. It returns false when
     * there is no context, no callback or no stored ip. Otherwise it binds the verify service if
     * needed, starts the download-and-update thread and returns true; results arrive through the
     * callback.
     */
    public boolean 
    //下载并且 更新应用
	
    downloadAndUpdate(final OnSysUpdateCallback onSysUpdateCallback) {
    	delZipInCache();
    	delOTA();
    	logger.debug("downloadAndUpdate  onSysUpdateCallback:"+onSysUpdateCallback);
    	if(mContext==null || onSysUpdateCallback==null){
    		return false;
    	}
    	
        this.mSysUpdateCallback = onSysUpdateCallback;
        if(StringUtil.isEmpty(mIp)){
        	logger.error("mip: null");
        	return false;
        }
        if(apkVerifyService==null){
            bindVerifyService();
        }
        ProDownloadUpdateThread proDownloadUpdate = new ProDownloadUpdateThread(this);
        proDownloadUpdate.start();
        return true;
    }
    
    /**
     * Returns false for a missing context, callback or ip. Otherwise it stores projectID, the
     * callback and the ip, refreshes CommonConfig with the ip, marks it initialised and starts the
     * upload thread. The first log line prints the previous projectID, before the new one is
     * assigned.
     */
    public boolean upTermInfos(String projectID,final OnUpInfoCallback onUpInfoCallback, String ip) {
    	logger.debug("upTermInfos--projectID:"+this.projectID+"  onUpInfoCallback:"+onUpInfoCallback+"   ip:"+ip);
 		if (mContext == null || onUpInfoCallback == null || StringUtil.isEmpty(ip)) {
 			return false;
 		}
 		this.projectID = projectID;
 		mOnUpInfoCallback = onUpInfoCallback;
 		mIp = ip;
 		CommonConfig.refresh(mContext,mIp);
 		CommonConfig.mtmsInited();
 		ProTerminalInfoUploadThread proTermInfoUpload = new ProTerminalInfoUploadThread(this);
 		proTermInfoUpload.start();
 		return true;
 	}

    /**
     * Makes up to three attempts and stops at the first success.
     */
    private boolean doLoopUpdateK21(final String savePath) {
        int i = 0;
        boolean result = false;
        while (i < 3) {
            result = updateK21APPorSys(savePath);
            if (result) {
                break;
            }
            logger.info("update failed--one times  i:" + i);
            ++i;
        }
        logger.info("update result:" + result);
        return result;
    }


    /**
     * Written by ProUpdateCallback from another thread and polled by updateK21APPorSys, hence
     * volatile.
     */
    volatile boolean updating = true;
    volatile boolean updateResult = false;
    /**
     * Checked in updateAction's finally to decide whether to reboot.
     */
    private boolean needRestart = false;
    
    /**
     * Switches the serial link to the 1.5M custom-baud mode and power-cycles the K21 with 1 s off.
     * It then sends "SUDO" 15 times at 20 ms intervals and waits 4 s before streaming the file
     * through TerminalManager. It polls each second until the callback clears updating, re-probes
     * the link, power-cycles again and returns the callback's result.
     */
    private boolean updateK21APPorSys(final String savePath) {
        boolean result = false;
        try {
            Transfer.getInstance().setCustomBaudrateModel();// 设置为自定义波特率的接收模式
            logger.info("设置为自定义波特率1.5M");
            K21GpioController K21GpioController = new K21GpioController();

            K21GpioController.K21PowerOff();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            K21GpioController.K21PowerOn();
            Transfer.getInstance().connect(1500000);
            for (int i = 0; i < 15; i++) {
                byte[] command = "SUDO".getBytes();
                try {
                    Transfer.getInstance().write(command);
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
            
            FileInputStream fis = null;
			try {
			  fis = new FileInputStream(new File(savePath));
			} catch (IOException e) {
			  e.printStackTrace();
			 }
			// Both flags are reset before the update starts, so values from an earlier attempt are
			// not read.
			updating = true;
			updateResult = false;
			TerminalManager.getInstance().updateApp(fis, new ProUpdateCallback(this));
			// The loop exits only when the callback sets updating to false.
			while(updating){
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
            
            readK21Info();
            K21GpioController.K21PowerOff();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            K21GpioController.K21PowerOn();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            logger.debug("xx:"+updateResult);
          	return updateResult;
        } catch (final Exception e) {
            logger.error("更新K21发生异常", e);
        }

        return result;
    }

    /**
     * Probes the link up to nine times (three rounds of three) and returns at the first success.
     * Each failed probe waits 10 s, and each failed round waits another 10 s, so the worst case is
     * 9 × 10 + 3 × 10 = 120 s. The outcome is not returned.
     */
    private void readK21Info() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean flag = getDeviceInfo();
                Log.i("tag", "读取到K21信息:" + flag + "   i:" + i+"  j:"+j);
                if (flag) {
                    Log.i("tag", "成功读取到k21信息");
                    return;
                } else {
                    // 失败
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
     * Returns the serial link to normal-baud mode and power-cycles the K21 with 1 s off and 0.5 s
     * to settle.
     */
    final void resetModel() {
        Transfer.getInstance().setNormalBaudrateModel();// 设置为正常波特率的正常模式
        K21GpioController gpioController = new K21GpioController();
        gpioController.K21PowerOff();
        
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        gpioController.K21PowerOn();
        
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Reconnects at the baud rate SerialTransfer selects and reports whether the link is ready.
	 */
	private boolean getDeviceInfo() {
		Transfer instance = Transfer.getInstance();
		SerialTransfer transfer = SerialTransfer.getInstance();
		instance.connect(transfer.selectBaudRate());
		if (transfer.isLinkReady()) {
			return true;
		}
		return false;
	}
    
    /**
     * Copies the package to a fixed external-storage path and, only if the copy succeeds, calls
     * RecoverySystem.installPackage, which requests a reboot into recovery. It then waits 60 s. It
     * returns false on every path.
     */
    private boolean updateOTA(final String savePath) {
		logger.debug("begin to updateOTA() path:" + savePath);
		try {
			File file = new File("/storage/emulated/0/updateOTA.zip");
			file.delete();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		File srcFile = new File(savePath);
		File desFile = new File("/storage/emulated/0/updateOTA.zip");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		logger.debug("copy start:" + format.format(new Date()));
		boolean isOk = FileOptUtil.copyFile(srcFile, desFile);
		logger.debug("copy end:" + format.format(new Date()));
		logger.debug("拷贝结果" + isOk + "    desFile:" + desFile);
		if(isOk){
			
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            try {
            	logger.debug("start install:"+format.format(new Date()));
            	if(desFile.exists()){
            		logger.debug("desFile.exists():"+desFile.getAbsolutePath());
            	}else{
            		logger.error("xxxx  not esFile.exists()");
            	}
            	RecoverySystem.installPackage(mContext, desFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
		return false;
	}
	/**
	 * Maps installOem's numeric result, as a string, to a message; an unmapped code yields null.
	 */
	public final Map<String, String> oemInstallErrCode = new UpdateErrorMap(this);
    private String errorStr = "未知更新异常";

	/**
	 * Returns true only when installOem returns 0 and sets errorStr from the code. The finally
	 * block clears the fixed work files under /mnt/sdcard/mtms whatever the outcome.
	 */
	private boolean updateOem(final String savePath, IApkVerifyService apkVerifyService) {
		OemUpdateUtils oemUpdateUtils = new OemUpdateUtils(savePath);
		try {
			int  install =oemUpdateUtils.installOem(mContext,apkVerifyService);
			errorStr = oemInstallErrCode.get(String.valueOf(install));
			boolean isOk = install==0;
			return isOk;
		} catch (Exception e) {
			e.printStackTrace();
			errorStr = "升级OEM出现未知异常";
		} finally {
            FileOptUtil.deleteDirFile("/mnt/sdcard/mtms//files/", false);
            FileOptUtil.deleteFile("/mnt/sdcard/mtms//command.xml");
		}
		return false;
	}
}
