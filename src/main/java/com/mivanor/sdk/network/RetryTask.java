package com.mivanor.sdk.network;

/** Opens the gateway websocket (blocking); failures come back through SocketEventListener.onConnectError. */
class RetryTask extends GatewayConnection.ConnectionOpener {

    public void run() {
        try {
            GatewayConnection.webSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            GatewayConnection.reconnectAttempts = 0;
        }
    }
}
