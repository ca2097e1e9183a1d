package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bbpos.printer.SimplyPrinter;
import com.bbpos.simplyprint.SimplyPrintController;
import com.evretec.command.Transfer;
import com.mivanor.gateway.PaymentGateway;
import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.services.MSPrinterService;
import com.mivanor.wisepad.sdk.manager.services.PrinterEventCallback;
import com.mivanor.wisepad.sdk.util.SmartPosReceiptBuilder;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleActivity;
import com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleSignatureView;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleActivity;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleTxtDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import evretec.serial.SecureProcessor;

// The payment SDK's cash and cheque sales, cash receipt, lookup and void, and receipt printing, through
// MSWisepadController and the SDK's screens, against the stand-in gateway and printer.
@RunWith(RobolectricTestRunner.class)
public class CashSaleJobsTest {
    private static final String USER = "9812345670";
    private static final String PASSWORD = "pass12";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<MSDataStore> results = new ArrayList<>();
    private final MSWisepadControllerResponseListener listener = results::add;
    private PaymentGateway gateway;
    private MSWisepadController controller;

    @Before
    public void setUp() throws Exception {
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        gateway = new PaymentGateway(Arrays.asList(
                "merchant|" + USER + "|" + PASSWORD + "|Flash Stores|MID0001|TID0001",
                "trx|" + USER + "|ORD1001|150.00|" + today + ",10:15 AM|4242|ANIL KUMAR|AU1234|RR0001|000101|V0001|00|SALE|VISA")).start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        controller = MSWisepadController.getSharedMSWisepadController(context, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
                MSWisepadController.NETWORK_SOURCE.WIFI, null);
        AppPreferences.configureEndpoints(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);
        GatewayConnection.appContext = context;
        SdkConfig.lastTimestamp = 0;
        SdkConfig.debugMode = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller.authenticateMerchant(USER, PASSWORD, listener);
        LoginResponseData login = (LoginResponseData) next();
        assertTrue(login.getResponseFailureReason(), login.getResponseStatus());
        AppPreferences.setReferenceId(login.getReferenceId());
        AppPreferences.setSessionToken(login.getSessionTokeniser());
    }

    @After
    public void tearDown() throws Exception {
        SdkGatewayJobsTest.disconnectGateway();
        gateway.stop();
    }

    @Test
    public void cashSaleThroughTheControllerAndTheScreen() throws Exception {
        SdkConfig.lastTimestamp = 0;
        controller.processCashSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), "250.00", "9000000001",
                "R-77", "a@b.example", "first", "", "", "", "", "", "", "", "", "", "", listener);
        CashSaleResponseData sale = (CashSaleResponseData) next();
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals("MID0001", sale.getMID());
        assertEquals("250.00", sale.getReceiptData().totalAmount);
        assertEquals("CASH", gateway.getTransaction(sale.getInvoiceNo())[12]);

        Intent result = runSale(new Intent().putExtra("amount", "99.00").putExtra("reciept", "R-78"));
        String[] stored = gateway.getTransaction(result.getStringExtra("mInvoiceNo"));
        assertEquals("99.00", stored[3]);
        assertEquals(stored[10], result.getStringExtra("mVoucherNo"));
        assertEquals("R-78", ((CashSaleResponseData) result.getSerializableExtra("cashSaleResponseData")).getReceiptData().refNo);

        // the approval sound the screen plays is a sound file the media player can open (stored uncompressed)
        byte[] sound = new byte[12];
        assertEquals(12, context.getResources().openRawResourceFd(R.raw.approved).createInputStream().read(sound));
        assertEquals("WAVE", new String(sound, 8, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void chequeSaleNeedsAChequeNumber() throws Exception {
        Intent result = runSale(new Intent().putExtra("mIsBankSale", true).putExtra("amount", "500.00")
                .putExtra("cheque", "004512").putExtra("formatedDate", "2026-12-10"));
        String[] stored = gateway.getTransaction(result.getStringExtra("mInvoiceNo"));
        assertEquals("CHEQUE", stored[12]);
        assertEquals("004512", stored[14]);
        assertEquals(context.getString(R.string.cashsaleactivity_bank_sale), result.getStringExtra("title"));

        // a caller naming the bank sale by its other key, "isBankSale", gets the cheque sale as well
        Intent named = runSale(new Intent().putExtra("isBankSale", true).putExtra("amount", "500.00")
                .putExtra("cheque", "004513").putExtra("formatedDate", "2026-12-10"));
        assertEquals("CHEQUE", gateway.getTransaction(named.getStringExtra("mInvoiceNo"))[12]);

        Intent refused = runSale(new Intent().putExtra("mIsBankSale", true).putExtra("amount", "500.00"));
        assertFalse(refused.getBooleanExtra("status", true));
        assertEquals("cheque number is required", refused.getStringExtra("errMsg"));
    }

    @Test
    public void cashReceiptIsUploadedWithTheSignature() throws Exception {
        Intent sale = runSale(new Intent().putExtra("amount", "75.00"));
        MSCashSaleSignatureView screen = Robolectric.buildActivity(MSCashSaleSignatureView.class,
                new Intent(context, MSCashSaleSignatureView.class).putExtras(sale)).setup().get();
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        assertEquals(screen.getString(R.string.cashsalesignatureactivity_please_sign_the_receipt_to_proceed), dialogText());

        sign(screen.findViewById(R.id.cashsalereceiptview_CSRV_receipt));
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        await(() -> WisepadUtils.getErrorMessage(context, 20021).equals(dialogText()));
        byte[] signature = gateway.getSignature(sale.getStringExtra("mVoucherNo"));
        assertEquals((byte) 0xFF, signature[0]);
        assertEquals((byte) 0xD8, signature[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_RLT_yes).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("signatureUpdateStatus", false));
        assertEquals(sale.getStringExtra("mInvoiceNo"), shadowOf(screen).getResultIntent().getStringExtra("mInvoiceNo"));
    }

    @Test
    public void saleIsLookedUpAndVoided() throws Exception {
        Intent lookup = new Intent().putExtra("amount", "150").putExtra("last4digits", "4242");
        MSVoidSaleActivity search = Robolectric.buildActivity(MSVoidSaleActivity.class, lookup).setup().get();
        await(search::isFinishing);
        Intent found = shadowOf(search).getResultIntent();
        assertTrue(found.getBooleanExtra("status", false));
        assertEquals("000101", found.getStringExtra("stanId"));
        assertEquals("AU1234", found.getStringExtra("authCode"));

        MSVoidSaleTxtDetailsActivity details = Robolectric.buildActivity(MSVoidSaleTxtDetailsActivity.class,
                new Intent().putExtras(found)).setup().get();
        assertEquals("RR0001", ((TextView) details.findViewById(R.id.voidsaletxtdetails_LBL_RRNo)).getText().toString());
        SdkConfig.lastTimestamp = 0;
        details.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
        await(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals("VOID", gateway.getTransaction("ORD1001")[12]);

        MSVoidSaleActivity again = Robolectric.buildActivity(MSVoidSaleActivity.class, lookup).setup().get();
        await(again::isFinishing);
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("status", true));
        assertEquals("no transaction found", shadowOf(again).getResultIntent().getStringExtra("errorMsg"));
    }

    @Test
    public void cashReceiptIsPrintedOnThePairedPrinter() throws Exception {
        SimplyPrinter printer = SimplyPrinter.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        MSPrinterService service = Robolectric.setupService(MSPrinterService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, MSPrinterService.class),
                new ComponentName(context, MSPrinterService.class), service.onBind(null));
        AppPreferences.setPrinterSupport(true);
        AppPreferences.setPrintSignature(false);

        Intent sale = runSale(new Intent().putExtra("amount", "42.00"));
        MSCashSaleSignatureView screen = Robolectric.buildActivity(MSCashSaleSignatureView.class,
                new Intent(context, MSCashSaleSignatureView.class).putExtras(sale)).setup().get();
        await(() -> screen.getString(R.string.printer_command_success).equals(dialogText()));
        String paper = new String(printer.getPrinted(), StandardCharsets.US_ASCII);
        assertTrue(paper, paper.contains("INVOICE NO    " + sale.getStringExtra("mInvoiceNo")));
        assertTrue(paper, paper.contains("TOTAL         INR 42.00"));

        printer.setPaper(false);
        screen.findViewById(R.id.creditsale_RLT_print).performClick();
        await(() -> screen.getString(R.string.no_paper).equals(dialogText()));

        // a smart POS prints the document on its own printer
        SecureProcessor device = SecureProcessor.reset();
        Transfer.getInstance().bindService(context);
        List<Object> done = new ArrayList<>();
        service.setEventCallback(new PrinterEventCallback() {
            @Override
            public void onPrintResult(SimplyPrintController.PrinterResult result) {
                done.add(result);
            }
        });
        ReceiptData receipt = ((CashSaleResponseData) sale.getSerializableExtra("cashSaleResponseData")).getReceiptData();
        service.printDocument(new SmartPosReceiptBuilder(context).buildReceipt(receipt, null, false,
                SmartPosReceiptBuilder.ReceiptBitmapType.CARD, false));
        await(() -> !done.isEmpty());
        assertEquals(SimplyPrintController.PrinterResult.SUCCESS, done.get(0));
        assertTrue(device.printer.tearOff().size() > 24 * 5);
    }

    private Intent runSale(Intent extras) throws Exception {
        SdkConfig.lastTimestamp = 0;
        MSCashSaleActivity screen = Robolectric.buildActivity(MSCashSaleActivity.class,
                new Intent(context, MSCashSaleActivity.class).putExtras(extras)).setup().get();
        await(screen::isFinishing);
        return shadowOf(screen).getResultIntent();
    }

    // Draws a stroke on the receipt view's signature pad.
    private static void sign(View receiptView) {
        View pad = find(receiptView);
        assertNotNull(pad);
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    private static View find(View view) {
        if (view.getClass().getSimpleName().equals("SignaturePadView")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String dialogText() {
        if (ShadowDialog.getLatestDialog() == null) return "";
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info);
        View other = ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_TXT_Info);
        String text = info == null ? "" : ((TextView) info).getText().toString();
        return text.isEmpty() && other != null ? ((TextView) other).getText().toString() : text;
    }

    private MSDataStore next() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
