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
        this.mIsBankSale = getIntent().getBooleanExtra("isBankSale", false);
        mCashOrBankSaleData = new CashSaleData();
        this.mIsBankSale = getIntent().getBooleanExtra("mIsBankSale", false);

        // Proceed
        if (mIsBankSale) {
            mCashOrBankSaleData.amount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            mCashOrBankSaleData.totalAmount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            mCashOrBankSaleData.email = getIntent().getStringExtra("mailId") == null ? "" : getIntent().getStringExtra("mailId");
            mCashOrBankSaleData.mobileNumber = getIntent().getStringExtra("mobileNumber") == null ? "" : getIntent().getStringExtra("mobileNumber");
            mCashOrBankSaleData.notes = getIntent().getStringExtra("notes") == null ? "" : getIntent().getStringExtra("notes");
            mCashOrBankSaleData.receipt = getIntent().getStringExtra("reciept") == null ? "" : getIntent().getStringExtra("reciept");
            mCashOrBankSaleData.cheque = getIntent().getStringExtra("cheque") == null ? "" : getIntent().getStringExtra("cheque");
            mCashOrBankSaleData.formattedDate = getIntent().getStringExtra("formatedDate") == null ? "" : getIntent().getStringExtra("formatedDate");

            mCashOrBankSaleData.isSignatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

            mCashOrBankSaleData.extra1 = getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1");
            mCashOrBankSaleData.extra2 = getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2");
            mCashOrBankSaleData.extra3 = getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3");
            mCashOrBankSaleData.extra4 = getIntent().getStringExtra("extra4") == null ? "" : getIntent().getStringExtra("extra4");
            mCashOrBankSaleData.extra5 = getIntent().getStringExtra("extra5") == null ? "" : getIntent().getStringExtra("extra5");
            mCashOrBankSaleData.extra6 = getIntent().getStringExtra("extra6") == null ? "" : getIntent().getStringExtra("extra6");
            mCashOrBankSaleData.extra7 = getIntent().getStringExtra("extra7") == null ? "" : getIntent().getStringExtra("extra7");
            mCashOrBankSaleData.extra8 = getIntent().getStringExtra("extra8") == null ? "" : getIntent().getStringExtra("extra8");
            mCashOrBankSaleData.extra9 = getIntent().getStringExtra("extra9") == null ? "" : getIntent().getStringExtra("extra9");
            mCashOrBankSaleData.extra10 = getIntent().getStringExtra("extra10") == null ? "" : getIntent().getStringExtra("extra10");

            processBankSale();

        } else {
            // CashSale with extra data from 1-10  as a intent parameters
            mCashOrBankSaleData.amount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            mCashOrBankSaleData.totalAmount = getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount");
            mCashOrBankSaleData.email = getIntent().getStringExtra("mailId") == null ? "" : getIntent().getStringExtra("mailId");
            mCashOrBankSaleData.mobileNumber = getIntent().getStringExtra("mobileNumber") == null ? "" : getIntent().getStringExtra("mobileNumber");
            mCashOrBankSaleData.notes = getIntent().getStringExtra("notes") == null ? "" : getIntent().getStringExtra("notes");
            mCashOrBankSaleData.receipt = getIntent().getStringExtra("reciept") == null ? "" : getIntent().getStringExtra("reciept");
            mCashOrBankSaleData.isSignatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

            mCashOrBankSaleData.extra1 = getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1");
            mCashOrBankSaleData.extra2 = getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2");
            mCashOrBankSaleData.extra3 = getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3");
            mCashOrBankSaleData.extra4 = getIntent().getStringExtra("extra4") == null ? "" : getIntent().getStringExtra("extra4");
            mCashOrBankSaleData.extra5 = getIntent().getStringExtra("extra5") == null ? "" : getIntent().getStringExtra("extra5");
            mCashOrBankSaleData.extra6 = getIntent().getStringExtra("extra6") == null ? "" : getIntent().getStringExtra("extra6");
            mCashOrBankSaleData.extra7 = getIntent().getStringExtra("extra7") == null ? "" : getIntent().getStringExtra("extra7");
            mCashOrBankSaleData.extra8 = getIntent().getStringExtra("extra8") == null ? "" : getIntent().getStringExtra("extra8");
            mCashOrBankSaleData.extra9 = getIntent().getStringExtra("extra9") == null ? "" : getIntent().getStringExtra("extra9");
            mCashOrBankSaleData.extra10 = getIntent().getStringExtra("extra10") == null ? "" : getIntent().getStringExtra("extra10");

            processCashSale();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dataIntent = new Intent();
            /* Set result as NEGATIVE*/
            dataIntent.putExtra("status", false);
            dataIntent.putExtra("errMsg", getString(R.string.transaction_cancel));
            dataIntent.putExtra("statusMessage", getString(R.string.transaction_cancel));
            setResult(RESULT_CANCELED, dataIntent);
            /* Close this activity*/
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
