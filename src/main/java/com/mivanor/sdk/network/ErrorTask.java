package com.mivanor.sdk.network;

/** Reports the gateway state "disconnected" to the connection listener and as broadcast. */
class ErrorTask implements Runnable {

    public void run() {
        final String state = ConnectTask.broadcast(10009);
        final MSGatewayConnectionListener listener = GatewayConnection.getInstance(GatewayConnection.appContext).connectionListener;
        if (listener != null) {
            GatewayConnection.mainHandler.post(() -> listener.disConnect(state));
        }
    }
}
