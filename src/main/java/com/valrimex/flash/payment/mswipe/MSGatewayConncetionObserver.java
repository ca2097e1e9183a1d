/*
 * Receives gateway connection callbacks and logs only the connected and connecting states under
 * the "Payment" tag; the string argument is ignored in every callback, and the disconnect callback
 * has no effect.
 */
package com.valrimex.flash.payment.mswipe;

import android.util.Log;

import com.mivanor.sdk.network.MSGatewayConnectionListener;

public class MSGatewayConncetionObserver implements MSGatewayConnectionListener
{
    @Override
    public void Connected(String s)
    {
        Log.e("Payment", "Connected");
    }

    @Override
    public void Connecting(String s)
    {
        Log.e("Payment", "Connecting..");
    }

    @Override
    public void disConnect(String s)
    {
    }
}
