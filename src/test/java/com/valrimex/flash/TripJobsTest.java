package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.rushorm.core.RushSearch;

import com.pharmeasy.barcode.BarcodeReader;
import com.valrimex.flash.models.TaskItem;
import com.valrimex.flash.models.Tasks;
import com.valrimex.flash.ui.activity.ActiveTaskActivity;
import com.valrimex.flash.ui.activity.AllTaskActivity;
import com.valrimex.flash.ui.activity.LoginActivity;
import com.valrimex.flash.ui.activity.MainActivity;
import com.valrimex.flash.ui.activity.PrioritizePickupActivity;
import com.valrimex.flash.ui.activity.PrioritizeTaskActivity;
import com.valrimex.flash.ui.activity.SummaryActivity;
import com.valrimex.flash.ui.fragments.BottomSheetIcePackItemsFragment;
import com.valrimex.flash.ui.fragments.DeliveryNumberBottomsheetFragment;
import com.valrimex.flash.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TripJobsTest extends AppJobs {
    private static final List<ActivityController<PrioritizeTaskActivity>> scanners = new ArrayList<>();

    // J6: a trip out for delivery shows the card of the next task (high priority first) and loads the GPS settings
    @Test
    public void homeShowsTheCurrentTaskOfATripOutForDelivery() {
        MainActivity main = home("9876543301");
        await(() -> text(main.findViewById(R.id.txt_customer_name)).equals("Neha Joshi"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_address_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_swipe_present).getVisibility());
        await(() -> backend.getLog().contains("GET trip-handler/trips/location-config -> 200"));
        assertEquals(1.5f, PreferenceHelper.INSTANCE.getPingFrequency(), 0);

        // the trip fetched again without its status keeps the current task on the card
        main.onTaskListFetched(new Tasks(60, null, new RushSearch().findSingle(Tasks.class).getTaskList()));
        assertEquals("Neha Joshi", text(main.findViewById(R.id.txt_customer_name)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_address_layout).getVisibility());
    }

    // J7: with no trip the home screen offers the swipe; marking present opens the shipment scanner
    @Test
    public void markPresentOpensTheScanner() {
        MainActivity main = home("9876543300");
        View swipe = main.findViewById(R.id.button_swipe_present);
        await(() -> swipe.getVisibility() == View.VISIBLE);
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, swipe.getWidth(), 0, 0));
        idle(1000);
        awaitNext(main, PrioritizeTaskActivity.class);
        assertTrue(backend.getLog().contains("POST trip-service/agents/available -> 200"));
    }

    // J8: the trip's shipments are scanned by package id and reference id (an unknown code is refused), counted, the
    // ice-pack orders listed; a removed and re-added shipment is fetched again (shipment info) and, having no priority
    // yet, is made the last stop; refresh asks the trip
    @Test
    public void loadTheTripByScanning() {
        PrioritizeTaskActivity scan = scanner("9876543210");
        scan(scan, "PKG5001");
        assertTrue(task(77).isScanned());
        scan(scan, "XYZ");
        assertEquals("Order (XYZ) not assigned to you", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        scan(scan, "ORD5002");
        TextView ofd = scan.findViewById(R.id.button_out_for_delivery);
        assertEquals("Out for delivery (2/2)", ofd.getText().toString());
        assertTrue(ofd.isEnabled());
        assertEquals("1 ice pack orders", text(scan.findViewById(R.id.tv_ice_pack_count)));
        scan.findViewById(R.id.btn_view_orders).performClick();
        idle(0);
        assertEquals("PKG5001", list(scan, BottomSheetIcePackItemsFragment.class).getItemAtPosition(0));

        push(scan, "SHIPMENT_REMOVED", "5002");
        assertEquals(1, count(scan, R.id.rvPriorityTask));
        push(scan, "SHIPMENT_ADDED", "5002");
        await(() -> count(scan, R.id.rvPriorityTask) == 2);
        assertTrue(backend.getLog().contains("POST trip-service/trips/scan/shipment/info -> 200"));
        row(scan.findViewById(R.id.rvPriorityTask), 0).findViewById(R.id.tvTaskPriority).performClick();
        idle(0);
        ListView numbers = list(scan, DeliveryNumberBottomsheetFragment.class);
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        idle(0);
        assertEquals(2, (int) task(78).getPriority());
        assertEquals(1, (int) task(77).getPriority());
        long asked = assigned();
        scan.findViewById(R.id.ivRefresh).performClick();
        await(() -> assigned() > asked);
    }

    // J9, J10: after loading, the second stop is made the first; out for delivery sends the priorities and the home
    // screen then shows the trip's current task
    @Test
    public void reorderStopsThenGoOutForDelivery() {
        PrioritizeTaskActivity scan = scanner("9876543210");
        scan(scan, "PKG5001");
        scan(scan, "LBN5002");
        row(scan.findViewById(R.id.rvPriorityTask), 1).findViewById(R.id.tvTaskPriority).performClick();
        idle(0);
        ListView numbers = list(scan, DeliveryNumberBottomsheetFragment.class);
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        idle(0);
        assertEquals(1, (int) task(78).getPriority());
        assertEquals(2, (int) task(77).getPriority());

        scan.findViewById(R.id.button_out_for_delivery).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(scan::isFinishing);
        assertEquals(1, backend.task(78).get("priority").getAsInt());
        assertEquals(2, backend.task(77).get("priority").getAsInt());
        assertTrue(backend.task(77).get("scanned").getAsBoolean());
        MainActivity main = open(MainActivity.class, null);
        await(() -> text(main.findViewById(R.id.txt_customer_name)).equals("Anil Rao"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_address_layout).getVisibility());
    }

    // J11: with packaging, the deliveries are scanned, then each pickup is confirmed before going out for delivery
    @Test
    public void confirmPickupsBeforeOutForDelivery() {
        PrioritizeTaskActivity scan = scanner("9876543302");
        scan(scan, "PKG5007");
        assertEquals("Scanned 1 of 1", text(scan.findViewById(R.id.toolHeaderTxt)));
        scan.findViewById(R.id.button_out_for_delivery).performClick();
        PrioritizePickupActivity pickups = open(PrioritizePickupActivity.class, next(scan, PrioritizePickupActivity.class));
        View ofd = pickups.findViewById(R.id.button_out_for_delivery);
        assertFalse(ofd.isEnabled());
        row(pickups.findViewById(R.id.rvPriorityTask), 0).findViewById(R.id.cbTaskCheck).performClick();
        assertTrue(ofd.isEnabled());
        ofd.performClick();
        awaitNext(pickups, MainActivity.class);
        assertEquals(2, backend.task(84).get("priority").getAsInt());
        assertTrue(backend.getLog().contains("POST trip-service/trips/out_for_delivery -> 200"));
    }

    // J12: all tasks lists current, attempted and cancelled tasks; a search narrows them, an empty one shows all;
    // an attempted (postponed) task opens
    @Test
    public void allTasksListSearchAndOpen() {
        AllTaskActivity all = allTasks();
        assertEquals(2, count(all, R.id.rvCurrentTask));
        assertEquals("Neha Joshi", text(row(all.findViewById(R.id.rvCurrentTask), 0).findViewById(R.id.tvName)));
        assertEquals(2, count(all, R.id.rvAttemptedTask));
        assertEquals(1, count(all, R.id.rvReturnToStore));
        type(all, R.id.edit_search, "tara");
        await(() -> count(all, R.id.rvCurrentTask) == 0);
        assertEquals(1, count(all, R.id.rvAttemptedTask));
        type(all, R.id.edit_search, "");
        await(() -> count(all, R.id.rvCurrentTask) == 2);
        RecyclerView attempted = all.findViewById(R.id.rvAttemptedTask);
        int postponed = text(row(attempted, 0).findViewById(R.id.tvTaskStatus)).equals("POSTPONED") ? 0 : 1;
        row(attempted, postponed).performClick();
        Intent open = next(all, ActiveTaskActivity.class);
        assertEquals("5009", open.getStringExtra("shipmentId"));

        // reached meanwhile, a normal task ahead of the high-priority one in the trip's order is still listed after it
        backend.task(79).addProperty("priority", 5);
        backend.task(82).addProperty("status", "AT_LOCATION");
        AllTaskActivity again = open(AllTaskActivity.class, all.getIntent());
        await(() -> count(again, R.id.rvCurrentTask) > 0);
        assertEquals("Neha Joshi", text(row(again.findViewById(R.id.rvCurrentTask), 0).findViewById(R.id.tvName)));
    }

    // J13, J14: a long press ends the trip, whose summary groups the tasks and counts the cash of completed COD tasks;
    // the home screen then finds no trip and shows the last trip's summary again
    @Test
    public void endTripAndSummary() {
        AllTaskActivity all = allTasks();
        all.findViewById(R.id.btn_payment).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SummaryActivity summary = open(SummaryActivity.class, awaitNext(all, SummaryActivity.class));
        assertTrue(backend.getLog().contains("POST trip-service/trips/60/end -> 200"));
        assertEquals("₹300", text(summary.findViewById(R.id.tvCashInHand)));
        assertEquals("DELIVERY: 1", text(((ViewGroup) summary.findViewById(R.id.llSummary)).getChildAt(0)));

        MainActivity main = open(MainActivity.class, null);
        await(() -> main.findViewById(R.id.button_swipe_present).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.linear_trip_summary).performClick();
        awaitNext(main, SummaryActivity.class);
        assertEquals(80, (int) new RushSearch().whereEqual("status", "COMPLETED").findSingle(TaskItem.class).getTaskId());
    }

    // J33: a push announcing a pickup opens that task from the home screen
    @Test
    public void pushOpensTheAnnouncedTask() {
        LoginActivity login = openLogin();
        Intent intent = signIn(login, askOtp(login, "9876543301")).putExtra("pickupAssigned", true).putExtra("shipmentId", "5006");
        MainActivity main = open(MainActivity.class, intent);
        Intent task = awaitNext(main, ActiveTaskActivity.class);
        assertEquals(82, task.getIntExtra("taskId", 0));
        assertTrue(main.isFinishing());
    }

    // a scanner left open would take the next test's pushes (one broadcast manager and database a process)
    @After
    public void closeScanners() {
        for (ActivityController<PrioritizeTaskActivity> screen : scanners) screen.pause().stop().destroy();
        scanners.clear();
    }

    private static PrioritizeTaskActivity scanner(String phone) {
        long asked = assigned();
        ActivityController<PrioritizeTaskActivity> screen =
                Robolectric.buildActivity(PrioritizeTaskActivity.class, awaitNext(home(phone), PrioritizeTaskActivity.class)).setup();
        scanners.add(screen);
        PrioritizeTaskActivity scan = screen.get();
        await(() -> assigned() == asked + 2);
        long answered = System.currentTimeMillis() + 300; // the screen's own fetch of the trip, answered
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(2, count(scan, R.id.rvPriorityTask));
        return scan;
    }

    private static AllTaskActivity allTasks() {
        MainActivity main = home("9876543301");
        await(() -> text(main.findViewById(R.id.txt_customer_name)).equals("Neha Joshi"));
        main.findViewById(R.id.view_all_task_button).performClick();
        AllTaskActivity all = open(AllTaskActivity.class, next(main, AllTaskActivity.class));
        await(() -> count(all, R.id.rvCurrentTask) > 0);
        return all;
    }

    /** The hardware scanner reads the code; the scan status panel then times out and the scanner listens again. */
    private static void scan(Activity screen, String code) {
        screen.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, code));
        idle(4100);
    }

    private static void push(Activity screen, String title, String data) {
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("data").putExtra("title", title).putExtra("data", data));
        idle(0);
    }

    private static Intent awaitNext(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null && found[0].getComponent() != null
                && found[0].getComponent().getClassName().equals(screen.getName()));
        return found[0];
    }

    private static long assigned() {
        return backend.getLog().stream().filter(l -> l.contains("trips/assigned")).count();
    }

    private static TaskItem task(int id) {
        return new RushSearch().whereEqual("taskId", id).findSingle(TaskItem.class);
    }

    private static View row(RecyclerView list, int position) {
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static ListView list(PrioritizeTaskActivity screen, Class<? extends DialogFragment> sheet) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(sheet::isInstance).findFirst().get()
                .requireView().findViewById(R.id.list1);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
