/*
 * Checked exception base that carries a message, an integer error number and a string error code;
 * detail starts empty and is set separately through setDetail.
 */
package com.mivanor.wisepad.sdk.error;

public class SdkException extends Exception
{
    private String detail = "";
    private int errorNo = 0;
    private String errorCode = "";

    /**
     * The message goes to Exception, so getMessage returns it; the number and code are kept here.
     */
    public SdkException(String msg , int errorNo, String errorCode )
    {
        super(msg);
        this.errorNo = errorNo;
        this.errorCode = errorCode;
    }

    public void setDetail( String s )
    {
        detail = s;
    }
    public int getErrorNo()
    {
        return errorNo;
    }
    public String getDetail()
    {
        return detail;
    }
    public String getErrorCode()
    {
        return errorCode;
    }
}
