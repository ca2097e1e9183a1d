/*
 * Runnable that hands the EmiTenureData built in onResult, success or failure, to the fetcher's
 * listener.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import com.mivanor.wisepad.sdk.data.EmiTenureData;

class EmiBankBinListSuccessNotifier implements Runnable
{
    final EmiTenureData response;
    final EmiBankBinListFetcher owner;

    EmiBankBinListSuccessNotifier( EmiBankBinListFetcher owner , EmiTenureData response )
    {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run( )
    {
        // Reads the listener from the owning fetcher when run executes, not when this notifier is
        // constructed.
        owner.listener.onReponseData( response );
    }
}
