package com.mivanor.wisepad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivanor.gateway.PaymentGateway;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An example (README): a caller of the payment SDK logs a merchant in, makes a cash sale and reads the last
 *  transaction through MSWisepadController, against the payment-gateway stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private final LinkedBlockingQueue<MSDataStore> answers = new LinkedBlockingQueue<>();

    @Test
    public void example() throws Exception {
        PaymentGateway gateway = new PaymentGateway(Arrays.asList("merchant|9812345670|pass12|Flash Stores|MID0001|TID0001"))
                .start(0, 0);
        System.setProperty("mivanor.gateway.ws", "localhost:" + gateway.getWebSocketPort());
        System.setProperty("mivanor.gateway.http", "localhost:" + gateway.getHttpPort());
        MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(RuntimeEnvironment.getApplication(),
                MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.WIFI, null);

        controller.authenticateMerchant("9812345670", "pass12", answers::add);
        LoginResponseData login = (LoginResponseData) answer();
        System.out.println("login: " + login.getResponseStatus() + ", " + login.getMerchantName() + ", MID " + login.getMID()
                + ", TID " + login.getTID() + ", reference " + login.getReferenceId());

        controller.processCashSaleOnline(login.getReferenceId(), login.getSessionTokeniser(), "250.00", "9000000001", "R-77",
                "buyer@example.com", "first sale", "", "", "", "", "", "", "", "", "", "", answers::add);
        CashSaleResponseData sale = (CashSaleResponseData) answer();
        System.out.println("cash sale: " + sale.getResponseStatus() + ", invoice " + sale.getInvoiceNo() + ", voucher "
                + sale.getVoucherNo() + ", amount " + sale.getReceiptData().totalAmount + ", " + sale.getDate());

        controller.getLastTransactionDetails(login.getReferenceId(), login.getSessionTokeniser(), answers::add);
        LastTransactionResponseData last = (LastTransactionResponseData) answer();
        System.out.println("last transaction: " + last.getResponseStatus() + ", " + last.getTrxType() + " " + last.getTrxAmount()
                + ", " + last.getTrxStatus() + ", voucher " + last.getVoucherNo() + ", " + last.getTrxDate());
        gateway.stop();
    }

    // the answer comes on the main thread; the SDK takes the next request two seconds after the last
    private MSDataStore answer() throws Exception {
        MSDataStore answer = null;
        for (int i = 0; answer == null && i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answer = answers.poll(20, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(2000);
        return answer;
    }
}
