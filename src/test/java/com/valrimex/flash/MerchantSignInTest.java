package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.valrimex.flash.constants.Constant;
import com.valrimex.flash.payment.mswipe.MSGatewayConncetionObserver;
import com.valrimex.flash.payment.mswipe.MSWisepadControllerResponseListenerObserver;
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MerchantSignInTest {
    private PaymentGateway gateway;

    @After
    public void tearDown() throws Exception {
        GatewayConnection.disconnect();
        gateway.stop();
    }

    // J3: the merchant sign-in login starts, as LoginActivity makes it: the observer keeps the reference id and session token
    @Test
    public void merchantSignInStoresReferenceAndSessionToken() throws Exception {
        gateway = new PaymentGateway(Arrays.asList("merchant|9812345670|pass12|Flash Stores|MID0001|TID0001")).start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        System.setProperty("flash.mswipe.user", "9812345670");
        System.setProperty("flash.mswipe.password", "pass12");
        AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
        prefs.getSharePreferencesInstance().edit()
                .putInt("gatewayenvironment", MSWisepadController.GATEWAY_ENVIRONMENT.LABS.ordinal()).commit();

        Constant.getMswipeUserName();
        MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(RuntimeEnvironment.getApplication(),
                prefs.getGatewayEnvironment(), prefs.getNetworkSource(), new MSGatewayConncetionObserver());
        MSWisepadController.setNetworkSource(prefs.getNetworkSource());
        controller.authenticateMerchant(Constant.mSwipeUserName, Constant.mSwipePassword, new MSWisepadControllerResponseListenerObserver());

        long end = System.currentTimeMillis() + 15000;
        while (prefs.getReferenceId().isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("RF9812345670", prefs.getReferenceId());
        assertEquals(32, prefs.getSessionToken().length());
    }
}
