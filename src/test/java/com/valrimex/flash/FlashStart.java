package com.valrimex.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrimex.flash.ui.activity.LoginActivity;

import com.mivanor.gateway.PaymentGateway;

import flash.backend.FlashBackend;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start (README): the backend and payment-gateway stand-ins on this machine, then the app from its launcher,
 *  printing the screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashStart {

    private static FlashBackend backend;
    private static PaymentGateway gateway;
    private Activity screen;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    // before the application starts, so that FlashApplication hands NetworkModule the stand-in's URL
    @BeforeClass
    public static void startBackend() throws Exception {
        File data = new File(System.getProperty("flash.backend.data", "src/test/resources/flash-backend.json"));
        backend = FlashBackend.start(Integer.getInteger("flash.backend.port", 0), data);
        System.setProperty("flash.api.url", "http://127.0.0.1:" + backend.getPort() + "/");
        // the merchant the login screen signs in to the payment SDK (J3), unless the run names another
        gateway = new PaymentGateway(Arrays.asList("merchant|9812345670|pass12|Flash Stores|MID0001|TID0001")).start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        if (System.getProperty("flash.mswipe.user") == null) {
            System.setProperty("flash.mswipe.user", "9812345670");
            System.setProperty("flash.mswipe.password", "pass12");
        }
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        gateway.stop();
        backend.stop();
        System.clearProperty("flash.api.url");
    }

    /** Opens the launcher, runs the steps of flash.steps ("type id text; click id; scan code", {otp}: the last OTP the
     *  stand-in issued) following each screen they start, then prints the screen. */
    @Test
    public void start() throws Exception {
        screen = open(LoginActivity.class, null);
        shadowOf(screen).getNextStartedActivity(); // the first-run permission screen
        for (String step : System.getProperty("flash.steps", "").split(";")) {
            String[] word = step.trim().split(" ", 2);
            String arg = word.length > 1 ? word[1].replace("{otp}", lastOtp()) : "";
            if (word[0].equals("click")) view(arg).performClick();
            if (word[0].equals("type")) ((TextView) view(arg.split(" ")[0])).setText(arg.substring(arg.indexOf(' ') + 1));
            if (word[0].equals("scan")) screen.sendBroadcast(new Intent("com.pharmeasy.barcode.SCAN").putExtra("barcode", arg));
            for (int i = 0; i < 200; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                }
            }
        }
        System.out.println("Flash: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    // the screens stop as the run ends, so that no later test in the process gets their broadcasts
    @After
    public void stopScreens() {
        for (ActivityController<? extends Activity> controller : opened) controller.pause().stop();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private View view(String idName) {
        return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
    }

    private static String lastOtp() {
        String otp = "";
        for (String line : backend.getLog()) if (line.startsWith("OTP for ")) otp = line.substring(line.lastIndexOf(' ') + 1);
        return otp;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && view.getResources() != null ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof EditText) {
            System.out.println(indent + id + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
