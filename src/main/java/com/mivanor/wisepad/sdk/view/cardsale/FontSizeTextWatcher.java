/*
 * Text watcher that sets the bank amount field's font size from the length of its text. It reads
 * the field directly rather than the Editable it is passed. Only afterTextChanged does any work.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

import com.mivanor.wisepad.sdk.R;

class FontSizeTextWatcher implements TextWatcher {
    final MSEMICardSaleActivity activity;

    FontSizeTextWatcher(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.bankAmountText.getText().toString().length() > 0) {
            // With seven or more characters, such as "1000.00", the field uses the font_size_RLH15
            // dimension. With one to six characters it uses font_size_RLH20. An empty field keeps
            // its current size.
            if (activity.bankAmountText.getText().toString().length() >= 7) {
                activity.bankAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_size_RLH15));
            } else {
                activity.bankAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_size_RLH20));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
