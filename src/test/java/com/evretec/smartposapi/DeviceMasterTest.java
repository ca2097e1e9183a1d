package com.evretec.smartposapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import evretec.serial.SecureProcessor;

// Init and device state, the printer's read from the stand-in secure processor.
@RunWith(RobolectricTestRunner.class)
public class DeviceMasterTest {

    @Test
    public void reportsTheStateOfEachDevice() {
        SecureProcessor device = SecureProcessor.reset();
        DeviceMaster master = DeviceMaster.getInstance();
        assertTrue(master.init(RuntimeEnvironment.getApplication()));

        assertEquals(DeviceState.CODE_NORMAL, master.getDeviceState(DeviceMaster.PRINTER).getStateCode());
        device.printer.setPaper(false);
        assertEquals(DeviceState.CODE_PRINTER_PAPER_OUT, master.getDeviceState(DeviceMaster.PRINTER).getStateCode());
        device.printer.setPaper(true);
        device.printer.setHot(true);
        assertEquals(DeviceState.CODE_PRINTER_HOT, master.getDeviceState(DeviceMaster.PRINTER).getStateCode());

        List<DeviceState> all = master.getAllDeviceStates();
        assertEquals(10, all.size());
        assertEquals(DeviceMaster.PRINTER, all.get(4).getStateType());
        assertEquals("V" + BuildConfig.VERSION_NAME, master.getApiVersionName());
    }
}
