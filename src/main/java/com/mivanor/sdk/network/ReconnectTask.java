package com.mivanor.sdk.network;

/** Reports the gateway state "connecting" to the connection listener and as broadcast. */
class ReconnectTask implements Runnable {

    public void run() {
        final String state = ConnectTask.broadcast(10007);
        final MSGatewayConnectionListener listener = GatewayConnection.getInstance(GatewayConnection.appContext).connectionListener;
        if (listener != null) {
            GatewayConnection.mainHandler.post(() -> listener.Connecting(state));
        }
    }
}
