package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pharmeasy.barcode.BarcodeReader;
import com.valrimex.flash.ui.activity.*;
import com.valrimex.flash.ui.fragments.*;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class ReturnJobsTest extends AppJobs {
    static final String AGENT = "9876500005";
    private ActivityController<?> last;

    // J26: partial delivery by scanning the returned item; a code not in the shipment is refused, the amount is recomputed,
    // then paid by cash and completed as a partial delivery
    @Test
    public void partialDeliveryByScanning() {
        ActiveTaskActivity task = arrive(AGENT, 501);
        moreActions(task).getView().findViewById(R.id.radio_one).performClick();
        BottomScanActivity scan = go(BottomScanActivity.class, awaitNext(task, BottomScanActivity.class));
        scan("8900000000000");
        assertEquals("Item 8900000000000 is not in this shipment", dialogMessage());
        scan("8906501000028");
        await(() -> rows(scan, R.id.rv_batch) == 1);
        scan.findViewById(R.id.btn_payment).performClick();
        CompletePickupActivity complete = go(CompletePickupActivity.class, awaitNext(scan, CompletePickupActivity.class));
        assertEquals("200.0", text(complete, R.id.tvAmountToBeCollected));
        assertEquals("2", text(complete, R.id.item_count));
        assertEquals("Order ID: ORD6501", text(complete, R.id.tvOrderId));
        complete.findViewById(R.id.btn_payment).performClick();
        Intent payment = awaitNext(complete, PaymentActivity.class);
        assertEquals("200.0", payment.getStringExtra("amount"));
        assertEquals(2, backend.getLog().stream().filter(l -> l.equals("POST trip-service/payments/partial_delivery/amount -> 200")).count());
        PaymentActivity pay = go(PaymentActivity.class, payment);
        pay.findViewById(R.id.rbPayViaCash).performClick();
        pay.findViewById(R.id.payByCash).performClick();
        CompleteTaskActivity done = go(CompleteTaskActivity.class, awaitNext(pay, CompleteTaskActivity.class));
        done.findViewById(R.id.btn_payment).performClick();
        MainActivity main = go(MainActivity.class, awaitNext(done, MainActivity.class));
        JsonObject stored = backend.task(501);
        assertEquals("COMPLETED", stored.get("status").getAsString());
        assertTrue(stored.get("partialDelivered").getAsBoolean());
        assertEquals(200.0, stored.getAsJsonObject("report").get("amount").getAsDouble(), 0.001);
        assertEquals("₹200.0", text(main, R.id.txt_cash_collected_value));
    }

    // J26 without barcodes: the driver ticks the returned items; all of them returned asks to cancel instead
    @Test
    public void partialDeliveryByTicking() {
        ActiveTaskActivity task = atTask(AGENT, 502);
        moreActions(task).getView().findViewById(R.id.radio_one).performClick();
        PartialDeliveryActivity partial = go(PartialDeliveryActivity.class, awaitNext(task, PartialDeliveryActivity.class));
        row(partial, R.id.recyclerView, 0).findViewById(R.id.checkbox_tick).performClick();
        row(partial, R.id.recyclerView, 1).findViewById(R.id.checkbox_tick).performClick();
        partial.findViewById(R.id.btn_payment).performClick();
        sheet(partial, CancelBottomSheetFragment.class).dismiss();
        row(partial, R.id.recyclerView, 1).findViewById(R.id.checkbox_tick).performClick();
        partial.findViewById(R.id.btn_payment).performClick();
        Intent complete = awaitNext(partial, CompletePickupActivity.class);
        assertEquals(90.0, complete.getDoubleExtra("amount", 0), 0.001);
        assertEquals("90.0", text(go(CompletePickupActivity.class, complete), R.id.tvAmountToBeCollected));
    }

    // J27: the call check leaves "customer not available" open (postponing is not), the task is reported unfinished
    @Test
    public void customerNotAvailable() {
        ActiveTaskActivity task = atTask(AGENT, 503);
        BottomSheetDeliveryFragment more = moreActions(task);
        assertFalse(more.getView().findViewById(R.id.radio_three).isEnabled());
        assertEquals(View.VISIBLE, more.getView().findViewById(R.id.txt_call_customer2).getVisibility());
        more.getView().findViewById(R.id.radio_two).performClick();
        MainActivity main = go(MainActivity.class, awaitNext(task, MainActivity.class));
        assertEquals("UNFINISHED", backend.task(503).get("status").getAsString());
        assertEquals("Customer not available", backend.task(503).getAsJsonObject("report").get("reason").getAsString());
        assertEquals(main.getString(R.string.order_rescheduled2), text(main, R.id.txt_status_two));
    }

    // J28: a pickup postponed to the day chosen in the date list
    @Test
    public void postponePickup() {
        ActiveTaskActivity task = atTask(AGENT, 505);
        moreActions(task).getView().findViewById(R.id.radio_three).performClick();
        BottomSheetPostponeFragment postpone = sheet(task, BottomSheetPostponeFragment.class);
        assertEquals("Reschedule to", ((TextView) ((ViewGroup) postpone.getView()).getChildAt(0)).getText().toString());
        assertEquals("Today", ((TextView) row(postpone.getView(), R.id.recyclerView, 0).findViewById(R.id.tv_day)).getText().toString());
        row(postpone.getView(), R.id.recyclerView, 2).performClick();
        MainActivity main = go(MainActivity.class, awaitNext(task, MainActivity.class));
        assertEquals("POSTPONED", backend.task(505).get("status").getAsString());
        JsonObject report = backend.task(505).getAsJsonObject("report");
        assertEquals(LocalDate.now().plusDays(2).toString(), report.get("postponedToDate").getAsString());
        assertEquals("14:00", report.get("slotStart").getAsString());
        assertEquals(main.getString(R.string.order_rescheduled2), text(main, R.id.txt_status_two));
    }

    // J29: a delivery cancelled by the customer; the home screen shows it cancelled
    @Test
    public void cancelDelivery() {
        ActiveTaskActivity task = atTask(AGENT, 501);
        moreActions(task).getView().findViewById(R.id.radio_four).performClick();
        CancelOrderDeliveryFragment cancel = sheet(task, CancelOrderDeliveryFragment.class);
        cancel.getView().findViewById(R.id.tvYesCancel).performClick();
        MainActivity main = go(MainActivity.class, awaitNext(task, MainActivity.class));
        assertEquals("CANCELLED", backend.task(501).get("status").getAsString());
        assertEquals(main.getString(R.string.cancelled_status), text(main, R.id.txt_status_two));
    }

    // J30 + J31: returns scanned (a non-returnable one shown as such, a damaged one marked not to accept), then the pickup completed
    @Test
    public void pickupByScanningThenComplete() {
        ActiveTaskActivity task = atTask(AGENT, 504);
        task.findViewById(R.id.btn_shipment_handover).performClick();
        BottomScanActivity scan = go(BottomScanActivity.class, awaitNext(task, BottomScanActivity.class));
        scan("8906504000038");
        NonReturnableBottomSheetFragment refused = sheet(scan, NonReturnableBottomSheetFragment.class);
        assertEquals("Opened syrup cannot be returned", ((TextView) refused.getView().findViewById(R.id.tv_cancel_text)).getText().toString());
        refused.dismiss();
        scan("8906504000021");
        await(() -> rows(scan, R.id.rv_batch) == 1);
        assertEquals(scan.getString(R.string.do_not_accept), text(scan, R.id.tv_accept));
        scan("8906504000014");
        await(() -> rows(scan, R.id.rv_batch) == 2);
        scan.findViewById(R.id.btn_payment).performClick();
        CompletePickupActivity complete = go(CompletePickupActivity.class, awaitNext(scan, CompletePickupActivity.class));
        assertEquals("2", text(complete, R.id.item_count));
        complete.findViewById(R.id.btn_payment).performClick();
        MainActivity main = go(MainActivity.class, awaitNext(complete, MainActivity.class));
        assertEquals("COMPLETED", backend.task(504).get("status").getAsString());
        assertEquals(2, backend.task(504).getAsJsonObject("report").getAsJsonArray("items").size());
        assertEquals(main.getString(R.string.pickup_picked), text(main, R.id.txt_status_two));
    }

    // J30 without barcodes: a batch and quantity chosen in the sheet, the non-returnable items listed apart
    @Test
    public void pickupTickedByBatchAndQuantity() {
        ActiveTaskActivity task = atTask(AGENT, 505);
        task.findViewById(R.id.btn_shipment_handover).performClick();
        PickUpActivity pickup = go(PickUpActivity.class, awaitNext(task, PickUpActivity.class));
        assertEquals("Face masks", ((TextView) row(pickup, R.id.rv_non_return, 0).findViewById(R.id.txt_batch_no)).getText().toString());
        row(pickup, R.id.recyclerView, 0).performClick();
        BottomSheetPickupFragment batches = sheet(pickup, BottomSheetPickupFragment.class);
        View batch = row(batches.getView(), R.id.rv_batch, 0);
        batch.findViewById(R.id.checkbox_tick).performClick();
        ((Spinner) batch.findViewById(R.id.spinner_list)).setSelection(1);
        idle(100);
        batches.getView().findViewById(R.id.btn_add).performClick();
        idle(100);
        assertEquals("X 2 Qty", ((TextView) row(pickup, R.id.recyclerView, 0).findViewById(R.id.txt_qty)).getText().toString());
        pickup.findViewById(R.id.btn_payment).performClick();
        CompletePickupActivity complete = go(CompletePickupActivity.class, awaitNext(pickup, CompletePickupActivity.class));
        complete.findViewById(R.id.btn_payment).performClick();
        awaitNext(complete, MainActivity.class);
        JsonObject item = backend.task(505).getAsJsonObject("report").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(2, item.get("selectedQuantity").getAsInt());
    }

    // J31 with packaging: the pickup is refused until the package id is scanned, which goes with the report
    @Test
    public void completePickupScansThePackage() {
        ActiveTaskActivity task = atTask("9876500015", 511);
        task.findViewById(R.id.btn_shipment_handover).performClick();
        BottomScanActivity scan = go(BottomScanActivity.class, awaitNext(task, BottomScanActivity.class));
        scan("8906511000015");
        await(() -> rows(scan, R.id.rv_batch) == 1);
        scan.findViewById(R.id.btn_payment).performClick();
        CompletePickupActivity complete = go(CompletePickupActivity.class, awaitNext(scan, CompletePickupActivity.class));
        complete.findViewById(R.id.btn_payment).performClick();
        assertEquals("Please scan Package ID", ShadowToast.getTextOfLatestToast());
        scan("PKG6511");
        assertEquals("PKG6511", text(complete, R.id.tvpackageId));
        complete.findViewById(R.id.btn_payment).performClick();
        awaitNext(complete, MainActivity.class);
        JsonObject report = backend.task(511).getAsJsonObject("report");
        assertEquals("PKG6511", report.get("packageId").getAsString());
        assertEquals(ShadowLocationServices.LATITUDE, report.get("latitude").getAsDouble(), 1e-6);
    }

    // J32: an ad-hoc pickup of bags at a searched address of the trip; an empty or unreadable amount and a bag scanned twice
    // are refused
    @Test
    public void adhocPickupOfBags() {
        MainActivity main = home(AGENT);
        await(() -> text(main, R.id.txt_customer_name).length() > 0);
        main.findViewById(R.id.ivadhocPickup).performClick();
        AdhocPickupListActivity list = go(AdhocPickupListActivity.class, awaitNext(main, AdhocPickupListActivity.class));
        assertEquals(5, rows(list, R.id.recyclerView));
        type(list, R.id.edit_search, "karve");
        row(list, R.id.recyclerView, 0).performClick();
        PickupOptionsActivity options = go(PickupOptionsActivity.class, awaitNext(list, PickupOptionsActivity.class));
        assertEquals("Rohit Jain", text(options, R.id.tvName));
        options.findViewById(R.id.rbPickupCash).performClick();
        options.findViewById(R.id.collectCash).findViewById(R.id.btn_cash_payment).performClick();
        assertEquals("Please enter Amount", dialogMessage());
        ((TextView) options.findViewById(R.id.collectCash).findViewById(R.id.etAmount)).setText(".");
        options.findViewById(R.id.collectCash).findViewById(R.id.btn_cash_payment).performClick();
        assertEquals("Please enter Amount", dialogMessage());
        options.findViewById(R.id.rbPickupBags).performClick();
        ((TextView) options.findViewById(R.id.collectBags).findViewById(R.id.etAmount)).setText("2");
        options.findViewById(R.id.collectBags).findViewById(R.id.btn_cash_payment).performClick();
        CompleteAdhocPickupActivity bags = go(CompleteAdhocPickupActivity.class, awaitNext(options, CompleteAdhocPickupActivity.class));
        scan("BAG001");
        scan("BAG001");
        assertEquals("Item already scanned", dialogMessage());
        assertFalse(bags.findViewById(R.id.btn_payment).isEnabled());
        scan("BAG002");
        assertEquals("2/2", text(bags, R.id.item_count));
        bags.findViewById(R.id.btn_payment).performClick();
        awaitNext(bags, MainActivity.class);
        String line = backend.getLog().stream().filter(l -> l.endsWith("picked up at task 505")).findFirst().get();
        JsonObject picked = backend.task(Integer.parseInt(line.split(" ")[2])).getAsJsonObject("pickedUp");
        assertEquals("[\"BAG001\",\"BAG002\"]", picked.get("packageIds").toString());
        assertEquals("BAG", picked.get("pickedUpItem").getAsString());
    }

    /** The agent stands at the task (its arrival reported); the home screen's card opens it. */
    private ActiveTaskActivity atTask(String phone, int taskId) {
        backend.task(taskId).addProperty("status", "AT_LOCATION");
        return currentTask(phone);
    }

    private ActiveTaskActivity currentTask(String phone) {
        MainActivity main = home(phone);
        await(() -> text(main, R.id.txt_customer_name).length() > 0);
        main.findViewById(R.id.lay_address_layout).performClick();
        return go(ActiveTaskActivity.class, awaitNext(main, ActiveTaskActivity.class));
    }

    /** The swipe reports the arrival at the trip's current task (the app then keeps the payment modes it allows). */
    private ActiveTaskActivity arrive(String phone, int taskId) {
        ActiveTaskActivity task = currentTask(phone);
        View swipe = task.findViewById(R.id.button_swipe_arrived);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, swipe.getWidth() + 1, 5, 0));
        await(() -> "AT_LOCATION".equals(backend.task(taskId).get("status").getAsString()) && task.findViewById(R.id.button_shipment_order).getVisibility() == View.VISIBLE);
        return task;
    }

    /** Opens the next screen, the one before going to the background as on a device (its scanner then lets go). */
    private <T extends Activity> T go(Class<T> screen, Intent intent) {
        if (last != null) last.pause().stop();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        last = next;
        return next.get();
    }

    private static BottomSheetDeliveryFragment moreActions(ActiveTaskActivity task) {
        task.findViewById(R.id.img_more).performClick();
        BottomSheetDeliveryFragment more = sheet(task, BottomSheetDeliveryFragment.class);
        await(() -> ((TextView) more.getView().findViewById(R.id.radio_two)).getText().length() > 0);
        return more;
    }

    private static <T extends Fragment> T sheet(FragmentActivity activity, Class<T> type) {
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, code));
        idle(500);
    }

    /** The next screen the activity starts, waiting for it (a permission request on the way is skipped). */
    private static Intent awaitNext(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return (found[0] = intent) != null;
            }
            return false;
        });
        return found[0];
    }

    private static int rows(Activity activity, int id) {
        idle(10);
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int id, int position) {
        return row(activity.getWindow().getDecorView(), id, position);
    }

    private static View row(View root, int id, int position) {
        RecyclerView list = root.findViewById(id);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }
}
