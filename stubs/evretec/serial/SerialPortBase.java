/*
 * Stand-in for the smart-POS serial-port library (evretec.serial, not a part of this program): the port that
 * SerialTransfer extends, wired to the stand-in secure processor (SecureProcessor) in this process instead of
 * a tty. readBytes answers as the library does: 0 read, 2 timed out, 4 port not open.
 */
package evretec.serial;

import java.io.File;
import java.io.IOException;

public class SerialPortBase {
    private boolean open;

    public boolean openPortFile(File path, int baudRate) throws IOException {
        open = SecureProcessor.getInstance().open(baudRate);
        return open;
    }

    public void closePort() {
        open = false;
    }

    public void sendBytes(byte[] data) throws IOException {
        if (!open) {
            throw new IOException("port closed");
        }
        SecureProcessor.getInstance().receive(data);
    }

    public void send(byte[] data) throws IOException {
        SecureProcessor.getInstance().receive(data);
    }

    public int readBytes(byte[] buffer, int length, int timeoutMs) {
        if (!open) {
            return 4;
        }
        return SecureProcessor.getInstance().read(buffer, length, timeoutMs) ? 0 : 2;
    }
}
