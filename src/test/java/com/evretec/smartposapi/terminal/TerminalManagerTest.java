package com.evretec.smartposapi.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evretec.SoSDKManager;
import com.evretec.command.Transfer;
import com.evretec.smartposapi.device.TerminalMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import evretec.serial.SecureProcessor;
import evretec.serial.TerminalCommands;

// The terminal's own jobs through TerminalManager, against the stand-in secure processor.
@RunWith(RobolectricTestRunner.class)
public class TerminalManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TerminalManager terminal = TerminalManager.getInstance();
    private SecureProcessor device;

    @Before
    public void setUp() {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(context);
    }

    @Test
    public void readsAndSetsTheTerminalsState() throws Exception {
        assertEquals(device.terminal.getFirmwareVersion(), terminal.getDeviceInfo().getFirmwareVersion().trim());
        assertEquals(device.terminal.getSerialNumber(), terminal.getSN());
        TerminalMessage message = new TerminalMessage();
        assertEquals(device.terminal.getSerialNumber(), message.getModel_num());
        assertEquals(terminal.getDeviceInfo().getSpliceVersion(), message.getFirmware_ver());

        terminal.beep(TerminalManager.BEEP_MODE_NORMAL);
        terminal.beepCustom(2, 1500, 100, 50);
        assertEquals(1500, device.terminal.getLastBeepHz());
        assertTrue(device.terminal.getBeepCount() >= 3);

        assertTrue(terminal.indicatorLight(TerminalManager.INDICATOR_LIGHT_COLOR_RED,
                TerminalManager.INDICATOR_LIGHT_OPERATION_TWINKLE));
        assertEquals(TerminalCommands.LIGHT_TWINKLE, device.terminal.getLight(TerminalCommands.LIGHT_RED));

        assertTrue(terminal.setSystemTime("20261210120000"));
        assertEquals(device.terminal.getTime(), terminal.getSystemTime());

        assertFalse(terminal.setProductCmd(TerminalManager.PRODUCT_SN, "X"));
        assertTrue(terminal.setProductCmd(TerminalManager.PRODUCT_PN, "PN-42"));
        assertEquals("PN-42", terminal.getProductCmd(TerminalManager.PRODUCT_PN).trim());

        ShadowContextImpl host = Shadow.extract(((Application) context).getBaseContext());
        host.setSystemService("SoSDKService", new SoSDKManager());
        terminal.setKeyHomeState(context, false);
        assertFalse(terminal.getKeyHomeState(context));

        assertEquals(TerminalManager.SAFEMODE_NO_SECURITY_ATTACK, terminal.getSafeMode());
        device.terminal.setSecurityStatus(1);
        assertEquals(TerminalManager.SAFEMODE_HARDWARE_SECURITY_ATTACK, terminal.getSafeMode());

        terminal.check("12345678");
        assertEquals("12345678", device.terminal.getLineId());
    }

    @Test
    public void updatesTheFirmwareAndDownloadsFiles() throws Exception {
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        assertTrue(terminal.oneStepUpdateK21(new ByteArrayInputStream(image)));
        assertArrayEquals(image, device.terminal.getFirmwareImage());
        assertFalse(terminal.isOnUpdateK21());

        Ended file = new Ended();
        terminal.downloadFile("font.bin", new ByteArrayInputStream(image), file);
        assertTrue(file.await());
        assertArrayEquals(image, device.terminal.getFile("font.bin"));

        Ended broken = new Ended();
        terminal.downloadFile("logo.bin", new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10) {
                    return 1;
                }
                throw new IOException("connection reset");
            }
        }, broken);
        assertFalse(broken.await());
        assertNull(device.terminal.getFile("logo.bin"));
    }

    private static class Ended implements OnUpdateCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        private boolean success;

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(String code, String message) {
            done.countDown();
        }

        @Override
        public void onEndUpdate(boolean success) {
            this.success = success;
            done.countDown();
        }

        boolean await() throws InterruptedException {
            return done.await(30, TimeUnit.SECONDS) && success;
        }
    }
}
