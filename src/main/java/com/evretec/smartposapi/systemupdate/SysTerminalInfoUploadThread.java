/*
 * Uploads terminal information through SysUpdateManager, then reports pending downloads (type "2",
 * with remaining bytes) and updates (type "0", with size zero) to the static mOnUpInfoCallback.
 * The report goes with a has-work flag, the network type and estimated seconds. Old versions come
 * from the manager's terminalAppInfoMap, which is cleared after use. The static isRunning flag,
 * also used by the download thread, makes a start during a run only log an error.
 */
package com.evretec.smartposapi.systemupdate;

import com.evretec.smartposapi.systemupdate.util.CommonConst;
import com.evretec.smartposapi.systemupdate.util.Strategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SysTerminalInfoUploadThread extends Thread
{
	final SysUpdateManager manager;
	
	SysTerminalInfoUploadThread(SysUpdateManager sysUpdateManager)
	{
		super();
		manager = sysUpdateManager;
	}


	/*
	 * 上送终端信息，并统计待下载和待更新的应用
	 */
	@Override
	public void run()
	{
		SysUpdateManager.logger.debug("isRunning:" + SysUpdateManager.isRunning); 
		if (SysUpdateManager.isRunning)
		{
			SysUpdateManager.logger.error("后台正在运行");
		}
		else
		{
			SysUpdateManager.isRunning = true;
			try
			{
				// When the upload fails the map is cleared and no callback is made from this
				// thread.
				if (!manager.uploadTermInfo())
				{
					manager.terminalAppInfoMap.clear();
				}
				else
				{

					// 建立List存储应用信息
					double sizeCount = 0;
					boolean isPush = false;
					List<UpdateAppInfo> appslList = new ArrayList<UpdateAppInfo>();
					UpdateAppInfo updateAppInfo = new UpdateAppInfo();
					List<Strategy> downloadTaskList = SysUpdateManager.strategyDao.getAppTask("2");
					if (downloadTaskList == null || downloadTaskList.size() < 1)
					{
						SysUpdateManager.logger.debug(".........终端信息上送---无应用下载任务");
					}
					else
					{
						for (int i = 0; i < downloadTaskList.size(); i++)
						{
							updateAppInfo = new UpdateAppInfo();
							updateAppInfo.setOldVer((String) manager.terminalAppInfoMap
									.get(downloadTaskList.get(i).getProgramid()));
							updateAppInfo.setNewVer(downloadTaskList.get(i).getVersion());
							updateAppInfo.setProgramid(downloadTaskList.get(i).getProgramid());
							// The task's size value is parsed as bytes; a non-numeric value throws
							// into the catch, which calls only onError.
							double size = Double.parseDouble(downloadTaskList.get(i).getUpMediaVsn());
							File file = new File(CommonConst.getAppPackagePath(downloadTaskList.get(i)));
							// Bytes already on disk are subtracted (0 for a missing file):
							// 5,000,000 expected with 2,000,000 present leaves 3,000,000; a
							// negative result is clamped to 0 below.
							size = size - new Double(file.length());
							if (size < 0)
							{
								size = 0;

							}
							updateAppInfo.setDownloadSize(size);
							sizeCount += size;
							appslList.add(updateAppInfo);

						}
					}

					List<Strategy> updateTaskList = SysUpdateManager.strategyDao.getAppTask("0");
					if (updateTaskList == null || updateTaskList.size() < 1)
					{
						SysUpdateManager.logger.debug(".........终端信息上送---无应用更新任务");
					}
					else
					{
						for (int i = 0; i < updateTaskList.size(); i++)
						{

							updateAppInfo = new UpdateAppInfo();
							updateAppInfo.setOldVer((String) manager.terminalAppInfoMap.get(updateTaskList.get(i)
									.getProgramid()));
							updateAppInfo.setNewVer(updateTaskList.get(i).getVersion());
							updateAppInfo.setProgramid(updateTaskList.get(i).getProgramid());
							// Update tasks are already downloaded, so nothing remains to fetch.
							updateAppInfo.setDownloadSize(0.00);
							appslList.add(updateAppInfo);

						}
					}
					if (appslList.size() <= 0)
					{
						isPush = false;
					}
					else
					{
						isPush = true;
					}
					/*
					 * 计算所需时间 = 文件总大小（MB）* 7（s） + 300（s）
					 */
					int needTime = (int) (300 + (sizeCount / 1024 / 1024) * 7); // 文件总大小（MB）

					// Cleared only after both loops have read old versions from it.
					manager.terminalAppInfoMap.clear();

					// The time estimate is 300 s plus 7 s per MB left, truncated: 3,145,728 bytes
					// is 3 MB, giving 321 s.
					SysUpdateManager.mOnUpInfoCallback.onUpEnd(isPush, appslList,
							manager.getNetworkType(SysUpdateManager.mContext), needTime);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SysUpdateManager.mOnUpInfoCallback.onError("-1", "终端信息上送出现未知异常");

			}
			finally
			{
				// Cleared in finally so an exception cannot lock out later runs.
				SysUpdateManager.isRunning = false;
			}

		}

	}
	
}
