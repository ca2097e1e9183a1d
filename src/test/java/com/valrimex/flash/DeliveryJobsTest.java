package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.RushSearch;

import com.google.gson.JsonObject;
import com.mivanor.gateway.PaymentGateway;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.valrimex.flash.constants.Constant;
import com.valrimex.flash.data.PaymentStatus;
import com.valrimex.flash.models.TaskItem;
import com.valrimex.flash.ui.activity.ActiveTaskActivity;
import com.valrimex.flash.ui.activity.CompleteTaskActivity;
import com.valrimex.flash.ui.activity.MainActivity;
import com.valrimex.flash.ui.activity.PaymentActivity;
import com.valrimex.flash.ui.activity.PreviewActivity;
import com.valrimex.flash.ui.activity.UpiQrActivity;
import com.valrimex.flash.ui.fragments.BottomSheetPaymentMobileFragment;
import com.valrimex.flash.ui.fragments.NonReturnableBottomSheetFragment;
import com.valrimex.flash.ui.fragments.SignatureFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs J15-J20 and J22-J25 of agent U400's trip 46 (out for delivery), from the login on, against the backend stand-in.
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest extends AppJobs {
    private static final String PHONE = "9876500004";
    private static int top;

    // the gateway also knows the transaction-check user and a card sale of 150.00 (invoice INV6407) for J22
    @BeforeClass
    public static void gatewayWithASale() throws Exception {
        gateway.stop();
        gateway = new PaymentGateway(Arrays.asList("merchant|9812345670|pass12|Flash Stores|MID0001|TID0001",
                "api|FLASHCC|traxuser|traxpass1|9812345670",
                "trx|9812345670|INV6407|150.00|10/12/2026,10:15 AM|4242|ASHA MENON|AU6407|RR6407|006407|V6407|00|SALE|VISA")).start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        System.setProperty("flash.mswipe.clientCode", "FLASHCC");
        System.setProperty("flash.mswipe.traxUser", "traxuser");
        System.setProperty("flash.mswipe.traxPassword", "traxpass1");
    }

    // J15: the home card shows the slot; the task screen the address and PIN and calls the masked number with its PIN,
    // or the plain contact when the order has none
    @Test
    public void currentTaskShowsAddressAndCallsTheCustomer() {
        MainActivity main = homeAt(401);
        assertTrue(text(main, R.id.txtDeliverySlot).startsWith("ORD6401 | "));
        ActiveTaskActivity task = openTask(main);
        assertEquals("Current task #ORD6401", text(task, R.id.txt_order_id));
        assertEquals("Priya Nair", text(task, R.id.txt_customer_name));
        assertEquals("11, Baner RoadNear school, Pune Maharashtra, 411045", text(task, R.id.txt_address));
        assertEquals("Shipment PIN: 7314", text(task, R.id.pin));
        assertEquals("08030000401,7314", call(task));

        ActiveTaskActivity plain = openTask(homeAt(402));
        assertEquals(View.GONE, plain.findViewById(R.id.pin).getVisibility());
        assertEquals("9000000402", call(plain));
    }

    // J16: the swipe reports the arrival (with the asset and a location) and opens the handover
    @Test
    public void arrivingMarksTheTaskAtLocation() {
        ActiveTaskActivity task = arriveAt(401);
        assertEquals("A40", fields(backend.task(401), "assetId"));
        assertEquals("46|6401|0|PRIORITY_HIGH_ACCURACY", fields(backend.task(401).getAsJsonObject("arrivedAt"), "tripId", "shipmentId", "latitude", "locationPriorityLevel"));
        assertEquals("AT_LOCATION", stored(401).getStatus());
        assertEquals(View.GONE, task.findViewById(R.id.button_swipe_arrived).getVisibility());
    }

    // J16: a blocked order is refused (422 BLOCKED): the sheet says so and leads back home
    @Test
    public void blockedOrderShowsTheSheet() {
        ActiveTaskActivity task = openTask(homeAt(404));
        swipe(task.findViewById(R.id.button_swipe_arrived));
        await(() -> fragment(task, NonReturnableBottomSheetFragment.class) != null);
        View sheet = fragment(task, NonReturnableBottomSheetFragment.class).getView();
        assertEquals("This order is blocked", ((TextView) sheet.findViewById(R.id.tv_cancel_text)).getText().toString());
        assertEquals("BLOCKED", status(404));
        sheet.findViewById(R.id.tvDismiss).performClick();
        idle(0);
        assertNotNull(started(task, MainActivity.class));
    }

    // J17 + J18: the amount due is asked for on opening and at the handover, which opens the modes the order allows;
    // once the customer has paid online the check shows it collected and the handover completes as prepaid
    @Test
    public void paymentStatusAndAllowedModes() {
        ActiveTaskActivity task = openTask(homeAt(401));
        await(() -> text(task, R.id.txt_cash_collect).equals("300.0"));
        assertEquals("To be collected", text(task, R.id.txt_status_label));
        PaymentActivity pay = handover(arrive(task, 401), PaymentActivity.class);
        assertEquals("300.0", text(pay, R.id.tvAmountToBeCollected));
        assertEquals("Order ID: ORD6401", text(pay, R.id.tvOrderId));
        for (int id : new int[]{R.id.rbPayViaCash, R.id.rbPayViaCheque, R.id.rbPayViaUpi}) assertTrue(pay.findViewById(id).isEnabled());
        assertFalse(pay.findViewById(R.id.rbPayViaCreditDebit).isEnabled());

        backend.customerPays(401);
        task.findViewById(R.id.check_status).performClick();
        await(() -> text(task, R.id.txt_status_label).equals("Collected"));
        assertTrue(dialogText().startsWith("Payment has been made"));
        assertEquals("PREPAID", stored(401).getPaymentType());
        task.findViewById(R.id.btn_shipment_handover).performClick();
        assertEquals("0.0", started(task, CompleteTaskActivity.class).getStringExtra("amount"));
    }

    // J19: cash; the proof the order asks for (relation, receiver name, signature, address type) is checked before
    // the completion, which shows the incentive and the cash collected at home
    @Test
    public void completeWithCash() {
        PaymentActivity pay = pay(401);
        pay.findViewById(R.id.rbPayViaCash).performClick();
        pay.findViewById(R.id.payByCash).performClick();
        CompleteTaskActivity done = open(CompleteTaskActivity.class, started(pay, CompleteTaskActivity.class));
        assertEquals("Priya Nair", text(done, R.id.txt_receiver_name));
        type(done, R.id.txt_receiver_name, "");
        done.findViewById(R.id.btn_payment).performClick();
        assertEquals(done.getString(R.string.error_receiver_name), ShadowToast.getTextOfLatestToast());
        ((Spinner) done.findViewById(R.id.spinner_list)).setSelection(1);
        idle(0);
        type(done, R.id.txt_receiver_name, "Ravi Nair");
        done.findViewById(R.id.btn_payment).performClick();
        assertEquals(done.getString(R.string.error_signature), ShadowToast.getTextOfLatestToast());
        sign(done, 401);
        done.findViewById(R.id.btn_payment).performClick();
        assertEquals(done.getString(R.string.selected_address), ShadowToast.getTextOfLatestToast());
        done.findViewById(R.id.rb_home).performClick();
        done.findViewById(R.id.btn_payment).performClick();

        MainActivity main = open(MainActivity.class, started(done, MainActivity.class));
        assertEquals("COMPLETED", status(401));
        assertEquals("Family member|Ravi Nair|Home|COD|300", fields(backend.task(401).getAsJsonObject("report"), "deliveredTo", "receiverName", "addressType", "paymentType", "amount"));
        assertEquals("+ ₹15.00", text(main, R.id.taskIncentiveAmount));
        assertEquals("₹300.0", text(main, R.id.txt_cash_collected_value));
    }

    // J20: cheque, for an order that asks no proof
    @Test
    public void completeWithCheque() {
        PaymentActivity pay = pay(403);
        pay.findViewById(R.id.rbPayViaCheque).performClick();
        pay.findViewById(R.id.payByCheque).performClick();
        CompleteTaskActivity done = open(CompleteTaskActivity.class, started(pay, CompleteTaskActivity.class));
        assertEquals(View.GONE, done.findViewById(R.id.ll_deliver_to).getVisibility());
        done.findViewById(R.id.btn_payment).performClick();
        MainActivity main = open(MainActivity.class, started(done, MainActivity.class));
        assertEquals("CHEQUE|450", fields(backend.task(403).getAsJsonObject("report"), "paymentType", "amount"));
        assertEquals("+ ₹10.00", text(main, R.id.taskIncentiveAmount));
    }

    // J22: a card payment left pending is verified with the gateway through the SDK, reported paid and completed as card
    @Test
    public void pendingCardPaymentIsVerified() {
        PaymentActivity pay = pendingCardPayment("INV6407");
        assertFalse(pay.findViewById(R.id.rbPayViaCash).isEnabled());
        assertFalse(pay.findViewById(R.id.rbPayViaCreditDebit).isEnabled());
        pay.findViewById(R.id.btn_payment_status).performClick();
        await(() -> backend.task(407).has("paid"));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().equals("Payment successful"));
        JsonObject report = backend.task(407).getAsJsonObject("paymentCompleted");
        assertEquals("CAD|150", fields(report, "actualPaymentType", "actualAmountCollected"));
        assertEquals("INV6407", fields(report.getAsJsonObject("paymentStatus"), "refNo"));
        assertNull(new RushSearch().findSingle(PaymentStatus.class));
        ok();
        assertEquals("CAD", started(pay, CompleteTaskActivity.class).getStringExtra("paymentType"));
    }

    // J22 (S33): a payment the gateway does not know is checked four times, then the card payment is to be started again
    @Test
    public void unverifiedCardPaymentIsReinitiatedAfterFourChecks() throws Exception {
        PaymentActivity pay = pendingCardPayment("INV0000");
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_payment_status).getVisibility());
            pay.findViewById(R.id.btn_payment_status).performClick();
            await(() -> pay.findViewById(R.id.countDownTimer).getVisibility() == View.VISIBLE);
            idle(31000);
            Thread.sleep(2000); // the app asks the gateway at most once in two seconds of wall-clock time
        }
        assertEquals("Please re-initiate the transaction", dialogText());
        assertEquals(View.GONE, pay.findViewById(R.id.btn_payment_status).getVisibility());
        assertNull(new RushSearch().findSingle(PaymentStatus.class));
        assertFalse(backend.task(407).has("paid"));
    }

    // J23: the UPI QR is shown, regenerated, polled (pending: wait for the timer) and, once paid, reported as QR_CODE
    @Test
    public void upiQrIsPaid() {
        PaymentActivity pay = pay(405);
        pay.findViewById(R.id.rbPayViaUpi).performClick();
        pay.findViewById(R.id.payByUpi).performClick();
        UpiQrActivity qr = open(UpiQrActivity.class, started(pay, UpiQrActivity.class));
        assertNotNull(((ImageView) qr.findViewById(R.id.ivGenerateQrCode)).getDrawable());
        String order = backend.task(405).get("pgOrderId").getAsString();
        qr.findViewById(R.id.tvRegenerateQr).performClick();
        await(() -> !order.equals(backend.task(405).get("pgOrderId").getAsString()));
        assertTrue(backend.task(405).get("qrCode").getAsString().endsWith("&am=220.0"));

        qr.findViewById(R.id.btn_payment_status).performClick();
        await(() -> qr.findViewById(R.id.countDownTimer).getVisibility() == View.VISIBLE);
        assertEquals("Try again after 10 seconds", ShadowToast.getTextOfLatestToast());
        idle(31000);
        backend.customerPays(405);
        qr.findViewById(R.id.btn_payment_status).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().equals("Payment successful"));
        ok();
        assertEquals("QR_CODE", started(qr, CompleteTaskActivity.class).getStringExtra("paymentType"));
        assertEquals("QR_CODE|PAYMENT_COMPLETED", fields(backend.task(405), "actualPaymentType", "status"));
    }

    // J24: the link goes to a 10-digit number only; once the customer has paid, the status check completes it as prepaid
    @Test
    public void paymentLinkIsSentAndPaid() {
        PaymentActivity pay = pay(406);
        pay.findViewById(R.id.txSendPaymentLink).performClick();
        idle(0);
        View sheet = fragment(pay, BottomSheetPaymentMobileFragment.class).getView();
        EditText mobile = sheet.findViewById(R.id.edit_mobile);
        assertEquals("9000000406", mobile.getText().toString());
        int requests = backend.getLog().size();
        mobile.setText("98123");
        sheet.findViewById(R.id.btn_continue).performClick();
        idle(200);
        assertEquals(requests, backend.getLog().size());
        mobile.setText("9812345678");
        sheet.findViewById(R.id.btn_continue).performClick();
        await(() -> text(pay, R.id.tvViewText).equals("Payment link sent to 98123 45678"));
        assertEquals("9812345678", fields(backend.task(406), "paymentLinkTo"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_payment_status_link).getVisibility());

        backend.customerPays(406);
        pay.findViewById(R.id.btn_payment_status_link).performClick();
        assertEquals("PREPAID", started(pay, CompleteTaskActivity.class).getStringExtra("paymentType"));
        assertEquals("PAYMENT_LINK", fields(backend.task(406), "actualPaymentType"));
    }

    // J25: proof of delivery: the signature drawn and uploaded, a photo of the slip taken (or picked), compressed and uploaded
    @Test
    public void proofOfDeliveryIsUploaded() throws Exception {
        CompleteTaskActivity done = handover(arriveAt(402), CompleteTaskActivity.class);
        sign(done, 402);
        JsonObject signature = backend.task(402).getAsJsonObject("signature");
        assertEquals("402|6402|46|image/jpg", fields(signature, "taskId", "shipmentId", "tripId") + "|" + fields(signature.getAsJsonObject("file"), "contentType"));
        assertEquals(View.VISIBLE, done.findViewById(R.id.signature_preview).getVisibility());
        done.findViewById(R.id.btn_payment).performClick();
        assertEquals(done.getString(R.string.upload_image), ShadowToast.getTextOfLatestToast());

        done.findViewById(R.id.iv_add_image).performClick();
        Intent previewIntent = started(done, PreviewActivity.class);
        PreviewActivity preview = open(PreviewActivity.class, previewIntent);
        Intent capture = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        File[] photos = new File(preview.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TEMP_FILES").listFiles();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photos[0]);
        shadowOf(preview).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_preview)).getDrawable());
        // the driver takes a photo from the gallery instead
        preview.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        File picked = new File(preview.getCacheDir(), "slip.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        preview.findViewById(R.id.btn_upload).performClick();
        await(preview::isFinishing);
        JsonObject slip = backend.task(402).getAsJsonArray("acknowledgementSlips").get(0).getAsJsonObject();
        assertEquals("402|6402|46|image/jpg", fields(slip, "taskId", "shipmentId", "tripId") + "|" + fields(slip.getAsJsonObject("fileList"), "contentType"));
        shadowOf(done).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(1, ((RecyclerView) done.findViewById(R.id.rvCreditImage)).getAdapter().getItemCount());

        done.findViewById(R.id.btn_payment).performClick();
        MainActivity main = open(MainActivity.class, started(done, MainActivity.class));
        assertEquals("Customer|Rahul Joshi|PREPAID", fields(backend.task(402).getAsJsonObject("report"), "deliveredTo", "receiverName", "paymentType"));
        assertEquals("+ ₹12.00", text(main, R.id.taskIncentiveAmount));
    }

    /** Home with the task first in the trip's order (a fresh device: the app's database empty). */
    private static MainActivity homeAt(int taskId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        RushCore.getInstance().clearDatabase();
        backend.task(taskId).addProperty("priority", --top);
        MainActivity main = home(PHONE);
        await(() -> !text(main, R.id.txt_customer_name).isEmpty());
        return main;
    }

    private static ActiveTaskActivity openTask(MainActivity main) {
        main.findViewById(R.id.lay_address_layout).performClick();
        return open(ActiveTaskActivity.class, next(main, ActiveTaskActivity.class));
    }

    private static ActiveTaskActivity arriveAt(int taskId) {
        return arrive(openTask(homeAt(taskId)), taskId);
    }

    private static ActiveTaskActivity arrive(ActiveTaskActivity task, int taskId) {
        swipe(task.findViewById(R.id.button_swipe_arrived));
        await(() -> task.findViewById(R.id.button_shipment_order).getVisibility() == View.VISIBLE);
        assertEquals("AT_LOCATION", status(taskId));
        await(() -> !text(task, R.id.txt_cash_collect).isEmpty());
        return task;
    }

    private static <T extends Activity> T handover(ActiveTaskActivity task, Class<T> screen) {
        task.findViewById(R.id.btn_shipment_handover).performClick();
        return open(screen, started(task, screen));
    }

    private static PaymentActivity pay(int taskId) {
        return handover(arriveAt(taskId), PaymentActivity.class);
    }

    /** The payment screen of task 407 with a card payment of the invoice left unconfirmed (as the card-sale screen saves it). */
    private static PaymentActivity pendingCardPayment(String invoice) {
        Constant.lastRequestTime = 0;
        SdkConfig.lastTimestamp = 0;
        ActiveTaskActivity task = arriveAt(407);
        new PaymentStatus("150.00", "PAY6407", "407", "6407", null, "MID0001", "TID0001", null, "V6407", invoice, "SALE", null, null,
                null, invoice, null, "pending", null).save();
        return handover(task, PaymentActivity.class);
    }

    private static void sign(CompleteTaskActivity done, int taskId) {
        done.findViewById(R.id.llSignatureFrame).performClick();
        idle(0);
        View dialog = fragment(done, SignatureFragment.class).getView();
        View pad = ((ViewGroup) dialog.findViewById(R.id.signature_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 20, 0));
        dialog.findViewById(R.id.btn_payment).performClick();
        await(() -> backend.task(taskId).has("signature"));
        idle(100);
    }

    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() + 1, 5, 0));
    }

    private static String call(ActiveTaskActivity task) {
        task.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(task).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static String status(int taskId) {
        return fields(backend.task(taskId), "status");
    }

    /** The stored values of the keys, joined with '|' (numbers without trailing zeros). */
    private static String fields(JsonObject stored, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            com.google.gson.JsonPrimitive value = stored.getAsJsonPrimitive(key);
            s.append(s.length() == 0 ? "" : "|").append(value.isNumber() ? value.getAsBigDecimal().stripTrailingZeros().toPlainString() : value.getAsString());
        }
        return s.toString();
    }

    private static TaskItem stored(int taskId) {
        return new RushSearch().whereEqual("taskId", taskId).findSingle(TaskItem.class);
    }
}
