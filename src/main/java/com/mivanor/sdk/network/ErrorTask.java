package com.mivanor.sdk.network;

import android.content.Intent;

import com.mivanor.sdk.network.errors.ErrorMessages;

/** Reports the gateway state "disconnected" to the connection listener and as broadcast. */
class ErrorTask implements Runnable {

    public void run() {
        final String state = ErrorMessages.getMessage(GatewayConnection.appContext, 10009);
        Intent intent = new Intent("com.mswipeWisepad.connection.status");
        intent.putExtra("state", state);
        GatewayConnection.appContext.sendBroadcast(intent);
        final MSGatewayConnectionListener listener = GatewayConnection.getInstance(GatewayConnection.appContext).connectionListener;
        if (listener != null) {
            GatewayConnection.mainHandler.post(new Runnable() {
                public void run() {
                    listener.disConnect(state);
                }
            });
        }
    }
}
