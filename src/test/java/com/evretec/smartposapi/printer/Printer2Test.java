package com.evretec.smartposapi.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evretec.command.Transfer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import evretec.serial.SecureProcessor;

// Printing with Printer2: text drawn through FreeTypeLib, images and codes, sent with PrinterCommand to the
// stand-in printer, whose paper is read back.
@RunWith(RobolectricTestRunner.class)
public class Printer2Test {
    private final Printer2 printer = Printer2.getInstance();
    private SecureProcessor device;

    @Before
    public void setUp() {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void printsTextImageAndCodesOntoThePaper() throws Exception {
        assertEquals(PrintRespCode.Print_Success, printer.initPrinter());
        assertEquals(0, printer.appendPrnStr("Flash", FontLattice.TWENTY_FOUR, false));
        assertEquals(0, printer.appendImage(bar(100, 8)));
        assertEquals(0, printer.appendQrCode(0, 160, 160, "TRIP-42"));
        assertEquals(0, printer.appendBarCode(300, 60, 0, 2, "0042"));
        assertEquals(-2, printer.appendBarCode(300, 60, 0, 2, ""));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());

        List<byte[]> paper = device.printer.tearOff();
        assertEquals(24 + 8 + 160 + 60, paper.size());
        assertTrue(dots(paper, 0, 24, 0, 60) > 100);
        assertEquals(0, dots(paper, 0, 24, 60, 384));
        assertEquals(8 * 100, dots(paper, 24, 32, 0, 384));
        assertEquals("TRIP-42", decode(paper, 32, 192, new QRCodeReader()));
        assertEquals("0042", decode(paper, 192, 252, new Code128Reader()));

        assertTrue(printer.takePaperLine(2));
        assertEquals(48, device.printer.tearOff().size());
        printer.setPrintGrayLevel(5);
        assertEquals(5, printer.getPrintGrayLevel());
    }

    @Test
    public void withoutPaperThePrintReportsPaperLackAndResumesOnceLoaded() throws Exception {
        device.printer.setPaper(false);
        assertEquals(PrintRespCode.Printer_PaperLack, printer.getPrinterStatus());
        printer.appendImage(bar(100, 40));
        assertEquals(PrintRespCode.Printer_PaperLack, printer.startPrint());
        assertTrue(device.printer.tearOff().isEmpty());

        device.printer.setPaper(true);
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        assertEquals(40, device.printer.tearOff().size());
        assertEquals(PrintRespCode.Print_NO_CONTENT, printer.startPrint());

        device.printer.setHot(true);
        printer.appendImage(bar(100, 8));
        assertEquals(PrintRespCode.Printre_TooHot, printer.startPrint());
    }

    private static Bitmap bar(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    private static int dots(List<byte[]> paper, int fromLine, int toLine, int fromDot, int toDot) {
        int count = 0;
        for (int y = fromLine; y < toLine; y++) {
            for (int x = fromDot; x < toDot; x++) {
                count += (paper.get(y)[x / 8] >> (7 - x % 8)) & 1;
            }
        }
        return count;
    }

    // The lines as an image with a white margin, read by zxing.
    private static String decode(List<byte[]> paper, int fromLine, int toLine, Reader reader) throws Exception {
        int margin = 16;
        int width = 384 + 2 * margin;
        int height = toLine - fromLine + 2 * margin;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int line = y - margin + fromLine;
                int dot = x - margin;
                boolean black = line >= fromLine && line < toLine && dot >= 0 && dot < 384
                        && dots(paper, line, line + 1, dot, dot + 1) == 1;
                pixels[y * width + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return reader.decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
