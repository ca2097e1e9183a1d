/*
 * Confirm button of a CardSaleActivity PIN dialog. It accepts the entry only when the trimmed text
 * is exactly four characters long; it then dismisses the dialog, stores that text in the
 * activity's message field and calls onReset.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivanor.wisepad.sdk.R;

class PinConfirmListener implements View.OnClickListener {
    final CardSaleActivity activity;
    final EditText input;
    final Dialog dialog;

    PinConfirmListener(CardSaleActivity cardSaleActivity, EditText input, Dialog dialog) {
        activity = cardSaleActivity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the length is checked: " 12a4" trims to four characters and passes, while "123"
        // shows the toast and leaves the dialog open.
        if (input.getText().toString().trim().length() != 4) {
            Toast.makeText(activity, activity.getResources().getString(R.string.invalid_pin_input_should_be_4_digits_in_length), Toast.LENGTH_LONG).show();
        } else {
            dialog.dismiss();
            activity.message = input.getText().toString().trim();
            activity.onReset();
        }
    }
}
