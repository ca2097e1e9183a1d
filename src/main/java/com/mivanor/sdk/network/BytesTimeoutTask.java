/*
 * Runs on the worker thread's Handler after the configured delay and reports a read timeout for a
 * pending byte send through the client.
 */
package com.mivanor.sdk.network;

class BytesTimeoutTask implements Runnable {
    final WebSocketClient client;

    BytesTimeoutTask(WebSocketClient client) {
        this.client = client;
    }

    public void run() {
        this.client.sendTimeoutError();
    }
}
