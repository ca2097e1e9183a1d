package com.valrimex.flash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrimex.flash.ui.activity.LoginActivity;

import flash.backend.FlashBackend;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the backend stand-in on this machine, then the app from its launcher, printing the screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashStart {

    private static FlashBackend backend;

    // before the application starts, so that FlashApplication hands NetworkModule the stand-in's URL
    @BeforeClass
    public static void startBackend() throws Exception {
        File data = new File(System.getProperty("flash.backend.data", "src/test/resources/flash-backend.json"));
        backend = FlashBackend.start(Integer.getInteger("flash.backend.port", 0), data);
        System.setProperty("flash.api.url", "http://127.0.0.1:" + backend.getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("flash.api.url");
    }

    @Test
    public void start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Flash: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
