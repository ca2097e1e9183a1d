/*
 * Wraps a cash-sale receipt result and a listener in a Runnable, so the result can be posted to a
 * Handler and delivered on that Handler's thread.
 */
package com.mivanor.wisepad.sdk;

import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

class CashSaleReceiptCallback implements Runnable
{
    final CashSaleReceiptResponseData data;
    final MSWisepadControllerResponseListener listener;
    final MSWisepadController controller;

    CashSaleReceiptCallback( MSWisepadController controller , MSWisepadControllerResponseListener listener , CashSaleReceiptResponseData data )
    {
        this.controller = controller;
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run( )
    {
        // Passes the stored data object through as is; a null listener makes run throw
        // NullPointerException.
        listener.onReponseData( data );
    }
}
