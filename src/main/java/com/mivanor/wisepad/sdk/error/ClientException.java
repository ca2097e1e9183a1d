/*
 * SdkException subtype built from a message, error number and error code; its setDetail stores the
 * value in this class's detail3 field.
 */
package com.mivanor.wisepad.sdk.error;

public class ClientException extends SdkException
{
    private String detail3 = "";

    public ClientException(String msg , int errorNo, String errorCode )
    {
        super(msg , errorNo , errorCode );
    }

    @Override
    public void setDetail( String s )
    {
        detail3 = s;
    }
}
