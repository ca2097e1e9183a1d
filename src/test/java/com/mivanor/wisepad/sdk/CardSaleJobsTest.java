package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bbpos.reader.EmvReader;
import com.evretec.command.Transfer;
import com.evretec.pinservice.PinService;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.StringUtil;
import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.EmiTenureData;
import com.mivanor.wisepad.sdk.data.InvoiceTrxData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcessResults;
import com.mivanor.wisepad.sdk.emi.banklist.EmiBankListTask;
import com.mivanor.wisepad.sdk.emi.transaction.CardSaleController;
import com.mivanor.wisepad.sdk.emi.transaction.VerifyTxnTask;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.view.MSAARHandlerActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleSignatureActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSEMICardSaleActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSEmiListView;
import com.mivanor.wisepad.sdk.view.pinpad.ActivityPinPad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import evretec.serial.EmvCard;
import evretec.serial.SecureProcessor;

// The payment SDK's card sales through MSWisepadController, its card screen and the device service, against the
// stand-in WisePad reader and the stand-in gateway.
@RunWith(RobolectricTestRunner.class)
public class CardSaleJobsTest {
    private static final String USER = "9812345670";
    private static final String PASSWORD = "pass12";
    private static final String TRACK1 = "B4761739001010119^KUMAR/ANIL^2512201000000000";
    private static final String TRACK2 = "4761739001010119=25122011234567890";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<MSDataStore> results = new ArrayList<>();
    private final List<Object> cardEvents = new ArrayList<>();
    private final MSWisepadControllerResponseListener listener = results::add;
    private PaymentGateway gateway;
    private MSWisepadController controller;
    private MSWisepadDeviceController device;
    private EmvReader reader;

    @Before
    public void setUp() throws Exception {
        gateway = new PaymentGateway(Arrays.asList(
                "merchant|" + USER + "|" + PASSWORD + "|Flash Stores|MID0001|TID0001",
                "card|5200000000001005|05",
                "card|6070000000001001|00|05",
                "api|FLASHC01|flashapi|apipass1|" + USER + "|5f22bba90207b3d7a086971dadb26099b8bfd006",
                "emi|HDFC|HDFC Bank|6|13|0|5000|500000|476173|524368",
                "emi|HDFC|HDFC Bank|12|14|1.5|5000|500000|476173|524368")).start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        controller = MSWisepadController.getSharedMSWisepadController(context, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
                MSWisepadController.NETWORK_SOURCE.WIFI, null);
        AppPreferences.configureEndpoints(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);
        GatewayConnection.appContext = context;
        reader = EmvReader.reset();
        device = Robolectric.setupService(MSWisepadDeviceController.class);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, MSWisepadDeviceController.class),
                device.onBind(null));
        SdkConfig.lastTimestamp = 0;
        SdkConfig.debugMode = false;
        controller.authenticateMerchant(USER, PASSWORD, listener);
        LoginResponseData login = (LoginResponseData) next();
        assertTrue(login.getResponseFailureReason(), login.getResponseStatus());
        AppPreferences.setReferenceId(login.getReferenceId());
        AppPreferences.setSessionToken(login.getSessionTokeniser());
    }

    @After
    public void tearDown() throws Exception {
        SdkGatewayJobsTest.disconnectGateway();
        gateway.stop();
    }

    @Test
    public void swipedCardSaleThroughTheCardScreen() throws Exception {
        Intent intent = new Intent(context, MSCardSaleActivity.class).putExtra("amount", "120.00").putExtra("reciept", "ORD2001")
                .putExtra("mobileNumber", "9876543210");
        ActivityController<MSCardSaleActivity> screen = Robolectric.buildActivity(MSCardSaleActivity.class, intent).setup();
        await(() -> device.getWisePadTransactionState() == com.mivanor.wisepad.sdk.device.WisePadTransactionState.WisePadTransactionState_WaitingForCard);
        SdkConfig.lastTimestamp = 0;
        reader.swipeCard(TRACK1, TRACK2);
        await(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // the card's brand showed as a picture of its own, apart from an unknown card's
        GradientDrawable brand = (GradientDrawable) ((ImageView) screen.get().findViewById(R.id.creditsale_details_IMG_card)).getDrawable();
        assertTrue(brand.getIntrinsicWidth() > 0 && Color.alpha(brand.getColor().getDefaultColor()) == 255);
        assertNotEquals(((GradientDrawable) context.getDrawable(R.drawable.ms_unknown_card)).getColor().getDefaultColor(), brand.getColor().getDefaultColor());
        Intent result = shadowOf(screen.get()).getResultIntent();
        String[] sale = gateway.getTransaction("ORD2001");
        assertEquals(sale[7], result.getStringExtra("AuthCode"));
        assertEquals(sale[8], result.getStringExtra("RRNo"));
        assertEquals(Arrays.asList("120.00", "0119", "KUMAR/ANIL", "SALE"), Arrays.asList(sale[3], sale[5], sale[6], sale[12]));

        // the swipe is read once: the next card screen waits for a card, and the chip card then presented is the one sold
        Robolectric.buildActivity(MSCardSaleActivity.class, new Intent(intent).putExtra("reciept", "ORD2002")).setup();
        await(() -> device.getWisePadTransactionState() == com.mivanor.wisepad.sdk.device.WisePadTransactionState.WisePadTransactionState_WaitingForCard);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(com.mivanor.wisepad.sdk.device.WisePadTransactionState.WisePadTransactionState_WaitingForCard, device.getWisePadTransactionState());
        SdkConfig.lastTimestamp = 0;
        reader.insertCard(chip("5243680000001234"));
        await(() -> gateway.getTransaction("ORD2002") != null);
        assertEquals("1234", gateway.getTransaction("ORD2002")[5]);
    }

    @Test
    public void chipCardSaleGoesOnlineAndTheCardCompletesIt() throws Exception {
        CardSaleResponseData sale = chipSale("4761739001010119", "ORD3001", "80.00");
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals("0119", sale.getLast4Digits());
        assertEquals(gateway.getTransaction("ORD3001")[7], sale.getAuthCode());

        // the host declines: the card is told so and the sale ends declined
        CardSaleResponseData declined = chipSale("5200000000001005", "ORD3002", "81.00");
        assertFalse(declined.getResponseStatus());
        assertEquals("transaction declined", declined.getResponseFailureReason());
        assertEquals(null, gateway.getTransaction("ORD3002"));

        // on a device whose language writes decimals with a comma, the sale goes through with its amount as the gateway reads it
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CardSaleResponseData comma = chipSale("4761739001010119", "ORD3003", "55.00");
            assertTrue(comma.getResponseFailureReason(), comma.getResponseStatus());
            assertEquals("55.00", gateway.getTransaction("ORD3003")[3]);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cardDecliningAnApprovedSaleIsReversed() throws Exception {
        CardSaleResponseData sale = chipSale("6070000000001001", "ORD4001", "95.00");
        assertFalse(sale.getResponseStatus());
        assertEquals("REVERSAL", gateway.getTransaction("ORD4001")[12]);
    }

    @Test
    public void preauthAndSaleWithCashOnSwipedCards() throws Exception {
        CardSaleResponseData preauth = sell(() -> reader.swipeCard(TRACK1, TRACK2), "70.00", () -> controller.processPreauthSaleOnline(
                AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "70.00", "0.00", "+919876543210", "ORD5001", "", "",
                false, false, "", "", "", "", "", "", "", "", "", "", "", listener));
        assertTrue(preauth.getResponseFailureReason(), preauth.getResponseStatus());
        assertEquals("PREAUTH", gateway.getTransaction("ORD5001")[12]);

        CardSaleResponseData withCash = sell(() -> reader.swipeCard(TRACK1, TRACK2), "60.00", () -> controller.processSaleWithCashOnline(
                AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "60.00", "0.00", "+919876543210", "ORD5002", "", "",
                false, false, "", "40.00", "", "", "", "", "", "", "", "", "", "", listener));
        assertTrue(withCash.getResponseFailureReason(), withCash.getResponseStatus());
        String[] stored = gateway.getTransaction("ORD5002");
        assertEquals(Arrays.asList("100.00", "SALEWITHCASH", "60.00", "40.00"), Arrays.asList(stored[3], stored[12], stored[14], stored[15]));
    }

    @Test
    public void cardReceiptCarriesTheSignature() throws Exception {
        CardSaleResponseData sale = chipSale("4761739001010119", "ORD6001", "55.00");
        CardSaleReceiptView receipt = new CardSaleReceiptView(context);
        receipt.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        receipt.layout(0, 0, 400, 300);
        receipt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        receipt.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 150, 0));
        receipt.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 150, 0));
        SdkConfig.lastTimestamp = 0;
        controller.processCardSaleReceipt(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), sale, receipt, listener);
        CardSaleReceiptResponseData uploaded = (CardSaleReceiptResponseData) next();
        assertTrue(uploaded.getResponseFailureReason(), uploaded.getResponseStatus());
        assertTrue(gateway.getSignature(sale.getStandId()).length > 0);
    }

    /** A chip card presented to the device service, sold through the controller when the reader asks to go online. */
    private CardSaleResponseData chipSale(String pan, String order, String amount) throws Exception {
        return sell(() -> reader.insertCard(chip(pan)), amount, () -> controller.processCardSaleOnline(AppPreferences.getReferenceId(),
                AppPreferences.getSessionToken(), amount, "0.00", "+919876543210", order, "", "", false, false, "", 0.0, 0.0,
                "", "", "", "", "", "", "", "", "", "", listener));
    }

    private static Map<String, String> chip(String pan) {
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("4F", "A0000000031010");
        tags.put("50", "5649534120435245444954");
        tags.put("5A", pan);
        tags.put("5F20", "4B554D41522F414E494C");
        tags.put("5F24", "251231");
        return tags;
    }

    private CardSaleResponseData sell(Runnable present, String amount, Runnable request) throws Exception {
        present.run();
        cardEvents.clear();
        MSWisepadDeviceControllerResponseListener cardListener = (MSWisepadDeviceControllerResponseListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MSWisepadDeviceControllerResponseListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onReturnWisePadOfflineCardTransactionResults")) cardEvents.add(args[0]);
                    if (method.getName().equals("onRequestWisePadCheckCardProcess")
                            && args[0] == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT)
                        device.setAmount(amount, MSWisepadDeviceControllerResponseListener.TransactionType.GOODS);
                    return null;
                });
        device.initMswipeWisepadDeviceController(cardListener, true, false, true, false,
                MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
        await(() -> cardEvents.contains(CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS));
        SdkConfig.lastTimestamp = 0;
        SdkConfig.debugMode = false;
        request.run();
        return (CardSaleResponseData) next();
    }

    private MSDataStore next() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static final String POS_AID = "9F0608A000000333010101DF0101009F09020020";

    @Test
    public void smartPosChipSaleGoesOnlineAndItsKernelCompletesIt() throws Exception {
        smartPos("welbera");
        com.welbera.smartposapi.emv2.EmvL2 emv = com.welbera.smartposapi.emv2.EmvL2.getInstance(context, context.getPackageName());
        emv.clearAids();
        emv.addAids(new String[] {POS_AID});
        CardSaleResponseData sale = sell(() -> SecureProcessor.getInstance().emv.insertCard(new EmvCard("A000000333010101", "4761739001010119",
                "2812", "VISA", 0)), "80.00", () -> controller.processCardSaleOnline(AppPreferences.getReferenceId(),
                AppPreferences.getSessionToken(), "80.00", "0.00", "+919876543210", "ORD7001", "", "", false, false, "", 0.0, 0.0,
                "", "", "", "", "", "", "", "", "", "", listener));
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals("0119", sale.getLast4Digits());
        assertEquals(gateway.getTransaction("ORD7001")[7], sale.getAuthCode());

        // the host declines: the kernel is told so and the sale ends declined
        CardSaleResponseData declined = sell(() -> SecureProcessor.getInstance().emv.insertCard(new EmvCard("A000000333010101",
                "5200000000001005", "2812", "MASTER", 0)), "81.00", () -> controller.processCardSaleOnline(AppPreferences.getReferenceId(),
                AppPreferences.getSessionToken(), "81.00", "0.00", "+919876543210", "ORD7002", "", "", false, false, "", 0.0, 0.0,
                "", "", "", "", "", "", "", "", "", "", listener));
        assertFalse(declined.getResponseStatus());
        assertEquals("transaction declined", declined.getResponseFailureReason());
        assertEquals(null, gateway.getTransaction("ORD7002"));
    }

    @Test
    public void smartPosPinPadTakesThePinOfTheChipSale() throws Exception {
        smartPos("evretec");
        PinService pins = Robolectric.setupService(PinService.class);
        Intent pinIntent = new Intent(Ped.ACTION).setPackage("com.evretec.pinservice");
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(pinIntent,
                new ComponentName("com.evretec.pinservice", "PinService"), pins.onBind(pinIntent));
        assertTrue(Ped.getInstance().loadTMK((byte) 1, false, "11111111111111112222222222222222", null));
        assertTrue(Ped.getInstance().loadWorkKey((byte) 1, Ped.WORK_KEY_TYPE_PIN_KEY, "0123456789ABCDEFFEDCBA9876543210", null));
        assertTrue(Dukpt.getInstance().loadDukptKeyAndKsn((byte) 1, (byte) 16, (byte) 0, StringUtil.hexStr2Bytes("FFFF9876543210E00000"),
                StringUtil.hexStr2Bytes("6AC292FAA1315B4D858AB3A3D7D5933A"), null));
        EmvL2 emv = EmvL2.getInstance(context, context.getPackageName());
        emv.init();
        emv.clearAids();
        emv.addAids(new String[] {POS_AID});
        SecureProcessor.getInstance().emv.insertCard(new EmvCard("A000000333010101", "4761739001010119", "2812", "VISA", 0));
        cardEvents.clear();
        device.initMswipeWisepadDeviceController((MSWisepadDeviceControllerResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MSWisepadDeviceControllerResponseListener.class}, (proxy, method, args) -> {
                    Object event = args == null ? null : args[0];
                    cardEvents.add(event);
                    if (event == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT)
                        device.setAmount("90.00", MSWisepadDeviceControllerResponseListener.TransactionType.GOODS);
                    if (event == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SELECT_APPLICATION)
                        device.selectApplication(0);
                    if (event == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD)
                        device.showPinPad(MSWisepadDeviceController.Orientation.POTRAIT);
                    return null;
                }), true, false, true, false, MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
        ActivityPinPad pad = pinPad();
        // the digits entered so far are drawn on the pad as stars
        pins.enter("123");
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas();
        ((LinearLayout) pad.findViewById(R.id.linPinLayout)).getChildAt(0).draw(canvas);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        assertTrue(drawn.toString(), drawn.contains("***"));
        pins.enter("4");
        shadowOf(Looper.getMainLooper()).idle();
        Field mask = ((LinearLayout) pad.findViewById(R.id.linPinLayout)).getChildAt(0).getClass().getDeclaredField("pinMask");
        mask.setAccessible(true);
        assertEquals("****", mask.get(((LinearLayout) pad.findViewById(R.id.linPinLayout)).getChildAt(0)));
        pins.enter("E");
        await(() -> cardEvents.contains(CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS));
        assertTrue(pad.isFinishing());
        assertTrue(cardEvents.contains(CheckCardProcessResults.PIN_ENTERED));
        SdkConfig.lastTimestamp = 0;
        SdkConfig.debugMode = false;
        controller.processCardSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "90.00", "0.00", "+919876543210",
                "ORD8001", "", "", false, false, "", 0.0, 0.0, "", "", "", "", "", "", "", "", "", "", listener);
        CardSaleResponseData sale = (CardSaleResponseData) next();
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertTrue(sale.isPin());

        // the receipt screen prints the card receipt on the smart POS's own printer
        AppPreferences.setPrinterSupport(true);
        AppPreferences.setPrintSignature(false);
        MSCardSaleSignatureActivity receipt = Robolectric.buildActivity(MSCardSaleSignatureActivity.class,
                new Intent(context, MSCardSaleSignatureActivity.class).putExtra("cardSaleResponseData", sale)).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && receipt.getString(R.string.printer_command_success).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_TXT_Info)).getText().toString()));
        assertFalse(SecureProcessor.getInstance().printer.tearOff().isEmpty());

        // the cardholder cancels the PIN on the card screen: the pad closes, the sale ends cancelled and goes no further
        MSCardSaleActivity screen = Robolectric.buildActivity(MSCardSaleActivity.class, new Intent(context, MSCardSaleActivity.class)
                .putExtra("amount", "91.00").putExtra("reciept", "ORD8002").putExtra("mobileNumber", "9876543210")).setup().get();
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        ActivityPinPad cancelled = Robolectric.buildActivity(ActivityPinPad.class, shadowOf(context).getNextStartedActivity()).setup().get();
        pins.enter("12C");
        await(screen::isFinishing);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("transaction cancelled", shadowOf(screen).getResultIntent().getStringExtra("statusMessage"));
        assertEquals(null, gateway.getTransaction("ORD8002"));
    }

    /** The smart POS of the maker named, in place of the WisePad: a device service of its own over the stand-in secure processor. */
    private void smartPos(String maker) {
        ShadowBuild.setManufacturer(maker);
        SecureProcessor.reset();
        Transfer.getInstance().bindService(context);
        device.onDestroy();
        device = Robolectric.setupService(MSWisepadDeviceController.class);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, MSWisepadDeviceController.class),
                device.onBind(null));
    }

    /** The PIN pad screen the device service opens when the card asks for the PIN. */
    private ActivityPinPad pinPad() throws Exception {
        await(() -> cardEvents.contains(MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD));
        return Robolectric.buildActivity(ActivityPinPad.class, shadowOf(context).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bankEmiSaleThroughTheEmiOptionsAndTheCardScreen() throws Exception {
        Intent start = emiAction(new Intent().putExtra("refrenceId", AppPreferences.getReferenceId())
                .putExtra("sessionTokeniser", AppPreferences.getSessionToken()).putExtra("CardFirstSixDigit", "476173")
                .putExtra("EmiAmount", "24000.00").putExtra("Reciept", "ORD7001"));
        assertEquals(MSEmiListView.class.getName(), start.getComponent().getClassName());
        MSEmiListView options = Robolectric.buildActivity(MSEmiListView.class, start).setup().get();
        ListView list = options.findViewById(R.id.emisale_list_emi_selection);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        options.findViewById(R.id.emisale_BTN_emi_selection_next).performClick();
        Intent sale = shadowOf(options).getNextStartedActivityForResult().intent;
        MSCardSaleActivity screen = Robolectric.buildActivity(MSCardSaleActivity.class, sale).setup().get();
        swipeWhenWaiting();
        acceptEmiTerms(screen);
        shadowOf(options).receiveResult(sale, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        String[] emi = gateway.getTransaction("ORD7001");
        assertEquals(emi[7], shadowOf(options).getResultIntent().getStringExtra("AuthCode"));
        assertEquals(Arrays.asList("24000.00", "EMI", "12", "HDFC", "", "2154.89"),
                Arrays.asList(emi[3], emi[12], emi[14], emi[15], emi[16], emi[17]));
    }

    @Test
    public void brandEmiSaleWithATokenThroughTheEmiScreen() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SdkConfig.lastTimestamp = 0;
        Intent start = emiAction(new Intent().putExtra("username", USER).putExtra("password", PASSWORD).putExtra("EmiAmount", "24000.00"));
        assertEquals(MSEMICardSaleActivity.class.getName(), start.getComponent().getClassName());
        MSEMICardSaleActivity screen = Robolectric.buildActivity(MSEMICardSaleActivity.class, start).setup().get();
        GridView tenures = screen.findViewById(R.id.brand_emi_GV_tenure);
        await(() -> tenures.getAdapter() != null);
        tenures.performItemClick(null, 1, 0);
        ((LinearLayout) screen.findViewById(R.id.brandemi_LNR_bank_images)).getChildAt(1).performClick();
        screen.findViewById(R.id.brand_BTN_next).performClick();
        GridView bins = screen.findViewById(R.id.brand_emi_GV_binlist);
        await(() -> bins.getAdapter() != null
                && device.getWisepadConnectionState() == com.mivanor.wisepad.sdk.device.WisePadConnection.WisePadConnection_CONNECTED);
        bins.performItemClick(null, 0, 0);
        screen.findViewById(R.id.brand_emi_BTN_NXt).performClick();
        await(() -> screen.findViewById(R.id.creditsale_RLT_swipelayout).getVisibility() == View.VISIBLE);
        swipeWhenWaiting();
        acceptEmiTerms(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String[] emi = gateway.getTransaction(screen.tokenNumber);
        assertEquals(Arrays.asList("24000.00", "EMI", "12", "HDFC", screen.tokenNumber, "2154.89"),
                Arrays.asList(emi[3], emi[12], emi[14], emi[15], emi[16], emi[17]));

        // the bank list hands on the tenures it stored, the shortest first
        new EmiBankListTask(context, listener).fetchBankList("24000.00");
        EmiTenureData banks = (EmiTenureData) next();
        assertTrue(banks.getResponseFailureReason(), banks.getResponseStatus());
        assertFalse(banks.getTenureList().isEmpty());
        assertEquals("6", banks.getTenureList().get(0).getTenure());
    }

    @Test
    public void emiOptionsAndTheEmiCardFollowTheCardsFirstSixDigits() throws Exception {
        controller.getEMISaleTrxDetails(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "652150", "24000.00", listener);
        EMITransactionDetailsResponseData none = (EMITransactionDetailsResponseData) next();
        assertFalse(none.getResponseStatus());
        assertEquals("record not found", none.getResponseFailureReason());

        // the card screen of a bank EMI sale refuses a card other than the one the options were given for
        Intent intent = new Intent(context, MSCardSaleActivity.class).putExtra("isEmiSale", true).putExtra("cardFirstSixDigit", "524368")
                .putExtra("amount", "24000.00").putExtra("reciept", "ORD7002").putExtra("emiperiod", "12").putExtra("emibankcode", "HDFC");
        MSCardSaleActivity screen = Robolectric.buildActivity(MSCardSaleActivity.class, intent).setup().get();
        swipeWhenWaiting();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info) != null
                && "invalid card".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_RLT_yes).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(null, gateway.getTransaction("ORD7002"));
    }

    /** The screen the AAR handler starts for the EMI action with these extras. */
    private Intent emiAction(Intent extras) throws Exception {
        Intent intent = new Intent(context, MSAARHandlerActivity.class).setType("mswipe.wisepad.sdk.EmiAction").putExtra("networkSourceType", "wifi")
                .putExtras(extras);
        MSAARHandlerActivity handler = Robolectric.buildActivity(MSAARHandlerActivity.class, intent).setup().get();
        await(() -> shadowOf(handler).peekNextStartedActivityForResult() != null);
        return shadowOf(handler).getNextStartedActivityForResult().intent;
    }

    private void swipeWhenWaiting() throws Exception {
        await(() -> device.getWisePadTransactionState() == com.mivanor.wisepad.sdk.device.WisePadTransactionState.WisePadTransactionState_WaitingForCard);
        SdkConfig.lastTimestamp = 0;
        SdkConfig.debugMode = false;
        reader.swipeCard(TRACK1, TRACK2);
    }

    private static void acceptEmiTerms(Activity screen) throws Exception {
        await(() -> screen.findViewById(R.id.creditsale_RLT_emitermsconditions).getVisibility() == View.VISIBLE);
        ((CheckBox) screen.findViewById(R.id.emi_CHK_i_agree)).setChecked(true);
        screen.findViewById(R.id.emi_BTN_next).performClick();
        await(screen::isFinishing);
    }

    // J19: the connection is lost after the swiped sale reached the gateway; the SDK asks the verification service for
    // the sale by its reference and delivers it approved; a sale lost before the gateway stored it is not found and fails
    @Test
    public void interruptedSaleIsRecoveredByItsReference() throws Exception {
        gateway.add("api|YOUR_CLIENT_CODE|YOUR_USER_ID|YOUR_USER_PASSWORD|" + USER);
        gateway.dropNextSale(true);
        CardSaleResponseData sale = sell(() -> reader.swipeCard(TRACK1, TRACK2), "130.00", () -> controller.processCardSaleOnline(
                AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "130.00", "0.00", "+919876543210", "ORD7001", "", "",
                false, false, "", 0.0, 0.0, "", "", "", "", "", "", "", "", "", "", listener));
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals(803, sale.getErrorNo()); // the reply was lost
        String[] stored = gateway.getTransaction("ORD7001");
        assertEquals(Arrays.asList(stored[7], stored[8], "130.00"), Arrays.asList(sale.getAuthCode(), sale.getRRNO(), sale.getTrxAmount()));

        gateway.dropNextSale(false);
        CardSaleResponseData lost = sell(() -> reader.swipeCard(TRACK1, TRACK2), "131.00", () -> controller.processCardSaleOnline(
                AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "131.00", "0.00", "+919876543210", "ORD7002", "", "",
                false, false, "", 0.0, 0.0, "", "", "", "", "", "", "", "", "", "", listener));
        assertEquals(Arrays.asList(false, 803), Arrays.asList(lost.getResponseStatus(), lost.getErrorNo()));
        assertEquals(null, gateway.getTransaction("ORD7002"));

        // the verification service answers success but with no sale in it: the sale is reported not found
        new VerifyTxnTask(context, listener, CardSaleController.TransactionState.NETWORK_INTERUPTED_TRX).onResult(
                "<VerifyTxnUsingRefNoResult><Status>true</Status></VerifyTxnUsingRefNoResult>", "", "200");
        assertFalse(((InvoiceTrxData) next()).getResponseStatus());
    }
}
