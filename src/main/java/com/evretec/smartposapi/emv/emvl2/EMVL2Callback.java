package com.evretec.smartposapi.emv.emvl2;

import android.os.Bundle;

/**
 * 交易回调接口.
 */
public interface EMVL2Callback {

	/**
	 * 回调
	 *
	 * @param i   回调标识
	 * @param arg 回调参数
	 */
	void callback(int i, Bundle arg);
}
