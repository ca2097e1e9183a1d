/*
 * Runnable that hands the FileNameData built in onResult, success or failure, to the requester's
 * listener.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import com.mivanor.wisepad.sdk.data.FileNameData;

class TokenResponseNotifier implements Runnable
{
    final FileNameData response;
    final TokenRequester owner;

    TokenResponseNotifier( TokenRequester owner , FileNameData response )
    {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run( )
    {
        // Reads the listener from the owning requester when run executes, not when this notifier
        // is constructed.
        owner.listener.onReponseData( response );
    }
}
