/*
 * Receives Submit and Clear button clicks, each with the clicked View.
 */
package com.mivanor.wisepad.sdk.component;

import android.view.View;

public interface OnClickCardSaleReceiptViewListener {

    public abstract void onClickSubmit(View view);

    public abstract void onClickClear(View view);
}
