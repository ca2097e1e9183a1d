/*
 * ServerException subtype that only passes the message, error number and error code through.
 */
package com.mivanor.wisepad.sdk.error;

public class ValidationException extends ServerException
{
    public ValidationException(String msg , int errorNo, String errorCode )
    {
        super(msg , errorNo , errorCode );
    }
}
