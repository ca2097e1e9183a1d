package com.bbpos.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The rules under the reader protocol: the packet frame, its CRC-8, the LRC and the BER-TLV reading.
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void checksumsMatchTheirStandardCheckValues() {
        assertEquals((byte) 0xF4, Checksum.crc8("123456789".getBytes()));
        assertEquals(0x26, Checksum.checksum(new byte[] {0x12, 0x34}));
        assertEquals(0x00, Checksum.checksum(new byte[] {0x5A, 0x5A}));
    }

    @Test
    public void framesCarryTheirPacketAndDamagedFramesAreRefused() {
        byte[] frame = new Packet((byte) 0x7B, (byte) 0x00, new byte[] {0x04, 0x02, 0x03}).toBytes();
        assertEquals(10, frame.length);
        assertEquals(10, Packet.frameLength(frame, 0, 3));
        Packet packet = Packet.fromBytes(frame);
        assertEquals((byte) 0x7B, packet.command());
        assertArrayEquals(new byte[] {0x04, 0x02, 0x03}, packet.payload());

        frame[6] ^= 0x01;
        assertNull(Packet.fromBytes(frame));
        frame[6] ^= 0x01;
        frame[frame.length - 1] = 0x00;
        assertNull(Packet.fromBytes(frame));
    }

    @Test
    public void tlvReadsLongTagsLongLengthsAndTemplates() {
        List<TlvNode> nodes = TlvParser.parse("FF8242810D" + "DF824A05A000000003" + "9F220192" + "5A024761");
        assertEquals(2, nodes.size());
        assertEquals("FF8242", nodes.get(0).tag);
        assertEquals(2, nodes.get(0).children.size());
        assertEquals("A000000003", TlvParser.find(nodes, "df824a").value);
        assertEquals("92", TlvParser.find(nodes, "9F22").value);
        assertEquals("4761", TlvParser.find(nodes, "5A").value);
        assertNull(TlvParser.find(nodes, "9F06").value);
    }
}
