package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrimex.flash.di.component.NetworkComponent;
import com.valrimex.flash.di.module.ActivityModule;
import com.valrimex.flash.models.Profile;
import com.valrimex.flash.presenter.LoginPresenter;
import com.valrimex.flash.presenter.presenter_view.LoginView;
import com.valrimex.flash.util.FlashUtilKt;
import com.valrimex.flash.util.PreferenceHelper;

import flash.backend.FlashBackend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Single;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private FlashBackend backend;
    private NetworkComponent network;

    @Before
    public void setUp() throws Exception {
        backend = FlashBackend.start(0, new File("src/test/resources/flash-backend.json"));
        System.setProperty("flash.api.url", "http://127.0.0.1:" + backend.getPort() + "/");
        FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();
        app.initDagger();
        network = app.getNetworkComponent();
        PreferenceHelper.INSTANCE.init(app);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("flash.api.url");
    }

    // J2 through the login presenter the screen drives: number -> OTP from the backend's log -> profile;
    // a wrong OTP is refused
    @Test
    public void numberThenOtpSignsInAndWrongOtpIsRefused() {
        List<Object> events = new ArrayList<>();
        LoginPresenter presenter = new ActivityModule().provideLoginPresenter(network.flashApiInteractor());
        presenter.onAttachView(RuntimeEnvironment.getApplication(), new LoginView() {
            public void onSuccess(Profile result) { events.add(result); }
            public void onSuccessOtp() { events.add("otp sent"); }
            public void onFailure(Throwable t) { events.add(t); }
            public void setNumberView(boolean showOtp) { }
            public void dispProgress() { }
        });

        presenter.numberLogin("9876543210", false);
        await(events, 1);
        assertEquals("otp sent", events.get(0));
        String otp = otpOf("9876543210");

        presenter.otpEnter("9876543210", otp.equals("0000") ? "1111" : "0000");
        await(events, 2);
        assertTrue(events.get(1) instanceof Throwable);

        presenter.otpEnter("9876543210", otp);
        await(events, 3);
        Profile profile = (Profile) events.get(2);
        assertTrue(profile.getRoles().contains("sprinter"));
        assertTrue(profile.getToken() != null && !profile.getToken().isEmpty());
    }

    // J5: a request without a valid token answers 401, which the screens' error handling turns into "401" (re-login)
    @Test
    public void unauthorisedRequestMapsTo401() {
        PreferenceHelper.INSTANCE.setToken("not-a-token");
        AtomicReference<Throwable> error = new AtomicReference<>();
        Single<?> tasks = network.flashApiInteractor().getAllTasks();
        tasks.subscribe(t -> { }, error::set);
        assertEquals("401", FlashUtilKt.httpErrorMessage(error.get()));
    }

    private String otpOf(String phone) {
        for (String line : backend.getLog()) {
            if (line.contains("OTP for " + phone + ": ")) return line.substring(line.lastIndexOf(' ') + 1);
        }
        throw new AssertionError("no OTP in the backend's log");
    }

    private static void await(List<Object> events, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", events.size() >= size);
    }
}
