/*
 * Runnable that hands a FileNameData, built when a token request could not be sent, to the
 * requester's listener.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import com.mivanor.wisepad.sdk.data.FileNameData;

class TokenErrorNotifier implements Runnable
{
    final FileNameData response;
    final TokenRequester owner;

    TokenErrorNotifier( TokenRequester owner , FileNameData response )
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
