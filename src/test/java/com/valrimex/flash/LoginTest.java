package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.uk.rushorm.core.RushSearch;

import com.valrimex.flash.models.Tasks;
import com.valrimex.flash.ui.activity.LoginActivity;
import com.valrimex.flash.ui.activity.MainActivity;
import com.valrimex.flash.ui.activity.UserProfileActivity;
import com.valrimex.flash.util.PreferenceHelper;

import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;

import flash.backend.FlashBackend;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static FlashBackend backend;
    static PaymentGateway gateway;

    @BeforeClass
    public static void startStandIns() throws Exception {
        backend = FlashBackend.start(0, new File("src/test/resources/flash-backend.json"));
        gateway = new PaymentGateway(Arrays.asList("merchant|9812345670|pass12|Flash Stores|MID0001|TID0001")).start(0, 0);
        System.setProperty("flash.api.url", "http://127.0.0.1:" + backend.getPort() + "/");
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        System.setProperty("flash.mswipe.user", "9812345670");
        System.setProperty("flash.mswipe.password", "pass12");
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        GatewayConnection.disconnect();
        gateway.stop();
        backend.stop();
        System.clearProperty("flash.api.url");
    }

    // J2: the login screen refuses an empty number, an empty and a wrong OTP, then the OTP from the backend's log
    // leads to MainActivity with the token stored
    @Test
    public void numberAndOtpFromTheLogReachMain() {
        LoginActivity login = openLogin();
        int requests = backend.getLog().size();
        login.findViewById(R.id.btn_continue).performClick();
        idle(200);
        assertEquals(requests, backend.getLog().size());
        assertEquals(View.GONE, login.findViewById(R.id.inc_set_otp).getVisibility());

        String otp = askOtp(login, "9876543210");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals("Please enter otp", ShadowToast.getTextOfLatestToast());
        type(login, R.id.otp_view, otp.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_signin).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid OTP", message.getText().toString());

        assertEquals(MainActivity.class.getName(), signIn(login, otp).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(PreferenceHelper.INSTANCE.getToken().length() > 0);
        assertEquals("U100", PreferenceHelper.INSTANCE.getUserId());
    }

    // J3: the login also signs the merchant in to the payment SDK; the observer keeps the reference id and session token
    @Test
    public void loginSignsTheMerchantIn() {
        askOtp(openLogin(), "9876543210");
        AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
        await(() -> !prefs.getReferenceId().isEmpty());
        assertEquals("RF9812345670", prefs.getReferenceId());
        assertEquals(32, prefs.getSessionToken().length());
    }

    // J4: logging out from the profile (reached from MainActivity) signs out, clears the database and opens the login
    @Test
    public void logoutFromProfileClearsAndReturnsToLogin() {
        LoginActivity login = openLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(login, askOtp(login, "9876543210"))).setup().get();
        await(() -> new RushSearch().findSingle(Tasks.class) != null);
        main.findViewById(R.id.ivLeft).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next(main, UserProfileActivity.class)).setup().get();
        await(() -> ((TextView) profile.findViewById(R.id.txtUserName)).getText().toString().equals("Ravi Kumar"));

        profile.findViewById(R.id.logout).performClick();
        await(() -> profile.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.getLog().stream().anyMatch(l -> l.contains("signOut -> 200")));
        assertEquals(null, new RushSearch().findSingle(Tasks.class));
        assertEquals("", PreferenceHelper.INSTANCE.getToken());
    }

    // J5: a screen's call answered 401 (token no longer valid) asks to log in again, then clears and opens the login
    @Test
    public void unauthorisedCallForcesLogin() {
        PreferenceHelper.INSTANCE.init(org.robolectric.RuntimeEnvironment.getApplication());
        PreferenceHelper.INSTANCE.setToken("expired-token");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.pleaseLogin), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertEquals("", PreferenceHelper.INSTANCE.getToken());
    }

    static LoginActivity openLogin() {
        AppSharedPrefrences.getAppSharedPrefrencesInstace().getSharePreferencesInstance().edit()
                .putInt("gatewayenvironment", MSWisepadController.GATEWAY_ENVIRONMENT.LABS.ordinal()).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the SDK is set up once a process, and Robolectric keeps it from test to test but not its preferences
        AppPreferences.configureEndpoints(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);
        GatewayConnection.appContext = login.getApplicationContext();
        shadowOf(login).getNextStartedActivity(); // the first-run permission screen (J1)
        return login;
    }

    static String askOtp(LoginActivity login, String phone) {
        type(login, R.id.edit_mobile, phone);
        login.findViewById(R.id.btn_continue).performClick();
        await(() -> login.findViewById(R.id.inc_set_otp).getVisibility() == View.VISIBLE);
        String otp = null;
        for (String line : backend.getLog()) {
            if (line.startsWith("OTP for " + phone + ": ")) otp = line.substring(line.lastIndexOf(' ') + 1);
        }
        return otp;
    }

    private static Intent signIn(LoginActivity login, String otp) {
        type(login, R.id.otp_view, otp);
        login.findViewById(R.id.btn_signin).performClick();
        await(login::isFinishing);
        return next(login, MainActivity.class);
    }

    private static Intent next(android.app.Activity activity, Class<?> screen) {
        Intent intent;
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
            idle(10);
        }
    }
}
