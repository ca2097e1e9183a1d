/*
 * SdkException subtype whose getDetail returns its own detail2 field, which starts empty, instead
 * of the base detail.
 */
package com.mivanor.wisepad.sdk.error;

public class ServerException extends SdkException
{
    private String detail2 = "";

    public ServerException(String msg , int errorNo, String errorCode )
    {
        super(msg , errorNo , errorCode );
    }

    @Override
    public String getDetail()
    {
        return detail2;
    }
}
