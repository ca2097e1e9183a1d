/*
 * Stand-in of the secure processor's thermal printer (not a part of this program): its state, the status byte
 * that reports it (0x00 ready; 0x08 out of paper, 0x20 too hot, 0x40 busy, 0x80 low voltage) and the paper it
 * prints on, 384 dots a line, which a run or test reads back with tearOff. Bitmaps (1B 50, mode 'M': header of
 * width, height and left offset in BCD, then the lines, each width/8 bytes rounded up) go onto the paper and
 * paper feeds (1B 46 'L') add blank lines, unless the status is not ready; the answer is the status. Texts
 * (mode 'Z', and scripts, mode 'J', printed as their text; no header, the GBK text after the 8 reserved bytes) go
 * onto the paper line by line, drawn with java.awt's sans-serif font, 16 dots high for fonts 1 and 3 (1B 54),
 * else 24, aligned as 1B 53 sets (1 left, 2 centre, 3 right). The other print modes (the device's own pictures)
 * and the device-drawn codes (1B 57) are not done ("02" / "01"). Parameters (1B 51 / 1B 52) are kept.
 */
package evretec.serial;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterCommands {
    public static final int LINE_BYTES = 48;
    private static final int FEED_LINE_DOTS = 24;

    private boolean paper = true;
    private boolean hot;
    private boolean busy;
    private boolean lowVoltage;
    private final List<byte[]> lines = new ArrayList<>();
    private final Map<Integer, Byte> parameters = new HashMap<>();
    private byte align = 1;
    private byte font;

    PrinterCommands(SecureProcessor device) {
        device.register(0x1B, 0x47, params -> new byte[] {status()});
        device.register(0x1B, 0x55, params -> new byte[] {status()});
        device.register(0x1B, 0x49, params -> {
            busy = false;
            return null;
        });
        device.register(0x1B, 0x50, this::print);
        device.register(0x1B, 0x46, params -> {
            if (status() == 0 && params[0] == 'L') {
                for (int i = 0; i < (params[1] & 0xFF) * FEED_LINE_DOTS; i++) {
                    lines.add(new byte[LINE_BYTES]);
                }
            }
            return null;
        });
        device.register(0x1B, 0x51, params -> {
            parameters.put((int) params[0], params[1]);
            return null;
        });
        device.register(0x1B, 0x52, params -> new byte[] {parameters.getOrDefault((int) params[0], (byte) 0)});
        device.register(0x1B, 0x53, params -> {
            align = params[0];
            return null;
        });
        device.register(0x1B, 0x54, params -> {
            font = params[0];
            return null;
        });
    }

    /** [mode, x, b] LL header [8 bytes] LL lines */
    private byte[] print(byte[] params) throws SecureProcessor.Refusal {
        byte[] header = TerminalCommands.llvarData(params, 3);
        if ((params[0] == 'Z' || params[0] == 'J') && header.length == 0) {
            return printText(new String(TerminalCommands.llvarData(params, 3 + 2 + 8), Charset.forName("GBK")));
        }
        if (params[0] != 'M' || header.length != 6) {
            throw new SecureProcessor.Refusal("02");
        }
        byte[] data = TerminalCommands.llvarData(params, 3 + 2 + header.length + 8);
        int width = bcd(header, 0);
        int height = bcd(header, 2);
        int offset = bcd(header, 4);
        int lineBytes = (width + 7) / 8;
        if (data.length < lineBytes * height) {
            throw new SecureProcessor.Refusal("02");
        }
        byte status = status();
        for (int y = 0; status == 0 && y < height; y++) {
            byte[] line = new byte[LINE_BYTES];
            for (int x = 0; x < width && offset + x < LINE_BYTES * 8; x++) {
                if ((data[y * lineBytes + x / 8] & (0x80 >> (x % 8))) != 0) {
                    line[(offset + x) / 8] |= (byte) (0x80 >> ((offset + x) % 8));
                }
            }
            lines.add(line);
        }
        return new byte[] {status};
    }

    private byte[] printText(String text) {
        byte status = status();
        int size = font == 1 || font == 3 ? 16 : 24;
        for (String row : status == 0 ? text.split("\n") : new String[0]) {
            BufferedImage image = new BufferedImage(LINE_BYTES * 8, size, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = image.createGraphics();
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
            int space = image.getWidth() - g.getFontMetrics().stringWidth(row);
            g.drawString(row, align == 2 ? space / 2 : align == 3 ? space : 0, size - g.getFontMetrics().getDescent());
            g.dispose();
            for (int y = 0; y < size; y++) {
                byte[] line = new byte[LINE_BYTES];
                for (int x = 0; x < image.getWidth(); x++) {
                    if ((image.getRGB(x, y) & 0xFFFFFF) != 0) {
                        line[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                lines.add(line);
            }
        }
        return new byte[] {status};
    }

    private static int bcd(byte[] data, int offset) {
        return TerminalCommands.bcd(data[offset]) * 100 + TerminalCommands.bcd(data[offset + 1]);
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

    /** The lines printed since the last tear-off, 384 dots each, the first dot in the high bit. */
    public List<byte[]> tearOff() {
        List<byte[]> printed = new ArrayList<>(lines);
        lines.clear();
        return printed;
    }
}
