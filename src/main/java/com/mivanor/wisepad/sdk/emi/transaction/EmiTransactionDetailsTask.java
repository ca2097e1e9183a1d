/*
 * Asks the server over a WebSocket for the EMI details of a past transaction and reports them to
 * the main thread. requestTransactionDetails builds and sends an XML request made of an encrypted
 * device header and an encrypted zz payload. The reply arrives in closeOnError, which runs three
 * stages in a fixed order. handleRawResponse checks for a false prefix or decrypts the reply.
 * parseEmiXml collects the zz records into emiDataList and resultXml. getErrorMessage then decides
 * the outcome from the keys left in responseFields. responseFields is cleared between stages, so
 * each stage reads only what the stage before it stored.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.EMIData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class EmiTransactionDetailsTask extends WebSocketClient
{

	//emibankcode
	//emitenure,emirate,emiamt,cashBAckrate,cashBackAmt
	public HashMap<String,String> responseFields = new HashMap<String,String> ();
	ArrayList<EMIData> emiDataList = new ArrayList<EMIData>();
	int emiCount = 0;
	String resultXml = "";
	Context appContext = null;
	MSWisepadControllerResponseListener listener =null;
	public EmiTransactionDetailsTask(Context context, MSWisepadControllerResponseListener listener)
	{
		super(context);
		appContext = context;
		this.listener = listener;
	}
	
	/**
	 * Returns an empty string on success, with the decrypted message stored under "TxMessage".
	 * */
	public String handleRawResponse(String byteContent) throws Exception
	{
		
		String text = "";
		try {
			// Replies shorter than five characters skip the prefix check and go straight to
			// decryption.
			if(byteContent.length()>=5){
				StringBuffer errorFlag = new StringBuffer();
				for(int i=0;i<5;i++){
					errorFlag.append(byteContent.charAt(i));
				}
				
				// A "false" prefix carries the server's error message after the separator
				if(errorFlag.toString().equalsIgnoreCase("false")){
					// The text after the five-letter prefix and one separator character is the
					// message, so "false:Invalid device" returns "Invalid device".
					text = byteContent.substring(6);
					return text;
				}
			}
			
			
			try {
				text = WisepadUtils.decryptWithMode2(byteContent, appContext);
				
			} catch (Exception e) {
				
				// A decryption failure is reported as error 20003 rather than thrown.
				return WisepadUtils.getErrorMessage(appContext, 20003);
			}
			
			if(text == null){
				text = "";
			}
			
			responseFields.put("TxMessage", text);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}
	
	
	/**
	 * Returns an empty string on success; the outcome is decided later by getErrorMessage from the
	 * keys this method stores.
	 */
	public String parseEmiXml(String text) throws Exception
	{
		XmlPullParser myParser = Xml.newPullParser();
		resultXml = "";
		String emiFields[] = {"EMIBankCode","EMI_Month","EMI_Rate","EMI_Amt","Cash_Back_Rate","Cash_Back_Amt"};
		
		try {
			myParser.setInput(new StringReader(text));
			// eventType starts at START_TAG only so that the loop runs at least once.
			int eventType = XmlPullParser.START_TAG;
			boolean insideEmi = false;
			boolean errorMsgFound = false;
			String elementText = "";
			boolean collectedTags = false;
			int k = 0;
			EMIData emiData = null;
			while ((eventType != XmlPullParser.END_DOCUMENT)) {
				eventType = myParser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Each zz start tag opens a new EMIData record and marks zz as present in
					// responseFields.
					if("zz".equalsIgnoreCase(myParser.getName().trim())){
						responseFields.put("zz", "");
						insideEmi = true;
						collectedTags = true;
						emiData = new EMIData();
					}else if("ErrMsg".equalsIgnoreCase(myParser.getName().trim())){
						String tag = myParser.getName().toString();
						eventType = myParser.next();
						if (eventType == XmlPullParser.TEXT) {
							String v = myParser.getText();
							if(v == null){
								v = "";
							}
							responseFields.put(tag, v);
						} else if (eventType == XmlPullParser.END_TAG){
							responseFields.put(tag, "");
						}
						errorMsgFound = true;
						
					} else  if(collectedTags && insideEmi && !errorMsgFound){
						String tag = myParser.getName().toString();

						// Fields are only taken in the order listed in emiFields
						if(k<emiFields.length){
							if(emiFields[k].equals(tag)){
							
								eventType = myParser.next();
								String v = "";
								if (eventType == XmlPullParser.TEXT) {
									v = myParser.getText();
								}
								
								
								if(k==0){
									elementText += "<EMIBankCode>" + v +"</EMIBankCode>";
								}else if(k==1){
									// EMI_Month is written out under the tag EMI_TENURE in the
									// rebuilt XML.
									elementText += "<EMI_TENURE>" + v +"</EMI_TENURE>";
								} else if(k==2){
									elementText += "<EMI_Rate>" + v +"</EMI_Rate>";
								}else if(k==3){
									elementText += "<EMI_Amt>" + v +"</EMI_Amt>";
								}else if(k==4){
									elementText += "<Cash_Back_Rate>" + v +"</Cash_Back_Rate>";
								}else if(k==5){
									elementText += "<Cash_Back_Amt>" + v +"</Cash_Back_Amt>";
								}
								
								
								if(k==0){
									emiData.emiBankCode = v;
								}else if(k==1){
									emiData.emiTenure = v;
								} else if(k==2){
									emiData.emiRate = v;
								}else if(k==3){
									emiData.emiAmt = v;
								}else if(k==4){
									emiData.cashBackRate = v;
								}else if(k==5){
									emiData.cashBackAmt = v;
								}
								k++;
							}
							
						}
					}
					break;
					
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					// A closing zz stores the record, wraps its fields in a data element and
					// resets k, so the next record is matched from EMIBankCode again.
					if( !errorMsgFound && insideEmi && "zz".equalsIgnoreCase(myParser.getName().trim()) ){
						emiCount++;
						elementText = "<data>" + elementText + "</data>";
						resultXml = resultXml + elementText;
						elementText = "";
						insideEmi = false;
						emiDataList.add(emiData);
						k=0;
					}
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}
	
	
	
	
	
	public void requestTransactionDetails(
						String firmwareVersion, 
						String deviceSerial, 
						String billerReferenceNo, 
						String bankProgramId,
						MSWisepadController.NETWORK_SOURCE networkSource)
								throws Exception{
		
		// Besides being sent, the serial and firmware are stored in SdkConfig's static fields.
		WisepadUtils.resolveNetworkSource(appContext, networkSource);
		SdkConfig.deviceSerial = deviceSerial;
		SdkConfig.deviceFirmware = firmwareVersion;
		
		// A fresh list for each request keeps records from an earlier reply out of this result.
		emiDataList = new ArrayList<EMIData>();
		String stringBuffer = "<d act=\"wm77\">";
		
		stringBuffer += "<a>";
		// Each header value is encrypted on its own, while the whole zz payload below is encrypted
		// in one piece with mode 2.
		stringBuffer += "<b>" +  WisepadUtils.encrypt(firmwareVersion) + "</b>";
		stringBuffer += "<c>" +  WisepadUtils.encrypt(AppPreferences.getSdkVersion()) + "</c>";
		stringBuffer += "<d>" +  WisepadUtils.encrypt(deviceSerial) + "</d>";
		stringBuffer += "</a>";
		
		String data = "<zz>";
		data += "<a>" + SdkConfig.deviceModel + "</a>";
		data += "<b>" + billerReferenceNo + "</b>";
		data += "<c>" + bankProgramId + "</c>";
		data += "</zz>";
		
		stringBuffer += "<b><c>" +  WisepadUtils.encryptWithMode2(data, appContext) + "</c></b>";
		stringBuffer += "</d>";
		
		this.sendText(stringBuffer);
	}	
	
	
	

	@Override
	public void closeOnError(String text, String errorMessage, String stacktrace)
	{	
		super.closeOnError(text, errorMessage, stacktrace);
		
		Message msg = new Message();
		Bundle b = new Bundle();
		// The reply is parsed only when the transport reported no error.
		if(errorMessage.length()==0){
			
			try {
				// The response fields are cleared before each stage, so the TxMessage key is gone
				// when parseEmiXml stores zz and ErrMsg.
				responseFields.clear();
				errorMessage = handleRawResponse(text);
				if( errorMessage.length() == 0 ){
					text = responseFields.get("TxMessage");
					if(text==null){
						errorMessage = WisepadUtils.getErrorMessage(appContext, 20005);
					}else{
						responseFields.clear();
						errorMessage = parseEmiXml(text);
						if( errorMessage.length() == 0 ){
							errorMessage = getErrorMessage(null);
						}
					}
				}
				
			} catch (Exception e) {
				// Any exception from the three stages is reported as error 20038.
				errorMessage = WisepadUtils.getErrorMessage(appContext, 20038);
				e.printStackTrace();
			}
		}

		
    	Handler uiHandler = new Handler(appContext.getMainLooper());
		
		
    	EMITransactionDetailsResponseData responseData = new EMITransactionDetailsResponseData();
		if(errorMessage.length()>0){
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason(errorMessage);
			
		} else{
			
			// resultXml already holds the de wrapper from getErrorMessage, so the result is
			// ResultElement, then de, then one data element per record.
			errorMessage = "<ResultElement>" + "" + resultXml + "</ResultElement>";
			
			responseData.setResponseStatus(true);
			responseData.setEmiTxtResultData(errorMessage);
			responseData.setEmiTxtArrayListData(emiDataList);
			
		}
		
		uiHandler.post(new EmiTransactionDetailsCallback(this, responseData));

	}
	
	
	/**
	 * The checks run in a fixed order. A missing zz gives 20005. An ErrMsg wins next: an empty one
	 * gives 20005, otherwise its text is returned. Zero records give "record not found". Only then
	 * is resultXml wrapped and success returned.
	 */
	public String getErrorMessage(StringBuffer stringBuffer)
	{
		String result = responseFields.get("zz");
		if(result==null){
			
			return WisepadUtils.getErrorMessage(appContext, 20005);
		}
		
		result = responseFields.get("ErrMsg");
		
		if(result != null){
			if(result.length()==0){
				return WisepadUtils.getErrorMessage(appContext, 20005);
			}
			
			if(result.equalsIgnoreCase("record not found")){
				// The case-insensitive match returns the lower-case text, however the server cased
				// it.
				return "record not found";
			} else {
				return result;
			}
			
		}
		
		if(emiCount==0)
		{
			return "record not found";
		}
		
		resultXml = "<de>" + resultXml + "</de>";
		return "";
	}
	
	
	
	
}
