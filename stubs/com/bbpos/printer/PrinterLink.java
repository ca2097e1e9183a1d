/*
 * Stand-in for the Bluetooth (v2, serial port profile) link to the SimplyPrint printer (a device boundary, not a
 * part of this program): connect() reaches the stand-in printer (SimplyPrinter) in this process when it is switched
 * on, write() hands it the phone's bytes, and its answers come back through the Receiver on the printer's thread.
 */
package com.bbpos.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class PrinterLink {
    /** Takes the bytes the printer sends. */
    public interface Receiver {
        void onReceive(byte[] data);
    }

    private final Receiver receiver;
    private volatile boolean connected;

    public PrinterLink(Context context, Receiver receiver) {
        this.receiver = receiver;
    }

    public boolean connect(BluetoothDevice device) {
        SimplyPrinter printer = SimplyPrinter.getInstance();
        if (!printer.isSwitchedOn()) {
            return false;
        }
        printer.connect(this);
        connected = true;
        return true;
    }

    public void close() {
        connected = false;
        SimplyPrinter.getInstance().disconnect(this);
    }

    public boolean isConnected() {
        return connected;
    }

    public void write(byte[] data) {
        if (connected) {
            SimplyPrinter.getInstance().receive(data);
        }
    }

    void deliver(byte[] data) {
        if (connected) {
            receiver.onReceive(data);
        }
    }
}
