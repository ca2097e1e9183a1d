package com.evretec.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.exception.SDKException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import evretec.serial.SecureProcessor;

// The link to the secure processor: Transfer over SerialTransfer and the frame codec, to the stand-in device.
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private SecureProcessor device;

    @Before
    public void setUp() {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sendsCommandsReadsAnswersAndWritesRawBytes() throws Exception {
        Response2 answer = Transfer.getInstance().translate(new byte[] {0x2F, 0x01}, new byte[] {1, 2, 3}, 2000,
                Transfer.TRANS_TYPE_SEND_READ);
        assertEquals(0, answer.getExecuteId());
        assertEquals("00", answer.getRespCode());
        assertEquals(0x01, answer.getCmd());
        assertArrayEquals(new byte[] {1, 2, 3}, answer.getParams());

        Response2 echo = Transfer.getInstance().translateForEcho(new byte[] {(byte) 0xF1, 0x01}, null, 500);
        assertEquals("00", echo.getRespCode());

        Transfer.getInstance().translate(new byte[] {0x1D, 0x08}, null, 0, Transfer.TRANS_TYPE_ONLY_SEND);
        assertEquals(1, device.terminal.getRestartCount());

        Transfer.getInstance().write("SUDO".getBytes());
        assertTrue(device.terminal.isBootMode());

        // the link keeps the device awake with the context it is given
        SerialTransfer.getInstance().setContext(RuntimeEnvironment.getApplication());
        SerialTransfer.getInstance().acquireWakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowPowerManager.getLatestWakeLock().release();
    }

    @Test
    public void baudRateModelsChooseTheRatePortOpensAt() throws Exception {
        Transfer.getInstance().setCustomBaudrateModel();
        Transfer.getInstance().translate(new byte[] {0x2F, 0x01}, null, 2000, Transfer.TRANS_TYPE_SEND_READ);
        assertEquals(115200, device.getBaudRate());

        Transfer.getInstance().setNormalBaudrateModel();
        Transfer.getInstance().translate(new byte[] {0x2F, 0x01}, null, 2000, Transfer.TRANS_TYPE_SEND_READ);
        assertEquals(3000000, device.getBaudRate());
        assertTrue(Transfer.getInstance().connect(115200));
    }

    @Test
    public void anUnknownCommandComesBackWithItsCodeAndCorruptFramesAreRefused() throws Exception {
        Response2 refused = Transfer.getInstance().translate(new byte[] {0x7E, 0x7E}, null, 2000,
                Transfer.TRANS_TYPE_SEND_READ);
        assertEquals("01", refused.getRespCode());

        ResponseCodeMap codec = new ResponseCodeMap();
        byte[] afterLength = {1, 0x1D, 0x0A, '0', '0', 9, ResponseCodeMap.ETX, 0};
        afterLength[7] = ResponseCodeMap.lrc(afterLength, 0, 7);
        assertEquals(0, codec.parseResponse(afterLength, new byte[] {0x1D, 0x0A}).getExecuteId());
        assertEquals(-1, codec.parseResponse(afterLength, new byte[] {0x1D, 0x0B}).getExecuteId());
        afterLength[afterLength.length - 1] ^= 0x55;
        assertEquals(-2, codec.parseFrame(afterLength).getExecuteId());

        try {
            SerialTransfer.getInstance().execute(new byte[] {0x7E, 0x7E}, null, 300, Transfer.TRANS_TYPE_ONLY_READ);
            fail("nothing to read");
        } catch (SDKException e) {
            assertEquals(SDKException.COMMUNICATE_ERROR_TIMEOUT[0], e.getErrCode());
        }
    }
}
