package com.bbpos.simplyprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The SimplyPrint framing: the check byte, the stuffing of AA / BB / CC, and frames read back from the printer.
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    @Test
    public void checkByteIsTheCrc8OfTheContent() {
        assertEquals((byte) 0xF4, Checksum.compute("123456789".getBytes()));
    }

    @Test
    public void framingBytesInsideAPacketAreStuffed() {
        new SimplyPrintController(RuntimeEnvironment.getApplication(), null);
        byte chk = Checksum.compute(new byte[] {0x5A, (byte) 0x81, 0x00, 0x03, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC});
        byte[] expected = {(byte) 0xAA, 0x5A, (byte) 0x81, 0x00, 0x03, (byte) 0xCC, (byte) 0xAA, (byte) 0xCC, (byte) 0xBB,
                (byte) 0xCC, (byte) 0xCC, chk, (byte) 0xBB};
        assertArrayEquals(expected, PacketCodec.buildPacket((byte) 0x5A, (byte) 0x01, new byte[] {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC}));
        byte simpleChk = Checksum.compute(new byte[] {(byte) 0xF1, 0x08, 0x00});
        assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xF1, 0x08, 0x00, simpleChk, (byte) 0xBB},
                new SimpleCommandPacket((byte) 0x08, (byte) 0x00).toBytes());
    }

    @Test
    public void framesFromThePrinterAreUnstuffedAndChecked() {
        byte chk = Checksum.compute(new byte[] {0x5B, 0x00, 0x02, (byte) 0xBB, 0x00});
        byte[] stuffed = {0x5B, 0x00, 0x02, (byte) 0xCC, (byte) 0xBB, 0x00, chk};
        Frame frame = Frame.fromBytes(stuffed);
        assertEquals(0x5B, frame.getType());
        assertArrayEquals(new byte[] {(byte) 0xBB, 0x00}, frame.getPayload());

        stuffed[5] = 0x01;
        assertNull(Frame.fromBytes(stuffed));
    }
}
