/*
 * Runnable that delivers a last-transaction response to its task's listener, after resetting the
 * SDK debug flag and recording the current time in SdkConfig.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class LastTransactionDispatcher implements Runnable
{
    final LastTransactionRequest task;
    final LastTransactionResponseData data;
    
    LastTransactionDispatcher(LastTransactionRequest task, LastTransactionResponseData data)
    {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run()
    {
    	SdkConfig.debugMode = false;
    	SdkConfig.lastTimestamp = System.currentTimeMillis();
    	// The listener is read from the task when run executes, not when this object is created.
    	task.listener.onReponseData (data);
    }
}
