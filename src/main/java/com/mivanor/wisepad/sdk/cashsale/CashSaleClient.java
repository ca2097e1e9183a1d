/*
 * Sends cash and cheque sale requests over a web socket and turns the server's reply into a
 * CashSaleResponseData that reaches the listener on the main thread. sendCashSale and sendCheque
 * check their inputs, build an inner XML payload from escaped values, encrypt it, and wrap it in
 * an outer envelope with the encrypted reference id, SDK version and device serial. The reply text
 * arrives as the request argument of closeOnError, which runs decryptResponse, then parseFields
 * (which may call parseReceipt), then sendTimeoutError to choose any failure message. These steps
 * share state through responseFields, receiptData and txId, and both send methods also write the
 * static SdkConfig.deviceSerial.
 */
package com.mivanor.wisepad.sdk.cashsale;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CashSaleClient extends WebSocketClient {

	/**
	 * Holds reply tag values keyed by tag name, plus "TxMessage", "zz" and "receiptdata".
	 * closeOnError clears it before decrypting and again before parsing, so it only reflects the
	 * latest reply.
	 */
	public HashMap<String, String> responseFields = new HashMap<String, String>();
	Context context = null;
	ReceiptData receiptData = null;
	/**
	 * Set to the amount by each send method and reported back as the transaction amount on a
	 * successful reply.
	 */
	String txId = "";
	MSWisepadControllerResponseListener listener = null;
	
	
	public CashSaleClient(Context context,MSWisepadControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		
	}

	/**
	 * Escapes &, <, > and quotes so a value cannot break the request XML. A null value stays null,
	 * and string concatenation then writes the text "null" inside the element.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Inputs are checked in a fixed order: device serial, then reference id, then listener. The
	 * first check that fails throws a ServerException with code 106, 107 or 101. deviceSerial,
	 * referenceId and appVersion must be non-null, because length() is called on each of them.
	 */
	public void sendCashSale(String referenceId, String deviceSerial,
			String refNo, String invoiceNo, String mId, String amount,
			String invoicePrefix, String appVersion, String cardNo,
			String cardHolderName, String expiry, String cardType,
			String autoReversal, String afterDigit, String fiscal,
			String serialNo, String deviceModel, String sdkVersion,
			MSWisepadController.NETWORK_SOURCE netSource) throws Exception {

		if (deviceSerial.length() == 0) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(context, 20007),
					106,
					WisepadUtils.getErrorMessage(context, 20001));
		}
		else if (referenceId.length() == 0) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(context, 20014),
					107,
					WisepadUtils.getErrorMessage(context, 20001));
		} else if (listener == null) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(context, 20002),
					101,
					WisepadUtils.getErrorMessage(context, 20001));
		}

		WisepadUtils.resolveNetworkSource(context,netSource);
		
		try {

			// This must come before the envelope is built, because the envelope encrypts
			// SdkConfig.deviceSerial rather than the argument.
			SdkConfig.deviceSerial = deviceSerial;
			txId = amount;
			String req = "<zz>";
			// Element a reads the shared SdkConfig.deviceModel, while element u below uses the
			// deviceModel argument.
			req += "<a>" + xmlText(SdkConfig.deviceModel) + "</a>";
			req += "<b>" + xmlText(refNo) + "</b>";
			req += "<c>" + xmlText(invoiceNo) + "</c>";
			req += "<d>" + xmlText(mId) + "</d>";
			req += "<e>" + xmlText(amount) + "</e>";
			req += "<f>" + xmlText(invoicePrefix) + "</f>";
			// The payment type is fixed to Cash and the cheque slots h and i are sent empty;
			// sendCheque fills them instead.
			req += "<g>Cash</g>";
			req += "<h></h>";
			req += "<i></i>";
			req += "<j></j>";
			req += "<k>N</k>";
			req += "<m>" + xmlText(cardNo) + "</m>";
			req += "<n>" + xmlText(cardHolderName) + "</n>";
			req += "<o>" + xmlText(expiry) + "</o>";
			req += "<p>" + xmlText(cardType) + "</p>";
			req += "<q>" + xmlText(autoReversal) + "</q>";
			req += "<r>" + xmlText(afterDigit) + "</r>";
			req += "<s>" + xmlText(fiscal) + "</s>";
			req += "<t>" + xmlText(serialNo) + "</t>";
			req += "<u>" + xmlText(deviceModel) + "</u>";
			req += "<v>" + xmlText(sdkVersion) + "</v>";
			
			// The w element is left out entirely when appVersion is empty.
			if(appVersion.length()>0)
			{
				req += "<w>" + xmlText(appVersion) + "</w>";
			}
			
			req += "</zz>";

			String encryptedData = WisepadUtils.encrypt(referenceId);

			// The header block a carries three separately encrypted values. Block b carries the
			// whole inner payload, encrypted with mode 2 using the context.
			req = "<d act=\"wm4\">"
					+ "<a>"
					+ "<b>"+encryptedData+"</b>"
					+ "<c>"+WisepadUtils.encrypt(AppPreferences.getSdkVersion())+"</c>"
					+ "<d>"+WisepadUtils.encrypt(SdkConfig.deviceSerial)+"</d>"
					+ "</a>"
					+ "<b>"
					+ "<c>"+WisepadUtils.encryptWithMode2(req,context)+"</c>"
					+ "</b>"+ "</d>";

			sendText(req);

		} catch (Exception e) {
			// Any failure while building, encrypting or sending becomes NetworkException 104, with
			// the stack trace stored as its detail. The validation exceptions above are thrown
			// before this try block, so they pass through unchanged.
			e.printStackTrace(); 
			SdkException exception = null; 
			StringWriter errors = new StringWriter();  
			e.printStackTrace(new PrintWriter(errors)); 
			exception = new NetworkException(WisepadUtils.getErrorMessage(context, 20004),
					104, 
					WisepadUtils.getErrorMessage(context, 20001));
			exception.setDetail(errors.toString());
			throw exception;
		}
	}

	@Override
	public void closeOnError(String request, String errorMessage, String errorCode) {
		super.closeOnError(request, errorMessage, errorCode);

		String errNo="0";
		String txMessage = errorMessage;

		// With no error code, errNo stays "0", so a failure response then reports error number 0.
		if (errorCode != null && errorCode.length() > 0) {

			// fails on a non-numeric error code
			Integer.parseInt(errorCode);

			errNo = errorCode;
			errorCode = WisepadUtils.getErrorMessage(context,20037);
		} else {
			errorCode = "";
		}

		if (txMessage.length() == 0) {
			try {
				responseFields.clear();
				// A non-empty result means a plain "false" reply or a decryption failure. An empty
				// result means the decrypted XML was stored under TxMessage.
				txMessage = decryptResponse(request);

				if (txMessage.length() == 0) {

					txMessage = responseFields.get("TxMessage");

					if (txMessage == null) {
						txMessage = WisepadUtils.getErrorMessage(context, 20005);
					} else {
						// Clearing here drops TxMessage, so only the tags parsed from this reply
						// remain.
						responseFields.clear();
						txMessage = parseFields(txMessage);

						if (txMessage.length() == 0) {
							// parseFields always returns "". sendTimeoutError therefore decides
							// the outcome: an empty message here means success.
							txMessage = sendTimeoutError();
						}
					}
				}
			} catch (ClientException ce) {
				errNo = "" + ce.getErrorNo();
				errorCode = ce.getErrorCode();
				txMessage = ce.getMessage();
			} catch (NetworkException se) {
				errNo = "" + se.getErrorNo();
				errorCode = se.getErrorCode();
				txMessage = se.getMessage();
			} catch (Exception e) {

				// Any other exception from decryption or parsing is reported as error 101.
				errNo = "101";
				errorCode = WisepadUtils.getErrorMessage(context,20026);
				txMessage = WisepadUtils.getErrorMessage(context,20032);
			}
		}

		// The listener is called on the main looper through CashSaleDelivery, not on the socket's
		// thread.
		Handler handler = new Handler(context.getMainLooper());
		
		CashSaleResponseData response = new CashSaleResponseData();
		// Any non-empty txMessage marks the response as failed. Only the success branch fills in
		// the sale fields.
		if (txMessage.length() > 0) {
			response.setResponseStatus(false);
			response.setResponseFailureReason(txMessage);
			response.setErrorCode(errorCode);
			
			if(errNo!=null&&errNo.length()>0)
				response.setErrorNo(Integer.parseInt(errNo));
		} else {
			
			response.setResponseStatus(true);
			response.setTrxAmount(txId);
			// Tags a to e map to invoice number, MID, TID, voucher number and date, and a missing
			// tag becomes "". receiptData is whatever the last parseReceipt stored, or null if
			// none ran.
			response.setInvoiceNo(responseFields.get("a") == null ? "" : responseFields
					.get("a"));
			response.setMID(responseFields.get("b") == null ? "" : responseFields
					.get("b"));
			response.setTID(responseFields.get("c") == null ? "" : responseFields
					.get("c"));
			response.setVoucherNo(responseFields.get("d") == null ? "" : responseFields
					.get("d"));
			response.setDate(responseFields.get("e") == null ? "" : responseFields
					.get("e"));
			response.setReceiptData(receiptData);
		}
		
		
		handler.post(new CashSaleDelivery(this, response));
	
	}


	/**
	 * The first five characters are checked case-insensitively against "false". For example,
	 * "false:Declined" returns substring(6), which is "Declined". Any other reply is decrypted and
	 * stored under TxMessage, and "" is returned.
	 */
	public String decryptResponse(String data) throws Exception {

		String errorMessage = "";

		try {

			StringBuffer checkBuffer = new StringBuffer();

			int count = 0;
			// The length guard keeps charAt in range. Replies shorter than five characters leave
			// the buffer empty and go on to decryption.
			for (int i = 0; i < 5 && data.length() >= 5; i++) {
				count++;
				checkBuffer.append(data.charAt(count - 1));
			}

			// an unencrypted failure reply starts with "false"
			if (checkBuffer.toString().equalsIgnoreCase("false")) {
				return errorMessage = data.substring(6);
			} else {

			    try {
					errorMessage = WisepadUtils.decryptWithMode2(
            					data, context);
					
					// A null result is normalised to "", so TxMessage is never stored as null.
					if (errorMessage == null)
					    errorMessage = "";
					
					this.responseFields.put("TxMessage", errorMessage);
				} catch (Exception e) {
					// A decryption failure returns message 20003, which closeOnError treats as the
					// failure text.
					return WisepadUtils.getErrorMessage(
							context, 20003);
				}
			}// ELSE END
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return "";
	}

	/**
	 * Nothing is recorded until the root zz tag is seen. After that, each tag listed in
	 * parametersToVerify stores its text, or "" if it is empty. Once f or g is met, receipt mode
	 * starts and only a g start tag is acted on. The method always returns ""; its results are
	 * left in responseFields.
	 */
	public String parseFields(String txMessage) throws Exception {

		XmlPullParser xmlPullParser = null;

		xmlPullParser = Xml.newPullParser();

		String parametersToVerify[] = { "ErrMsg", "a", "b", "c", "d", "e",
                "f", "g"};
		try {
			xmlPullParser.setInput(new StringReader(txMessage));

			boolean isRoot = false;
			boolean isReceipt = false;

			// evt starts as START_TAG only so the do-while body runs; next() advances before
			// anything is checked.
			int evt = XmlPullParser.START_TAG;

			do {

				
				evt = xmlPullParser.next();

				if (evt == XmlPullParser.START_TAG) {

					if ("zz".equalsIgnoreCase(xmlPullParser.getName().trim())) {
						responseFields.put("zz", "");
						isRoot = true;
					}
					else if (isRoot) {
						
						String tagValue = "";
						String tagName = xmlPullParser.getName().toString();
						
						if(!isReceipt)
						{
							for(int i=0;i<parametersToVerify.length;i++)
							{
								if(parametersToVerify[i].equals(tagName))
								{
	
									// Receipt extraction below runs for a g start tag only after
									// f, or an earlier g, has switched this mode on.
									if(tagName.equalsIgnoreCase("f")|| tagName.equalsIgnoreCase("g"))
									{
										isReceipt=true;
									}
									
									// The parser moves one event past the start tag. Text is
									// stored, an immediate end tag stores "", and a nested start
									// tag stores nothing.
									evt = xmlPullParser.next();
									
									if(evt == XmlPullParser.TEXT)
									{
										
										tagValue = xmlPullParser.getText();
						    			responseFields.put(tagName,tagValue==null?"":tagValue);
									}
									else if(evt == XmlPullParser.END_TAG)
									{
										responseFields.put(tagName,"");
									}
								}
							}
						}
						else if(!tagName.equalsIgnoreCase("g"))
						{
							// Inside a do-while, continue jumps to the END_DOCUMENT check, so tags
							// other than g are skipped in receipt mode.
							continue;
						}
						else
						{
			    			// The substring runs from the first "<g>" through the first "</g>";
			    			// the +4 adds the closing tag's length. For "<g>x</g>", indexOf gives
			    			// 0 and 4, so the slice 0 to 8 is the whole element.
			    			String receipt = txMessage.subSequence(txMessage.indexOf("<g>"), txMessage.indexOf("</g>")+4).toString();

			    			responseFields.put("receiptdata",receipt);
							try
							{
			    				// Receipt parse errors are swallowed, so a malformed receipt still
			    				// lets the sale fields through.
			    				parseReceipt(receipt);
							}
							catch(Exception e)
							{
								
							}
							
							evt = xmlPullParser.next();
							
							if(evt == XmlPullParser.TEXT)
							{
								

				    			tagValue = xmlPullParser.getText();
								responseFields.put(tagName,tagValue==null?"":tagValue);
							}
							else if(evt == XmlPullParser.END_TAG)
							{
								responseFields.put(tagName,"");
							}
						}
					}

				}
			} while (evt != XmlPullParser.END_DOCUMENT);

		} catch (IOException ie) {
			ie.printStackTrace();

			throw ie;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return "";
	}
	
	/**
	 * Builds a ReceiptData from the children of the first g element, matching tag names
	 * case-insensitively and reading each value with nextText. Parsing stops at the closing g.
	 * Tags before g are ignored through isTag.
	 */
	public String parseReceipt(String txMessage)
			throws Exception {

		

		XmlPullParser xmlPullParser = null;

		xmlPullParser = Xml.newPullParser();

		try {
			xmlPullParser.setInput(new StringReader(txMessage));

			int eventType = xmlPullParser.getEventType();

			boolean isRootFlag = false;
			boolean isTag = false;

			// This local shadows the field. The field is only replaced when the closing g is
			// reached, so a receipt without a closing tag leaves it unchanged.
			ReceiptData receiptData = null;
			
			while (!isRootFlag && eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					final String tagName = xmlPullParser.getName().toString();

					if (tagName.equalsIgnoreCase("g")) {
						receiptData = new ReceiptData();
						isTag = true;
					} else {
						if (isTag) {

							if (tagName.equalsIgnoreCase("MERCHANTNAME")) {
								receiptData.merchantName = xmlPullParser.nextText();
							} else if (tagName.equalsIgnoreCase("MERCHANTADDRESS")) {
								// Html.fromHtml turns markup or entities in the address into plain
								// text.
								receiptData.merchantAdd = Html.fromHtml(xmlPullParser.nextText()).toString();

							} else if (tagName.equalsIgnoreCase("DATETIME")
									|| tagName.equalsIgnoreCase("TrxDate")) {
								// TrxDate is matched here, so its value goes into dateTime.
								receiptData.dateTime = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("MID")) {
								receiptData.mId = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("TID")) {
								receiptData.tId = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("VOUCHERNO")) {
								receiptData.voucherNo = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("INVOICENO") || tagName.equalsIgnoreCase("PrismInvoiceNo")) {
								receiptData.invoiceNo = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("REFNO") || tagName.equalsIgnoreCase("MerInvoiceNo")) {
								receiptData.refNo = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("TXTYPE")) {
								receiptData.trxType = xmlPullParser.nextText();

							}  else if (tagName.equalsIgnoreCase("CURRENCY")) {
								receiptData.currency = xmlPullParser.nextText();

							}  else if (tagName.equalsIgnoreCase("TOTALAMOUNT")) {
								receiptData.totalAmount = xmlPullParser.nextText();

							}  else if (tagName.equalsIgnoreCase("APPVERSION") || tagName.equalsIgnoreCase("VersionNo")) {
								receiptData.appVersion = xmlPullParser.nextText();

							} 
							else if (tagName.equalsIgnoreCase("TRXDATE")) {
								receiptData.trxDate = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("TRXIMGDATE")) {
								receiptData.trxImgDate = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("CHEQUEDATE")) {
								receiptData.chequeDate = xmlPullParser.nextText();

							} else if (tagName.equalsIgnoreCase("CHEQUENO")) {
								receiptData.chequeNo = xmlPullParser.nextText();
								
							}

						}
					}
					break;
				case XmlPullParser.END_TAG:
					final String name1 = xmlPullParser.getName();
					if (name1.equalsIgnoreCase("g")) {
						// the receipt is only kept once its closing tag is reached
						this.receiptData = receiptData;
						receiptData = null;
						isRootFlag = true;
						isTag=false;
					}

					break;

				}

				// nextText leaves the parser on the child's end tag, so this call moves past it.
				eventType = xmlPullParser.next();

			}
			
			return "";
		} catch (IOException ie) {
			ie.printStackTrace();

			throw ie;
		} catch (Exception e) {
			e.printStackTrace();

			throw e;

		}
	}


	/**
	 * There are three outcomes. With no zz root, or with an empty ErrMsg, it returns message
	 * 20005. A non-empty ErrMsg returns that text. With zz present but no ErrMsg, it returns "",
	 * which closeOnError reads as success.
	 */
	public String sendTimeoutError() {

		String message = "";
		String txMessage = (String) responseFields.get("zz");

		if (txMessage == null) {
			message = WisepadUtils.getErrorMessage(context, 20005);
		} else {
			message = (String) responseFields.get("ErrMsg");

			if (message != null) {
				if (message.length() == 0)
					message = WisepadUtils.getErrorMessage(context, 20005);
			} else {
				message = "";
			}
		}

		return message;
	}
	
	/**
	 * This matches sendCashSale, with the same checks, envelope and error mapping. The differences
	 * are that g is Cheque and h and i carry chequeNo and chequeDate. Keep the two request
	 * builders in step.
	 */
	public void sendCheque(String referenceId, String deviceSerial,
			String refNo, String invoiceNo, String mId, String amount,
			String invoicePrefix, String chequeNo, String chequeDate,
			String appVersion, String cardNo, String cardHolderName,
			String expiry, String cardType, String autoReversal,
			String afterDigit, String fiscal, String serialNo,
			String deviceModel, String sdkVersion,
			MSWisepadController.NETWORK_SOURCE netSource) throws Exception {

		if (deviceSerial.length() == 0) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(context, 20007),
					106,
					WisepadUtils.getErrorMessage(context, 20001));
		}
		else if (referenceId.length() == 0) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(context, 20014),
					107,
					WisepadUtils.getErrorMessage(context, 20001));
		} else if (listener == null) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(context, 20002),
					101,
					WisepadUtils.getErrorMessage(context, 20001));
		}

		WisepadUtils.resolveNetworkSource(context,netSource);

		try {

			SdkConfig.deviceSerial = deviceSerial;
			txId = amount;
			String req = "<zz>";
			req += "<a>" + xmlText(SdkConfig.deviceModel) + "</a>";
			req += "<b>" + xmlText(refNo) + "</b>";
			req += "<c>" + xmlText(invoiceNo) + "</c>";
			req += "<d>" + xmlText(mId) + "</d>";
			req += "<e>" + xmlText(amount) + "</e>";
			req += "<f>" + xmlText(invoicePrefix) + "</f>";
			req += "<g>Cheque</g>";
			req += "<h>" + xmlText(chequeNo) + "</h>";
			req += "<i>" + xmlText(chequeDate) + "</i>";
			req += "<j></j>";
			req += "<k>N</k>";
			req += "<m>" + xmlText(cardNo) + "</m>";
			req += "<n>" + xmlText(cardHolderName) + "</n>";
			req += "<o>" + xmlText(expiry) + "</o>";
			req += "<p>" + xmlText(cardType) + "</p>";
			req += "<q>" + xmlText(autoReversal) + "</q>";
			req += "<r>" + xmlText(afterDigit) + "</r>";
			req += "<s>" + xmlText(fiscal) + "</s>";
			req += "<t>" + xmlText(serialNo) + "</t>";
			req += "<u>" + xmlText(deviceModel) + "</u>";
			req += "<v>" + xmlText(sdkVersion) + "</v>";
			
			if(appVersion.length()>0)
			{
				req += "<w>" + xmlText(appVersion) + "</w>";
			}
			
			req += "</zz>";

			String encryptedData = WisepadUtils.encrypt(referenceId); 

			req = "<d act=\"wm4\">"
					+ "<a>"
					+ "<b>"+encryptedData+"</b>"
					+ "<c>"+WisepadUtils.encrypt(AppPreferences.getSdkVersion())+"</c>"
					+ "<d>"+WisepadUtils.encrypt(SdkConfig.deviceSerial)+"</d>"
					+ "</a>"
					+ "<b>"
					+ "<c>"+WisepadUtils.encryptWithMode2(req,context)+"</c>"
					+ "</b>"+ "</d>";

			sendText(req);

		} catch (Exception e) {
			e.printStackTrace(); 
			SdkException exception = null; 
			StringWriter errors = new StringWriter();  
			e.printStackTrace(new PrintWriter(errors)); 
			exception = new NetworkException(WisepadUtils.getErrorMessage(context, 20004),
					104, 
					WisepadUtils.getErrorMessage(context, 20001));
			exception.setDetail(errors.toString());
			throw exception;
		}
	}

}
