package com.evretec.smartposapi.card.rf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.command.Transfer;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import evretec.serial.RfCardCommands;
import evretec.serial.SecureProcessor;

// Contactless cards through their drivers, against the stand-in secure processor's contactless reader.
@RunWith(RobolectricTestRunner.class)
public class ContactlessCardsTest {
    private static final byte[] UID = {0x11, 0x22, 0x33, 0x44};
    private static final byte[] KEY_A = {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5};
    private SecureProcessor device;

    @Before
    public void setUp() {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nfcDriverFindsATypeACardAndExchangesApdus() throws Exception {
        byte[] aid = {(byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01};
        // with no card in the field, the search ends at its timeout
        CountDownLatch timedOut = new CountDownLatch(1);
        NfcDriver.getInstance().checkCard(1, (state, cardType, uid, atqa, sak) -> {
            if (state == NfcSearchCallback.RESULT_TIMEOUT) {
                timedOut.countDown();
            }
        });
        assertTrue(timedOut.await(5, TimeUnit.SECONDS));

        device.rf.presentCpuCard(RfCardCommands.TYPE_A, UID, new byte[] {0x3B, 0x00},
                Collections.singletonMap("A000000333010101", new byte[] {1}));
        CountDownLatch found = new CountDownLatch(1);
        Object[] result = new Object[5];
        NfcDriver.getInstance().checkCard(5, (state, cardType, uid, atqa, sak) -> {
            result[0] = state;
            result[1] = cardType;
            result[2] = uid;
            result[3] = atqa;
            result[4] = sak;
            found.countDown();
        });
        assertTrue(found.await(5, TimeUnit.SECONDS));
        assertEquals(NfcSearchCallback.RESULT_SUCCESS, result[0]);
        assertEquals(RfCardCommands.TYPE_A, result[1]);
        assertArrayEquals(UID, (byte[]) result[2]);
        assertArrayEquals(new byte[] {0x00, 0x04}, (byte[]) result[3]);
        assertArrayEquals(new byte[] {0x20}, (byte[]) result[4]);

        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01, 0x00};
        NfcCommInfo answer = NfcDriver.getInstance().nfcComm(NfcDriver.CARD_TYPE_RF_NFC, select);
        assertEquals(0, answer.getCode());
        byte[] data = answer.getData();
        assertArrayEquals(aid, Arrays.copyOfRange(data, 4, 12));
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(data, data.length - 2, data.length));
        assertTrue(NfcDriver.getInstance().nfcCardexist(NfcDriver.CARD_TYPE_RF_NFC));

        assertTrue(NfcDriver.getInstance().nfcPowerOff(NfcDriver.CARD_TYPE_RF_NFC));
        assertFalse(device.rf.isFieldOn());
        device.rf.removeCard();
        assertFalse(NfcDriver.getInstance().nfcCardexist(NfcDriver.CARD_TYPE_RF_NFC));
    }

    @Test
    public void mifareDriverAuthenticatesReadsWritesAndKeepsValues() throws Exception {
        byte[] memory = new byte[1024];
        System.arraycopy(KEY_A, 0, memory, 7 * 16, 6);
        byte[] value = {100, 0, 0, 0, (byte) 0x9B, -1, -1, -1, 100, 0, 0, 0, 5, (byte) 0xFA, 5, (byte) 0xFA};
        System.arraycopy(value, 0, memory, 5 * 16, 16);
        device.rf.presentMifare(UID, memory);
        MifareDriver mifare = MifareDriver.getInstance();

        mifare.certificationWithExternalKey((byte) 0x60, KEY_A, (byte) 4, UID);
        byte[] block = new byte[16];
        Arrays.fill(block, (byte) 0x5A);
        mifare.write((byte) 4, block);
        assertArrayEquals(block, mifare.read((byte) 4));
        mifare.appand((byte) 5, new byte[] {10, 0, 0, 0});
        mifare.reduction((byte) 5, new byte[] {30, 0, 0, 0});
        assertEquals(80, mifare.read((byte) 5)[0]);
        mifare.backup((byte) 5, (byte) 6);
        assertEquals(80, mifare.read((byte) 6)[8]);
        assertEquals(4, mifare.appandData((byte) 4, new byte[] {1, 0, 0, 0}));

        try {
            mifare.certificationWithExternalKey((byte) 0x60, new byte[6], (byte) 4, UID);
            fail("a wrong key was accepted");
        } catch (MifareDriverException e) {
            assertEquals("mifare status 02", e.getMessage());
        }
        assertEquals(3, mifare.writeData((byte) 4, block));

        assertTrue(mifare.saveKey((byte) 0x60, (byte) 1, KEY_A));
        assertTrue(mifare.saveKey((byte) 0x60, (byte) 2, new byte[6]));
        assertTrue(mifare.loadKey((byte) 0x60, (byte) 1));
        assertTrue(mifare.certificationWithLoadKey((byte) 0x60, UID, (byte) 4));
        assertTrue(mifare.loadKey((byte) 0x60, (byte) 2));
        try {
            mifare.certificationWithLoadKey((byte) 0x60, UID, (byte) 4);
            fail("a wrong loaded key was accepted");
        } catch (SDKException e) {
            assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0], e.getErrCode());
        }
    }

    @Test
    public void mifarePlusDriverPersonalisesAuthenticatesAndReads() throws Exception {
        byte[] uid = {4, 1, 2, 3, 4, 5, 6};
        byte[] ats = {0x0C, 0x75, 0x77, (byte) 0x80, 0x02};
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x42);
        byte[] keyBlock = {0x40, 0x02};
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0x17);
        device.rf.presentMifarePlus(uid, ats, MifarePlusDriver.CARD_TYPE_S_2K);
        MifarePlusDriver plus = MifarePlusDriver.getInstance();

        CountDownLatch found = new CountDownLatch(1);
        MifarePlusCommInfo[] result = new MifarePlusCommInfo[1];
        plus.searchCard((state, info) -> {
            result[0] = state == MifarePlusDriver.SUCCESS ? info : null;
            found.countDown();
        }, 5000);
        assertTrue(found.await(5, TimeUnit.SECONDS));
        assertArrayEquals(uid, result[0].getSnr());
        assertArrayEquals(ats, plus.activeCard().getAts());

        assertEquals(0, plus.writeKey((byte) 0, keyBlock, key));
        assertEquals(0, plus.writeKey((byte) 0, new byte[] {0x00, 0x04}, data));
        assertEquals(0, plus.finishWriteKey(MifarePlusDriver.SECURITY_LEVEL_3));
        assertEquals(MifarePlusDriver.SECURITY_LEVEL_3, plus.getCardState().getCardLevel());

        byte[] caps = new byte[6];
        assertEquals(MifarePlusDriver.RESP_CODE_FAILED, plus.authMifarePlus(MifarePlusDriver.AUTH_TYPE_FIRST,
                MifarePlusDriver.PROTO_ISO14443_4, MifarePlusDriver.CARD_TYPE_S_2K, keyBlock, new byte[16], caps, caps)
                .getRespCode());
        assertEquals(MifarePlusDriver.RESP_CODE_FAILED, plus.readBlock((byte) 0, (byte) 0, (byte) 0,
                new byte[] {0x00, 0x04}, (byte) 1).getRespCode());
        assertEquals(MifarePlusDriver.RESP_CODE_SUCCESS, plus.authMifarePlus(MifarePlusDriver.AUTH_TYPE_FIRST,
                MifarePlusDriver.PROTO_ISO14443_4, MifarePlusDriver.CARD_TYPE_S_2K, keyBlock, key, caps, caps)
                .getRespCode());
        assertArrayEquals(data, plus.readBlock((byte) 0, (byte) 0, (byte) 0, new byte[] {0x00, 0x04}, (byte) 1)
                .getReadData());
    }

    @Test
    public void felicaDriverPollsReadsAndWritesBlocks() throws Exception {
        byte[] idm = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] blocks = new byte[64];
        blocks[16] = 0x33;
        device.rf.presentFelica(idm, new byte[8], 0x12FC, blocks);
        FelicaDriver felica = FelicaDriver.getInstance();
        assertTrue(felica.init());

        CountDownLatch found = new CountDownLatch(1);
        List<?>[] result = new List<?>[1];
        felica.searchCard(FelicaDriver.FELICA_REQ_SYSTEM_CODE, (byte) 0xFF, (byte) 0, FelicaDriver.FELICA_1_SLOT,
                (state, infoList) -> {
                    result[0] = state == FelicaDriver.SUCCESS ? infoList : null;
                    found.countDown();
                }, 5000);
        assertTrue(found.await(5, TimeUnit.SECONDS));
        FelicaInfo info = (FelicaInfo) result[0].get(0);
        assertArrayEquals(idm, info.getIdm());
        assertArrayEquals(new byte[] {0x12, (byte) 0xFC}, info.getResponseData());

        byte[] write = new byte[32];
        System.arraycopy(new byte[] {32, 0x08, 1, 2, 3, 4, 5, 6, 7, 8, 1, 0x09, 0x00, 1, (byte) 0x80, 2}, 0, write, 0, 16);
        write[16] = 0x44;
        assertArrayEquals(new byte[] {12, 0x09, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0}, felica.communicate(write));
        byte[] read = {18, 0x06, 1, 2, 3, 4, 5, 6, 7, 8, 1, 0x09, 0x00, 2, (byte) 0x80, 1, (byte) 0x80, 2};
        byte[] answer = felica.communicate(read);
        assertEquals(0x07, answer[1]);
        assertEquals(0x33, answer[13]);
        assertEquals(0x44, answer[29]);
        assertTrue(felica.powerOff());
    }

    @Test
    public void ntagDriverReadsAndWritesPagesBehindItsPassword() throws Exception {
        byte[] pages = new byte[45 * 4];
        pages[16] = 0x03;
        byte[] password = {1, 2, 3, 4};
        byte[] pack = {(byte) 0x80, (byte) 0x80};
        device.rf.presentNtag(new byte[] {4, 1, 2, 3, 4, 5, 6}, pages, password, pack, 0x10);
        NfcDriver.getInstance().nfcPowerOn(NfcDriver.CARD_TYPE_RF_NFC);

        NtagInfo read = NtagDriver.read((byte) 4);
        assertEquals(NtagInfo.CONSTANT_TAG_ACK, read.getTag());
        assertEquals(16, read.getData().length);
        assertEquals(0x03, read.getData()[0]);

        byte[] data = {9, 8, 7, 6};
        assertEquals(NtagInfo.CONSTANT_TAG_NAK_INVALID_AUTHENTICATION, NtagDriver.write((byte) 0x10, data).getTag());
        assertEquals(NtagInfo.CONSTANT_TAG_NAK_INVALID_AUTHENTICATION, NtagDriver.pwdAuth(new byte[4]).getTag());
        NtagInfo auth = NtagDriver.pwdAuth(password);
        assertEquals(NtagInfo.CONSTANT_TAG_ACK, auth.getTag());
        assertArrayEquals(pack, auth.getData());
        assertEquals(NtagInfo.CONSTANT_TAG_ACK, NtagDriver.write((byte) 0x10, data).getTag());
        assertEquals(NtagInfo.CONSTANT_TAG_ACK, NtagDriver.compatibilityWrite((byte) 0x11, new byte[] {5, 5, 5, 5}).getTag());
        assertArrayEquals(new byte[] {9, 8, 7, 6, 5, 5, 5, 5}, NtagDriver.fastRead((byte) 0x10, (byte) 0x11).getData());
        assertEquals(NtagInfo.CONSTANT_TAG_NAK_INVALID_ARGUMENT, NtagDriver.read((byte) 45).getTag());
    }
}
