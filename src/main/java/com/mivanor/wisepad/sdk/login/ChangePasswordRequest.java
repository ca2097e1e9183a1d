/*
 * Sends a change-password call to the web service as a SOAP 1.2 envelope and turns the reply into
 * a ChangePasswordResponseData for the caller's listener. sendChangePassword validates its input,
 * encrypts the identity fields and the new-password payload, and starts the inherited HTTP task.
 * onResult then runs three stages over the shared responseFields map: parseResponse decrypts the
 * wm5Result text, parseFields flattens that document into tag/text pairs, and getFailureReason
 * decides success. The result is posted to the main looper, where ChangePasswordResultPoster calls
 * the listener.
 */
package com.mivanor.wisepad.sdk.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.error.UnknownException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ChangePasswordRequest extends HttpRequestTask{

	/**
	 * Package-private so ChangePasswordResultPoster can call it; sendChangePassword refuses to
	 * start while it is null.
	 */
	MSWisepadControllerResponseListener listener=null;
	private Context context =null;
	/**
	 * onResult clears this map before parseResponse stores TxMessage and again before parseFields,
	 * so later readers see only the decrypted document's fields.
	 */
	private HashMap<String, String> responseFields = new HashMap<String, String>();

	public ChangePasswordRequest(Context context, MSWisepadControllerResponseListener listener) {
		super(context);		
		this.context = context;
		this.listener = listener;
		this.url=AppPreferences.getWebServiceUrl();
	}

	/**
	 * Stores each element opening directly inside the first <de> under its tag name, with its
	 * first text or "" when it closes at once. For <de><t1>false</t1><t2>Bad</t2></de> the map
	 * becomes de="", t1="false", t2="Bad". Once the outer <de> ends, capture is -1 and later
	 * elements are ignored. Returns "" unless parsing throws.
	 */
	protected String parseFields(String str) throws Exception
	{
		String qname = null;
		String value = null;
		XmlPullParser parser = Xml.newPullParser();
		try{        
			parser.setInput(new StringReader(str));         
			int eventType = parser.START_TAG;
			// nesting depth of <de> elements; fields are read only at depth 1
			int capture = 0;

			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					qname = parser.getName().toString();

					if (capture==1){
						// If this event is a child start tag rather than text, nothing is stored
						// and the loop's next() skips that child tag.
						eventType = parser.next();
						if(eventType==XmlPullParser.TEXT){
							value = parser.getText();
							responseFields.put(qname, (value == null ? "": value));
						}
						else if(eventType==XmlPullParser.END_TAG){
							responseFields.put(qname, "");
						}
					}
					// A nested <de> is recorded as a field above, then raises the depth so its
					// children are not read until its end tag returns capture to 1.
					if (capture>0 && qname.trim().equalsIgnoreCase("de"))
						capture++;
					if (capture==0 && qname.trim().equalsIgnoreCase("de"))
					{capture++;
					responseFields.put("de", "");
					}
					break;

				case XmlPullParser.END_TAG:
					qname = parser.getName().toString();
					if (capture==1 && qname.trim().equalsIgnoreCase("de"))
						capture = -1;
					if (capture>1 && qname.trim().equalsIgnoreCase("de"))
						capture--;
					break;

				default:
					break;
				}
			}
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			throw ioEx;

		}catch (Exception ex){
			ex.printStackTrace();
			throw ex;
		} 
		return "";
	}

	/**
	 * Returns "" for success, otherwise a message. Without a de entry plus another field, or with
	 * t1 missing or empty, it gives message 20005. t1 of "false" in any case gives t2, or 20005
	 * when t2 is empty; any other t1, such as "true", gives "".
	 */
	protected String getFailureReason()
	{

		String failureMessage="";
		String temp = responseFields.get("de");
		String responseStatus ="";
		failureMessage = WisepadUtils.getErrorMessage(context, 20005);
		if(temp!=null && responseFields.size()>1){
			responseStatus = responseFields.get("t1");
			if(responseStatus!=null && responseStatus.length()>0){
				if(responseStatus.equalsIgnoreCase("false")){
					// response failure

					failureMessage = responseFields.get("t2");
					if(failureMessage==null || failureMessage.length()<=0){
						failureMessage = WisepadUtils.getErrorMessage(context, 20005);
					}
				}
				else{
					failureMessage="";	// success
				}
			}
		}
		
		return failureMessage;
	}

	/**
	 * Checks oldPassword (106), serialNumber (107) and the listener (101) in that order, each
	 * failing as a ServerException before any network work.
	 */
	public void sendChangePassword(String serialNumber,String oldPassword,String sessionToken,String newPassword, MSWisepadController.NETWORK_SOURCE networkSource) throws UnknownException, Exception{

		if(oldPassword.length()==0)
			throw new com.mivanor.wisepad.sdk.error.ServerException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));

		if(serialNumber.length()==0)
			throw new com.mivanor.wisepad.sdk.error.ServerException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));


		if(listener==null)
			throw new com.mivanor.wisepad.sdk.error.ServerException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));

		WisepadUtils.resolveNetworkSource(context, networkSource);		

		try{

			// The old password travels through the static SdkConfig.deviceSerial, which becomes
			// the encrypted t3 of mt1 below and keeps this value afterwards.
			SdkConfig.deviceSerial=oldPassword;
			StringBuffer internalData;
			post=true;
			// String.valueOf turns a null password or token into the text "null"; the whole mt3
			// string is then encrypted with encryptWithMode2 as mt2/t1.
			String transactionRequestData ="<mt3>"
					+"<t1>"+ SdkConfig.deviceModel+"</t1>"
					+"<t2>"+TextUtils.htmlEncode(String.valueOf(newPassword))+"</t2>"
					+"<t3>"+TextUtils.htmlEncode(String.valueOf(sessionToken))+"</t3>"
					+"</mt3>";

			// The de document sits entity-escaped inside p1, so the SOAP body carries it as one
			// text value.
			internalData = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
					+"<soap12:Body><wm5 xmlns=\"MSWIPEGATEWAY\"><p1>&lt;de&gt;"
					+"&lt;mt1&gt;")
					.append("&lt;t1&gt;" + WisepadUtils.encrypt(serialNumber) + "&lt;/t1&gt;")
					.append("&lt;t2&gt;" + WisepadUtils.encrypt(AppPreferences.getSdkVersion()) +"&lt;/t2&gt;")
					.append("&lt;t3&gt;" + WisepadUtils.encrypt(SdkConfig.deviceSerial)+ "&lt;/t3&gt;")
					.append("&lt;/mt1&gt;")
					.append("&lt;mt2&gt;&lt;t1&gt;" + WisepadUtils.encryptWithMode2(transactionRequestData,context) + "&lt;/t1&gt;&lt;/mt2&gt;")					
					.append("&lt;/de&gt;</p1></wm5></soap12:Body></soap12:Envelope>");	


			customContentType=true;
			this.body = internalData.toString();
			this.start();

		}
		catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));	
			// Any failure while encrypting or starting becomes NetworkException 104, with the
			// stack trace text as detail.
			SdkException sdkEx = new com.mivanor.wisepad.sdk.error.NetworkException(WisepadUtils.getErrorMessage(context, 20004),104,WisepadUtils.getErrorMessage(context, 20001));
			sdkEx.setDetail(sw.toString());
			throw sdkEx;
		}
		
	}

	/**
	 * Reads only the first wm5Result element; capture reaching 1 ends the loop. With no such
	 * element it returns "" and leaves TxMessage absent, which onResult reports as 20005.
	 */
	protected String parseResponse(String str) throws Exception {		
		String qname = null;
		String value = null;
		String txMessage="";
		String failureMessage="";

		XmlPullParser parser = Xml.newPullParser();
		try{        
			parser.setInput(new StringReader(str));         
			int eventType = parser.START_TAG;
			int capture = 0;

			while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT && capture != 1){
				switch(eventType){
				case XmlPullParser.START_TAG:
					qname = parser.getName().trim();
					if ("wm5Result".equalsIgnoreCase(qname)){
						capture++;
						eventType = parser.next();
						value = "";
						if(eventType==XmlPullParser.TEXT){
							value = parser.getText();
						}

						// place a check for the response status false
						StringBuffer temp = new StringBuffer();
						// A reply shorter than five characters leaves temp empty and goes to
						// decryption.
						for(int i=0;i<5 && value.length()>=5;i++){
							temp.append(value.charAt(i));
						}

						// "false|Bad request" returns "Bad request", since substring(6) drops five
						// letters and one separator. Text of exactly "false" makes substring(6)
						// throw, which onResult turns into message 20011.
						if(temp.toString().equalsIgnoreCase("false"))
							failureMessage = value.substring(6);
						else{
							// decrypt "TxMessage"
							try{
								txMessage=WisepadUtils.decryptWithMode2(value,context);
								responseFields.put("TxMessage", (txMessage == null ? "": txMessage));

							}catch(Exception e){
								// A decryption failure becomes message 20003 and leaves TxMessage
								// unset.
								failureMessage = WisepadUtils.getErrorMessage(context, 20003);
							}
						}

					}
					break;	

				}
				// The switch never advances except inside wm5Result, so without this step
				// getEventType would return the same event forever.
				if(eventType != XmlPullParser.END_DOCUMENT)
					eventType = parser.next();
			}

		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			throw ioEx;

		}catch (Exception ex){
			ex.printStackTrace();
			throw ex;
		} 
		return failureMessage;

	}

	/**
	 * Parsing runs only when the transport error is empty. A non-empty errorNo adds message 20037
	 * as error code and its integer as error number, whichever stage set the error text.
	 */
	@Override
	public void onResult(String responseData, String error,String errorNo)
	{		
		String exceptionString="";
		if(errorNo!=null && errorNo.length()>0)
		{
			exceptionString = WisepadUtils.getErrorMessage(context,20037);
		}

		if(error.length()==0)
		{
			try{
				responseFields.clear();									
				error=parseResponse(responseData);

				if(error.length()==0){
					// workflow for transaction data response
					String txData = responseFields.get("TxMessage");
					if(txData==null)
						error=WisepadUtils.getErrorMessage(context,20005);
					else{
						responseFields.clear();
						error = parseFields(txData);

						if(error.length()==0){

							error = getFailureReason();
						}
					}
				}				
			}
			catch (Exception e) {
				error=WisepadUtils.getErrorMessage(context,20011);
			}

		}		

		// The result is delivered on the thread of the context's main looper.
		Handler handler = new Handler(context.getMainLooper());
		ChangePasswordResponseData responseObject = new ChangePasswordResponseData();

		if(error.length()>0){
			responseObject.setResponseStatus(false);
			responseObject.setResponseFailureReason(error);
			
			if(errorNo!=null && errorNo.length()>0)
				responseObject.setErrorNo(Integer.parseInt(errorNo));
			
			responseObject.setErrorCode(exceptionString);
		}
		else
		{					
			responseObject.setResponseStatus(true);
			responseObject.setResponseSuccessMessage(responseFields.get("t2") == null ? "" : responseFields.get("t2"));
			responseObject.setSessionTokeniser(responseFields.get("t3") == null ? "" : responseFields.get("t3"));
						
			// Rate and limit values are copied only when t4 is present; each is read by tag name
			// from the same flat map, a missing one becoming "".
			if(responseFields.get("t4")!=null){
				responseObject.setIntlMDRRate(responseFields.get("IntlMDRRate") == null ? "" : responseFields.get("IntlMDRRate"));
				responseObject.setCreditPremium(responseFields.get("CreditPremium") == null ? "" : responseFields.get("CreditPremium"));
				responseObject.setCreditNormal(responseFields.get("CreditNormal") == null ? "" : responseFields.get("CreditNormal"));
				responseObject.setCustNetDL2(responseFields.get("Cust_Net_DL2") == null ? "" : responseFields.get("Cust_Net_DL2"));
				responseObject.setCustNetDG2(responseFields.get("Cust_Net_DG2") == null ? "" : responseFields.get("Cust_Net_DG2"));
				responseObject.setDLCorporate(responseFields.get("DL2000_Corporate") == null ? "" : responseFields.get("DL2000_Corporate"));
				responseObject.setDGCorporate(responseFields.get("DG2000_Corporate") == null ? "" : responseFields.get("DG2000_Corporate"));
				responseObject.setDLPremium(responseFields.get("DL2000_Premium") == null ? "" : responseFields.get("DL2000_Premium"));
				responseObject.setDGPremium(responseFields.get("DG2000_Premium") == null ? "" : responseFields.get("DG2000_Premium"));
				responseObject.setAmexMDRPer(responseFields.get("Amex_MDR_Per") == null ? "" : responseFields.get("Amex_MDR_Per"));
				responseObject.setAdvanceRent(responseFields.get("AdvanceRent") == null ? "" : responseFields.get("AdvanceRent"));
				responseObject.setServiceCharge(responseFields.get("ServiceCharge") == null ? "" : responseFields.get("ServiceCharge"));
				responseObject.setBillingDate(responseFields.get("BillingDate") == null ? "" : responseFields.get("BillingDate"));
				responseObject.setAmexActivated(responseFields.get("AmexActivated") == null ? "" : responseFields.get("AmexActivated"));
				responseObject.setMaxValPerTxn(responseFields.get("MaxValPerTxn") == null ? "" : responseFields.get("MaxValPerTxn"));
				responseObject.setTxnCountLimit(responseFields.get("TxnCountLimit") == null ? "" : responseFields.get("TxnCountLimit"));
				responseObject.setMaxValPerDayTxn(responseFields.get("MaxValPerDayTxn") == null ? "" : responseFields.get("MaxValPerDayTxn"));
			}
		}

		handler.post(new ChangePasswordResultPoster(this, responseObject));
	}
}
