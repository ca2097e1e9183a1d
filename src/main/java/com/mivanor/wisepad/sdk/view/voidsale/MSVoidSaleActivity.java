/*
 * Looks up the card sale to be voided and returns its details to the caller as an activity result.
 * onCreate shows a progress dialog, builds a SaleRequestData from the "amount" and "last4digits"
 * extras plus today's date, and asks the shared controller for that sale's details.
 * VoidSaleResponseListener handles the reply. A found transaction returns -1 (RESULT_OK) with its
 * fields. A failed lookup, an exception while starting it, or a back press returns 0
 * (RESULT_CANCELED) with "status" false and a message. The success extras use the same names
 * MSVoidSaleTxtDetailsActivity reads, including the "formatedDate" spelling.
 */
package com.mivanor.wisepad.sdk.view.voidsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.core.common.PendingTask;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SaleRequestData;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.util.Calendar;

public class MSVoidSaleActivity extends Activity {

    /**
     * Shown while the lookup runs and dismissed by the response listener.
     */
    private ProgressDialog progressDialog = null;
    private PendingTask pendingTask = null;
    public SaleRequestData saleRequest;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.ms_layout_apkkit_dummy);
        prepareVoidSale();
    }

    private void prepareVoidSale() {

        progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        saleRequest = new SaleRequestData();

        // Null extras become empty strings, so the request never holds null. The same "amount"
        // extra fills both amount and totalAmount.
        String amount = (getIntent().getStringExtra("amount") == null) ? "" : getIntent().getStringExtra("amount");
        saleRequest.amount = amount;
        amount = (getIntent().getStringExtra("amount") == null) ? "" : getIntent().getStringExtra("amount");
        saleRequest.totalAmount = amount;
        String cardNo = (getIntent().getStringExtra("last4digits") == null) ? "" : getIntent().getStringExtra("last4digits");
        saleRequest.lastFourDigits = cardNo;

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the increment. Month and day are not zero-padded,
        // so month index 2 and day 5 end in "-3-5".
        int month = calendar.get(Calendar.MONTH);
        month++;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        saleRequest.trxDate = year + "-" + month + "-" + day;

        startVoidSale();
    }

    private void startVoidSale() {

        try {

                // The controller is built from the stored gateway environment and network source.
                // The lookup sends the reference id, session token, local date, amount and last
                // four digits; totalAmount is not sent.
                MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null).getCardSaleTrxDetails(
                        AppPreferences.getReferenceId(),
                        AppPreferences.getSessionToken(),
                        saleRequest.trxDate,
                        saleRequest.amount,
                        saleRequest.lastFourDigits,
                        new VoidSaleResponseListener()
                );
            } catch (Exception e) {
                // Reached if getting the controller or starting the lookup throws. The caller then
                // gets the generic "not processed" message under both keys.
                Intent intent = new Intent();
                intent.putExtra("status", false);
                intent.putExtra("statusMessage", getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
                intent.putExtra("errorMsg", getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
                setResult(0, intent);
                closeActivity();
            }


    }

    /**
     * Clears the task reference before finishing, which is the shared exit for the cancel and
     * failure paths.
     */
    public void closeActivity() {
        clearPendingTask();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and reported to the caller as a cancellation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("status", false);
            intent.putExtra("statusMessage", getString(R.string.cancel));
            intent.putExtra("errorMsg", getString(R.string.cancel));
            setResult(0, intent);
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void clearPendingTask() {
        if (pendingTask != null)
            pendingTask = null;
    }

    class VoidSaleResponseListener implements MSWisepadControllerResponseListener {
        @Override
        public void onReponseData(MSDataStore dataStore) {

            if (progressDialog != null)
                progressDialog.dismiss();

            // Assumes the reply is TransactionDetailsResponseData; any other type throws
            // ClassCastException here.
            TransactionDetailsResponseData trxResponseData = (TransactionDetailsResponseData) dataStore;

            if (trxResponseData.getResponseStatus()) {

                    Intent intent = new Intent();
                    intent.putExtra("status", true);
                    intent.putExtra("trxDate", trxResponseData.getTrxDate());
                    // "formatedDate" carries the locally built request date, kept apart from the
                    // server's trxDate.
                    intent.putExtra("formatedDate", saleRequest.trxDate);
                    intent.putExtra("stanId", trxResponseData.getStanNo());
                    intent.putExtra("voucherNo", trxResponseData.getVoucherNo());
                    intent.putExtra("cardNo", trxResponseData.getCardLastFourDigits());
                    intent.putExtra("trxAmnt", trxResponseData.getTrxAmount());
                    intent.putExtra("authCode", trxResponseData.getAuthNo());
                    intent.putExtra("rrNo", trxResponseData.getRRNo());

                    // -1 is RESULT_OK. This path finishes directly instead of going through
                    // closeActivity.
                    setResult(-1, intent);
                    finish();

            } else {
                Intent intent = new Intent();
                intent.putExtra("status", false);
                intent.putExtra("statusMessage", trxResponseData.getResponseFailureReason());
                intent.putExtra("errorMsg", trxResponseData.getResponseFailureReason());
                setResult(0, intent);
                closeActivity();
            }

        }
    }
}
