/*
 * Entry activity for cash and bank sales, started by another app through an Intent. onCreate
 * decides the sale type and copies each expected string extra into a new CashSaleData, with null
 * replaced by an empty string. It then hands off to processBankSale or processCashSale from the
 * base class. The bank branch reads two fields, cheque and formatted date, that the cash branch
 * skips. The Back key is intercepted so the screen ends with a cancelled result and a cancellation
 * message for the caller.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.CashSaleData;

public class MSCashSaleActivity extends CashOrBankSaleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_layout_apkkit_dummy);

        // Check Operation
        this.bankSale = getIntent().getBooleanExtra("isBankSale", false);
        // saleData is created after the first read of the bank flag but before any field is
        // filled, so both branches write into a fresh object.
        saleData = new CashSaleData();
        // Two keys can mark a bank sale. "mIsBankSale" is read second and defaults to the earlier
        // value, so it wins when present. Example: isBankSale=true with mIsBankSale=false gives a
        // cash sale, while isBankSale=true alone stays a bank sale.
        this.bankSale = getIntent().getBooleanExtra("mIsBankSale", this.bankSale);

        // Proceed
        if (bankSale) {
            // Each string extra follows the same rule: a missing key becomes "", so later code
            // never sees null in these fields. getStringExtra is called twice per field, once to
            // test the value and once to read it.
            saleData.amount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            // totalAmount is filled from the same "amount" extra, so both start equal. For
            // example, amount "150.00" sets both fields to "150.00".
            saleData.totalAmount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleData.email = getIntent().getStringExtra("mailId") == null ? "" : getIntent().getStringExtra("mailId");
            saleData.mobileNumber = getIntent().getStringExtra("mobileNumber") == null ? "" : getIntent().getStringExtra("mobileNumber");
            saleData.notes = getIntent().getStringExtra("notes") == null ? "" : getIntent().getStringExtra("notes");
            // The key is read as "reciept" exactly, so a caller sending any other spelling leaves
            // receipt empty.
            saleData.receipt = getIntent().getStringExtra("reciept") == null ? "" : getIntent().getStringExtra("reciept");
            saleData.cheque = getIntent().getStringExtra("cheque") == null ? "" : getIntent().getStringExtra("cheque");
            // The same applies here: only the key "formatedDate" is read.
            saleData.formattedDate = getIntent().getStringExtra("formatedDate") == null ? "" : getIntent().getStringExtra("formatedDate");

            // The signature requirement defaults to false when the caller omits it.
            saleData.isSignatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

            // extra1 to extra10 are free-form caller values, each copied from the key of the same
            // name with the same empty-string default.
            saleData.extra1 = getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1");
            saleData.extra2 = getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2");
            saleData.extra3 = getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3");
            saleData.extra4 = getIntent().getStringExtra("extra4") == null ? "" : getIntent().getStringExtra("extra4");
            saleData.extra5 = getIntent().getStringExtra("extra5") == null ? "" : getIntent().getStringExtra("extra5");
            saleData.extra6 = getIntent().getStringExtra("extra6") == null ? "" : getIntent().getStringExtra("extra6");
            saleData.extra7 = getIntent().getStringExtra("extra7") == null ? "" : getIntent().getStringExtra("extra7");
            saleData.extra8 = getIntent().getStringExtra("extra8") == null ? "" : getIntent().getStringExtra("extra8");
            saleData.extra9 = getIntent().getStringExtra("extra9") == null ? "" : getIntent().getStringExtra("extra9");
            saleData.extra10 = getIntent().getStringExtra("extra10") == null ? "" : getIntent().getStringExtra("extra10");

            // Processing starts only once every field of saleData has been set.
            processBankSale();

        } else {
            // CashSale with extra data from 1-10  as a intent parameters
            saleData.amount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleData.totalAmount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            saleData.email = getIntent().getStringExtra("mailId") == null ? "" : getIntent().getStringExtra("mailId");
            saleData.mobileNumber = getIntent().getStringExtra("mobileNumber") == null ? "" : getIntent().getStringExtra("mobileNumber");
            saleData.notes = getIntent().getStringExtra("notes") == null ? "" : getIntent().getStringExtra("notes");
            saleData.receipt = getIntent().getStringExtra("reciept") == null ? "" : getIntent().getStringExtra("reciept");
            // The cash branch does not read cheque or formattedDate, so those fields keep whatever
            // CashSaleData sets by default.
            saleData.isSignatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

            saleData.extra1 = getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1");
            saleData.extra2 = getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2");
            saleData.extra3 = getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3");
            saleData.extra4 = getIntent().getStringExtra("extra4") == null ? "" : getIntent().getStringExtra("extra4");
            saleData.extra5 = getIntent().getStringExtra("extra5") == null ? "" : getIntent().getStringExtra("extra5");
            saleData.extra6 = getIntent().getStringExtra("extra6") == null ? "" : getIntent().getStringExtra("extra6");
            saleData.extra7 = getIntent().getStringExtra("extra7") == null ? "" : getIntent().getStringExtra("extra7");
            saleData.extra8 = getIntent().getStringExtra("extra8") == null ? "" : getIntent().getStringExtra("extra8");
            saleData.extra9 = getIntent().getStringExtra("extra9") == null ? "" : getIntent().getStringExtra("extra9");
            saleData.extra10 = getIntent().getStringExtra("extra10") == null ? "" : getIntent().getStringExtra("extra10");

            // As in the bank branch, the hand-off comes after all fields are filled.
            processCashSale();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen with RESULT_CANCELED and status false. Returning true stops the
        // system's own Back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dataIntent = new Intent();
            /* Set result as NEGATIVE*/
            dataIntent.putExtra("status", false);
            // errMsg and statusMessage carry the same localized cancel text, matching the two keys
            // the error handler also fills.
            dataIntent.putExtra("errMsg", getString(R.string.transaction_cancel));
            dataIntent.putExtra("statusMessage", getString(R.string.transaction_cancel));
            setResult(RESULT_CANCELED, dataIntent);
            /* Close this activity*/
            finish();
            return true;
        }
        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
