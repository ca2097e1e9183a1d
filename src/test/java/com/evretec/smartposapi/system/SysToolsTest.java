package com.evretec.smartposapi.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.evretec.SoSDKManager;
import com.evretec.command.Transfer;
import com.evretec.command.f.TerminalCommand;
import com.evretec.command.protocol.SerialTransfer;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.HTTPRequestUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import evretec.serial.SecureProcessor;

// System tools: the second serial framing, the HTTP helper, path authorization, data backup through the privileged
// shell, the factory reset, the self test.
@RunWith(RobolectricTestRunner.class)
public class SysToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void talksToTheDeviceInTheSecondFraming() throws Exception {
        SecureProcessor.reset().second.setStatus((byte) 0x05);
        assertTrue(SerialTransfer.getInstance().open());
        TerminalCommand terminal = TerminalCommand.getInstance();
        assertTrue(terminal.initialize());
        assertTrue(terminal.ping());
        assertArrayEquals(new byte[] {0x10, 0x19, 0x05}, terminal.getStatus());
        assertTrue(terminal.setAsciiField("TERM-7"));
        assertEquals("\u0010\u0008TERM-7", new String(terminal.getInfo()));
        assertArrayEquals(new byte[] {0x1B, 0x40}, terminal.transmit(new byte[] {0x1B, 0x40}));
    }

    @Test
    public void postsAndGetsOverHttp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] answer = (exchange.getRequestMethod() + " " + body).getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("POST sn=X990", HTTPRequestUtil.httpPostInfo(base + "/echo", Collections.singletonMap("sn", "X990")));
            assertEquals("POST {\"a\":1}", HTTPRequestUtil.httpPostJson(base + "/echo", "{\"a\":1}"));
            assertEquals("GET ", HTTPRequestUtil.httpGetInfo(base + "/echo", 2000, 2000));
            assertTrue(HTTPRequestUtil.httpGetInfo(base + "/none", 2000, 2000).contains("\"status\":-1"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void authorizesOnlyAppDataPaths() {
        PathAuthorizationUtil util = PathAuthorizationUtil.getInstance();
        assertEquals(PathAuthorizationUtil.ERRCODE_ARGUMENT_ERROR, util.authorFile("", "w.data"));
        assertEquals(PathAuthorizationUtil.ERRCODE_ARGUMENT_ERROR, util.authorFile("/sdcard/files", "w.data"));
    }

    @Test
    public void backsUpAndRestoresAnAppsDataThroughThePrivilegedShell() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = folder.newFolder("data");
        File file = new File(data, context.getPackageName() + "/files/w.data");
        assertTrue(file.getParentFile().mkdirs());
        Files.write(file.toPath(), "trip 42".getBytes());
        SynchronizationUtil sync = new SynchronizationUtil(context);
        // the apps' data folder is the test's own, not /data/data/
        ReflectionHelpers.setField(sync, "dataPath", data.getPath() + File.separator);
        String backup = new File(folder.getRoot(), "backup.zip").getPath();
        assertEquals(SynchronizationUtil.CODE_SUCCESS, sync.backup(Collections.singletonList(context.getPackageName()), backup));
        Files.write(file.toPath(), "changed".getBytes());
        assertEquals(SynchronizationUtil.CODE_SUCCESS, sync.restore(backup));
        assertEquals("trip 42", new String(Files.readAllBytes(file.toPath())));

        // an output larger than the pipe's buffer does not hang the shell call
        ExecutorService shell = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> longOutput = shell.submit(() -> ShellMonitor.executeCmd("seq 1 100000"));
            assertTrue(longOutput.get(30, TimeUnit.SECONDS));
        } finally {
            shell.shutdownNow();
        }
    }

    @Test
    public void resetsToFactoryWithTheKeyAreaFormatted() throws Exception {
        SecureProcessor.reset();
        Application app = RuntimeEnvironment.getApplication();
        Transfer.getInstance().bindService(app);
        Ped ped = Ped.getInstance();
        assertTrue(ped.loadPlainDesKey((byte) 2, "0123456789ABCDEFFEDCBA9876543210"));
        assertTrue(ped.isKeyExist(6, 2));
        assertEquals(0, FactoryResetUtil.resetFactory(app));
        assertFalse(ped.isKeyExist(6, 2));
        assertEquals("android.intent.action.MASTER_CLEAR", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void selfTestReportsEachDeviceAndRefusesKeysOnAnOldService() throws Exception {
        SecureProcessor device = SecureProcessor.reset();
        Context context = RuntimeEnvironment.getApplication();
        Transfer.getInstance().bindService(context);
        device.cards.insertCard(new byte[] {0x3B, 0x02, 0x14, 0x50}, Collections.emptyMap());
        device.printer.setPaper(false);
        SystemSettings settings = SystemSettings.getInstance();
        ((ShadowContextImpl) Shadow.extract(((Application) context).getBaseContext())).setSystemService("SoSDKService", new SoSDKManager());
        assertTrue(settings.init(context));
        String report = new String(Files.readAllBytes(Paths.get(settings.getSelfTestReport())));
        assertTrue(report, report.contains("msr=1\niccCardReader=1\n"));
        assertTrue(report, report.contains("printer=0\npinpad=1\nserialPort=1\n"));
        device.printer.setPaper(true);
        assertTrue(new String(Files.readAllBytes(Paths.get(settings.getSelfTestReport()))).contains("printer=1"));
        assertEquals(SystemSettings.CODE_ERROR_NOSUPPORT, settings.setKeyBackState(false));
        assertEquals(SystemSettings.CODE_SET_STATE_TRUE, settings.setKeyPowerState(false));
    }
}
