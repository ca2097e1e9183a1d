/*
 * Runs on the worker thread and passes its captured text to the shared GatewayConnection, which
 * sends it now or queues it until connection.
 */
package com.mivanor.sdk.network;

class SendTextTask implements Runnable {
    final WebSocketClient client;
    final String text;

    SendTextTask(WebSocketClient client, String text) {
        this.client = client;
        this.text = text;
    }

    public void run() {
        GatewayConnection.getInstance(this.client.context).sendText(this.text);
    }
}
