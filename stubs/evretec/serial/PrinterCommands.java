/*
 * Stand-in of the secure processor's printer commands (not a part of this program): the printer's state and
 * the status byte that reports it (0x00 ready; 0x08 out of paper, 0x20 too hot, 0x40 busy, 0x80 low voltage).
 */
package evretec.serial;

public class PrinterCommands {
    private boolean paper = true;
    private boolean hot;
    private boolean busy;
    private boolean lowVoltage;

    PrinterCommands(SecureProcessor device) {
        device.register(0x1B, 0x47, params -> new byte[] {status()});
        device.register(0x1B, 0x55, params -> new byte[] {status()});
        device.register(0x1B, 0x49, params -> {
            busy = false;
            return null;
        });
    }

    private byte status() {
        return (byte) ((paper ? 0 : 0x08) | (hot ? 0x20 : 0) | (busy ? 0x40 : 0) | (lowVoltage ? 0x80 : 0));
    }

    public void setPaper(boolean paper) {
        this.paper = paper;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
