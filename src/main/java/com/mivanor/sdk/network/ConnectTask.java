package com.mivanor.sdk.network;

import android.content.Intent;

import com.mivanor.sdk.network.errors.ErrorMessages;

/** Reports the gateway state "connected" to the connection listener and as broadcast. */
class ConnectTask implements Runnable {

    public void run() {
        final String state = broadcast(10008);
        final MSGatewayConnectionListener listener = GatewayConnection.getInstance(GatewayConnection.appContext).connectionListener;
        if (listener != null) {
            GatewayConnection.mainHandler.post(() -> listener.Connected(state));
        }
    }

    /** Sends the gateway state of the message {@code id} as the connection-status broadcast and returns it. */
    static String broadcast(int id) {
        String state = ErrorMessages.getMessage(GatewayConnection.appContext, id);
        Intent intent = new Intent("com.mswipeWisepad.connection.status");
        intent.putExtra("state", state);
        GatewayConnection.appContext.sendBroadcast(intent);
        return state;
    }
}
