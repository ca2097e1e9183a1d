package com.valrimex.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import co.uk.rushorm.core.RushSearch;

import com.bbpos.reader.EmvReader;
import com.google.gson.JsonObject;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.valrimex.flash.constants.Constant;
import com.valrimex.flash.data.PaymentStatus;
import com.valrimex.flash.models.TaskItem;
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;
import com.valrimex.flash.ui.activity.CompleteTaskActivity;
import com.valrimex.flash.ui.activity.CreditSaleActivity;
import com.valrimex.flash.ui.activity.PaymentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentJobsTest extends AppJobs {

    // J21: pay by card (mSwipe) on the payment screen: the payment is initiated, the WisePad card screen sells the swiped
    // card through the SDK and reports it to the backend, then the task is completed as CAD; a declined card is told on
    // the card screen and leaves the payment open
    @Test
    public void cardPaymentThroughTheWisePadCompletesTheTask() {
        gateway.add("api|FLASHCC|traxuser|traxpass1|9812345670");
        System.setProperty("flash.mswipe.clientCode", "FLASHCC");
        System.setProperty("flash.mswipe.traxUser", "traxuser");
        System.setProperty("flash.mswipe.traxPassword", "traxpass1");
        home("9876500006");
        await(() -> !AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId().isEmpty()
                && new RushSearch().whereEqual("taskId", "601").findSingle(TaskItem.class) != null);
        TaskItem task = new RushSearch().whereEqual("taskId", "601").findSingle(TaskItem.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        // the payment screen as the task screen (ActiveTaskActivity.showPaymentActivity) opens it
        PaymentActivity payment = open(PaymentActivity.class, new Intent().putExtra("taskItem", task).putExtra("tripId", 50)
                .putExtra("item", new ArrayList<>(task.getItems())).putExtra("amount", "180.0"));
        EmvReader reader = EmvReader.reset();
        MSWisepadDeviceController device = Robolectric.setupService(MSWisepadDeviceController.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MSWisepadDeviceController.class), device.onBind(null));
        gateway.add("card|5200000000001005|05");

        CreditSaleActivity declined = swipe(payment, reader, "5200000000001005");
        TextView reason = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("transaction declined", reason.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        assertEquals("PAYMENT_INITIATED", backend.task(601).get("status").getAsString());

        CreditSaleActivity approved = swipe(payment, reader, "4761739001010119");
        assertEquals("Payment Successful", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(approved).getResultCode());
        shadowOf(payment).receiveResult(new Intent(payment, CreditSaleActivity.class), Activity.RESULT_OK, shadowOf(approved).getResultIntent());
        Intent complete = next(payment, CompleteTaskActivity.class);
        assertEquals("CAD", complete.getStringExtra("paymentType"));
        assertEquals(601, complete.getIntExtra("taskId", 0));

        JsonObject stored = backend.task(601);
        assertEquals(Arrays.asList("PAYMENT_COMPLETED", "CAD", 180.0), Arrays.asList(stored.get("status").getAsString(),
                stored.get("actualPaymentType").getAsString(), stored.getAsJsonObject("paymentCompleted").get("actualAmountCollected").getAsDouble()));
        String[] sale = gateway.getTransaction(stored.get("paymentId").getAsString());
        assertEquals(Arrays.asList("180.00", "0119", "SALE"), Arrays.asList(sale[3], sale[5], sale[12]));

        // J22: the card screen kept the sale's reference, by which the payment screen's re-check finds it approved
        assertEquals(stored.get("paymentId").getAsString(), new RushSearch().findSingle(PaymentStatus.class).getRefNo());
        Constant.lastRequestTime = 0;
        SdkConfig.lastTimestamp = 0;
        PaymentActivity again = open(PaymentActivity.class, payment.getIntent());
        again.findViewById(R.id.btn_payment_status).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && "Payment successful".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));

        // a card charged whose payment the backend then fails to record (it no longer knows the task) is told as failed
        Intent[] started = new Intent[1];
        payment.findViewById(R.id.payByCredit).performClick();
        await(() -> (started[0] = next(payment, CreditSaleActivity.class)) != null);
        backend.task(601).addProperty("taskId", 9601);
        CreditSaleActivity unrecorded = swipe(open(CreditSaleActivity.class, started[0]), reader, "4111111111111111");
        assertEquals("Failed", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unrecorded).getResultCode());
    }

    /** Pays by card on the payment screen, swipes the card (the reader holds it till asked) and starts the card screen's
     *  reader, up to the screen's answer. */
    private CreditSaleActivity swipe(PaymentActivity payment, EmvReader reader, String pan) {
        payment.findViewById(R.id.rbPayViaCreditDebit).performClick();
        payment.findViewById(R.id.rbMswipe).performClick();
        payment.findViewById(R.id.payByCredit).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = next(payment, CreditSaleActivity.class)) != null);
        return swipe(open(CreditSaleActivity.class, started[0]), reader, pan);
    }

    /** Swipes the card on the card screen and starts its reader, up to the screen's answer. */
    private CreditSaleActivity swipe(CreditSaleActivity card, EmvReader reader, String pan) {
        SdkConfig.lastTimestamp = 0;
        SdkConfig.debugMode = false;
        reader.swipeCard("B" + pan + "^KUMAR/ANIL^2512201000000000", pan + "=25122011234567890");
        card.findViewById(R.id.creditsale_swiperview_BTN_swipe).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return card;
    }
}
