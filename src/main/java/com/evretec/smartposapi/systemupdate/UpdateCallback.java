/*
 * Turns OnUpdateCallback events into SystemUpdateManager state: end and error both reset the
 * model, record the outcome in updateResult and clear updating, while progress only logs.
 */
package com.evretec.smartposapi.systemupdate;

import com.evretec.smartposapi.terminal.OnUpdateCallback;

class UpdateCallback implements OnUpdateCallback {

	final SystemUpdateManager manager;
	
	
	
	
	/**
	 * 构造方法
	 */
	UpdateCallback(SystemUpdateManager manager) {
		
		this.manager = manager;
		
	}

	@Override
	public void onEndUpdate(boolean result) {
		manager.resetModel();
		manager.updateResult = result;
		manager.updating = false;
		SystemUpdateManager.logger.error(result ? "升级成功" : "升级失败");
		
	}

	@Override
	public void onError(String error, String msg) {
		SystemUpdateManager.logger.error("升级应用出现错误");
		manager.resetModel();
		// Whatever its arguments say, onError records the update as failed.
		manager.updateResult = false;
		manager.updating = false;
		
	}

	@Override
	public void onProgress(int value) {
		SystemUpdateManager.logger.error("升级进度:"+value);
	}

}
