/*
 * Base class for SDK response objects, carrying the status, codes, messages and error details that
 * subclasses inherit; it is Serializable so a response can be passed whole. Every field starts at
 * "", false or 0, so getters return those values until a setter runs.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public abstract class MSDataStore implements Serializable {
	
	//Object MSDataStore may always include the response status &
	//corresponding success/failure response
	private String exceptionStackTrace = "";

	private String responseCode = "";
	private String errorCode = "";

    private String responseFailureReason = "";
    private String responseSuccessMessage = "";

    private String extraInfo = "";

    /**
     * Boxed Boolean: getResponseStatus returns whatever was set, so after setResponseStatus(null)
     * a caller that unboxes the result throws NullPointerException.
     */
    private Boolean responseStatus = false;

    private int errorNo = 0;
    
    public int getErrorNo() {
		return errorNo;
	}
    
    public String getResponseCode() {
		return responseCode;
	}

	public String getResponseFailureReason() {
		return responseFailureReason;
	}

	public Boolean getResponseStatus() {
		return responseStatus;
	}

	public String getResponseSuccessMessage() {
		return responseSuccessMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public void setExceptoinStackTrace(String exceptionStackTrace) {
		this.exceptionStackTrace = exceptionStackTrace;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	
	public void setResponseFailureReason(String responseFailureReason) {
		this.responseFailureReason = responseFailureReason;
	}

	public void setResponseStatus(Boolean responseStatus) {
		this.responseStatus = responseStatus;
	}
	
	public void setResponseSuccessMessage(String responseSuccessMessage) {
		this.responseSuccessMessage = responseSuccessMessage;
	}

}
