/*
 * Background job that downloads through SysUpdateManager and, only if mtmsDownload returns true,
 * calls mtmsUpdate when update tasks exist. It reports to the static mSysUpdateCallback, and the
 * static isRunning flag makes a start during a run only log an error.
 */
package com.evretec.smartposapi.systemupdate;

import com.evretec.smartposapi.systemupdate.util.Strategy;

import java.util.List;

class SysDownloadUpdateThread extends Thread
{
	final SysUpdateManager manager;
	
	SysDownloadUpdateThread(SysUpdateManager sysUpdateManager)
	{
		super();
		manager = sysUpdateManager; 
	}
	
	/**
	 * 后台执行mtms下载更新
	 */
	@Override
	public void run()
	{

		SysUpdateManager.logger.debug("downloadAndUpdate isRunning:" + SysUpdateManager.isRunning);
		if (SysUpdateManager.isRunning)
		{
			SysUpdateManager.logger.error("后台正在运行");
		}
		else
		{
			SysUpdateManager.isRunning = true;
			try
			{
				// When the download returns false, this thread makes no callback.
				if (manager.mtmsDownload())
				{
					// Type "0" tasks are read after the download; a null or empty list makes the
					// callback get false.
					List<Strategy> updateTaskList = SysUpdateManager.strategyDao.getAppTask("0");
					if (updateTaskList == null || updateTaskList.size() < 1)
					{
						SysUpdateManager.logger.info("..........没有应用可以更新");
						SysUpdateManager.mSysUpdateCallback.onEndUpdate(false);
					}
					else
					{

						manager.mtmsUpdate();
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				SysUpdateManager.mSysUpdateCallback.onEndUpdate(false);
			}
			finally
			{
				// Cleared in finally, so an exception does not block later runs.
				SysUpdateManager.isRunning = false;
			}

		}
	}
	
}
