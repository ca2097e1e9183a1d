/*
 * Verifies a card transaction by its reference number. verify builds a SOAP 1.2 request that
 * carries header credentials and the escaped number, then starts the HTTP task, whose onResult
 * callback receives the XML reply. parseResponse fills responseFields with result-level status
 * values and responseDataList with one InvoiceTrxData per outermost ResponseData element.
 * getFailureReason turns those fields into an error text, or an empty string on success. onResult
 * then builds a single InvoiceTrxData outcome and posts it to the main looper through an
 * InvoiceTrxDispatcher.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.InvoiceTrxData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.emi.transaction.CardSaleController.TransactionState;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class VerifyTxnTask extends HttpRequestTask {

	MSWisepadControllerResponseListener responseListener = null;
	private String clientCode = "";
	private String userId = "";
	private String userPwd = "";
	
	Context context7 = null;
	/**
	 * Filled by parseResponse and read by getFailureReason, with the keys "zz", "Status" and
	 * "Reason"; "zz" is set when a result element was seen.
	 */
	public HashMap<String,String> responseFields = new HashMap<String,String>();
	/**
	 * Gets one entry per outermost ResponseData element and is not cleared in this class, so
	 * onResult reports the first entry this instance ever parsed.
	 */
	private ArrayList<InvoiceTrxData> responseDataList = new ArrayList<InvoiceTrxData>();
	
	public VerifyTxnTask(Context context, MSWisepadControllerResponseListener response, TransactionState trxMode){
		super(context);
		context7 = context;
		this.trxMode = trxMode;
		this.responseListener = response;
		
		// The endpoint is read from preferences when the task is built, not when verify runs.
		this.url = AppPreferences.getVerificationUrl();
		
	}
	
	private TransactionState trxMode = TransactionState.NETWORK_INTERUPTED_TRX;
	
	/**
	 * Echoed into the outcome by onResult, whatever the server returns.
	 */
	private String invoiceNo = "";
	
	
	
	public void verify(String invoiceNo) throws Exception {
		
		this.invoiceNo = invoiceNo;
		
		if (SdkConfig.environment == MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION){
			this.clientCode = "YOUR_CLIENT_CODE";
			this.userId = "YOUR_USER_ID";
			this.userPwd = "YOUR_USER_PASSWORD";
		} else {
			this.clientCode = "YOUR_CLIENT_CODE";
			this.userId = "YOUR_USER_ID";
			this.userPwd = "YOUR_USER_PASSWORD";
		}
		
		// These flags and the body are fields of the base task, and they are all set before
		// super.start() runs it.
		this.post = true;
		
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");

		sb.append("<soap12:Header>");
		sb.append("<MyHeader xmlns=\"MSWIPEUTIL\">");
		sb.append("<Client_Code>" + this.clientCode + "</Client_Code>");
		sb.append("<UserId>" + this.userId + "</UserId>");
		sb.append("<UserPwd>" + this.userPwd + "</UserPwd>");
		sb.append("</MyHeader>");
		sb.append("</soap12:Header>");

		sb.append("<soap12:Body>");
		sb.append("<VerifyTxnUsingRefNo xmlns=\"MSWIPEUTIL\">");	
		// htmlEncode escapes characters such as < and & so the number cannot break the XML; a null
		// number is written as the text null.
		sb.append("<RefNo>" + (invoiceNo == null ? null : TextUtils.htmlEncode(invoiceNo)) + "</RefNo>");
		sb.append("</VerifyTxnUsingRefNo>");
		sb.append("</soap12:Body>");

		sb.append("</soap12:Envelope>");
		this.customContentType = true;
		this.body = sb.toString();
		
		super.start();
	}

	@Override
    public void onResult(String responseData, String errorMsg, String errorCode) {
    	
        // Only a reply with no transport error is parsed; otherwise errorMsg already carries the
        // failure.
        if(errorMsg.length() == 0){
        	
        	try {
	    	
        		responseFields.clear();
        		// parseResponse returns "" unless it throws, so getFailureReason decides the
        		// outcome after every successful parse.
        		errorMsg = parseResponse(responseData);
	
        		if (errorMsg.length() == 0){
            		errorMsg = this.getFailureReason();
            		
            	}
        	} catch (Exception ex){
        		// Any failure while parsing, malformed XML included, becomes the message for code
        		// 20029.
        		errorMsg =  WisepadUtils.getErrorMessage(this.context7, 20029);
        	}
        	
        }
        
        InvoiceTrxData invoiceResponse = new InvoiceTrxData();
		invoiceResponse.setInvoiceNO(this.invoiceNo);
		
		if ((errorCode != null) && (errorCode.length()> 0)){
			// A non-numeric errorCode makes parseInt throw NumberFormatException out of onResult.
			invoiceResponse.setErrorNo(Integer.parseInt(errorCode));	
		}
		
		// A message from transport, parsing or status wins first, then an empty list gives the
		// 20005 message, and only then is data copied. For example, Status true with no
		// ResponseData element fails with the 20005 message.
		if (errorMsg.length() > 0){
			invoiceResponse.setResponseStatus(false);
			invoiceResponse.setResponseFailureReason(errorMsg);
			
		} else if (responseDataList.isEmpty()) {
			invoiceResponse.setResponseStatus(false);
			invoiceResponse.setResponseFailureReason(WisepadUtils.getErrorMessage(context7, 20005));
		} else  {
			
			invoiceResponse.setResponseStatus(true);
			
			
			
			// Only the first parsed entry is copied, and its ResponseMsg is not carried over.
			invoiceResponse.setAmount(responseDataList.get(0).getAmount());
			invoiceResponse.setAuthCode(responseDataList.get(0).getAuthCode());
			invoiceResponse.setBatchNo(responseDataList.get(0).getBatchNo());
			invoiceResponse.setCard_Last_Digits(responseDataList.get(0).getCard_Last_Digits());
			invoiceResponse.setCardHolder(responseDataList.get(0).getCardHolder());
			invoiceResponse.setCardHolderMobile(responseDataList.get(0).getCardHolderMobile());
			invoiceResponse.setMerchant(responseDataList.get(0).getMerchant());
			invoiceResponse.setMerchantMobile(responseDataList.get(0).getMerchantMobile());
			invoiceResponse.setReferenceNo(responseDataList.get(0).getReferenceNo());
			invoiceResponse.setRRNO(responseDataList.get(0).getRRNO());
			invoiceResponse.setTransactionNo(responseDataList.get(0).getTransactionNo());
			invoiceResponse.setTxnDate(responseDataList.get(0).getTxnDate());
			
			if (this.trxMode == TransactionState.NETWORK_INTERUPTED_TRX){
				
				if (responseDataList.size()> 0){
				}
				
			}
			
			// Even when the status check passed, an empty AuthCode marks the outcome as failed.
			if (invoiceResponse.getAuthCode().toString().length()== 0){
				invoiceResponse.setResponseStatus(false);
				invoiceResponse.setResponseFailureReason("Invalid invoice or Ref. No.");
			} else {
				invoiceResponse.setResponseStatus(true);
			}
			
		}

		SdkConfig.debugMode = false;
		SdkConfig.lastTimestamp = System.currentTimeMillis();
		
		// Posting to the context's main looper runs the dispatcher on that thread, whatever thread
		// calls onResult.
		Handler handler = new Handler(context7.getMainLooper());
		InvoiceTrxDispatcher trxNotifier = new InvoiceTrxDispatcher(this, invoiceResponse);
		handler.post(trxNotifier);
		
    }
	
	/**
	 * Returns "" for success. A missing "zz" key means no result element appeared, and a missing
	 * Status gives the same 20005 message. A Status equal to false, ignoring case and surrounding
	 * spaces, returns Reason, or the 20005 message if Reason is absent. For example, Status "
	 * FALSE " with Reason "Not found" returns "Not found", and Status "true" returns "".
	 */
	private String getFailureReason(){
		
		String failureReason = "";
		String status = "";
		
		String strZZ = responseFields.get("zz");
		
		if (strZZ == null){
			failureReason =  WisepadUtils.getErrorMessage(context7, 20005);
			return failureReason;
		}
		
		
		status = responseFields.get("Status");
		
		if (status != null){
			if (status.trim().equalsIgnoreCase("false")){
				failureReason = responseFields.get("Reason");
				
				if (failureReason == null){
					failureReason =  WisepadUtils.getErrorMessage(context7, 20005);
				}
				
			}
		} else {
			// a result without a status counts as no response
			failureReason =  WisepadUtils.getErrorMessage(context7, 20005);
		}
		
		return failureReason;
	}
	
	/**
	 * Walks the XML with two depth counters. dataIndex is 0 before the VerifyTxnUsingRefNoResult
	 * element, 1 inside the outermost one, above 1 inside nested ones and -1 once the outermost
	 * closes. responseIndex is 1 only inside an outermost ResponseData. Errors are printed and
	 * rethrown.
	 */
	private String parseResponse(String strResponse) throws Exception {
		
		int responseIndex = 0;
		int dataIndex = 0;

        XmlPullParser parser;
         
        //get a parser from the factory 
		parser = Xml.newPullParser();
		int eventType = -1;
		
		InvoiceTrxData currentInvoiceResponse = null ;
		
		try {
			//set the new input
			  parser.setInput(new StringReader (strResponse));
			  //get the first event type
			  eventType = parser.getEventType();
	
			  //process tag while not reaching the end of document
			  while(eventType != XmlPullParser.END_DOCUMENT)
			  {
				  
				  // next() runs before the switch, so the initial START_DOCUMENT event is skipped
				  // and the loop ends right after END_DOCUMENT.
				  eventType = parser.next();
				  
			      switch(eventType) {
			          
				        case XmlPullParser.START_TAG:
			                
			        	  // Field tags count only when directly inside both the outer result and
			        	  // an outer ResponseData.
			        	  if (((dataIndex == 1)&& (responseIndex ==1)))
			        	  {
				        	  	String tag = parser.getName().toString();
				        	  	
				        	  	if (tag.equalsIgnoreCase("InvoiceNO"))
								{
									// nextText reads the element's text and leaves the parser on
									// its end tag, so the END_TAG case never sees field elements.
									String strBMCId = parser.nextText();
									if (strBMCId == null){
										strBMCId = "";
									}
									currentInvoiceResponse.setInvoiceNO(strBMCId);
								} else if (tag.equalsIgnoreCase("ReferenceNo")){
									String strStatus = parser.nextText();
									if (strStatus == null){
										strStatus = "";
									}
									
									currentInvoiceResponse.setReferenceNo(strStatus);
								} else if (tag.equalsIgnoreCase("TxnDate")){
									String strCardNo = parser.nextText();
									if (strCardNo == null){
										strCardNo = "";
									}
									
									currentInvoiceResponse.setTxnDate(strCardNo);
								} else if(tag.equalsIgnoreCase("Amount")){
									String strAmount = parser.nextText();
									if (strAmount == null){
										strAmount = "";
									}
									
									currentInvoiceResponse.setAmount(strAmount);
								} else if (tag.equalsIgnoreCase("ResponseMsg")){
									String strResponseMessage = parser.nextText();
									if (strResponseMessage == null){
										strResponseMessage = "";
									}
									
									currentInvoiceResponse.setResponseMsg(strResponseMessage);
								} else if(tag.equalsIgnoreCase("Merchant")){
									String strMerchant = parser.nextText();
									if (strMerchant == null){
										strMerchant = "";
									}
									
									currentInvoiceResponse.setMerchant(strMerchant);
								} else if ( tag.equalsIgnoreCase("CardHolder")){
									String strCardHolder = parser.nextText();
									if (strCardHolder == null){
										strCardHolder = "";
									}
									
									currentInvoiceResponse.setCardHolder(strCardHolder);
								} else if ( tag.equalsIgnoreCase("TransactionNo")){
									String transactionNo = parser.nextText();
									if (transactionNo == null){
										transactionNo = "";
									}
									
									currentInvoiceResponse.setTransactionNo(transactionNo);
								} else if ( tag.equalsIgnoreCase("AuthCode")){
									String strAuthCode = parser.nextText();
									if (strAuthCode == null){
										strAuthCode = "";
									}
									
									currentInvoiceResponse.setAuthCode(strAuthCode);
								} else if ( tag.equalsIgnoreCase("RRNO")){
									String strRRNO = parser.nextText();
									if (strRRNO == null){
										strRRNO = "";
									}
									
									currentInvoiceResponse.setRRNO(strRRNO);
								} else if ( tag.equalsIgnoreCase("CardHolderMobile")){
									String strCardHolderMobile = parser.nextText();
									if (strCardHolderMobile == null){
										strCardHolderMobile = "";
									}
									
									currentInvoiceResponse.setCardHolderMobile(strCardHolderMobile);
								} else if ( tag.equalsIgnoreCase("MerchantMobile")){
									String strMerchantMobile = parser.nextText();
									if (strMerchantMobile == null){
										strMerchantMobile = "";
									}
									
									currentInvoiceResponse.setMerchantMobile(strMerchantMobile);
								} else if ( tag.equalsIgnoreCase("DummyBatchNo")){
									String batchNo = parser.nextText();
									if (batchNo == null){
										batchNo = "";
									}
									
									currentInvoiceResponse.setBatchNo(batchNo);
								} else if ( tag.equalsIgnoreCase("Card_Last_Digits")){
									String last4Digits = parser.nextText();
									if (last4Digits == null){
										last4Digits = "";
									}
									
									currentInvoiceResponse.setCard_Last_Digits(last4Digits);
								}
			                   
			        	  } else if (dataIndex == 1){
			        		  
			        		  if (parser.getName().trim().equalsIgnoreCase("Status")){
									String strSuccess = parser.nextText();
									if (strSuccess == null){
										strSuccess = "false";
									}
									this.responseFields.put("Status", strSuccess);
								} else if (parser.getName().trim().equalsIgnoreCase("Reason")){
									String strSuccess = parser.nextText();
									if (strSuccess == null){
										strSuccess = "false";
									}
									this.responseFields.put("Reason", strSuccess);
								}
			        		  
			        	  }
			        	  
			        	 
			        	  
			        	  // This check comes before the entry check, so opening the first
			        	  // ResponseData sets responseIndex to 1 only once; in the reverse order
			        	  // it would reach 2 at once and no field would be read.
			        	  if ((responseIndex > 0)&& parser.getName().trim().equalsIgnoreCase("ResponseData")){
	                     	responseIndex ++;
			                }
			        	  
			        	 
			        	  
			        	  if ((responseIndex == 0)&& parser.getName().trim().equalsIgnoreCase("ResponseData")){
	                     	// A fresh entry is made for each outermost ResponseData and filled by
	                     	// the field branch on later tags.
	                     	currentInvoiceResponse = new InvoiceTrxData();
	                     	responseIndex ++;
			                }
			        	 
			        	 
			        	  
			        	  if ((dataIndex > 0)&& parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")){
	                     	dataIndex ++;
			                }
			        	  
			        	  if ((dataIndex == 0)&& parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")){
	                     	dataIndex ++;
	                     	// Marks that the result element appeared, which getFailureReason
	                     	// checks before reading Status.
	                     	this.responseFields.put("zz", "");
			                }
			        	  
			        	  
	                                          
			            break;
			         
			        case XmlPullParser.END_TAG:
			        	
			        	 if ((responseIndex == 1) && parser.getName().trim().equalsIgnoreCase("ResponseData")){
			        		 // Closing the outermost ResponseData stores the entry and resets
			        		 // responseIndex, so a following ResponseData starts a new entry.
			        		 responseDataList.add(currentInvoiceResponse);
			        		 responseIndex = 0;
			        	 }
			        	
			        	 if ((responseIndex == 1) && parser.getName().trim().equalsIgnoreCase("ResponseData"))
			        	 {
		 		                   	responseIndex--;
			        	 }
				        
			        	 
			        	  
			        	  if ((dataIndex == 1)&& parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")){
			        		  // Set to -1 rather than 0 so that no later result element is entered
			        		  // again.
			        		  dataIndex = -1;
		                  }
			        	  
			        	  if ((dataIndex > 1)&& parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")){
			        		  dataIndex --;
		                  }
			        	  
			            break;
			          
			          default :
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
}
