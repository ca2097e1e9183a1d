/*
 * Sends an auto-reversal over the inherited WebSocket client and reports the outcome to a listener
 * as AutoReversalResponseData. sendReversal encrypts an inner XML record of the sale as one block
 * and wraps it in an envelope of separately encrypted device fields. On close, closeOnError runs
 * the reply through three stages that share responseFields. checkResponseStatus decrypts the reply
 * into "TxMessage", parseResponseXml refills the map from the "zz" element, and sendTimeoutError
 * checks the status. Any stage's exception supplies the error code and number the listener
 * receives.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.AutoReversalResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AutoReversalRequest extends WebSocketClient {

	private Context context = null;
	private MSWisepadControllerResponseListener listener = null;

	/**
	 * Keys are the reply's tag names plus "zz" itself, and "TxMessage" until parsing clears the
	 * map.
	 */
	public HashMap<String, String> responseFields;

	public AutoReversalRequest(Context context, MSWisepadControllerResponseListener listener) {
		super(context);
		responseFields = new HashMap<String, String>();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The invoice, STAN and auth code values are appended as given, with no further encryption in
	 * this method.
	 */
	public void sendReversal(String dateValue, String amountValue,
			String encryptedInvoiceNo, String encryptedStanId, String encryptedAuthCode,
			String offlineDeclineEmv, String responseText) throws Exception {
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");

		String localTxDate = "";
		Date date;
		// The dd/MM/yy date is rewritten as yyyy-MM-dd; if it does not parse, the stack trace is
		// printed and element b is sent empty rather than aborting the reversal.
		try {

			date = formatter.parse(dateValue);
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
			localTxDate = newFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer xmlString = new StringBuffer();
		try {

			xmlString.append("<zz>");
			xmlString.append("<a>");
			xmlString.append(SdkConfig.deviceModel);
			xmlString.append("</a>");

			xmlString.append("<b>");
			xmlString.append(localTxDate);
			xmlString.append("</b>");

			xmlString.append("<c>");
			xmlString.append(amountValue);
			xmlString.append("</c>");

			xmlString.append("<d>");
			xmlString.append(encryptedInvoiceNo);
			xmlString.append("</d>");

			xmlString.append("<e>");
			xmlString.append(encryptedStanId);
			xmlString.append("</e>");

			xmlString.append("<f></f>");

			xmlString.append("<g>");
			xmlString.append(encryptedAuthCode);
			xmlString.append("</g>");

			xmlString.append("<h>");
			xmlString.append(offlineDeclineEmv);
			xmlString.append("</h>");

			// Element i, holding responseText, is added only for the SDK distribution with the JET
			// brand.
			if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK
					&& SdkConfig.brandType == SdkConfig.BrandType.JET) {
				xmlString.append("<i>");
				xmlString.append(responseText);
				xmlString.append("</i>");
			}

			xmlString.append("</zz>");

			StringBuffer xmlString9 = new StringBuffer();

			xmlString9.append("<d act=\"wm52\">");

			xmlString9.append("<a>");

			xmlString9.append("<b>");
			xmlString9.append(WisepadUtils.encrypt(SdkConfig.deviceFirmware));
			xmlString9.append("</b>");

			xmlString9.append("<c>");
			xmlString9.append(WisepadUtils.encrypt(AppPreferences
					.getSdkVersion()));
			xmlString9.append("</c>");

			xmlString9.append("<d>");
			xmlString9.append(WisepadUtils.encrypt(SdkConfig.deviceSerial));
			xmlString9.append("</d>");

			xmlString9.append("</a>");

			String xmlData = xmlString.toString();
			// Encryption happens after the record is closed with </zz>, so the whole inner record
			// travels as one encrypted block under b/c.
			xmlData = WisepadUtils
					.encryptWithMode2(xmlData, context);

			xmlString9.append("<b>");
			xmlString9.append("<c>");

			xmlString9.append(xmlData);

			xmlString9.append("</c>");
			xmlString9.append("</b>");

			xmlString9.append("</d>");

			sendText(xmlString9.toString());

		} catch (Exception e) {
			// Any failure while building, encrypting or sending is rethrown as a NetworkException
			// with the full stack trace as its detail.
			e.printStackTrace();

			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));

			SdkException ex = new NetworkException(
					WisepadUtils.getErrorMessage(context, 20004),
					104,
					WisepadUtils.getErrorMessage(context, 20012));

			ex.setDetail(errors.toString());

			throw ex;
		}
	}

	/**
	 * Copies the text of each child of the first "zz" element into responseFields, with an empty
	 * string for a child without text. It also records "zz" so sendTimeoutError can tell the
	 * element was present. Returns the empty string on success and rethrows parser or IO errors.
	 */
	protected String parseResponseXml(String xmlResponse) throws Exception {
		String xmlTag_ParseError = "";
		XmlPullParser xmlParser = Xml.newPullParser();

		int eventType = XmlPullParser.START_TAG;
		try {
			xmlParser.setInput(new StringReader(xmlResponse));

			// Nesting depth of the "zz" element; only its direct children are collected
			int itemFlag = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xmlParser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String name = xmlParser.getName().toString();
					// Advances one event to read the child's text; a child like <c></c> yields
					// END_TAG at once and is stored as "".
					if (itemFlag == 1) {
						eventType = xmlParser.next();
						if (eventType == XmlPullParser.TEXT) {
							String data = xmlParser.getText();
							if (data == null)
								data = "";
							responseFields.put(name, data);
						} else if (eventType == XmlPullParser.END_TAG) {
							responseFields.put(name, "");
						}
					}
					// A nested "zz" pushes the depth past 1, so its children are skipped until its
					// end tag lowers it again.
					if (itemFlag > 0
							&& name.trim().equalsIgnoreCase("zz"))
						itemFlag++;
					if (itemFlag == 0
							&& name.trim().equalsIgnoreCase("zz")) {
						itemFlag++;
						responseFields.put("zz", "");
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					String name = xmlParser.getName().toString();
					if (itemFlag == 1)
						if (name.trim().equalsIgnoreCase("zz"))
							itemFlag = -1;
					if (itemFlag > 1
							&& name.trim().equalsIgnoreCase("zz"))
						itemFlag--;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return xmlTag_ParseError;
	}

	/**
	 * A reply whose first five characters read "false" in any case is a rejection. The text from
	 * index 6 on becomes the ClientException message, e.g. "false|Declined" gives "Declined".
	 * Replies shorter than five characters skip this test. Other replies are decrypted into
	 * "TxMessage", with null stored as "", and a decryption failure becomes a NetworkException.
	 */
	protected String checkResponseStatus(String response) throws Exception {
		String result = "";
		try {
			StringBuffer errMessage = new StringBuffer();
			int errorCheck = 0;
			for (errorCheck = 0; errorCheck < 5; errorCheck++) {
				if (response.length() >= 5) {
					errMessage.append(response.charAt(errorCheck));
				} else {
					break;
				}
			}

			if (errMessage.toString().equalsIgnoreCase("false")) {
				result = response.length() > 6 ? response.substring(6)
						: WisepadUtils.getErrorMessage(context, 20005);
				ClientException pe = new ClientException(result,
						100,
						WisepadUtils.getErrorMessage(context, 20001));
				throw pe;
			}

			try {
				String prevResponse = response;
				response = WisepadUtils.decryptWithMode2(prevResponse,
						context);
				responseFields.put("TxMessage",
						(response != null ? response : ""));
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));

				SdkException ex = new NetworkException(
						WisepadUtils.getErrorMessage(context, 20003),
						102,
						WisepadUtils.getErrorMessage(context, 20001));

				ex.setDetail(errors.toString());
				throw ex;
			}

		} catch (ClientException e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));

			// The rejection gets its own stack trace as detail before rethrow; other exceptions
			// are rethrown as they are.
			e.setDetail(errors.toString());

			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return "";
	}

	/**
	 * Requires "zz", an "a" reading true or false in any case, and a "c", and throws a
	 * ClientException numbered 103 if any is missing. A false "a" throws number 100 with the text
	 * of "c" as message. A true one returns "", which closeOnError treats as success.
	 */
	protected String sendTimeoutError() throws Exception {
		String tempField = null;
		boolean trxStatus = false;
		String trxMessage = "";

		tempField = responseFields.get("zz");
		if (tempField == null) {
			ClientException pe = new ClientException(
					WisepadUtils.getErrorMessage(context, 20005),
					103,
					WisepadUtils.getErrorMessage(context, 20001));
			throw pe;
		}

		tempField = responseFields.get("a");
		if (tempField == null) {
			ClientException pe = new ClientException(
					WisepadUtils.getErrorMessage(context, 20005),
					103,
					WisepadUtils.getErrorMessage(context, 20001));
			throw pe;
		}
		if (tempField.trim().equalsIgnoreCase("false"))
			trxStatus = false;
		else if (tempField.trim().equalsIgnoreCase("true"))
			trxStatus = true;
		else {
			ClientException pe = new ClientException(
					WisepadUtils.getErrorMessage(context, 20005),
					103,
					WisepadUtils.getErrorMessage(context, 20001));
			throw pe;
		}

		tempField = responseFields.get("c");
		if (tempField == null) {
			ClientException pe = new ClientException(
					WisepadUtils.getErrorMessage(context, 20005),
					103,
					WisepadUtils.getErrorMessage(context, 20001));
			throw pe;
		}
		trxMessage = tempField;

		if (trxStatus == false) {
			ClientException pe = new ClientException(
					trxMessage,
					100,
					WisepadUtils.getErrorMessage(context, 20001));
			throw pe;
		} else
			return "";

	}

	/**
	 * A non-empty incoming result skips all parsing and marks the reversal failed. Otherwise the
	 * stages run in order, and a caught exception's number and code replace result_e and result_i.
	 * An empty final result means success. Debug mode is turned off and lastTimestamp set before
	 * the listener is called.
	 */
	@Override
	public void closeOnError(String response, String result, String message) {
		String result_i = "";
		String result_e = message;
		String localParseResult = "";
		if (result_e != null && result_e.length() > 0)
			result_i = WisepadUtils.getErrorMessage(context, 20037);

		if (result.length() == 0) {
			try {
				result = checkResponseStatus(response);

				if (result.length() == 0) {
					localParseResult = responseFields.get("TxMessage");

					if (localParseResult == null) {
						result = WisepadUtils.getErrorMessage(context, 20005);
					} else {
						// Clearing drops "TxMessage" and any earlier fields, so only tags from
						// this reply reach sendTimeoutError.
						responseFields.clear();
						result = parseResponseXml(localParseResult);

						if (result.length() == 0) {
							result = sendTimeoutError();
						}
					}
				}
			} catch (ClientException pe) {
				result_e = Integer.toString(pe.getErrorNo());
				result_i = pe.getErrorCode();
				result = pe.getMessage();
			} catch (NetworkException ne) {
				result_e = Integer.toString(ne.getErrorNo());
				result_i = ne.getErrorCode();
				result = ne.getMessage();
			} catch (Exception e) {
				// Exceptions other than the two SDK types are reported with the fixed number 102.
				result_e = "102";
				result_i = WisepadUtils.getErrorMessage(context, 20012);
				result = WisepadUtils.getErrorMessage(context, 20016);
			}
		}

		MSDataStore poseResponse = new AutoReversalResponseData();

		if (result.length() > 0) {
			poseResponse.setResponseStatus(false);
			poseResponse.setErrorCode(result_i);
			if (result_e != null && result_e.length() > 0)
				poseResponse.setErrorNo(Integer.parseInt(result_e));
		} else {
			poseResponse.setResponseStatus(true);
		}
		SdkConfig.debugMode = false;
		SdkConfig.lastTimestamp = System.currentTimeMillis();
		listener.onReponseData(poseResponse);
	}

}
