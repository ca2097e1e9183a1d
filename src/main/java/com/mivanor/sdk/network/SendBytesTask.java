/*
 * Runs on the worker thread and passes its captured bytes to the shared GatewayConnection, which
 * sends them now or queues them until connection.
 */
package com.mivanor.sdk.network;

class SendBytesTask implements Runnable {
    final WebSocketClient client;
    final byte[] bytes;

    SendBytesTask(WebSocketClient client, byte[] bytes) {
        this.client = client;
        this.bytes = bytes;
    }

    public void run() {
        GatewayConnection.getInstance(this.client.context).sendBytes(this.bytes);
    }
}
