package com.evretec.smartposapi.device.usagerecord;

import static org.junit.Assert.assertEquals;

import com.evretec.command.Transfer;
import com.evretec.smartposapi.device.TerminalMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Usage records over SQLite: counters kept by key, the derived failure counts and the per-app listing.
@RunWith(RobolectricTestRunner.class)
public class UsageRecordManagerTest {
    private final UsageRecordManager usage = UsageRecordManager.getInstance();

    @Before
    public void setUp() {
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void countsBootsAndShutdownsThroughTerminalMessage() throws Exception {
        TerminalMessage message = new TerminalMessage();
        int boots = usage.getBootEntry();
        message.updateBootEntry();
        message.updateNormalShountdownCounts();
        await(() -> usage.getBootEntry() == boots + 1 && usage.getNormalShuntdownCounts() >= 1);
        assertEquals(String.valueOf(boots + 1), message.getBootEntry());
    }

    @Test
    public void failuresAreAttemptsLessSuccessesAndCountersAreNotApps() throws Exception {
        usage.updateUsage(UsageRecordManager.IC_CARD_POT_COUNTS, 5);
        usage.updateUsage(UsageRecordManager.IC_CARD_FIND_COUNTS, 3);
        usage.updateUsage(UsageRecordManager.MAG_CARD_SUCC_FIND_COUNTS, 2);
        usage.updateUsage("com.example.shop", 120);
        await(() -> usage.getAppPrinterLength("com.example.shop") == 120 && usage.getIcCardFindCounts() == 3
                && usage.getIcCardOptCounts() == 5 && usage.getMagCardSuccFindCounts() == 2);

        assertEquals(2, usage.getIcCardFailCounts());
        assertEquals(2, UsageRecord.getIcCardFailCounts());
        assertEquals(1, usage.getAllAppPrinterLength().size());
        assertEquals("com.example.shop", usage.getAllAppPrinterLength().get(0).getPackageName());
        assertEquals(120, UsageRecord.getAppPrinterLength("com.example.shop"));
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
