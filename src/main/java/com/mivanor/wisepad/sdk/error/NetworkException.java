/*
 * SdkException subtype that only passes the message, error number and error code through.
 */
package com.mivanor.wisepad.sdk.error;

public class NetworkException extends SdkException
{
    public NetworkException(String msg , int errorNo, String errorCode )
    {
        super(msg , errorNo , errorCode );
    }
}
