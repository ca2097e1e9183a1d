package com.valrimex.flash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.SdkGatewayJobsTest;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;
import com.valrimex.flash.ui.activity.LoginActivity;
import com.valrimex.flash.ui.activity.MainActivity;

import flash.backend.FlashBackend;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** The app's job tests: the backend and payment-gateway stand-ins on this machine, each test from the data file's store. */
public abstract class AppJobs {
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
        SdkGatewayJobsTest.disconnectGateway();
        gateway.stop();
        backend.stop();
        System.clearProperty("flash.api.url");
    }

    @Before
    public void resetStore() throws Exception {
        backend.reset();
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

    static Intent signIn(LoginActivity login, String otp) {
        type(login, R.id.otp_view, otp);
        login.findViewById(R.id.btn_signin).performClick();
        await(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Logs the agent in from the login screen and opens the home screen it leads to. */
    static MainActivity home(String phone) {
        LoginActivity login = openLogin();
        return open(MainActivity.class, signIn(login, askOtp(login, phone)));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started (skipping others), or null. */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent;
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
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
