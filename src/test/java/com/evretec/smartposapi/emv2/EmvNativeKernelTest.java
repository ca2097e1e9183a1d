package com.evretec.smartposapi.emv2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.evretec.command.Transfer;
import com.evretec.smartposapi.emv.emvflow.EMVL2;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.serial.EmvCard;
import evretec.serial.SecureProcessor;

// J16-J18: EMV transactions run by the native kernels (their stand-in) that read the card through the device's reader.
@RunWith(RobolectricTestRunner.class)
public class EmvNativeKernelTest {
    static final String AID = "9F0608A000000333010101DF0101009F09020020";
    private final Context context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        SecureProcessor device = SecureProcessor.reset();
        Transfer.getInstance().bindService(context);
        device.emv.insertCard(new EmvCard("A000000333010101", "6226901234567890", "2812", "DEBIT", 5000));
    }

    @Test
    public void emvL2ApprovesAndDeclinesOnline() throws Exception {
        EmvL2 emv = EmvL2.getInstance(context, context.getPackageName());
        assertEquals(0, emv.init());
        emv.clearAids();
        assertEquals(0, emv.addAids(new String[] {AID}));
        for (String responseCode : new String[] {"00", "05"}) {
            EmvStartProcessParam param = new EmvStartProcessParam();
            param.mTransAmt = 1234;
            param.mTransDate = StringUtil.hexStr2Bytes("20261211");
            param.mTransTime = StringUtil.hexStr2Bytes("120000");
            emv.startProcess(param, new Cardholder());
            assertEquals(3, (int) results.poll(20, TimeUnit.SECONDS));
            Map<String, String> tlv = TlvUtil.tlvToMap(emv.getTLVData(TlvUtil.mapToTlv(Collections.singletonMap("DF35", "9F025A99"))));
            assertEquals("000000001234", tlv.get("9F02"));
            assertEquals("6226901234567890", tlv.get("5A"));
            assertEquals("1234", new String(StringUtil.hexStr2Bytes(tlv.get("99"))));
            assertEquals("00".equals(responseCode) ? "01" : "02", emv.twiceAuthorization(responseCode, null).getStatus());
        }
    }

    @Test
    public void emvFlowApprovesAndDeclinesOnline() throws Exception {
        EMVL2 emv = EMVL2.getInstance();
        assertEquals(0, emv.init(context, context.getPackageName()));
        emv.operateAID((byte) 1, null);
        assertEquals(true, emv.operateAID((byte) 2, AID));
        LinkedBlockingQueue<Bundle> first = new LinkedBlockingQueue<>();
        for (String responseCode : new String[] {"00", "05"}) {
            PBOCData data = new PBOCData();
            data.setAmount(1234);
            data.setInputType(2);
            data.setTradeDate("20261211");
            data.setTradeTime("120000");
            emv.beginExecuteProcess(data, (code, bundle) -> {
                try {
                    if (code == EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID) {
                        emv.chooseAid((byte) 1, 0);
                    } else if (code == EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK) {
                        emv.cardNoCheck((byte) 0);
                    } else if (code == EMVL2.CALLBACKRESULT_CODE_INPUT_PIN) {
                        emv.inputPin((byte) 1, (byte) 0, (byte) 9, "6226901234567890", "0123456789ABCDEF", (byte) 1);
                    } else {
                        first.add(bundle);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            assertEquals(EMVL2.RESULT_CODE_IC_ONLINE, first.poll(20, TimeUnit.SECONDS).getString(EMVL2.KEY_FIRST_RESULT));
            assertEquals("00".equals(responseCode) ? EMVL2.RESULT_CODE_ACCEPT : EMVL2.RESULT_CODE_REFUSE,
                    emv.twiceAuthorization(responseCode, null).getStatus());
        }
        assertEquals("000000005000", emv.getECBalance((byte) 0).get("9F79"));
        assertEquals(true, emv.operateRID((byte) 2, "9F0605A000000333" + "9F220180" + "DF050420301231" + "DF070101"
                + "DF0203010001" + "DF040103" + "DF0314" + "0000000000000000000000000000000000000000"));
        assertEquals(true, emv.operateRID((byte) 3, "9F0605A000000333" + "9F220180"));
    }

    @Test
    public void welberaEmvL2ApprovesAndDeclinesOnline() throws Exception {
        com.welbera.smartposapi.emv2.EmvL2 emv = com.welbera.smartposapi.emv2.EmvL2.getInstance(context, context.getPackageName());
        emv.clearAids();
        assertEquals(0, emv.addAids(new String[] {AID}));
        for (String responseCode : new String[] {"00", "05"}) {
            com.welbera.middleware.emvl2lib.EmvStartProcessParam param = new com.welbera.middleware.emvl2lib.EmvStartProcessParam();
            param.mTransAmt = 1234;
            emv.startProcess(param, results::add);
            assertEquals(3, (int) results.poll(20, TimeUnit.SECONDS));
            assertEquals("00".equals(responseCode) ? "00" : "FF", emv.twiceAuthorization(responseCode, null).getStatus());
        }
    }

    /** The cardholder: confirms the application and the card number, enters the PIN "1234". */
    private class Cardholder implements AsyncEmvCallback {
        @Override
        public void aidSelect(EmvAidCandidate[] candidates, int count, EmvL2.AidSelectHandler handler) {
            handler.onAidSelect(0);
        }

        @Override
        public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler handler) {
            handler.onPanConfirm(0);
        }

        @Override
        public void getPin(int keyId, int type, EmvL2.GetPinHandler handler) {
            handler.onGetPin(0, "1234".getBytes());
        }

        @Override
        public void processResult(int result) {
            results.add(result);
        }

        @Override
        public void confirmEC(EmvL2.ConfirmEcHandler handler) {
        }

        @Override
        public void termRiskManager(byte[] field9f66, int uid, EmvL2.TermRiskManageHandler handler) {
        }

        @Override
        public int onVerifyOfflinePin(byte verifyTimes, int retryTimes) {
            return 0;
        }

        @Override
        public void lcdMsg(byte[] pin1, byte[] pin2, boolean beep, int keepTimeout, EmvL2.LcdMsgHandler handler) {
        }

        @Override
        public void confirmTransType(byte[] tranType1, int index, EmvL2.ConfirmTransTypeHandler handler) {
        }

        @Override
        public void issuerReference(byte[] reference, EmvL2.IssuerReferenceHandler handler) {
        }

        @Override
        public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler) {
        }

        @Override
        public void certConfirm(int type, byte[] info, EmvL2.CertConfirmHandler handler) {
        }
    }
}
