/*
 * Wraps a login result and a listener in a Runnable, so the result can be posted to a Handler and
 * delivered on that Handler's thread.
 */
package com.mivanor.wisepad.sdk;

import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

class LoginResponseNotifier implements Runnable
{
    final LoginResponseData data;
    final MSWisepadControllerResponseListener listener;
    final MSWisepadController controller;

    LoginResponseNotifier( MSWisepadController controller , MSWisepadControllerResponseListener listener , LoginResponseData data )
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
