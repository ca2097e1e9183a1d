package com.mivanor.wisepad.sdk.view.cardsale;

import android.text.Editable;
import android.text.TextWatcher;

/** Filters the BIN grid by the text typed in the search box. */
class SearchTextWatcher implements TextWatcher {
    final MSEMICardSaleActivity activity;

    SearchTextWatcher(MSEMICardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.binAdapter != null) {
            activity.binAdapter.setFilter(s.length() > 0, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
