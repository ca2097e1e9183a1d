package com.evretec.smartposapi.emv.emvl2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evretec.command.Transfer;
import com.evretec.utils.TlvUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import evretec.serial.EmvCard;
import evretec.serial.SecureProcessor;

// J15: an EMV transaction run by the kernel of the secure processor, through EMVL2 and its events.
@RunWith(RobolectricTestRunner.class)
public class EmvSecureKernelTest {
    static final String AID = "9F0608A000000333010101DF0101009F09020020";
    private final EMVL2 emv = EMVL2.getInstance();

    @Before
    public void setUp() {
        SecureProcessor device = SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
        device.emv.insertCard(new EmvCard("A000000333010101", "6226901234567890", "2812", "DEBIT", 5000));
    }

    @Test
    public void approvesAndDeclinesOnline() throws Exception {
        assertTrue(emv.operateAID((byte) 2, AID));
        assertArrayEquals(new String[] {AID}, emv.getAID());
        // deleting an AID or a CAPK that is not loaded is refused
        assertFalse(emv.operateAID((byte) 3, "9F0608A000000333010102"));
        assertFalse(emv.operateRID((byte) 3, "9F0605A0000003339F220181"));
        assertEquals("000000005000", emv.getECBalance((byte) 0).get("9F79"));

        assertEquals("00", transaction("00").getStatus());
        TwiceAuthorResult declined = transaction("05");
        assertEquals("02", declined.getStatus());
        assertTrue(declined.getTlv().contains("9F26"));

        emv.operateAID((byte) 1, null);
        emv.operateRID((byte) 1, null);
        assertNull(emv.getAID());
    }

    @Test
    public void namesTheApplicationToChooseByItsLabel() throws Exception {
        // "CHASE" is 4348415345 in hex: "84" across its bytes is not an entry's start
        SecureProcessor.getInstance().emv.insertCard(new EmvCard("A000000333010101", "6226901234567890", "2812", "CHASE", 0));
        assertTrue(emv.operateAID((byte) 2, AID));
        PBOCData data = new PBOCData();
        data.setAmount(1234);
        data.setTradeDate("261211");
        data.setTradeTime("120000");
        data.setMerchantName("SHOP");
        data.setMerchantId("123456789012345");
        data.setTerminalId("12345678");
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        assertTrue(emv.beginExecuteProcess(data, (status, bundle) -> {
            try {
                if (status == EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID) {
                    events.add(bundle.getString(EMVL2.KEY_CHOOSE_APP));
                    emv.chooseAid((byte) 1, 1);
                } else if (status == EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK) {
                    emv.cardNoCheck((byte) 0);
                } else if (status == EMVL2.CALLBACKRESULT_CODE_INPUT_PIN) {
                    // a PIN confirmed without a card number
                    emv.inputPin((byte) 0, (byte) 0, (byte) 3, null, "123456", (byte) 1);
                } else {
                    events.add("end " + status);
                }
            } catch (Exception e) {
                events.add(e.toString());
            }
        }));
        assertEquals("CHASE", events.poll(20, TimeUnit.SECONDS));
        assertEquals("end 0", events.poll(20, TimeUnit.SECONDS));
        emv.endPBOC();
    }

    /** A purchase that goes online, answered by the issuer with the response code. */
    private TwiceAuthorResult transaction(String responseCode) throws Exception {
        PBOCData data = new PBOCData();
        data.setAmount(1234);
        data.setInputType(2);
        data.setTradeDate("261211");
        data.setTradeTime("120000");
        data.setMerchantName("SHOP");
        data.setMerchantId("123456789012345");
        data.setTerminalId("12345678");
        data.setSerialNumber(7);
        LinkedBlockingQueue<Bundle> results = new LinkedBlockingQueue<>();
        assertTrue(emv.simplifyExecuteProcess(data, (code, bundle) -> results.add(bundle == null ? new Bundle() : bundle)));
        Bundle first = results.poll(20, TimeUnit.SECONDS);
        Map<String, String> tlv = TlvUtil.tlvToMap(first.getString("F55"));
        assertEquals("000000001234", tlv.get("9F02"));
        assertEquals("6226901234567890", tlv.get("5A"));
        assertEquals("03", TlvUtil.tlvToMap(first.getString(EMVL2.KEY_FIRST_RESULT)).get("DF75"));
        return emv.twiceAuthorization(responseCode, "");
    }
}
