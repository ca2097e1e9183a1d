/*
 * Fetches the device's last transaction through a SOAP web service and reports it to a listener on
 * the main thread. sendRequest validates its inputs, encrypts the request fields into an
 * XML-escaped <de> payload inside a SOAP 1.2 envelope, and starts the HTTP task. onResult then
 * unwraps the reply in stages. First, parseSoapResult finds the wm32Result text and decrypts it
 * into parsedValues under "TxMessage". Next, parseXmlResponse re-parses that decrypted XML into
 * parsedValues. Last, checkErrors turns a missing <de> or an ErrMsg into a ClientException. The
 * stages share parsedValues and clear it between them, so they must run in that order. The result,
 * success or failure, is posted through LastTransactionDispatcher.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.error.UnknownException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LastTransactionRequest extends HttpRequestTask {
	MSWisepadControllerResponseListener listener = null;
	private Context context = null;
	
	/**
	 * After the SOAP stage this holds only "TxMessage". It is then cleared and refilled with the
	 * "de" marker and the elements read from inside <de>.
	 */
	private HashMap<String, String> parsedValues = new HashMap<String, String>();
	
	public LastTransactionRequest(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// The endpoint is fixed at construction; sendRequest sets only the body and flags.
		this.url = AppPreferences.getWebServiceUrl();
	}
	
	/**
	 * Records the text of every element read while level is 1, meaning inside the first <de> but
	 * not inside a nested <de>; a later element with the same name overwrites an earlier one. For
	 * example, "<de><t4>10.00</t4><ErrMsg/></de>" yields de="", t4="10.00" and ErrMsg="". The "de"
	 * entry is a marker that checkErrors relies on.
	 */
	protected String parseXmlResponse(String result) throws Exception {
		String errorMessage = "";
		
		XmlPullParser parser = Xml.newPullParser();
		try {
				parser.setInput(new StringReader(result));
				// depth inside the <de> element; -1 once <de> has been closed
				int level = 0;
			    String name = "";
			    // Set only so the loop is entered; each event, including the first, comes from
			    // next().
			    int eventType = XmlPullParser.START_TAG;
			    while (eventType != XmlPullParser.END_DOCUMENT) {
			        eventType = parser.next();
			        switch (eventType) {
				        
				        case XmlPullParser.START_TAG:
				            
				        	name = parser.getName().toString();
				        	if(level == 1) {
				        		// Reading ahead consumes the element's text or its end tag; if the
				        		// element opens with a child tag instead, nothing is stored for
				        		// it.
				        		eventType = parser.next();
				               if(eventType == XmlPullParser.TEXT)
				               {
				            	   String themessage = parser.getText();
				            	   
				            	   this.parsedValues.put(name, themessage == null ? "" : themessage);
				               }
			            	   else if(eventType == XmlPullParser.END_TAG) {
				            	   this.parsedValues.put(name, "");
			               }
				        	}
				        	// A nested <de> only deepens the level, so its children are not
				        	// recorded.
				        	if(level > 0 && name.trim().equalsIgnoreCase("de")) level++; 
				        	if(level == 0 && name.trim().equalsIgnoreCase("de")) {
				        		level++;
				        		this.parsedValues.put("de", "");
				        	}
				        	
				        break;
				        case XmlPullParser.END_TAG:
				        	
				        	name = parser.getName().toString();
				        	// Setting -1 stops all recording and keeps a later <de> from
				        	// restarting it, since the level == 0 test can no longer match.
				        	if(level == 1 && name.trim().equalsIgnoreCase("de")) level = -1;
				        	if(level > 1 && name.trim().equalsIgnoreCase("de")) level--;
				        	break;
				    }
			    }
			
				return errorMessage;
			} 
		 catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * A missing "de" key means the decrypted payload had no <de> element, which gives error 103. A
	 * non-empty ErrMsg is raised with the server's text as error 100, and an empty ErrMsg gives
	 * 103. With no ErrMsg the check passes and returns "".
	 */
	protected String checkErrors() throws Exception {
		String message = parsedValues.get("de");
		if(message == null) throw new ClientException(WisepadUtils.getErrorMessage(this.context, 20005), 103, WisepadUtils.getErrorMessage(this.context, 20001));
		message = parsedValues.get("ErrMsg");
		if(message != null && message.length() == 0) throw new ClientException(WisepadUtils.getErrorMessage(this.context, 20005), 103, WisepadUtils.getErrorMessage(this.context, 20001));
		if(message != null && message.length() > 0) throw new ClientException(message, 100, WisepadUtils.getErrorMessage(this.context, 20001));
		return "";
	}
	
	
	/**
	 * Inputs are checked in order: serial number (106), request (107), then listener (101), each
	 * as a ServerException. Any failure while building or starting the request becomes a
	 * NetworkException 104 that carries the stack trace as its detail.
	 */
	public void sendRequest(String strRequest, String serialNo, MSWisepadController.NETWORK_SOURCE networkSource) throws UnknownException, Exception {
		if(serialNo.length() == 0) throw new ServerException(WisepadUtils.getErrorMessage(this.context, 20007), 106, WisepadUtils.getErrorMessage(this.context, 20001));
		if(strRequest.length() == 0) throw new ServerException(WisepadUtils.getErrorMessage(this.context, 20014), 107, WisepadUtils.getErrorMessage(this.context, 20001));
		if(listener == null) throw new ServerException(WisepadUtils.getErrorMessage(this.context, 20002), 101, WisepadUtils.getErrorMessage(this.context, 20001));
		
		WisepadUtils.resolveNetworkSource(this.context, networkSource);
			
		try {
			
			// This is a global value that is written before the payload is encrypted, because the
			// <mt1> t3 field is taken from it.
			SdkConfig.deviceSerial = serialNo;
			
			this.post = true;
			
			//Mode2
			String t3Mode2 = "";
			t3Mode2 += "<t1>"+SdkConfig.deviceModel+"</t1>";
			// The device model goes in its own <mt3> fragment, which is encrypted with the mode-2
			// routine and placed in <mt2>.
			t3Mode2 = "<mt3>"+t3Mode2+"</mt3>";
			
			// the inner request travels XML-escaped inside <p1>
			String strMode2Request = "&lt;de&gt;";
			// The <mt1> element carries three separately encrypted values: the request, the SDK
			// version and the device serial.
			strMode2Request += ("&lt;mt1&gt;&lt;t1&gt;"+WisepadUtils.encrypt(strRequest)+"&lt;/t1&gt;&lt;t2&gt;"+WisepadUtils.encrypt(AppPreferences.getSdkVersion())+"&lt;/t2&gt;&lt;t3&gt;"+WisepadUtils.encrypt(SdkConfig.deviceSerial)+"&lt;/t3&gt;&lt;/mt1&gt;");
			strMode2Request += ("&lt;mt2&gt;&lt;t1&gt;"+WisepadUtils.encryptWithMode2(t3Mode2, this.context)+"&lt;/t1&gt;&lt;/mt2&gt;");
			strMode2Request += "&lt;/de&gt;";
			

			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			buffer.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			buffer.append("<soap12:Body>");
			buffer.append("<wm32 xmlns=\"MSWIPEGATEWAY\"><p1>"+strMode2Request+"</p1></wm32>");
			buffer.append("</soap12:Body>");
			buffer.append("</soap12:Envelope>");
			
			this.customContentType = true;
			
			this.body = buffer.toString();
			
			this.start();
			
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter strwriter = new StringWriter(); e.printStackTrace(new PrintWriter(strwriter));
			SdkException se = new NetworkException(WisepadUtils.getErrorMessage(this.context, 20004), 104, WisepadUtils.getErrorMessage(this.context, 20001));
			se.setDetail(strwriter.toString());
			throw se;
		}
	}
	
	/**
	 * Scans the events for the first element named wm32Result and takes its text. If the first
	 * five characters equal "false", ignoring case, the text from index 6 on is thrown as error
	 * 100; for example, "false:No record" gives "No record". Otherwise the text is decrypted into
	 * "TxMessage", and a decryption failure becomes NetworkException 102. If no wm32Result is
	 * found, the method returns "" without a TxMessage.
	 */
	protected String parseSoapResult(String result) throws Exception {
		String errorMessage = "";
		
		XmlPullParser parser = Xml.newPullParser();
		try {
				parser.setInput(new StringReader(result));
				
			    String name = "";
			    
			    // The parser starts at START_DOCUMENT, so this loop advances at the end of each
			    // pass rather than at the start, unlike parseXmlResponse.
			    int eventType = parser.getEventType();
			    while (eventType != XmlPullParser.END_DOCUMENT) {
			        switch (eventType) {
				        case XmlPullParser.START_TAG:
				            name = parser.getName().toString();
				            if("wm32Result".equalsIgnoreCase(name.trim())) {
				            	eventType = parser.next();
				            	String xml = "";
				               if(eventType == XmlPullParser.TEXT)
				               {
				            	   xml = parser.getText();
				               }
				            	   
				               // a reply starting with "false" carries the server's error message
				               StringBuffer firstTokenBuffer = new StringBuffer();
				               for(int i = 0; i < 5; i++) {
				            	   if(xml.length() < 5) continue;
				            	   firstTokenBuffer.append(xml.charAt(i));
				               }
				               if(firstTokenBuffer.toString().equalsIgnoreCase("false")) {
				            	   // A reply that is exactly "false", or "false" plus one
				            	   // character, has no message text, so message 20005 is used
				            	   // instead.
				            	   String message = xml.length() > 6 ? xml.substring(6)
				            	   		: WisepadUtils.getErrorMessage(this.context, 20005);
				            	   throw new ClientException(message, 100, WisepadUtils.getErrorMessage(this.context, 20001));
				               }
				            	   
				               try {
				            	   String decryptedData = WisepadUtils.decryptWithMode2(xml, this.context);
				            	   this.parsedValues.put("TxMessage", decryptedData == null ? "" : decryptedData);
				               }
				               catch (Exception e) {
				            	   e.printStackTrace();
				            	   
				            	   StringWriter strwriter = new StringWriter(); e.printStackTrace(new PrintWriter(strwriter));
				            	   SdkException se = new NetworkException(WisepadUtils.getErrorMessage(this.context, 20003), 102, WisepadUtils.getErrorMessage(this.context, 20001));
				            	   se.setDetail(strwriter.toString());
				            	   throw se;
				               }
				               
				               // only the result element is read; step past it and stop
				               if(eventType != XmlPullParser.END_DOCUMENT) parser.next();
				               return errorMessage;
				            }
				        break;
				    }
			        if(eventType != XmlPullParser.END_DOCUMENT) eventType = parser.next();
			    }
			
				return errorMessage;
			} 
		 catch (ClientException e3) {
			e3.printStackTrace();
			StringWriter strwriter = new StringWriter(); e3.printStackTrace(new PrintWriter(strwriter));
			// The stack trace is attached as the detail before the exception is rethrown to
			// onResult.
			e3.setDetail(strwriter.toString());
			throw e3;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
    public void onResult(String result, String exception, String sequence) {
		
		String errorMessage = exception;
		String errorCode = "";
		
		if(sequence != null && sequence.length() > 0) {
			errorCode = WisepadUtils.getErrorMessage(this.context, 20037);
		}
		else {
			sequence = "0";
		}
		String errorNo = sequence;
		
		if(errorMessage.length() == 0) {
			try {
				
				this.parsedValues.clear();
				
				errorMessage = this.parseSoapResult(result);
				
	    		if(errorMessage.length() == 0) {
	    			
	    			String data = parsedValues.get("TxMessage");
	    			// A missing TxMessage means the SOAP reply had no wm32Result element, which is
	    			// reported as error 102.
	    			if (data == null) {
					    	  errorMessage = WisepadUtils.getErrorMessage(this.context, 20005);
					    	  errorNo = "102";
					    	  errorCode = WisepadUtils.getErrorMessage(this.context, 20001);
			    	}
	        	    else {
	    			
	        	    	// Clearing here leaves only the decrypted fields for the success mapping
	        	    	// below.
	        	    	this.parsedValues.clear();
	    			
	        	    	errorMessage = parseXmlResponse(data);
	        	  	
	        	  		if(errorMessage.length() == 0) {
	        	  			errorMessage = checkErrors();
	        	  		}
	        	    }
	    		}
	    		
			}
			catch (ClientException e) {
				errorNo = "" + e.getErrorNo();
				errorCode = e.getErrorCode();
				
				errorMessage = e.getMessage();
				
			}
			catch (NetworkException e) {
				errorNo = "" + e.getErrorNo();
				errorCode = e.getErrorCode();
				
				errorMessage = e.getMessage();
				
			}
			catch (Exception e) {
				errorNo = "101";
				errorCode = WisepadUtils.getErrorMessage(this.context, 20026);
				errorMessage = WisepadUtils.getErrorMessage(this.context, 20027);
			}
			
		}
		
		// Posting through a main-looper Handler delivers the response to the listener on the UI
		// thread.
		Handler handler = new Handler(this.context.getMainLooper());
		
		LastTransactionResponseData response = new LastTransactionResponseData();
		
		// For example, a server ErrMsg "Invalid terminal" arrives here with errorNo "100" and the
		// code from message 20001.
		if(errorMessage.length() > 0) {
			response.setResponseStatus(false);
			response.setResponseFailureReason(errorMessage);
			response.setErrorCode(errorCode);
			if(errorNo != null && errorNo.length() > 0) {
				response.setErrorNo(Integer.parseInt(errorNo));
			}
		}
		else {
			
			response.setResponseStatus(true);
			// On success, elements t1 to t15, t17 and t18 map to the response fields by name, t16
			// is not read, any missing element becomes "", and only the card type is trimmed.
			response.setTrxDate(this.parsedValues.get("t1") == null ? "" : this.parsedValues.get("t1"));
			response.setCardHolderName(this.parsedValues.get("t2") == null ? "" : this.parsedValues.get("t2"));
			response.setCardLastFourDigits(this.parsedValues.get("t3") == null ? "" : this.parsedValues.get("t3"));
			response.setTrxAmount(this.parsedValues.get("t4") == null ? "" : this.parsedValues.get("t4"));
			response.setTrxType(this.parsedValues.get("t5") == null ? "" : this.parsedValues.get("t5"));
			response.setTrxNotes(this.parsedValues.get("t6") == null ? "" : this.parsedValues.get("t6"));
			response.setVoucherNo(this.parsedValues.get("t7") == null ? "" : this.parsedValues.get("t7"));
			response.setAuthNo(this.parsedValues.get("t8") == null ? "" : this.parsedValues.get("t8"));
			response.setRRNo(this.parsedValues.get("t9") == null ? "" : this.parsedValues.get("t9"));
			response.setStanNo(this.parsedValues.get("t10") == null ? "" : this.parsedValues.get("t10"));
			response.setTrxStatus(this.parsedValues.get("t11") == null ? "" : this.parsedValues.get("t11"));
			response.setTerminalMessage((this.parsedValues.get("t12") == null ? "" : this.parsedValues.get("t12")));
			response.setMID(this.parsedValues.get("t13") == null ? "" : this.parsedValues.get("t13"));
			response.setTID(this.parsedValues.get("t14") == null ? "" : this.parsedValues.get("t14"));
			response.setBatchNo(this.parsedValues.get("t15") == null ? "" : this.parsedValues.get("t15"));
			response.setReceiptNo(this.parsedValues.get("t17") == null ? "" : this.parsedValues.get("t17"));
			response.setCardType((this.parsedValues.get("t18") == null ? "" : this.parsedValues.get("t18")).trim());
		}
		
		handler.post(new LastTransactionDispatcher(this, response));
		
	}
	
}
