/*
 * Stand-in for the second serial-port library (evretec.serialport, not a part of this program): the port that
 * com.evretec.command.protocol.SerialTransfer extends, wired to the stand-in secure processor's second framing
 * (evretec.serial.SecondFraming) in this process instead of a tty. Reads answer as the library does:
 * 0 read, 2 timed out, 4 port not open.
 */
package evretec.serialport;

import evretec.serial.SecondFraming;
import evretec.serial.SecureProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortBase {
    private boolean open;

    private SecondFraming device() {
        return SecureProcessor.getInstance().second;
    }

    public boolean openPort(File path, int baudRate) throws IOException {
        open = true;
        return true;
    }

    public void close() {
        open = false;
    }

    public void write(byte[] data) throws IOException {
        if (!open) {
            throw new IOException("port closed");
        }
        device().receive(data);
    }

    public int readWithTimeoutAndLength(byte[] buffer, int length, long timeoutMs) throws IOException {
        if (!open) {
            return 4;
        }
        return device().read(buffer, length, timeoutMs) ? 0 : 2;
    }

    public int readWithTimeout(byte[] buffer, long timeoutMs) throws IOException {
        return readWithTimeoutAndLength(buffer, buffer.length, timeoutMs);
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                SerialPortBase.this.write(new byte[] {(byte) b});
            }
        };
    }
}
