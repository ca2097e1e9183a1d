/*
 * Handles the single result Message of a request on the worker thread. It cancels the pending
 * timeout, lets the client disconnect when idle, and then tears the worker thread down so the next
 * request can create a fresh one.
 */
package com.mivanor.sdk.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResponseHandler extends Handler {
    final WebSocketClient client;
    ResponseHandler(WebSocketClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle handler = msg.getData();
        String response = handler.getString("httperror");
        String errCode = handler.getString("errorcode");
        String error = handler.getString("responsedata");
        boolean timeout = handler.getBoolean("readTimeoutTermination", false);

        try {
            if (WebSocketClient.workerHandler != null) {
                // Removing the timeout first stops a delayed timeout task from posting a second
                // result after this one.
                WebSocketClient.workerHandler.removeCallbacks(this.client.timeoutTask);
            }
        } catch (Exception e) {
        }

        this.client.closeOnError(error, response, errCode);
        WebSocketClient.workerHandler = null;

        // The timeout path forces a disconnect even if a send is still marked in progress.
        if(timeout)
        {
            GatewayConnection.getInstance(this.client.context).disconnect();
        }

        // Unregistering the callback before quitting the looper keeps GatewayConnection from
        // posting to a dead thread. Clearing busy last frees the client for a new send.
        GatewayConnection.getInstance(this.client.context).setCallbackHandler((Handler)null);
        WebSocketClient.workerThread.quit();
        WebSocketClient.workerThread = null;
        WebSocketClient.busy = false;
    }
}
