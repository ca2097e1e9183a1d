/*
 * Background job that downloads through SysUpdateByProManager and then calls mtmsUpdate if any
 * update task exists, reporting to the static mSysUpdateCallback; the static isRunning flag,
 * shared with the terminal-info upload thread, makes a start during a run only log an error.
 */
package com.evretec.smartposapi.systemupdate;

import com.evretec.smartposapi.systemupdate.util.Strategy;

import java.util.List;

class ProDownloadUpdateThread extends Thread
{
	final SysUpdateByProManager manager;
	ProDownloadUpdateThread(SysUpdateByProManager sysUpdateByProManager)
	{
		super();
		manager = sysUpdateByProManager;
	}


	/*
	 * 后台执行mtms下载更新
	 */
	@Override
	public void run()
	{
		SysUpdateByProManager.logger.debug("downloadAndUpdate isRunning:" + SysUpdateByProManager.isRunning);
		if (SysUpdateByProManager.isRunning)
		{
			SysUpdateByProManager.logger.error("后台正在运行");
		}
		else
		{
			SysUpdateByProManager.isRunning = true;
			try
			{
				manager.mtmsDownload();
				// Type "0" tasks are read after the download; a null or empty list means nothing
				// to update, and the callback gets false.
				List<Strategy> updateTaskList = SysUpdateByProManager.strategyDao.getAppTask("0");
				// 有可更新的
				if (updateTaskList != null && updateTaskList.size() >= 1)
				{
					manager.mtmsUpdate();

				}
				else
				{
					SysUpdateByProManager.logger.info("..........没有应用可以更新");
					SysUpdateByProManager.mSysUpdateCallback.onEndUpdate(false);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				SysUpdateByProManager.mSysUpdateCallback.onEndUpdate(false);
			}
			finally
			{
				// Cleared in finally, so an exception does not block later runs.
				SysUpdateByProManager.isRunning = false;
			}

		}

	}
	
}
