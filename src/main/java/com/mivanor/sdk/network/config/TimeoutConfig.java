package com.mivanor.sdk.network.config;

public class TimeoutConfig {
    /** read timeout of a gateway request in ms, 0 = default (60 s) */
    public static int timeoutMillis = 0;
}
