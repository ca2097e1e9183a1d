/*
 * Runs on the worker thread's Handler after the configured delay and reports a read timeout for a
 * pending text send through the client.
 */
package com.mivanor.sdk.network;

class TextTimeoutTask implements Runnable {
    final WebSocketClient client;

    TextTimeoutTask(WebSocketClient client) {
        this.client = client;
    }

    public void run() {
        this.client.sendTimeoutError();
    }
}
