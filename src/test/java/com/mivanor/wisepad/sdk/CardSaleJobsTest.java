package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bbpos.reader.EmvReader;
import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcessResults;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
                "card|6070000000001001|00|05")).start(0, 0);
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
        GatewayConnection.disconnect();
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
        Intent result = shadowOf(screen.get()).getResultIntent();
        String[] sale = gateway.getTransaction("ORD2001");
        assertEquals(sale[7], result.getStringExtra("AuthCode"));
        assertEquals(sale[8], result.getStringExtra("RRNo"));
        assertEquals(Arrays.asList("120.00", "0119", "KUMAR/ANIL", "SALE"), Arrays.asList(sale[3], sale[5], sale[6], sale[12]));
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
        assertEquals("100.00", gateway.getTransaction("ORD5002")[3]);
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
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("4F", "A0000000031010");
        tags.put("50", "5649534120435245444954");
        tags.put("5A", pan);
        tags.put("5F20", "4B554D41522F414E494C");
        tags.put("5F24", "251231");
        return sell(() -> reader.insertCard(tags), amount, () -> controller.processCardSaleOnline(AppPreferences.getReferenceId(),
                AppPreferences.getSessionToken(), amount, "0.00", "+919876543210", order, "", "", false, false, "", 0.0, 0.0,
                "", "", "", "", "", "", "", "", "", "", listener));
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
}
