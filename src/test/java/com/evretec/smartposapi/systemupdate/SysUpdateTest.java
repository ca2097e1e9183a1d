package com.evretec.smartposapi.systemupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemProperties;

import com.evretec.mtmsserver.UpdateServer;
import com.evretec.smartposapi.systemupdate.util.CommonConst;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.StrategyDaoImpl;
import com.evretec.smartposapi.systemupdate.util.oem.OemUpdateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import evretec.serial.SecureProcessor;

// Remote update: the terminal reports to the update platform (TLV over TCP), keeps the tasks it is given,
// downloads and checks the package and hands it to the installer.
@RunWith(RobolectricTestRunner.class)
public class SysUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsTheTerminalAndKeepsTheServersTasks() throws Exception {
        SecureProcessor device = SecureProcessor.reset();
        // the platform's port is the one the code sets; its address is the one given to upTermInfos
        UpdateServer server = new UpdateServer(7080);
        try {
            File pkg = folder.newFile("oem.zip");
            Files.write(pkg.toPath(), "oem package".getBytes());
            server.publish("OEM", "V1.2.3_A", pkg);
            SysUpdateManager manager = SysUpdateManager.getInstance(app);
            List<UpdateAppInfo> apps = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            assertTrue(manager.upTermInfos(new OnUpInfoCallback() {
                public void onUpEnd(boolean isCanUpdate, List<UpdateAppInfo> list, boolean isWifi, int seconds) {
                    apps.addAll(list);
                    done.countDown();
                }

                public void onError(String ecode, String emsg) {
                    errors.add(ecode);
                    done.countDown();
                }
            }, "127.0.0.1"));
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertEquals("[]", errors.toString());
            assertEquals(device.terminal.getSerialNumber(), server.getTerminals().get(0));
            assertEquals(1, apps.size());
            assertEquals("OEM", apps.get(0).getProgramid());
            assertEquals("V1.2.3_A", apps.get(0).getNewVer());
            assertEquals(pkg.length(), (long) apps.get(0).getDownloadSize());
            Strategy task = new StrategyDaoImpl(app).getAppTask("2").get(0);
            assertEquals("127.0.0.1:7080", task.getMirrors());

            // download (resumable, MD5 checked), then the OEM install, which refuses a package without its file list
            List<String> events = new ArrayList<>();
            CountDownLatch ended = new CountDownLatch(1);
            assertTrue(manager.downloadAndUpdate(new OnSysUpdateCallback() {
                public void onProgressMessage(String message) {
                }

                public void onError(String ecode, String emsg) {
                    events.add("error " + ecode);
                }

                public void onEndUpdate(boolean allsuc) {
                    events.add("end " + allsuc);
                    ended.countDown();
                }
            }));
            assertTrue(ended.await(30, TimeUnit.SECONDS));
            assertEquals("[error -3, end false]", events.toString());
            File saved = new File(CommonConst.getAppPackagePath(task));
            assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(saved.toPath()));
            assertEquals("0", new StrategyDaoImpl(app).getAppTask("0").get(0).getDownloaded());

            // the splash write turns root access off again when done (dd fails here: no splash partition)
            new OemUpdateUtils(pkg.getPath()).logoCmd(pkg.getPath());
            assertEquals("0", SystemProperties.get("persist.sys.root_access"));
        } finally {
            server.close();
            FileOptUtil.deleteDir(CommonConst.SDCARD_ROOT_DIR_PATH);
        }
    }
}
