package com.evretec.smartposapi.ped;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evretec.SoSDKManager;
import com.evretec.command.Transfer;
import com.evretec.exception.PINPADException;
import com.evretec.pinpadservice.PinPadService;
import com.evretec.pinservice.PinService;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.smartposapi.gmalgorithm.PinResult;
import com.evretec.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import evretec.serial.SecureProcessor;

// Keys, MACs and PIN entry (PIN services, touch screens, DUKPT) through Ped and its siblings, against the stand-in
// secure processor and the stand-in PIN services of the other apps.
@RunWith(RobolectricTestRunner.class)
public class PedTest {
    private static final String TMK = "11111111111111112222222222222222";
    private static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String MAC_KEY = "89ABCDEF01234567FEDCBA9801234567";
    private static final String PAN = "6225880112345678";
    private final Application context = RuntimeEnvironment.getApplication();
    private final Ped ped = Ped.getInstance();
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(20);
    private SecureProcessor device;

    @Before
    public void setUp() throws Exception {
        device = SecureProcessor.reset();
        Transfer.getInstance().bindService(context);
        ShadowContextImpl host = Shadow.extract(context.getBaseContext());
        host.setSystemService("SoSDKService", new SoSDKManager());
        assertTrue(ped.loadTMK((byte) 1, false, TMK, kcv(TMK).substring(0, 8)));
        assertTrue(ped.loadWorkKey((byte) 1, Ped.WORK_KEY_TYPE_PIN_KEY, encrypt(TMK, PIN_KEY), kcv(PIN_KEY)));
    }

    @Test
    public void managesKeysAndComputesMacsPinBlocksAndCiphers() throws Exception {
        assertTrue(ped.loadWorkKey((byte) 1, Ped.WORK_KEY_TYPE_MAC_KEY, encrypt(TMK, MAC_KEY), null));
        assertTrue(ped.loadWorkKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY, encrypt(TMK, MAC_KEY), null));
        assertEquals(kcv(PIN_KEY), StringUtil.byte2HexStr(ped.calculateWKeyKCV((byte) 1, Ped.WORK_KEY_TYPE_PIN_KEY)));

        String data = "0102030405060708090A0B0C0D0E0F10";
        String left = MAC_KEY.substring(0, 16);
        String chain = encrypt(left, xor(encrypt(left, data.substring(0, 16)), data.substring(16)));
        String x919 = encrypt(left, decrypt(MAC_KEY.substring(16), chain));
        assertEquals(x919, ped.calculateMAC((byte) 1, (byte) 1, data, null, Ped.MAC_CALCULATION_MODE_MAC_X919).getMAC());

        device.ped.press("1234E");
        assertEquals(isoPinBlock("1234"), ped.encryptPIN(1, Ped.KEYS_TYPE_MK_SK,
                Ped.ALGORITHMTYPE_USE_PAN_SUPPLY_F, null, PAN));

        byte[] clear = StringUtil.hexStr2Bytes(data);
        byte[] cipher = ped.desEncByWKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY, Ped.DES_TYPE_3DES,
                Ped.ENCRYPT_MODE_ECB_ENCRYPT, clear, null);
        assertEquals(encrypt(MAC_KEY, data), StringUtil.byte2HexStr(cipher));
        assertArrayEquals(clear, ped.desEncByWKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY, Ped.DES_TYPE_3DES,
                Ped.ENCRYPT_MODE_ECB_DECRYPT, cipher, null));

        assertTrue(ped.loadPlainDesKey((byte) 2, PIN_KEY));
        assertEquals(encrypt(PIN_KEY, data), StringUtil.byte2HexStr(ped.DESComputation((byte) 2,
                Ped.DES_COMPUTATATION_KEY_TYPE_DES, Ped.DES_ALGORITHM_MODE_ENCRYPT, Ped.DES_TYPE_3DES, clear)));
        assertTrue(ped.loadKEK((byte) 1, (byte) 3, StringUtil.hexStr2Bytes(MAC_KEY),
                StringUtil.hexStr2Bytes(kcv(MAC_KEY).substring(0, 6))));
        assertEquals(8, ped.getRandom(8).length);

        assertFalse(ped.updateMasterKey(1, StringUtil.hexStr2Bytes(PIN_KEY), StringUtil.hexStr2Bytes(MAC_KEY)));
        assertTrue(ped.updateMasterKey(1, StringUtil.hexStr2Bytes(TMK), StringUtil.hexStr2Bytes(MAC_KEY)));
        assertEquals(kcv(MAC_KEY), StringUtil.byte2HexStr(ped.calculateKeyKCV((byte) 1, Ped.KEY_TYPE_MASTER_KEY)));
        // no master key 2, and a work key whose check value is wrong, are refused
        assertRefused("03", () -> ped.loadWorkKey((byte) 2, Ped.WORK_KEY_TYPE_PIN_KEY, encrypt(TMK, PIN_KEY), null));
        assertRefused("05", () -> ped.loadWorkKey((byte) 1, Ped.WORK_KEY_TYPE_PIN_KEY, encrypt(TMK, PIN_KEY), "00000000"));
        assertTrue(ped.deleteMasterKey((byte) 1));
        // the default master key stands in for a deleted one
        assertTrue(ped.updateMasterKey(1, new byte[] {0x38, 0x38, 0x38, 0x38, 0x38, 0x38, 0x38, 0x38, 0x38, 0x38,
                0x38, 0x38, 0x38, 0x38, 0x38, 0x38}, StringUtil.hexStr2Bytes(TMK)));
        assertTrue(ped.formatKeyArea());
        assertFalse(ped.isKeyExist(Ped.WORK_KEY_TYPE_PIN_KEY, 1));
    }

    @Test
    public void takesThePinThroughThePinServiceApp() throws Exception {
        PinService service = Robolectric.setupService(PinService.class);
        Intent intent = new Intent(Ped.ACTION).setPackage("com.evretec.pinservice");
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.evretec.pinservice", "PinService"), service.onBind(intent));
        Bundle extras = new Bundle();
        extras.putString("pan", PAN);
        // no card of an earlier EMV flow: the service takes the card number given
        EmvL2.getInstance(context, context.getPackageName()).clearPanOfPinPad();
        ped.startPinInput(context, 1, extras, new Listener());
        shadowOf(Looper.getMainLooper()).idle();
        service.enter("12345BE");
        assertEquals("input 1", events.poll());
        assertEquals("confirm " + isoPinBlock("1234"), last());
        ped.unBind();

        ped.startPinInput(context, 2, extras, new Listener());
        shadowOf(Looper.getMainLooper()).idle();
        service.enter("1234E");
        assertEquals("error 3", last());
        ped.unBind();
    }

    @Test
    public void takesThePinOnTheSecureTouchScreens() throws Exception {
        byte[] rects = new byte[120];
        for (int i = 0; i < 60; i++) {
            rects[2 * i + 1] = (byte) (i * 3 + (i % 4 >= 2 ? 10 : 0));
        }
        PedTouchPin touchPin = PedTouchPin.getInstance(context);
        byte[] keyboard = touchPin.setPinPadLayout(rects);
        assertEquals(13, keyboard.length);
        touchPin.startPinInput(1, PAN, new byte[] {6, 4}, new Bundle(), new Listener());
        assertTrue(device.ped.isTouchScreenOwned());
        device.ped.press("1234E");
        assertEquals("confirm " + isoPinBlock("1234"), last());
        waitForRelease();
        // lengths that the secure processor refuses: the screen is not taken over and the entry fails
        assertRefused("FF", () -> touchPin.startPinInput(1, PAN, new byte[0], new Bundle(), new Listener()));

        List<KeyCoorInfo> keys = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            keys.add(new KeyCoorInfo("K" + i, i * 10, 0, i * 10 + 9, 9, Math.max(0, i - 9)));
        }
        SafetyPed safetyPed = SafetyPed.getInstance(context);
        Map<String, String> digits = safetyPed.initPed(null, keys);
        assertEquals(10, digits.size());
        assertEquals(10, new java.util.HashSet<>(digits.values()).size());
        assertTrue(safetyPed.isSupported());
        Bundle extras = new Bundle();
        extras.putInt(PedConstant.BUNDLE_KEY_KEYINDEX, 1);
        extras.putString(PedConstant.BUNDLE_KEY_PAN, PAN);
        safetyPed.startPinInput(extras, new OperationPedListener() {
            public void onCancel() {
                events.add("cancel");
            }

            public void onConfirm(byte[] data, String ksn, boolean noPin) {
                events.add("confirm " + StringUtil.byte2HexStr(data));
            }

            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }

            public void onInput(int length, int keyValue) {
            }
        });
        device.ped.press("9876E");
        assertEquals("confirm " + isoPinBlock("9876"), last());
        waitForRelease();

        PedVeriAuth auth = PedVeriAuth.getInstance();
        assertEquals(0, auth.open(context, 0));
        assertEquals(0, auth.setPINLength(4, 8));
        Bundle param = new Bundle();
        param.putInt("keyID", 1);
        param.putString("pan", PAN);
        assertEquals(0, auth.listenForPinBlock(param, 30000, false, false, new Listener()));
        ((PinPadService.Pad) ((SoSDKManager) context.getSystemService("SoSDKService")).getK21PinpadService()).enter("12345678E");
        assertEquals("confirm " + isoPinBlock("12345678"), last());
        assertEquals(0, auth.close());
    }

    @Test
    public void takesThePinThroughTheVerifiedPinPad() throws Exception {
        PedVeriAuth auth = PedVeriAuth.getInstance();
        assertEquals(0, auth.open(context, 0));
        PinPadService.Pad pad = (PinPadService.Pad) ((SoSDKManager) context.getSystemService("SoSDKService"))
                .getK21PinpadService();
        assertEquals(0, auth.showText(1, "AMOUNT 10.00", true));
        assertEquals("AMOUNT 10.00", pad.getLine(1));
        assertEquals(0, auth.setPINLength(4, 6));
        assertEquals(6, auth.getMaxPINLength());
        Bundle param = new Bundle();
        param.putInt("keyID", 1);
        param.putString("pan", PAN);
        assertEquals(0, auth.listenForPinBlock(param, 30000, false, false, new Listener()));
        assertEquals(-2, auth.listenForPinBlock(param, 30000, false, false, new Listener()));
        pad.enter("12345678E");
        assertEquals("confirm " + isoPinBlock("123456"), last());
        assertEquals(0, auth.listenForPinBlock(param, 30000, false, false, new Listener()));
        assertEquals(0, auth.cancelRequestPin());
        assertEquals("cancel", last());
        FutureTask<Integer> unanswered = new FutureTask<>(() -> auth.waitForPinBlock(param, 300, false, false, null));
        new Thread(unanswered).start();
        assertEquals(-5, (int) unanswered.get(3, TimeUnit.SECONDS));
        assertEquals(0, auth.close());
    }

    @Test
    public void derivesDukptKeysPerTransaction() throws Exception {
        Dukpt dukpt = Dukpt.getInstance();
        // ANSI X9.24 test key: initial key of BDK 0123456789ABCDEFFEDCBA9876543210 for KSN FFFF9876543210E00000
        assertTrue(dukpt.loadDukptKeyAndKsn((byte) 1, (byte) 16, (byte) 0,
                StringUtil.hexStr2Bytes("FFFF9876543210E00000"), StringUtil.hexStr2Bytes("6AC292FAA1315B4D858AB3A3D7D5933A"), null));
        assertTrue(dukpt.isDukptKeyExist((byte) 1));
        device.ped.press("1234");
        PinResult pin = dukpt.encryptPinblockEcb(1, "4012345678909", (byte) 0);
        assertEquals("1B9C1845EB993A7A", pin.getPIN());
        assertEquals("FFFF9876543210E00001", pin.getKSN());
        assertEquals("FFFF9876543210E00001", StringUtil.byte2HexStr(dukpt.getCurrentukptKsn()));
        device.ped.press("1234");
        dukpt.encryptPinblockEcb(1, "4012345678909", (byte) 0);
        assertEquals("FFFF9876543210E00002", StringUtil.byte2HexStr(dukpt.getCurrentukptKsn()));
        dukpt.delDukptKey((byte) 1);
        assertFalse(dukpt.isDukptKeyExist((byte) 1));
    }

    private class Listener implements com.evretec.aidl.pinservice.OperationPinListener,
            com.evretec.aidl.pinpadservice.OperationPinListener {
        public void onInput(int length, int key) {
            events.add("input " + length);
        }

        public void onConfirm(byte[] pinBlock, boolean isNonePin) {
            events.add("confirm " + StringUtil.byte2HexStr(pinBlock));
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void assertRefused(String code, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (PINPADException e) {
            assertEquals(code, e.getErrCode());
        }
    }

    /** The last event of an entry (its end), waiting for it. */
    private String last() throws InterruptedException {
        String event;
        do {
            event = events.poll(5, TimeUnit.SECONDS);
        } while (event != null && event.startsWith("input"));
        return event;
    }

    private void waitForRelease() throws InterruptedException {
        for (int i = 0; i < 100 && device.ped.isTouchScreenOwned(); i++) {
            Thread.sleep(20);
        }
        assertFalse(device.ped.isTouchScreenOwned());
    }

    private static String isoPinBlock(String pin) throws Exception {
        String block = ("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16);
        return encrypt(PIN_KEY, xor(block, "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1)));
    }

    private static String kcv(String key) throws Exception {
        return encrypt(key, "0000000000000000");
    }

    private static String encrypt(String key, String data) throws Exception {
        return des(key, data, Cipher.ENCRYPT_MODE);
    }

    private static String decrypt(String key, String data) throws Exception {
        return des(key, data, Cipher.DECRYPT_MODE);
    }

    private static String des(String key, String data, int mode) throws Exception {
        byte[] k = StringUtil.hexStr2Bytes(key.length() == 32 ? key + key.substring(0, 16) : key);
        Cipher cipher = Cipher.getInstance(k.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, k.length == 8 ? "DES" : "DESede"));
        return StringUtil.byte2HexStr(cipher.doFinal(StringUtil.hexStr2Bytes(data)));
    }

    private static String xor(String a, String b) {
        byte[] x = StringUtil.hexStr2Bytes(a);
        byte[] y = StringUtil.hexStr2Bytes(b);
        for (int i = 0; i < x.length; i++) {
            x[i] ^= y[i];
        }
        return StringUtil.byte2HexStr(x);
    }
}
