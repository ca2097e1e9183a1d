package com.mivanor.sdk.network;

public interface MSGatewayConnectionListener {

    void Connecting(String state);

    void Connected(String state);

    void disConnect(String state);
}
