/*
 * Stand-in of the scanner behind the secure processor (not a part of this program), in the command group 3E
 * that com.evretec.command.scanner.ScannerCommand defines. A run or test holds codes in front of it with
 * present; each scan reads the first one. A waiting scan with no code in front is refused with "07" (timeout)
 * at once; a read that does not wait answers an empty code and leaves the scanner on until it is stopped.
 */
package evretec.serial;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScannerCommands {
    private final Queue<byte[]> codes = new ConcurrentLinkedQueue<>();
    private volatile boolean on;

    ScannerCommands(SecureProcessor device) {
        device.register(0x3E, 0x01, params -> {
            if (codes.isEmpty()) {
                throw new SecureProcessor.Refusal("07");
            }
            return TerminalCommands.llvar(codes.poll());
        });
        device.register(0x3E, 0x02, params -> {
            on = true;
            return TerminalCommands.llvar(codes.isEmpty() ? new byte[0] : codes.poll());
        });
        device.register(0x3E, 0x03, params -> {
            on = false;
            return new byte[] {0x00};
        });
    }

    public void present(String code) {
        codes.add(code.getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOn() {
        return on;
    }
}
