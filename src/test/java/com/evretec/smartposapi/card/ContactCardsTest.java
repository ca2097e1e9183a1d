package com.evretec.smartposapi.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.command.Transfer;
import com.evretec.controller.IDCardController;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.logical.LogicalCardDriver;
import com.evretec.smartposapi.icc.IDCardInfo;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import evretec.serial.CardCommands;
import evretec.serial.SecureProcessor;

// Contact cards (stripe, IC card and PSAM, memory card) through the card API, against the stand-in secure processor.
@RunWith(RobolectricTestRunner.class)
public class ContactCardsTest {
    private SecureProcessor device;

    @Before
    public void setUp() {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    private static final String TRACK1 = "%B6222021234567890123^ZHANG/SAN^2512101000000000000?R";
    private static final String TRACK2 = ";6222021234567890123=25121011234567890?;";
    private static final String TRACK3 = ";996222021234567890123=1561560000000000000003000000114000025120=000000000000"
            + "=000000000000=000?1";

    @Test
    public void cardReaderAndMagcardFindSwipedInsertedAndTappedCards() throws Exception {
        CardReader reader = CardReader.getInstance();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        reader.setMagCardSearchCallback(results::add);
        reader.setIcCardSearchCallback(results::add);
        reader.setRfSearchCallback((resultCode, cardType, atqa, sak) -> results.add(new Object[] {resultCode, cardType, atqa, sak}));

        reader.searchCard(CardReader.MAGNETIC_CARD, 1);
        assertEquals(MagCardSearchCallback.RESULT_TIMEOUT, results.poll(5, TimeUnit.SECONDS));
        reader.searchCard(CardReader.MAGNETIC_CARD, 5);
        device.cards.swipe(null, TRACK2, null);
        assertEquals(MagCardSearchCallback.RESULT_SUCCESS, results.poll(5, TimeUnit.SECONDS));

        reader.searchCard(CardReader.IC_CARD, 5);
        device.cards.insertCard(new byte[] {0x3B, 0x02, 0x14, 0x50}, Collections.emptyMap());
        assertEquals(IcCardSearchCallback.RESULT_SUCCESS, results.poll(5, TimeUnit.SECONDS));
        device.cards.removeCard();

        device.rf.presentMifare(new byte[] {1, 2, 3, 4}, new byte[1024]);
        reader.searchCard(CardReader.NON_CONTACT_CARD, 5);
        Object[] rf = (Object[]) results.poll(5, TimeUnit.SECONDS);
        assertEquals(RfSearchCallback.RESULT_SUCCESS, rf[0]);
        assertEquals(RfSearchCallback.CARD_TYPE_M1, rf[1]);
        assertArrayEquals(new byte[] {0x00, 0x04}, (byte[]) rf[2]);
        assertArrayEquals(new byte[] {0x08}, (byte[]) rf[3]);
        reader.stopSearch(CardReader.NON_CONTACT_CARD);

        Magcard magcard = Magcard.getInstance();
        assertEquals(Magcard.SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD, magcard.search(Magcard.NON_CONTACT_AND_MAGNETIC_CARD, 5000));
        assertEquals("01020304", magcard.readM1Card(5000));
        device.rf.removeCard();
        assertEquals(-1, magcard.search(5000));
        device.cards.swipe(TRACK1, TRACK2, null);
        assertEquals(Magcard.SEARCH_RESULT_READ_CARD_SUCCESS, magcard.search(5000));
    }

    @Test
    public void magcardReadsTracksChecksLrcsAndEncrypts() throws Exception {
        device.cards.swipe(TRACK1, TRACK2, TRACK3);
        Magcard magcard = Magcard.getInstance();
        CardInfo info = magcard.readUnEncryptTrack();
        assertEquals("6222021234567890123", info.getCardNo());
        assertEquals(TRACK1.substring(1, TRACK1.length() - 2), info.getTk1());
        assertEquals(TRACK2.substring(1, TRACK2.length() - 2), info.getTk2());
        assertEquals(TRACK3.substring(1, TRACK3.length() - 2), info.getTk3());
        assertEquals(2, info.getTk3ValidResult());

        magcard.setIsCheckLrc(true);
        info = magcard.readUnEncryptTrack();
        assertEquals(0, info.getTk1ValidResult());
        assertEquals(0, info.getTk2ValidResult());
        assertEquals(1, info.getTk3ValidResult());

        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x3C);
        device.cards.setTrackKey(key);
        info = magcard.read(Magcard.KEY_MODE_MK_SK);
        assertEquals(info.getTk2(), TRACK2.substring(1, TRACK2.length() - 2));
        assertEquals("2512", info.getValidDate());
        assertEquals("101", info.getServiceCode());
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] key24 = new byte[24];
        Arrays.fill(key24, (byte) 0x3C);
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"));
        byte[] plain = des.doFinal(StringUtil.hexStr2Bytes(info.getEncryptedTk2()));
        assertEquals(info.getTk2(), new String(plain, 0, info.getTk2().length(), "US-ASCII"));

        device.cards.swipe(null, null, null);
        try {
            magcard.readUnEncryptTrack();
            fail("read a card that has no tracks");
        } catch (SDKException e) {
            assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0], e.getErrCode());
        }
    }

    @Test
    public void iccPowersCardsAndExchangesApdusWithTheCardAndThePsam() throws Exception {
        byte[] atr = {0x3B, 0x02, 0x14, 0x50};
        byte[] qr = "https://pay.example/qr/42".getBytes("US-ASCII");
        Map<String, byte[]> files = new HashMap<>();
        files.put("A000000333010101", new byte[0]);
        files.put("01", qr);
        Icc icc = Icc.getInstance();
        assertEquals(Icc.IC_CARD_OFF, icc.checkCardOn(Icc.IC_CARD));
        assertNull(icc.iccInit(Icc.INIT_TYEP_IC));
        device.cards.insertCard(atr, files);
        assertEquals(Icc.IC_CARD_POWER_ON, icc.checkCardOn(Icc.IC_CARD));

        assertArrayEquals(atr, icc.iccInit(Icc.INIT_TYEP_IC));
        assertEquals(Icc.IC_CARD_ON, icc.checkCardOn(Icc.IC_CARD));
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01, 0x00};
        byte[] answer = icc.IsoCommand(Icc.ICC_CARD_0, select);
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(answer, answer.length - 2, answer.length));
        assertEquals(0x6F, answer[0]);
        assertArrayEquals(qr, Arrays.copyOf(icc.QRCode((byte) 1), qr.length));
        assertTrue(icc.close(Icc.INIT_TYEP_IC));
        try {
            icc.IsoCommand(Icc.ICC_CARD_0, select);
            fail("an APDU went to a card that is powered off");
        } catch (SDKException e) {
            assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0], e.getErrCode());
        }

        byte[] samAtr = {0x3B, 0x6C, 0x00, 0x02};
        device.cards.insertSam(samAtr, Collections.emptyMap());
        assertArrayEquals(samAtr, icc.psamReset((byte) 0, (byte) 0));
        byte[] challenge = icc.SAMCommond(Icc.INIT_TYEP_PSAM1, (byte) 0, new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        assertEquals(10, challenge.length);
        assertEquals((byte) 0x90, challenge[8]);

        assertEquals(-1, icc.checkRfc());
        device.rf.presentMifare(new byte[] {1, 2, 3, 4}, new byte[1024]);
        assertEquals(4, icc.checkRfc());
    }

    @Test
    public void logicalCardDriverFindsAMemoryCardAndWritesAfterThePsc() throws Exception {
        byte[] memory = new byte[256];
        Arrays.fill(memory, 0x20, 0x28, (byte) 0x77);
        byte[] psc = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        byte type = LogicalCardDriver.LOGICAL_CARD_TYPE_SLE44X2;
        LogicalCardDriver driver = LogicalCardDriver.getInstance();

        CountDownLatch done = new CountDownLatch(1);
        int[] result = new int[2];
        driver.searchCard((resultCode, atr) -> {
            result[0] = resultCode;
            result[1] = atr;
            done.countDown();
        }, 5000);
        Thread.sleep(300);
        device.cards.insertMemoryCard(type, memory, psc);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(LogicalCardDriver.SUCCESS, result[0]);
        assertEquals(LogicalCardDriver.LOGICAL_CARD_FIND_442, result[1]);

        assertEquals(LogicalCardDriver.LOGICAL_CARD_POWER_SUCCESS, driver.powerUp(type));
        assertArrayEquals(Arrays.copyOfRange(memory, 0x20, 0x28),
                driver.read(type, LogicalCardDriver.LOGICAL_CARD_AREA_TYPE_PRIMAERY, 0x20, 8));
        byte[] data = {1, 2, 3};
        assertFalse(driver.write(type, LogicalCardDriver.LOGICAL_CARD_AREA_TYPE_PRIMAERY, 0x40, data));
        assertFalse(driver.certification(type, LogicalCardDriver.LOGICAL_CARD_AREA_TYPE_SAFE, new byte[3]));
        assertTrue(driver.certification(type, LogicalCardDriver.LOGICAL_CARD_AREA_TYPE_SAFE, psc));
        assertTrue(driver.write(type, LogicalCardDriver.LOGICAL_CARD_AREA_TYPE_PRIMAERY, 0x40, data));
        assertArrayEquals(data, driver.read(type, LogicalCardDriver.LOGICAL_CARD_AREA_TYPE_PRIMAERY, 0x40, 3));
        assertEquals(LogicalCardDriver.LOGICAL_CARD_POWER_SUCCESS, driver.powerDown(type));
    }

    @Test
    public void idCardControllerReadsTheIdCardLaidOnTheReader() throws Exception {
        byte[] photo = {0x57, 0x4C, 0x66, 0x00};
        device.cards.presentIdCard(photo, "张三", "1", "01", "19900101", "北京市东城区东华门大街1号",
                "110101199001011234", "北京市公安局东城分局", "20200101", "20400101");
        IDCardInfo info = IDCardController.getInstance().readIDCard2(5);
        assertEquals("张三", info.getName());
        assertEquals("1", info.getGender());
        assertEquals("北京市东城区东华门大街1号", info.getAddress());
        assertEquals("110101199001011234", info.getCardNum());
        assertEquals("20400101", info.getValidEndDate());
        assertArrayEquals(photo, info.getPhoto());
        assertFalse(device.cards.isPowered(CardCommands.SLOT_ID));

        device.cards.removeIdCard();
        try {
            IDCardController.getInstance().readIDCard2(1);
            fail("read an ID card that is not there");
        } catch (SDKException e) {
            assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0], e.getErrCode());
        }
        assertFalse(device.cards.isPowered(CardCommands.SLOT_ID));
    }
}
