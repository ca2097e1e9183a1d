/*
 * Runs one gateway request at a time on a dedicated HandlerThread. ensureWorkerThread creates that
 * thread and registers its ResponseHandler as GatewayConnection's callback. sendText or sendBytes
 * then posts the send plus a delayed timeout task to it. ResponseHandler tears the thread down
 * once a result, error or timeout message arrives.
 */
package com.mivanor.sdk.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mivanor.sdk.network.config.TimeoutConfig;
import com.mivanor.sdk.network.errors.ErrorMessages;

public class WebSocketClient {
    /**
     * Guards creation of the shared worker thread so two callers cannot both create one.
     */
    static Object lock = new Object();
    static HandlerThread workerThread;
    static Handler workerHandler;
    static boolean busy;
    Runnable timeoutTask = null;
    Context context = null;

    public WebSocketClient(Context context) {
        this.context = context;
    }

    /**
     * Builds the same Bundle shape GatewayConnection posts, using code 804 and the
     * readTimeoutTermination flag so ResponseHandler forces a disconnect. If the worker is already
     * gone, nothing is sent.
     */
    void sendTimeoutError() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("httperror", String.format(ErrorMessages.getMessage(context, 804), "804"));
        bundle.putString("errorcode", "804");
        bundle.putString("responsedata", "");
        bundle.putBoolean("readTimeoutTermination", true);
        msg.setData(bundle);
        Handler handler = workerHandler;
        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

    /**
     * Returns true only for the caller that created the thread. A false return means another
     * request still owns the worker thread.
     */
    public boolean ensureWorkerThread() {
        synchronized(lock) {
            if(workerThread == null) {
                workerThread = new HandlerThread("websocket-thread");
                workerThread.start();
                workerHandler = new ResponseHandler(this, workerThread.getLooper());
                GatewayConnection.getInstance(this.context).setCallbackHandler(workerHandler);
                return true;
            } else {
                return false;
            }
        }
    }

    public void sendText(String text) {
        boolean created = this.ensureWorkerThread();
        boolean sending = GatewayConnection.getInstance(this.context).isSending();
        // A request goes ahead only when this call created the worker thread. Otherwise it is
        // rejected with message 10005, even if the worker is idle but not yet torn down.
        if(created && (!sending || !busy)) {
            busy = true;
            workerHandler.post(new SendTextTask(this, text));
            this.timeoutTask = new TextTimeoutTask(this);
            // A zero timeout becomes 60000 ms. The result then arrives either from
            // GatewayConnection or, 60 s after posting, as a timeout.
            if(TimeoutConfig.timeoutMillis == 0) {
                TimeoutConfig.timeoutMillis = 60000;
            }

            workerHandler.postDelayed(this.timeoutTask, (long)TimeoutConfig.timeoutMillis);
        } else {
            this.closeOnError("", ErrorMessages.getMessage(this.context, 10005), "");
        }

    }

    public void sendBytes(byte[] bytes) {
        boolean created = this.ensureWorkerThread();
        boolean sending = GatewayConnection.getInstance(this.context).isSending();
        if(created && (!sending || !busy)) {
            busy = true;
            workerHandler.post(new SendBytesTask(this, bytes));
            this.timeoutTask = new BytesTimeoutTask(this);
            if(TimeoutConfig.timeoutMillis == 0) {
                TimeoutConfig.timeoutMillis = 60000;
            }

            workerHandler.postDelayed(this.timeoutTask, (long)TimeoutConfig.timeoutMillis);
        } else {
            this.closeOnError("", ErrorMessages.getMessage(this.context, 10005), "");
        }
    }

    /**
     * Uses none of its arguments. It only disconnects the shared socket when no send is in
     * progress, which is the case once notifyError has run.
     */
    public void closeOnError(String response, String error, String errCode) {
        boolean sending = GatewayConnection.getInstance(this.context).isSending();
        if(!sending) {
            GatewayConnection.getInstance(this.context).disconnect();
        }

    }
}
