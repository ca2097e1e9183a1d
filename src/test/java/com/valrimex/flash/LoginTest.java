package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.uk.rushorm.core.RushSearch;

import com.valrimex.flash.models.Tasks;
import com.valrimex.flash.ui.activity.LoginActivity;
import com.valrimex.flash.ui.activity.MainActivity;
import com.valrimex.flash.ui.activity.UserProfileActivity;
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;
import com.valrimex.flash.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppJobs {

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
        MainActivity main = home("9876543210");
        await(() -> new RushSearch().findSingle(Tasks.class) != null);
        main.findViewById(R.id.ivLeft).performClick();
        UserProfileActivity profile = open(UserProfileActivity.class, next(main, UserProfileActivity.class));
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
        UserProfileActivity profile = open(UserProfileActivity.class, null);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.pleaseLogin), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertEquals("", PreferenceHelper.INSTANCE.getToken());
    }
}
