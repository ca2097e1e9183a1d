/*
 * Runnable that hands control back to its controller by calling processRequest when it runs.
 */
package com.mivanor.wisepad.sdk.device;

class ControllerInvokeTask implements Runnable {
    final MSWisepadDeviceController owner;

    ControllerInvokeTask(MSWisepadDeviceController controller) {
        super();
        this.owner = controller;
    }

    @Override
    public void run() {
        owner.processRequest();
    }
}
