/*
 * Update callback that, on finish or error, resets the manager's model, records the result in
 * updateResult and clears updating; progress is only logged.
 */
package com.evretec.smartposapi.systemupdate;

import com.evretec.smartposapi.terminal.OnUpdateCallback;

class SysUpdateCallback implements OnUpdateCallback
{
	final SysUpdateManager manager;
	
	SysUpdateCallback(SysUpdateManager sysUpdateManager)
	{
		super();
		manager = sysUpdateManager;
	}

	// 升级成功
	@Override
	public void onEndUpdate(boolean iSsuc)
	{
		manager.resetModel();
		manager.updateResult = iSsuc;
		manager.updating = false;
		SysUpdateManager.logger.error(iSsuc ? "升级成功" : "升级失败");

	}

	// 升级失败
	@Override
	public void onError(String ecode, String emsg)
	{
		// Handled like onEndUpdate(false); the code and message are not kept.
		SysUpdateManager.logger.error("升级应用出现错误");
		manager.resetModel();
		manager.updateResult = false;
		manager.updating = false;
	}

	// 进度
	@Override
	public void onProgress(int progress)
	{
		// Logged at error level and changes no state.
		SysUpdateManager.logger.error("升级进度:" + progress);

	}
	
}
