package com.evretec.smartposapi.systemupdate;

/**
 * Progress arrives as text, not a percentage; onEndUpdate carries the final outcome with a
 * message.
 */
public interface SystemUpdateListener
{

	/**
	 * 进度消息
	 * 
	 * @param message
	 *            消息
	 */
	void onProgressMessage(String message);

	/**
	 * 等待结果
	 * 
	 * @param message
	 *            消息
	 */
	void onWaitResult(String message);

	/**
	 * 结束
	 * 
	 * @param success
	 *            结果
	 * @param messge
	 *            消息
	 */
	void onEndUpdate(boolean success, String messge);

}
