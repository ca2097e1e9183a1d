/*
 * Requests details of a void, refund or pre-auth transaction over the WebSocket client and turns a
 * server message into a TransactionDetailsResponseData. requestTransactionDetails stores the
 * transaction type and builds an inner zz block. It encrypts that block inside an envelope whose
 * action code depends on the type, then sends it as text. closeOnError decodes the message it is
 * given with decodeMessage, parseResponse and sendTimeoutError, which share parsedValues, then
 * posts the result to the main looper in a TransactionDetailsCallback. The stored type also picks
 * the fallback message when decoding throws.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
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

public class TransactionDetailsHandler extends WebSocketClient
{
	/**
	 * Shared by the decode steps: "TxMessage" holds the decrypted message, then "zz" marks that
	 * the block was seen and each direct child's text sits under its tag name; on success
	 * closeOnError reads a, b, c, f, g, h and i.
	 */
	private HashMap<String, String> parsedValues			= new HashMap<String, String>();
	private Context context								= null;
	/**
	 * Set by requestTransactionDetails; closeOnError uses it to choose the fallback message.
	 */
	private TransactionType transactionType;
	/**
	 * Package-private because TransactionDetailsCallback reads it as owner.listener.
	 */
	MSWisepadControllerResponseListener listener			= null;
		
	public boolean pending = true;
	public boolean retryAllowed = false;
	public boolean complete = false;
	
	public static enum TransactionType
	{
		TRX_VOID,
		TRX_REFUND,
		TRX_PREAUTH
	}
	
	public TransactionDetailsHandler(Context context, MSWisepadControllerResponseListener listener)
	{
		super(context);
		
		this.context = context;
		this.listener  = listener;
	}
		
	/**
	 * Returns error text instead of throwing in most cases. For a message starting with "false" in
	 * any case, it returns the text after index 6; if decryption fails, it returns message 20003;
	 * otherwise it stores the result under "TxMessage" and returns an empty string. A bare "false"
	 * of five characters makes substring(6) throw, which closeOnError turns into the per-type
	 * message.
	 */
	public String decodeMessage(String obj) throws Exception
	{
		String message = "";
		StringBuffer buff = null;
		
		try
		{
			buff = new StringBuffer();
			
			int i = 0;
			// A message shorter than five characters leaves temp empty, so it goes to decryption.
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
				message = obj.substring(6);
				return message;
			}
			else
			{
				try
				{
					String decryptedData = WisepadUtils.decryptWithMode2(obj, context);
					parsedValues.put("TxMessage", decryptedData != null ? decryptedData : "");
				}
				catch(Exception e)
				{
					message = WisepadUtils.getErrorMessage(context, 20003);
					return message;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		return message;
	}
	
	/**
	 * Returns an empty string, meaning success, only when the zz block was seen and has no ErrMsg
	 * child. Without zz, or with an empty ErrMsg, it gives message 20005; non-empty ErrMsg text is
	 * returned as it is.
	 */
	protected String sendTimeoutError()
	{
		String errMsg = null;
		String status = parsedValues.get("zz");
		
		if(status == null)
		{
			errMsg = WisepadUtils.getErrorMessage(context, 20005);
		}
		else
		{
			errMsg = parsedValues.get("ErrMsg");
			
			if(errMsg != null)
			{
				if(errMsg.length() <= 0)
				{
					errMsg = WisepadUtils.getErrorMessage(context, 20005);
				}
			}
			else
			{
				errMsg = "";
			}
		}

		return errMsg;
	}
	
	/**
	 * Validates serial, encrypted JSON and listener in that order with ServerException 106, 107
	 * and 101, then records transactionType before any network work so that closeOnError can use
	 * it.
	 */
	public void requestTransactionDetails(String encryptedTransactionDetailsJson, String deviceSno, String trxAmount, String refNumber, String trxType, String stanNumber, MSWisepadController.NETWORK_SOURCE connectionType, TransactionType transactionType) throws Exception
	{
		if(deviceSno.length() == 0) 
		{
			throw new ServerException(WisepadUtils.getErrorMessage(context, 20007), 106, WisepadUtils.getErrorMessage(context, 20001));
		}
		else if(encryptedTransactionDetailsJson.length() == 0) 
		{
			throw new ServerException(WisepadUtils.getErrorMessage(context, 20014), 107, WisepadUtils.getErrorMessage(context, 20001));
		}
		else if(listener == null)
		{
			throw new ServerException(WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));
		}	
		
		this.transactionType = transactionType;
		// Outside the try, so its exceptions are not wrapped as NetworkException 104.
		WisepadUtils.resolveNetworkSource(context, connectionType);
		
		try
		{
			SdkConfig.deviceSerial = deviceSno;

			StringBuffer zzRequestBuf = new StringBuffer();
			zzRequestBuf.append("<zz>");
		
			zzRequestBuf.append("<a>").append(SdkConfig.deviceModel).append("</a>");
			zzRequestBuf.append("<b>").append(trxType).append("</b>");
			zzRequestBuf.append("<c>").append(refNumber).append("</c>");
			zzRequestBuf.append("<d>").append(trxAmount).append("</d>");
			
			// The e element is added only for a non-null, non-empty stan number.
			if(stanNumber != null && stanNumber.length() > 0)
			{
				zzRequestBuf.append("<e>").append(stanNumber).append("</e>");
			}
			
			zzRequestBuf.append("</zz>");
			
			String zzRequest = zzRequestBuf.toString();
					
			StringBuffer tempBuff = new StringBuffer();
			
			// Void uses wm17 for the SDK distribution and otherwise wm146 or wm17 depending on
			// SdkConfig.brandType; pre-auth uses wm56 and refund uses wm59.
			if(transactionType == TransactionType.TRX_VOID)
			{
				if(SdkConfig.distributionType == SdkConfig.DistributionType.SDK)
				{
					tempBuff.append("<d act=\"wm17\"><a>");
				}
				else
				{
					if(SdkConfig.brandType == SdkConfig.BrandType.MSWIPE)
					{
						tempBuff.append("<d act=\"wm146\"><a>");
					}
					else
					{
						tempBuff.append("<d act=\"wm17\"><a>");
					}
				}
			}
			else if(transactionType == TransactionType.TRX_PREAUTH)
			{
				tempBuff.append("<d act=\"wm56\"><a>");
			}
			else if(transactionType == TransactionType.TRX_REFUND)
			{
				tempBuff.append("<d act=\"wm59\"><a>");
			}
			
			// The first group holds the JSON, SDK version and serial, each passed through encrypt;
			// the second wraps the zz block encrypted with encryptWithMode2.
			tempBuff.append("<b>").append(WisepadUtils.encrypt(encryptedTransactionDetailsJson)).append("</b>");
			tempBuff.append("<c>").append(WisepadUtils.encrypt(AppPreferences.getSdkVersion())).append("</c>");
			tempBuff.append("<d>").append(WisepadUtils.encrypt(SdkConfig.deviceSerial)).append("</d>");
			tempBuff.append("</a>");
		
			tempBuff.append("<b>").append("<c>").append(WisepadUtils.encryptWithMode2(zzRequest, context)).append("</c>").append("</b>");
			tempBuff.append("</d>");
					
			String txrdRequest = new String(tempBuff);
			// Sent as plain text, with no tag, length prefix or trailing bytes.
			sendText(txrdRequest);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
						
			SdkException ex = new NetworkException(WisepadUtils.getErrorMessage(context, 20004), 104, WisepadUtils.getErrorMessage(context, 20001));
			ex.setDetail(stackTrace.toString());
			throw ex;
		}
	}
	
	/**
	 * Returns an empty string unless parsing throws; its output is the entries it adds to
	 * parsedValues.
	 */
	public String parseResponse(String obj) throws Exception
	{	
		String message = "";
		
		XmlPullParser parser = Xml.newPullParser();
		
		try
		{
			parser.setInput(new StringReader(obj));
			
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
					
					// Inside the outer zz, the event after each start tag is read here. Its text
					// is stored under the tag name, or an empty string if the tag closes at once:
					// <zz><a>X</a><h></h></zz> gives zz="", a="X" and h="".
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
					
					// Checked before the depth-0 case so the outer zz is counted once.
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
					
					// Closing the outer zz sets -1, which no check matches, so later zz blocks are
					// ignored.
					if(zzStart == 1 && tagName.trim().equalsIgnoreCase("zz"))
					{
						zzStart = -1;
					}
					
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
	 * Overrides the base client's hook; errorNo is not read. An empty errMsg means message is
	 * decoded, while a non-empty one is reported directly as the failure reason.
	 */
	@Override
	public void closeOnError(String message, String errMsg, String errorNo)
	{
		if(errMsg.length() == 0)
		{
			try
			{
				// Cleared before decoding so values from an earlier message on this handler cannot
				// leak into this result.
				parsedValues.clear();
				
				errMsg = decodeMessage(message);
								
				if(errMsg.length() == 0)
				{
					String encMessage = parsedValues.get("TxMessage");
					
					if(encMessage == null)
					{
						errMsg = WisepadUtils.getErrorMessage(context, 20005);
					}
					else
					{
						// Cleared again to drop TxMessage before the XML entries are added.
						parsedValues.clear();
						
						errMsg = parseResponse(encMessage);
						
						if(errMsg.length() == 0)
						{
							errMsg = sendTimeoutError();
						}
					}
				}
			}
			catch(Exception ex)
			{
				// Any exception while decoding becomes a per-type message: 20023 for void, 20024
				// for pre-auth and 20025 for refund.
				if(transactionType == TransactionType.TRX_VOID)
				{
					errMsg = WisepadUtils.getErrorMessage(context, 20023);
				}
				else if(transactionType == TransactionType.TRX_PREAUTH)
				{
					errMsg = WisepadUtils.getErrorMessage(context, 20024);
				}
				else if(transactionType == TransactionType.TRX_REFUND)
				{
					errMsg = WisepadUtils.getErrorMessage(context, 20025);
				}
			}
		}

		Handler postmanHandler = new Handler(context.getMainLooper());
		TransactionDetailsResponseData responseData = new TransactionDetailsResponseData();
		
		String value = null;
		
		if(errMsg.length() > 0)
		{
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason(errMsg);
		}
		else
		{
			// Each field defaults to an empty string when its element was absent from the zz
			// block.
			responseData.setResponseStatus(true);
			
			value = parsedValues.get("a");
			value = value != null ? value : "";
			responseData.setTrxDate(value);
			
			value = parsedValues.get("b");
			value = value != null ? value : "";
			responseData.setCardLastFourDigits(value);
			
			value = parsedValues.get("c");
			value = value != null ? value : "";
			responseData.setTrxAmount(value);
			
			value = parsedValues.get("f");
			value = value != null ? value : "";
			responseData.setStanNo(value);
			
			value = parsedValues.get("g");
			value = value != null ? value : "";
			responseData.setVoucherNo(value);			
			
			value = parsedValues.get("h");
			value = value != null ? value : "";
			responseData.setAuthNo(value);	

			value = parsedValues.get("i");
			value = value != null ? value : "";
			responseData.setRRNo(value);	

		}

		// Posted to the main looper, where TransactionDetailsCallback resets the debug flag,
		// stamps the time and calls the listener.
		postmanHandler.post(new TransactionDetailsCallback(this, responseData));
	}
}
