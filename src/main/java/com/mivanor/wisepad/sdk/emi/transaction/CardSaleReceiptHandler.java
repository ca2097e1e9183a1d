/*
 * Sends a card-sale receipt request as one binary frame over the WebSocket client and turns a
 * server message into a CardSaleReceiptResponseData. sendCardSaleReceipt builds an inner zz XML
 * block and encrypts it inside an outer envelope. It then frames the envelope with the wm48 tag, a
 * length field and optional signature bytes. closeOnError decodes the message it is given by
 * running extractMessage, parseXmlResponse and sendTimeoutError in that order, all sharing
 * parsedValues, and maps any exception to an error number and code. The outcome is posted to the
 * main looper inside a CardSaleReceiptDeliveryTask.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CardSaleReceiptHandler extends WebSocketClient
{	
	/**
	 * Scratch map shared by the decode steps: extractMessage stores the decrypted payload under
	 * "TxMessage", parseXmlResponse adds a "zz" marker and each direct child's text, and
	 * sendTimeoutError reads "zz", "b" and "e" back.
	 */
	private HashMap<String, String> parsedValues			= new HashMap<String, String>();
	private Context context								= null;
	/**
	 * Package-private, so classes in the same package can read it; sendCardSaleReceipt refuses to
	 * send when it is null.
	 */
	MSWisepadControllerResponseListener listener			= null;
	
	public CardSaleReceiptHandler(Context context, MSWisepadControllerResponseListener listener)
	{
		super(context);
		
		this.context = context;
		this.listener  = listener;		
	}
	
	/**
	 * Returns an empty string or throws; on success its real output is parsedValues["TxMessage"].
	 * A message whose first five characters are "false" in any case is a rejection: the text from
	 * index 6 on becomes the ClientException message. For example, "false:No card" yields "No
	 * card", while a message of six characters or fewer falls back to message 20005.
	 */
	protected String extractMessage(String obj) throws Exception
	{
		String message = "";
		StringBuffer buff = null;
		
		try
		{
			buff = new StringBuffer();
			
			int i = 0;
			// The first five characters are copied only when the message has at least five, so a
			// shorter one leaves temp empty and goes to decryption; a null message throws
			// NullPointerException here, which the outer catch rethrows.
			for(i = 0; i < 5; i++)
			{
				if(obj.length() >= 5)
				{
					buff.append(obj.charAt(i));
				}
			}
			
			String temp = buff.toString();
			
			if(temp.equalsIgnoreCase("false"))
			{
				String errMsg = obj.length() > 6 ? obj.substring(6)
						: WisepadUtils.getErrorMessage(context, 20005);
				throw new ClientException(errMsg, 100, WisepadUtils.getErrorMessage(context, 20001));
			}
			else
			{
				try
				{
					// A null result is stored as an empty string; a decryption failure becomes
					// NetworkException 102 with the stack trace text as its detail.
					String decryptedData = WisepadUtils.decryptWithMode2(obj, context);
					parsedValues.put("TxMessage", decryptedData != null ? decryptedData : "");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
							
					SdkException ex = new NetworkException(WisepadUtils.getErrorMessage(context, 20003), 102, WisepadUtils.getErrorMessage(context, 20001));
					ex.setDetail(stackTrace.toString());
					throw ex;
				}
			}
		}
		catch(ClientException ex)
		{
			// Attaches the rejection's stack trace as its detail, then rethrows the same
			// exception.
			ex.printStackTrace();
			
			StringWriter stackTrace = new StringWriter();
			ex.printStackTrace(new PrintWriter(stackTrace));
			ex.setDetail(stackTrace.toString());		
			throw ex;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		// message is never reassigned, so reaching here always yields an empty string and
		// closeOnError goes on to read TxMessage.
		return message;
	}
	
	/**
	 * Fills parsedValues from the decrypted XML and returns an empty string unless parsing throws.
	 */
	protected String parseXmlResponse(String obj) throws Exception
	{	
		String message = "";
		
		XmlPullParser parser = Xml.newPullParser();
		
		try
		{
			parser.setInput(new StringReader(obj));
			
			// Seeding with START_TAG only lets the loop start; the first real event comes from
			// parser.next().
			int eventType = XmlPullParser.START_TAG;
			// nesting depth of <zz>; only direct children of the outer <zz> are collected
			int zzStart = 0;
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = parser.next();
				
				if(eventType == XmlPullParser.START_TAG)
				{
					String tagName = parser.getName();
					tagName = tagName.toString();
					
					// Inside the outer zz, the event after each start tag is consumed here: text
					// is stored under the tag name, and a tag that closes at once stores an empty
					// string. So <zz><b>Y</b><e></e></zz> leaves zz="", b="Y" and e="".
					if(zzStart == 1)
					{
						eventType = parser.next();
						
						if(eventType == XmlPullParser.TEXT)
						{
							String value = parser.getText();
							parsedValues.put(tagName, value != null ? value : "");	
						}
						else if(eventType == XmlPullParser.END_TAG)
						{
							parsedValues.put(tagName, "");	
						}
					}
					
					// This check runs before the zzStart == 0 case, so the outer zz, which sets
					// zzStart to 1 just below, is counted once; only later zz tags deepen the
					// count.
					if(zzStart > 0 && tagName.trim().equalsIgnoreCase("zz"))
					{
						zzStart++;
					}
					
					if(zzStart == 0 && tagName.trim().equalsIgnoreCase("zz"))
					{
						zzStart++;
						parsedValues.put("zz", "");	
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tagName = parser.getName();
					tagName = tagName.toString();
					
					// Closing the outer zz sets -1, which none of the checks match, so only the
					// first zz block in the document is collected.
					if(zzStart == 1 && tagName.trim().equalsIgnoreCase("zz"))
					{
						zzStart = -1;
					}
					
					// Closing a nested zz steps back toward depth 1, so collection of the outer
					// block's children resumes.
					if(zzStart > 1 && tagName.trim().equalsIgnoreCase("zz"))
					{
						zzStart--;
					}
				}
			}			
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		return message;
	}
	
	/**
	 * Returns an empty string, meaning success, only when a zz block was seen and its b value is
	 * anything but "n" in any case. Every other path throws a ClientException, for example error
	 * 103 with message 20005 when zz is absent.
	 */
	protected String sendTimeoutError() throws Exception
	{
		String errMsg = null;
		String zzFlag = parsedValues.get("zz");
		
		if(zzFlag == null)
		{
			errMsg = WisepadUtils.getErrorMessage(context, 20005);
			throw new ClientException(errMsg, 103, WisepadUtils.getErrorMessage(context, 20001));			
		}
		else
		{
			// A missing e child counts as an empty message.
			errMsg = parsedValues.get("e");
			errMsg = errMsg != null ? errMsg : "";
			
			String status = parsedValues.get("b");
			
			if(status != null)
			{
				// With b equal to "n", non-empty e text is passed on as error 100, and an empty e
				// gives message 20022 with error 103 and code 20019.
				if(status.trim().equalsIgnoreCase("n"))
				{
					if(errMsg.length() > 0)
					{
						throw new ClientException(errMsg, 100, WisepadUtils.getErrorMessage(context, 20001));
					}
					else
					{
						throw new ClientException(WisepadUtils.getErrorMessage(context, 20022), 103, WisepadUtils.getErrorMessage(context, 20019));					
					}
				}
				else
				{
					// Any other b value clears the message, so text in e is ignored then.
					errMsg = "";
				}
			}
			else if(errMsg.length() > 0)
			{
				// Without b, text in e still means failure (error 100); with neither, the result
				// is message 20005 with error 103.
				throw new ClientException(errMsg, 100, WisepadUtils.getErrorMessage(context, 20001));				
			}
			else
			{
				throw new ClientException(WisepadUtils.getErrorMessage(context, 20005), 103, WisepadUtils.getErrorMessage(context, 20001));
			}
		}
			
		return errMsg;
	}
	
	/**
	 * Validates serial, encrypted data and listener in that order, each failing with a
	 * ServerException (106, 107, 101); a null serial or data throws NullPointerException from
	 * length() instead.
	 */
	public void sendCardSaleReceipt(String encData, String deviceSno, String trackNo, String amount, String currencyCode, String emailId, String phoneNo, String sendSmsFlag, boolean passSignature, byte[] signature, MSWisepadController.NETWORK_SOURCE connectionType) throws Exception
	{
		if(deviceSno.length() == 0) 
		{
			throw new ServerException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));
		}
		else if(encData.length() == 0) 
		{
			throw new ServerException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));
		}
		else if(listener == null)
		{
			throw new ServerException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));
		}	
		
		// Called outside the try, so an exception here reaches the caller as it is rather than as
		// NetworkException 104.
		WisepadUtils.resolveNetworkSource(context, connectionType);
		
		try
		{
			// Writes the shared static SdkConfig.deviceSerial, which the envelope reads back
			// below; later requests in the process also see this serial.
			SdkConfig.deviceSerial = deviceSno;

			byte[] requestStartTag 	  = "wm48".getBytes();
			
			int requestLength = 0;
			int tagLengthOffset = requestStartTag.length;
			
			byte[] request = null;
			
			// Values are appended as given, so a null argument appears as the text "null"; e, f
			// and j carry fixed values.
			StringBuffer zzRequestBuf = new StringBuffer();
			zzRequestBuf.append("<zz><a>").append(SdkConfig.deviceModel).append("</a>");
			zzRequestBuf.append("<b>").append(trackNo).append("</b>");
			zzRequestBuf.append("<c>").append(amount).append("</c>");
			zzRequestBuf.append("<d>").append(currencyCode).append("</d>");
			zzRequestBuf.append("<e></e><f>True</f>");
			zzRequestBuf.append("<g>").append(emailId).append("</g>");
			zzRequestBuf.append("<h>").append(phoneNo).append("</h>");
			zzRequestBuf.append("<j>true</j>");
			zzRequestBuf.append("<k>").append(sendSmsFlag).append("</k>");
			zzRequestBuf.append("</zz>");
			
			String zzRequest = zzRequestBuf.toString();
			
			// Outer envelope with action wm48: the first group holds encData, the SDK version and
			// the device serial, each passed through encrypt, and the second holds the whole zz
			// block encrypted with encryptWithMode2.
			StringBuffer tempBuff = new StringBuffer();
			tempBuff.append("<d act=\"wm48\"><a>");
			tempBuff.append("<b>").append(WisepadUtils.encrypt(encData)).append("</b>");
			tempBuff.append("<c>").append(WisepadUtils.encrypt(AppPreferences.getSdkVersion())).append("</c>");
			tempBuff.append("<d>").append(WisepadUtils.encrypt(SdkConfig.deviceSerial)).append("</d>");
			tempBuff.append("<e>base64IMG</e>");					
			tempBuff.append("</a>");
			
			tempBuff.append("<b>")
					.append("<c>").append(WisepadUtils.encryptWithMode2(zzRequest, context)).append("</c>")
					.append("</b>");
					
			tempBuff.append("</d>");
					
			String tempStr = new String(tempBuff);
			
			// frame: action tag, zero-padded body length, XML body, signature bytes
			byte[] requestBody = tempStr.getBytes();			
			// Counts encoded bytes of the body, not characters, zero-padded to four digits: a
			// 1234-byte body gives "1234" and a 57-byte body gives "0057". The offset comes from
			// lengthBuff.length, so a five-digit field for 10000 bytes or more still keeps the
			// copies aligned.
			byte[] lengthBuff = String.format("%04d", requestBody.length).getBytes();
			int msgLengthOffset = tagLengthOffset + lengthBuff.length;
				
			// Four tag bytes plus the length field, body and signature; a 1234-byte body with a
			// 500-byte signature gives 4 + 4 + 1234 + 500 = 1742 bytes.
			requestLength = requestStartTag.length + lengthBuff.length + requestBody.length + (signature != null ? signature.length : 0);

			request = new byte[requestLength];	
			
			System.arraycopy(requestStartTag, 0, request, 0, requestStartTag.length);
			System.arraycopy(lengthBuff, 0, request, tagLengthOffset, lengthBuff.length);
			System.arraycopy(requestBody, 0, request, msgLengthOffset, requestBody.length);
			
			// Signature bytes follow the XML with no length of their own; with no signature the
			// frame ends after the body.
			if(signature != null)
			{
				System.arraycopy(signature, 0, request, msgLengthOffset + requestBody.length, signature.length);
			}
			
			sendBytes(request);
		}
		catch(Exception e)
		{
			// Any failure while building or sending is reported as NetworkException 104 with the
			// stack trace text as its detail.
			e.printStackTrace();
			
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
					
			SdkException ex = new NetworkException(WisepadUtils.getErrorMessage(context, 20004), 104, WisepadUtils.getErrorMessage(context, 20001));
			ex.setDetail(stackTrace.toString());
			throw ex;
		}
	}
	
	/**
	 * Overrides the base client's hook. A non-empty errMsg skips decoding and is reported as the
	 * failure. An empty one means message is decoded: the steps either leave errMsg empty for
	 * success or throw, and the catches copy the exception's number, code and message.
	 */
	@Override
	public void closeOnError(String message, String errMsg, String errorNo)
	{
		String errorCode = "";
		
		// A supplied number keeps its value and takes code 20037; otherwise it becomes "0", so a
		// caller's errMsg with no number reports error 0 with an empty code.
		if(errorNo != null && errorNo.length() > 0)
		{
			errorCode = WisepadUtils.getErrorMessage(context, 20037);
		}
		else
		{
			errorNo = "0";
		}
		
		if(errMsg.length() == 0)
		{
			try
			{
				errMsg = extractMessage(message);
								
				if(errMsg.length() == 0)
				{
					String encMessage = parsedValues.get("TxMessage");
					
					if(encMessage == null)
					{
						errMsg = WisepadUtils.getErrorMessage(context, 20005);
						errorNo = "102";
						errorCode = WisepadUtils.getErrorMessage(context, 20001);						
					}
					else
					{
						// Drops TxMessage and any values from earlier messages before parsing, so
						// sendTimeoutError sees only this message's zz entries.
						parsedValues.clear();
						
						errMsg = parseXmlResponse(encMessage);
						
						if(errMsg.length() == 0)
						{
							errMsg = sendTimeoutError();
						}
					}
				}
			}
			catch(ClientException ex)
			{
				errorNo = ex.getErrorNo() + "";
				errorCode = ex.getErrorCode();
				errMsg = ex.getMessage();
			}
			catch(NetworkException ex)
			{
				errorNo = ex.getErrorNo() + "";
				errorCode = ex.getErrorCode();
				errMsg = ex.getMessage();
			}
			catch(Exception ex)
			{
				// Any other exception, such as an XML parse failure, reports error 101 with code
				// 20019 and message 20020.
				errorNo = "101";
				errorCode = WisepadUtils.getErrorMessage(context, 20019);
				errMsg = WisepadUtils.getErrorMessage(context, 20020);						
			}
		}
		
		// Posting to the main looper makes the delivery task run on the UI thread rather than on
		// the calling thread.
		Handler postmanHandler = new Handler(context.getMainLooper());
		CardSaleReceiptResponseData responseData = new CardSaleReceiptResponseData();
		
		if(errMsg.length() > 0)
		{
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason(errMsg);
			
			if(errorNo != null && errorNo.length() > 0)
			{
				// Integer.parseInt needs decimal digits here; the default "0" and the numbers
				// copied from caught exceptions provide them.
				responseData.setErrorNo(Integer.parseInt(errorNo));
			}
			
			responseData.setErrorCode(errorCode);
		}
		else
		{
			responseData.setResponseStatus(true);
			// On success only message 20021 is set; no error fields are filled.
			responseData.setResponseSuccessMessage(WisepadUtils.getErrorMessage(context, 20021));
		}
		
		postmanHandler.post(new CardSaleReceiptDeliveryTask(this, responseData));
	}
}
