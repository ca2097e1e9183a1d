/*
 * Receives update progress text, an error code with message, and a final all-succeeded flag.
 */
package com.evretec.smartposapi.systemupdate;

public interface OnSysUpdateCallback
{
	public abstract void onProgressMessage(String smessage);
	
	public abstract void onError(String ecode,String emsg);
	public abstract void onEndUpdate(boolean allsuc);
}
