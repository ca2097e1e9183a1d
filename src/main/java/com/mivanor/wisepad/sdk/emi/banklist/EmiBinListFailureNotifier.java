/*
 * Runnable that hands a failure EmiTenureData to the listener held by the EmiBankListTask that
 * owns it.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import com.mivanor.wisepad.sdk.data.EmiTenureData;

class EmiBinListFailureNotifier implements Runnable
{
    final EmiTenureData response;
    final EmiBankListTask owner;

    EmiBinListFailureNotifier( EmiBankListTask owner , EmiTenureData response )
    {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run( )
    {
        // Reads the listener from the owning task when run executes, not when this notifier is
        // constructed.
        owner.listener.onReponseData( response );
    }
}
