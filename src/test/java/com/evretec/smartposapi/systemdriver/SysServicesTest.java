package com.evretec.smartposapi.systemdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;
import com.evretec.logger.LoggerService;
import com.evretec.mtms.MtmsService;
import com.evretec.smartposapi.barcode.BarcodeScanner;
import com.evretec.smartposapi.license.LicenseApi;
import com.evretec.smartposapi.license.LicenseType;
import com.evretec.smartposapi.logger.LogConfigList;
import com.evretec.smartposapi.logger.LoggerController;
import com.evretec.updateservice.DriveUpdateService;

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

// Jobs served by the other apps' services (driver update, MTMS switch, logger) and the feature licence.
@RunWith(RobolectricTestRunner.class)
public class SysServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private void register(String action, String pkg, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(pkg), new ComponentName(pkg, action), binder);
    }

    @Test
    public void updatesADriverThroughTheUpdateService() throws Exception {
        register("com.evretec.aidlserver.UpdateService", "com.evretec.updateservice",
                new DriveUpdateService("K21APP:1.0.0"));
        SystemDriveUpdate update = SystemDriveUpdate.getInstance(app);
        assertTrue(update.init());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        DriveUpdateListener listener = new DriveUpdateListener() {
            public void onEndUpdate(boolean success, String message) {
                messages.add(success + " " + message);
            }

            public void onProgressMessage(String message) {
            }
        };
        File pkg = folder.newFile("K21APP_1.2.0.bin");
        assertTrue(update.updatePackage(pkg.getPath(), listener));
        assertEquals("[true K21APP:1.2.0]", messages.toString());
        assertEquals("K21APP:1.2.0", update.getTmDriveVer());
        assertEquals(1, update.getUpdateResult().size());
        update.updatePackage(new File(folder.getRoot(), "none_1.0.bin").getPath(), listener);
        assertTrue(messages.get(1).startsWith("false"));
    }

    @Test
    public void switchesMtmsThroughTheMtmsApp() {
        register("com.evretec.aidl.MtmsInterface", "com.evretec.mtms", new MtmsService());
        MtmsInterfaceDriver driver = MtmsInterfaceDriver.getInstance(app);
        assertFalse(driver.setMtmsEnableVal(false));
        assertTrue(driver.init());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(driver.getMtmsEnableVal());
        assertTrue(driver.setMtmsEnableVal(false));
        assertFalse(driver.getMtmsEnableVal());
    }

    @Test
    public void collectsAndExportsLogsThroughTheLoggerService() throws Exception {
        LoggerService service = new LoggerService();
        register("com.evretec.aidl.logger.ILogAidlInterface", "com.evretec.logger", service);
        List<Integer> results = new ArrayList<>();
        LoggerController controller = new LoggerController(app);
        LogConfigList configs = new LogConfigList();
        CollectorConfig collector = new CollectorConfig(folder.newFolder("logs").getPath(), CollectorConfig.DISPATCHER_TYPE_SINGLE);
        assertEquals(CollectorConfig.RESULT_NOT_BINDING, controller.setup(collector, configs));
        assertEquals(CollectorConfig.RESULT_BIND_SUCCESS, controller.bind(new OnLoggerRunningListenner.Stub() {
            public void onClear(int result, CollectorConfig c, List<LogConfig> config) {
                results.add(result);
            }

            public void onSetup(int result) {
                results.add(result);
            }

            public void onStarted(int result) {
            }

            public void onStoped(int result) {
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(configs.addConfig(new LogConfig.Builder("").collectorType(LogConfig.COLLECTOR_TYPE_RADIO).build()));
        assertTrue(configs.addConfig(new LogConfig.Builder("").collectorType(LogConfig.COLLECTOR_TYPE_LOGGER).build()));
        assertFalse(configs.addConfig(new LogConfig.Builder("").collectorType(LogConfig.COLLECTOR_TYPE_LOGGER).build()));
        assertEquals(CollectorConfig.RESULT_SETUP_SUCCESS, controller.setup(collector, configs));
        assertEquals(CollectorConfig.RESULT_START_SUCCESS, controller.start());
        service.collect(LogConfig.COLLECTOR_TYPE_LOGGER, "main line");
        service.collect(LogConfig.COLLECTOR_TYPE_RADIO, "radio line");
        assertEquals(CollectorConfig.RESULT_STOP_SUCCESS, controller.stop());

        String[] exported = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        controller.exportLog(folder.getRoot().getPath(), "all.txt", (ok, path) -> {
            exported[0] = path;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("main line\nradio line\n", new String(Files.readAllBytes(new File(exported[0]).toPath())));
        controller.clear();
        assertEquals("[" + CollectorConfig.RESULT_SETUP_SUCCESS + ", " + CollectorConfig.RESULT_CLEAR_SUCCESS + "]", results.toString());
    }

    @Test
    public void refusesAFeatureWithoutAValidLicence() {
        int[] status = {1};
        LicenseApi.activate(app, LicenseType.ID_CARD, ret -> status[0] = ret);
        assertEquals(-9, status[0]);
        assertFalse(LicenseApi.isAuthorized(app, LicenseType.FACE));
        BarcodeScanner.getInstance().activate(1, "none", new byte[] {1}, ret -> status[0] = ret);
        assertEquals(-9, status[0]);
        assertFalse(BarcodeScanner.getInstance().isOpen(1));
    }
}
