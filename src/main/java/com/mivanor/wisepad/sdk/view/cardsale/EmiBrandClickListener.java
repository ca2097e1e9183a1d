/*
 * Handles a tap on a bank logo in the EMI brand screen. It maps the logo's id to a bank record and
 * checks the entered amount against that bank's minimum. Below the minimum, it ends the activity
 * with a cancelled result. Otherwise it copies the bank's EMI terms into the activity and enables
 * the tenure Next button only when a bank code is present. It then moves the highlight: the
 * previous logo and rate row return to their plain styles, and the logo and rate row at index k
 * are highlighted.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.EmiTenureRecord;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

class EmiBrandClickListener implements View.OnClickListener {

    final LinearLayout banklogoLayout;
    final MSEMICardSaleActivity activity;

    EmiBrandClickListener(MSEMICardSaleActivity msEMICardSaleActivity, LinearLayout linearLayout) {
        activity = msEMICardSaleActivity;
        banklogoLayout = linearLayout;
    }

    @Override
    public void onClick(View view) {
        // bank logo views carry ids offset by 400
        int k = banklogoLayout.getId() - 400;
        // bankList is read at k - 1, while both layouts below use child k. For example, id 403
        // gives k=3, record bankList[2], and child 3 in the logo and rate layouts.
        EmiTenureRecord record = activity.bankList.get(k - 1);

        double minAmount = Double.parseDouble(record.getMinAmount());
        // Commas are stripped before parsing, so "1,250.00" parses as 1250.0; a non-numeric value
        // makes either parse throw NumberFormatException.
        double enteredAmount = Double.parseDouble(WisepadUtils.removeChar(activity.baseAmount, ','));

        // With a minimum of 3000 and an entered 2500, the activity finishes with RESULT_CANCELED,
        // status false, and the message in both statusMessage and errMsg.
        if (enteredAmount < minAmount) {
            String message = "emi amount should not less than " + WisepadUtils.formatAmountSafe("" + record.getMinAmount());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", false);
            returnIntent.putExtra("statusMessage", message);
            returnIntent.putExtra("errMsg", message);
            activity.setResult(Activity.RESULT_CANCELED, returnIntent);
            activity.finish();
        } else {
            activity.bankLogoUrl  = record.getItemFileName();
            activity.bankCode     = record.getBankEmiCode();
            activity.emiAmount    = record.getEmiAmt();
            activity.totalPayableAmount = record.getPayableAmt();

            activity.bankLogoUrl          = record.getItemFileName();
            activity.bankCode             = record.getBankEmiCode();
            activity.extraData            = record.getBankName();
            activity.interestRate         = record.getEmiRate();
            activity.emiAmount            = record.getEmiAmt();
            activity.totalPayableAmount   = record.getPayableAmt();

            // An empty bank code leaves Next disabled, so the user cannot move on with that bank.
            if (activity.bankCode.length() > 0) {
                activity.tenureNextButton.setEnabled(true);
            } else {
                activity.tenureNextButton.setEnabled(false);
            }
        }

        // The highlighting below runs in both branches, including after finish() has been
        // requested.
        if (activity.selectedBankView != null) {
            activity.selectedBankView.findViewById(R.id.brand_emi_REL_image).setBackground(activity.getResources().getDrawable(R.drawable.ms_round_rect_layout_bg_white));
        }

        View currentView = activity.bankImagesLayout.getChildAt(k);
        currentView.findViewById(R.id.brand_emi_REL_image).setBackground(activity.getResources().getDrawable(R.drawable.ms_round_rect_layout_bg_white_border_blue));
        // Remembered so that the next tap can restore this logo's plain white background.
        activity.selectedBankView     = currentView;

        // The previous rate row is greyed first, so only one row shows dark text at a time.
        if (activity.selectedTenureView != null) {
            ((TextView) activity.selectedTenureView.findViewById(R.id.brand_emi_TXT_title_emi_amt)).setTextColor(activity.getResources().getColor(R.color.light_grey));
            ((TextView) activity.selectedTenureView.findViewById(R.id.brand_emi_TXT_title_bank_interest_rate)).setTextColor(activity.getResources().getColor(R.color.light_grey));
            ((TextView) activity.selectedTenureView.findViewById(R.id.brand_emi_TXT_title_cashback_rate)).setTextColor(activity.getResources().getColor(R.color.light_grey));
            ((TextView) activity.selectedTenureView.findViewById(R.id.brand_emi_TXT_title_cashback_amt)).setTextColor(activity.getResources().getColor(R.color.light_grey));
            ((TextView) activity.selectedTenureView.findViewById(R.id.brand_emi_TXT_title_payable_amount)).setTextColor(activity.getResources().getColor(R.color.light_grey));
        }
        View rateView = activity.bankRatesLayout.getChildAt(k);

        ((TextView) rateView.findViewById(R.id.brand_emi_TXT_title_emi_amt)).setTextColor(activity.getResources().getColor(R.color.dark_grey));
        ((TextView) rateView.findViewById(R.id.brand_emi_TXT_title_bank_interest_rate)).setTextColor(activity.getResources().getColor(R.color.dark_grey));
        ((TextView) rateView.findViewById(R.id.brand_emi_TXT_title_cashback_rate)).setTextColor(activity.getResources().getColor(R.color.dark_grey));
        ((TextView) rateView.findViewById(R.id.brand_emi_TXT_title_cashback_amt)).setTextColor(activity.getResources().getColor(R.color.dark_grey));
        ((TextView) rateView.findViewById(R.id.brand_emi_TXT_title_payable_amount)).setTextColor(activity.getResources().getColor(R.color.dark_grey));

        activity.selectedTenureView = rateView;
    }
}
