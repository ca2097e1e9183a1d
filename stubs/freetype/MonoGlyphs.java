/*
 * Stand-in for the FreeType library "FreeTypelib" (native, not a part of this program), with
 * stubs/native/FreeTypelib.c: that library's calls come here. It draws glyphs with java.awt as mono bitmaps of
 * size x size dots, row after row, the first dot in the high bit; characters below 255 are narrowed to half the
 * width where they are wider, as in the device's fonts. The font is the file named, or, where the device's font
 * file is not on this machine, the JVM's sans-serif font. One font is open at a time.
 */
package freetype;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MonoGlyphs {
    private static Font font;

    public static synchronized int init(String ttf) {
        File file = new File(ttf);
        if (!file.isFile()) {
            file = new File(File.separator, ttf);
        }
        try {
            font = file.isFile() ? Font.createFont(Font.TRUETYPE_FONT, file) : new Font(Font.SANS_SERIF, Font.PLAIN, 1);
            return 0;
        } catch (FontFormatException | IOException e) {
            font = null;
            return -1;
        }
    }

    public static synchronized int deinit() {
        font = null;
        return 0;
    }

    public static synchronized byte[] getCharMonoBitmap(int unicode, int size) {
        if (font == null || size <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setFont(font.deriveFont((float) size));
        String text = new String(Character.toChars(unicode));
        int width = unicode < 255 ? size / 2 : size;
        int advance = g.getFontMetrics().stringWidth(text);
        int baseline = size - g.getFontMetrics().getDescent();
        if (advance > width) {
            g.scale((double) width / advance, 1);
        }
        g.drawString(text, 0, baseline);
        g.dispose();
        byte[] bitmap = new byte[(size * size + 7) / 8];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0) {
                    int dot = y * size + x;
                    bitmap[dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return bitmap;
    }
}
