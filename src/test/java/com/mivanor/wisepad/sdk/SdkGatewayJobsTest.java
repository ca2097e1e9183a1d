package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.view.MSAARHandlerActivity;
import com.mivanor.wisepad.sdk.view.changepin.MSChangePinActivity;
import com.mivanor.wisepad.sdk.view.lasttransaction.MSLastTransactionActivity;
import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;
import com.mivanor.wisepad.sdk.view.login.ProcessingActivity;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// The payment SDK's gateway jobs through MSWisepadController and its screens, against the stand-in gateway.
@RunWith(RobolectricTestRunner.class)
public class SdkGatewayJobsTest {
    private static final String USER = "9812345670";
    private static final String PASSWORD = "pass12";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<MSDataStore> results = new ArrayList<>();
    private final MSWisepadControllerResponseListener listener = results::add;
    private PaymentGateway gateway;
    private MSWisepadController controller;

    @Before
    public void setUp() throws Exception {
        gateway = new PaymentGateway(Arrays.asList(
                "merchant|" + USER + "|" + PASSWORD + "|Flash Stores|MID0001|TID0001",
                "api|FLASHCC|traxuser|traxpass1|" + USER,
                "trx|" + USER + "|ORD1001|150.00|10/12/2026,10:15 AM|4242|ANIL KUMAR|AU1234|RR0001|000101|V0001|00|SALE|VISA")).start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        controller = MSWisepadController.getSharedMSWisepadController(context, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
                MSWisepadController.NETWORK_SOURCE.WIFI, null);
        // a fresh process: endpoints written for this run's gateway, no request in flight
        AppPreferences.configureEndpoints(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);
        GatewayConnection.appContext = context;
        SdkConfig.lastTimestamp = 0;
    }

    @After
    public void tearDown() throws Exception {
        disconnectGateway();
        gateway.stop();
    }

    /** Disconnects the SDK and waits for the socket's own disconnect event, which would otherwise reach the next test's request. */
    public static void disconnectGateway() throws Exception {
        Field field = GatewayConnection.class.getDeclaredField("webSocket");
        field.setAccessible(true);
        WebSocket socket = (WebSocket) field.get(null);
        CountDownLatch closed = new CountDownLatch(1);
        if (socket != null) socket.addListener(new WebSocketAdapter() {
            @Override
            public void onDisconnected(WebSocket ws, WebSocketFrame server, WebSocketFrame client, boolean byServer) {
                closed.countDown();
            }
        });
        GatewayConnection.disconnect();
        if (socket != null && socket.getState() != WebSocketState.CLOSED) closed.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void merchantLogsInThroughTheControllerAndTheLoginScreen() throws Exception {
        controller.authenticateMerchant(USER, "wrong12", listener);
        LoginResponseData refused = (LoginResponseData) next();
        assertFalse(refused.getResponseStatus());
        assertEquals("invalid user id or password", refused.getResponseFailureReason());

        LoginResponseData login = login();
        assertEquals("RF" + USER, login.getReferenceId());
        assertEquals("Flash Stores", login.getMerchantName());
        assertEquals(32, login.getSessionTokeniser().length());

        MSLoginActivity screen = Robolectric.buildActivity(MSLoginActivity.class).setup().get();
        EditText userId = screen.findViewById(R.id.login_TXT_merchantid);
        EditText password = screen.findViewById(R.id.login_TXT_merchantpassword);
        userId.setText(USER);
        shadowOf(screen).setCurrentFocus(password);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.loginactivity_please_enter_a_valid_user_id_and_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info)).getText().toString());
        assertFalse(screen.findViewById(R.id.login_BTN_signin).isEnabled());

        password.setText(PASSWORD);
        SdkConfig.lastTimestamp = 0;
        assertTrue(shadowOf((View) screen.findViewById(R.id.login_BTN_signin)).checkedPerformClick());
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("RF" + USER, shadowOf(screen).getResultIntent().getStringExtra("Reference_Id"));
        assertEquals(shadowOf(screen).getResultIntent().getStringExtra("Session_Tokeniser"), AppPreferences.getSessionToken());
        assertEquals(USER, AppPreferences.getUserId());
    }

    @Test
    public void merchantChangesThePasswordThroughTheControllerAndTheScreen() throws Exception {
        LoginResponseData login = login();
        controller.changePassword(login.getReferenceId(), login.getSessionTokeniser(), "wrong12", "newpass1", listener);
        ChangePasswordResponseData refused = (ChangePasswordResponseData) next();
        assertFalse(refused.getResponseStatus());
        assertEquals("the old password is wrong", refused.getResponseFailureReason());

        controller.changePassword(login.getReferenceId(), login.getSessionTokeniser(), PASSWORD, "newpass1", listener);
        ChangePasswordResponseData changed = (ChangePasswordResponseData) next();
        assertTrue(changed.getResponseStatus());
        assertEquals("newpass1", gateway.getPassword(USER));

        AppPreferences.setReferenceId(login.getReferenceId());
        AppPreferences.setSessionToken(changed.getSessionTokeniser());
        Intent intent = new Intent(context, MSChangePinActivity.class).putExtra("orignalPassword", "newpass1").putExtra("newPassword", "newpass2");
        MSChangePinActivity screen = Robolectric.buildActivity(MSChangePinActivity.class, intent).setup().get();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotEquals(changed.getSessionTokeniser(), shadowOf(screen).getResultIntent().getStringExtra("sessionTokeniser"));
        assertEquals("newpass2", gateway.getPassword(USER));

        // the gateway is still reached after the screen reset the session
        SdkConfig.lastTimestamp = 0;
        controller.getLastTransactionDetails(login.getReferenceId(), shadowOf(screen).getResultIntent().getStringExtra("sessionTokeniser"), listener);
        LastTransactionResponseData last = (LastTransactionResponseData) next();
        assertTrue(last.getResponseFailureReason(), last.getResponseStatus());
    }

    @Test
    public void logoutScreenClearsTheSession() {
        AppPreferences.setReferenceId("RF" + USER);
        AppPreferences.setSessionToken("token123");
        ProcessingActivity screen = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("", AppPreferences.getSessionToken());
        assertEquals("", AppPreferences.getReferenceId());
    }

    @Test
    public void lastTransactionThroughTheControllerAndTheScreen() throws Exception {
        controller.getLastTransactionDetails("RF" + USER, "notatoken", listener);
        assertEquals("invalid session, please login again", next().getResponseFailureReason());

        LoginResponseData login = login();
        controller.getLastTransactionDetails(login.getReferenceId(), login.getSessionTokeniser(), listener);
        LastTransactionResponseData last = (LastTransactionResponseData) next();
        assertTrue(last.getResponseFailureReason(), last.getResponseStatus());
        assertEquals("150.00", last.getTrxAmount());
        assertEquals("4242", last.getCardLastFourDigits());

        AppPreferences.setReferenceId(login.getReferenceId());
        AppPreferences.setSessionToken(login.getSessionTokeniser());
        MSLastTransactionActivity screen = Robolectric.buildActivity(MSLastTransactionActivity.class).setup().get();
        View content = screen.findViewById(R.id.lasttxstatus_REL_content);
        await(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("approved", ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_status)).getText().toString());
        assertEquals("inr 150.00", ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_totalamount)).getText().toString());
        assertEquals("au1234", ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_authorisingcode)).getText().toString());
        screen.findViewById(R.id.lasttxstatus_BTN_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void verifiesATransactionByInvoice() throws Exception {
        controller.verifyTransactionStatus("FLASHCC", "traxuser", "traxpass1", "ORD1001", listener);
        InvoiceTransactionDetailsResponseData found = (InvoiceTransactionDetailsResponseData) next();
        assertTrue(found.getResponseFailureReason(), found.getResponseStatus());
        assertEquals("approved", found.getResponseSuccessMessage());
        assertEquals("150.00", found.getAmount());

        controller.verifyTransactionStatus("FLASHCC", "traxuser", "traxpass1", "ORD9999", listener);
        InvoiceTransactionDetailsResponseData missing = (InvoiceTransactionDetailsResponseData) next();
        assertFalse(missing.getResponseStatus());
        assertEquals("no transaction found for invoice ORD9999", missing.getResponseFailureReason());
    }

    @Test
    public void gatewayConnectionReportsItsStates() throws Exception {
        List<String> calls = new ArrayList<>();
        List<String> broadcasts = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getStringExtra("state"));
            }
        }, new IntentFilter("com.mswipeWisepad.connection.status"), Context.RECEIVER_NOT_EXPORTED);
        MSWisepadController.getSharedMSWisepadController(context, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
                MSWisepadController.NETWORK_SOURCE.WIFI, new MSGatewayConnectionListener() {
                    public void Connected(String state) { calls.add("Connected " + state); }
                    public void Connecting(String state) { calls.add("Connecting " + state); }
                    public void disConnect(String state) { calls.add("disConnect " + state); }
                });

        controller.startMSGatewayConnection(context);
        await(() -> calls.contains("Connected connected"));
        assertTrue(calls.contains("Connecting connecting"));
        controller.stopMSGatewayConnection();
        await(() -> calls.contains("disConnect disconnected"));
        assertTrue(broadcasts.containsAll(Arrays.asList("connecting", "connected", "disconnected")));
    }

    @Test
    public void aarHandlerLogsInAndRefusesAShortUserId() throws Exception {
        Intent intent = new Intent(context, MSAARHandlerActivity.class).setType("mswipe.wisepad.sdk.LoginAction")
                .putExtra("username", USER).putExtra("password", PASSWORD).putExtra("networkSourceType", "wifi");
        MSAARHandlerActivity screen = Robolectric.buildActivity(MSAARHandlerActivity.class, intent).setup().get();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("RF" + USER, shadowOf(screen).getResultIntent().getStringExtra("Reference_Id"));

        screen = Robolectric.buildActivity(MSAARHandlerActivity.class, intent.putExtra("username", "98123")).setup().get();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters),
                shadowOf(screen).getResultIntent().getStringExtra("errMsg"));
    }

    private LoginResponseData login() throws Exception {
        SdkConfig.lastTimestamp = 0;
        controller.authenticateMerchant(USER, PASSWORD, listener);
        LoginResponseData login = (LoginResponseData) next();
        assertTrue(login.getResponseFailureReason(), login.getResponseStatus());
        return login;
    }

    private MSDataStore next() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
