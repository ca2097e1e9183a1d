package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.uk.rushorm.core.RushSearch;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.gson.JsonObject;
import com.valrimex.flash.models.UserProfile;
import com.valrimex.flash.service.MyFirebaseMessagingService;
import com.valrimex.flash.ui.activity.EarningActivity;
import com.valrimex.flash.ui.activity.MainActivity;
import com.valrimex.flash.ui.activity.UserProfileActivity;
import com.valrimex.flash.util.FlashUtilKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppJobs {

    // J36: the profile icon on the home screen opens the profile, filled from agents/profile and kept in the database
    @Test
    public void profileShowsTheAgent() {
        UserProfileActivity profile = profile(home("9876543210"));
        assertEquals("R", text(profile, R.id.txt_name));
        assertEquals("9876543210", text(profile, R.id.txtMobileNo));
        assertEquals("Pune", new RushSearch().findSingle(UserProfile.class).getServiceCity());
        assertTrue(backend.getLog().contains("POST trip-service/agents/profile -> 200"));
    }

    // J37, J38: my earnings from the profile: this month's payout with its day-wise breakdown, then last month's
    // (a penalty) on the second tab, each fetched by the month value the fragment sends
    @Test
    public void earningsThisAndLastMonth() {
        UserProfileActivity profile = profile(home("9876543210"));
        profile.findViewById(R.id.lay_myEarnings).performClick();
        EarningActivity earning = open(EarningActivity.class, next(profile, EarningActivity.class));
        await(() -> text(earning, R.id.tv_amount).equals("You earned ₹1450.00"));
        assertEquals("01 Dec - 10 Dec", text(earning, R.id.tv_month));
        ExpandableListView days = earning.findViewById(R.id.list1);
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals("09 Dec", text(adapter.getGroupView(0, false, null, days), R.id.item_number));
        assertEquals("You earned ₹140.00", text(adapter.getGroupView(0, false, null, days), R.id.content));
        View late = adapter.getChildView(0, 1, true, null, days);
        assertEquals("Late delivery", text(late, R.id.tvLineItem));
        assertEquals("Penalty ₹10.00", text(late, R.id.tv_value));
        assertEquals("You earned ₹150.00", text(adapter.getChildView(0, 0, false, null, days), R.id.tv_value));

        ((TabLayout) earning.findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> text(earning, R.id.tv_amount).equals("Penalty ₹40.00"));
        assertEquals("01 Nov - 30 Nov", text(earning, R.id.tv_month));
        days = earning.findViewById(R.id.list1);
        assertEquals("Cancelled orders", text(days.getExpandableListAdapter().getChildView(0, 0, true, null, days), R.id.tvLineItem));
        assertEquals(2, backend.getLog().stream().filter(l -> l.equals("POST trip-service/payouts/breakup/details -> 200")).count());
    }

    // J34: the push library hands the service a new token, which it stores and registers for the agent; the home screen
    // registers the stored token again when it starts
    @Test
    public void pushTokenIsRegistered() {
        home("9876543210");
        new FcmBroadcastProcessor(RuntimeEnvironment.getApplication()).process(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "fcm-7f3a").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        startService();
        await(() -> backend.agent("U100").has("fcmToken"));
        JsonObject token = backend.agent("U100").getAsJsonObject("fcmToken");
        assertEquals("fcm-7f3a", token.get("value").getAsString());
        assertEquals("U100", token.get("userId").getAsString());

        open(MainActivity.class, null);
        await(() -> registrations() == 2);
    }

    // J35: a "trip assigned" push reaches the open home screen as the "data" broadcast: a system notification on the
    // app's channel and the trip fetched again
    @Test
    public void pushNotifiesAndRefreshesTheTrip() {
        home("9876543210");
        await(() -> trips() == 1);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "TRIP_ASSIGNED").putExtra("data", "45").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        startService();
        await(() -> trips() == 2);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("TRIP_ASSIGNED", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("45", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FlashUtilKt.CHANNEL_ID, notification.getChannelId());
    }

    // J39: losing the connection shows the "no internet" banner; a connectivity change while online shows none
    @Test
    public void offlineBanner() {
        MainActivity main = home("9876543210");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(main.getString(R.string.no_internet), text(main, com.google.android.material.R.id.snackbar_text));
    }

    // J40: help opens the help menu, whose entries, the navigation entry and the profile's feedback say "coming soon"
    @Test
    public void helpNavigationAndFeedback() {
        MainActivity main = home("9876543210");
        main.findViewById(R.id.btn_help).performClick();
        PopupMenu help = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(help).getOnMenuItemClickListener().onMenuItemClick(help.getMenu().getItem(0));
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.navigation).performClick();
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast());
        profile(main).findViewById(R.id.lay_feedback).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    // J41: the server refuses an expired app version: the home screen asks to update and opens the Play Store
    @Test
    public void expiredVersionForcesUpdate() {
        MainActivity main = home("9876500700");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version got expired, please update the app", text(dialog.findViewById(android.R.id.message)));
        assertTrue(backend.getLog().contains("POST trip-service/trips/assigned -> 426"));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valrimex.flash"))
                .setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, info);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());
    }

    private static UserProfileActivity profile(MainActivity main) {
        main.findViewById(R.id.ivLeft).performClick();
        UserProfileActivity profile = open(UserProfileActivity.class, next(main, UserProfileActivity.class));
        await(() -> text(profile, R.id.txtUserName).equals("Ravi Kumar"));
        return profile;
    }

    /** Runs the event the push library queued for the service, as the system starts it. */
    private static void startService() {
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(MyFirebaseMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static long registrations() {
        return backend.getLog().stream().filter(l -> l.equals("POST messaging-service/sns/register/fcmtoken -> 200")).count();
    }

    private static long trips() {
        return backend.getLog().stream().filter(l -> l.equals("POST trip-service/trips/assigned -> 200")).count();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
