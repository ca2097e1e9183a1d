package com.evretec.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import evretec.serial.SecureProcessor;

// The older controllers: printing with PrinterController and Printer2Controller, scanning with ScannerController,
// against the stand-in secure processor.
@RunWith(RobolectricTestRunner.class)
public class PrinterScannerControllerTest {
    private SecureProcessor device;

    @Before
    public void setUp() {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void printerControllersPrintBitmapsAndText() throws Exception {
        PrinterController controller = PrinterController.getInstance();
        byte[] bitmap = new byte[2 * 4];
        Arrays.fill(bitmap, (byte) 0xFF);
        assertEquals(0, controller.printBitmap(16, 4, 8, bitmap));
        assertTrue(controller.takePaperLine(1));
        assertTrue(controller.setPrinterParam(PrinterController.PrinterAttribute.PRN_GRAYSET, 3));
        List<byte[]> paper = device.printer.tearOff();
        assertEquals(4 + 24, paper.size());
        assertArrayEquals(new byte[] {0, (byte) 0xFF, (byte) 0xFF, 0}, Arrays.copyOf(paper.get(0), 4));
        assertTrue(controller.setAligning(PrinterController.ALIGN_TYPE_RIGHT));
        assertEquals(0, controller.printString("AB\nCD"));
        paper = device.printer.tearOff();
        assertEquals(2 * 24, paper.size());
        assertTrue(paper.get(12)[47] != 0 && paper.get(12)[0] == 0);

        device.printer.setPaper(false);
        assertEquals(0x08, controller.getPrinterStatus());
        assertEquals(0x08, controller.printBitmap(16, 4, 0, bitmap));
        assertTrue(device.printer.tearOff().isEmpty());
        device.printer.setPaper(true);

        Printer2Controller controller2 = Printer2Controller.getInstance();
        assertTrue(controller2.initPrinter());
        controller2.appendPrintString("AB\n");
        assertEquals(PrintRespCode.Print_Success, controller2.startPrint());
        paper = device.printer.tearOff();
        assertEquals(24 + 3, paper.size());
        int dots = 0;
        for (byte[] line : paper) {
            dots += Integer.bitCount(line[0] & 0xFF) + Integer.bitCount(line[1] & 0xFF) + Integer.bitCount(line[2] & 0xFF);
            assertEquals(0, line[3] | line[47]);
        }
        assertTrue(dots > 50);
        controller2.appendPrintString("AB");
        assertEquals(PrintRespCode.Print_Success, controller2.startPrint());
        assertEquals(24 + 3, device.printer.tearOff().size());
    }

    @Test
    public void scannerControllerReadsThePresentedCode() throws Exception {
        ScannerController scanner = ScannerController.getInstance();
        device.scanner.present("TRIP-42");
        assertArrayEquals("TRIP-42".getBytes(), scanner.QRCode((byte) 5));
        try {
            scanner.QRCode((byte) 1);
            fail();
        } catch (SDKException e) {
            assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0], e.getErrCode());
        }

        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            device.scanner.present("ITEM-7");
        }).start();
        assertArrayEquals("ITEM-7".getBytes(), scanner.QRCode2((byte) 3));
        assertFalse(device.scanner.isOn());
        try {
            scanner.QRCode2((byte) 1);
            fail();
        } catch (SDKException e) {
            assertEquals(SDKException.COMMUNICATE_ERROR_TIMEOUT[0], e.getErrCode());
        }
        assertFalse(device.scanner.isOn());
    }
}
