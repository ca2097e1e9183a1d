/*
 * Starts the card sale for the chosen EMI option. With no option selected (selectedPosition -1),
 * it only shows a prompt. Otherwise it builds an intent for MSCardSaleActivity flagged as an EMI
 * sale, copying the card prefix, amount, mobile number, receipt, notes, production flag and chosen
 * EMI fields from the activity, and starts it for a result.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.content.Intent;
import android.view.View;

import com.mivanor.wisepad.sdk.util.WisepadUtils;

class EmiSaleStartClickListener implements View.OnClickListener {
    final MSEmiListView.EmiResponseListener emiResponseListener;

    EmiSaleStartClickListener(MSEmiListView.EmiResponseListener emiResponseListener1) {
        emiResponseListener = emiResponseListener1;
    }

    @Override
    public void onClick(View view) {

        if (emiResponseListener.activity.selectedPosition == -1) {
            WisepadUtils.showInfoDialog(emiResponseListener.activity, "pay", "please select an option");
        } else {
            // A missing or empty title in the launching intent falls back to "emi sale".
            String title = emiResponseListener.activity.getIntent().getStringExtra("title");

            Intent intent = new Intent(emiResponseListener.activity, MSCardSaleActivity.class);
            intent.putExtra("isEmiSale", true);
            intent.putExtra("cardFirstSixDigit", emiResponseListener.activity.cardFirstSixDigits);
            intent.putExtra("amount", emiResponseListener.activity.emiAmount);
            intent.putExtra("mobileNumber", emiResponseListener.activity.mobileNumber);
            intent.putExtra("reciept", emiResponseListener.activity.receipt);
            intent.putExtra("notes", emiResponseListener.activity.notes);
            intent.putExtra("production", emiResponseListener.activity.isProduction);

            if (title != null && title.length() > 0) {
                intent.putExtra("title", title);
            } else {
                intent.putExtra("title", "emi sale");
            }

            // These four values were stored by EmiTenureItemClickListener from the tapped EMIData:
            // pendingTokenNumber holds emiRate, pendingSessionId holds emiAmt, pendingCardNumber
            // holds emiTenure and pendingPin holds emiBankCode.
            intent.putExtra("emirate", emiResponseListener.activity.pendingTokenNumber);
            intent.putExtra("emiamount", emiResponseListener.activity.pendingSessionId);
            intent.putExtra("emiperiod", emiResponseListener.activity.pendingCardNumber);
            intent.putExtra("emibankcode", emiResponseListener.activity.pendingPin);

            // Defaults to false when the launching intent lacks this extra.
            boolean isSignatureRequired = emiResponseListener.activity.getIntent().getBooleanExtra("isSignatureRequired", false);
            intent.putExtra("isSignatureRequired", isSignatureRequired);

            // The sale's outcome comes back through onActivityResult with this request code.
            emiResponseListener.activity.startActivityForResult(intent, 4040014);
        }
    }
}
