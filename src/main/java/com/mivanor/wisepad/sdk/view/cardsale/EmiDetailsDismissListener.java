/*
 * Click handler that dismisses the EMI details dialog it was built with; the token-generate
 * listener is kept, but the click triggers no further sale step.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class EmiDetailsDismissListener implements View.OnClickListener {

    final MSEMICardSaleActivity.TokenGenerateListener owner;
    final Dialog dialog;

    EmiDetailsDismissListener(MSEMICardSaleActivity.TokenGenerateListener tokengeneratelistener, Dialog dialog1) {
        owner = tokengeneratelistener;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
