/*
 * ServerException with a null message, error number 0 and null error code; the constructor is
 * protected.
 */
package com.mivanor.wisepad.sdk.error;

public class UnknownException extends ServerException
{
    protected UnknownException( )
    {
        super( null , 0 , null );
    }
}
