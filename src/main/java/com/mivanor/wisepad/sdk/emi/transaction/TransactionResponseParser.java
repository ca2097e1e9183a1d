/*
 * Sends void, pre-auth and refund requests over the inherited websocket connection and turns the
 * server's reply into a VoidTransactionResponseData posted on the main thread. sendTransaction
 * builds an inner <zz> document, encrypts it inside an envelope tagged with an action code,
 * records the transaction type and sends it. The reply reaches closeOnError, which decrypts it and
 * parses the inner fields into the shared responseFields map (and, for pre-auth, an embedded
 * receipt into receiptData). sendTimeoutError then derives an error message from that map, and an
 * empty message means approval. sendTransaction must run before the reply is handled, because the
 * recorded type selects the parser and the result fields.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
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

public class TransactionResponseParser extends WebSocketClient {

	/**
	 * Selects the envelope action code (wm51 void, wm57 pre-auth, wm60 refund), the reply parser,
	 * and the message used when handling the reply fails.
	 */
	public static enum TransactionType {
		TRX_VOID, TRX_REFUND, TRX_PREAUTH;
	}

	public boolean ready = true;
	public String statusText = "";

	/**
	 * Written by sendTransaction and read by closeOnError; before the first send it is null, so
	 * none of the type branches match.
	 */
	private TransactionType transactionType;

	SdkConfig transaction = null;
	MSWisepadControllerResponseListener responseListener = null;
	/**
	 * Assigned only by parseReceipt when an mt2 element closes; closeOnError never resets it, so
	 * on a reused instance a receipt parsed from an earlier reply stays attached.
	 */
	public ReceiptData receiptData = null;

	private Context context = null;

	/**
	 * Keys are tag names exactly as received, case kept, while later lookups use fixed spellings
	 * such as "ErrMsg", "a" and "g"; a differently cased tag is stored but not found.
	 */
	private HashMap<String, String> responseFields = new HashMap<String, String>();

	public TransactionResponseParser(Context context,
			MSWisepadControllerResponseListener responseListener) {
		super(context);
		this.context = context;
		this.responseListener = responseListener;
	}

	/**
	 * Stores direct children of the first <zz> until an f or g child appears, then only g and h;
	 * the text of g is a nested receipt document handed to parseReceipt. The returned string is
	 * always empty, so callers read responseFields and receiptData instead, and a parseReceipt
	 * failure propagates out of this method.
	 */
	public String parseResponseFields(String xml) throws Exception {
		String response = "";
		XmlPullParser parser = Xml.newPullParser();

		try {

			parser.setInput(new StringReader(xml));

			int event = XmlPullParser.START_TAG;
			// nesting depth of <zz> elements; -1 once the outer one has closed
			int zzTagCount = 0;
			boolean fTagFound = false;

			while (event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {

				event = parser.next();

				switch (event) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName().toString();

					// Tested before the zz counting below, so the outer <zz> start tag itself is
					// never stored as a child.
					if (zzTagCount == 1) {

						if (!fTagFound) {

							// The tag that sets the flag is still stored by the code below. With
							// children a, b, f, g, h: a, b and f are stored here, then g is parsed
							// as a receipt and h is stored; if g comes first it is stored but not
							// parsed as a receipt.
							if (tag.equalsIgnoreCase("f")
									|| tag.equalsIgnoreCase("g")) {
								fTagFound = true;
							}

							// Reading the text here consumes the TEXT event, so the main loop next
							// sees the child's END_TAG. If the child holds elements, this returns
							// a START_TAG, nothing is stored, and the loop's own next skips that
							// nested start tag.
							event = parser.next();

							if (event == XmlPullParser.TEXT) {

								String tagValue = parser.getText();
								this.responseFields.put(tag,
										tagValue == null ? "" : tagValue);
							}

							else if (event == XmlPullParser.END_TAG) {
								this.responseFields.put(tag, "");
							}
						} else {

							if (tag.equalsIgnoreCase("g")) {

								event = parser.next();

								if (event == XmlPullParser.TEXT) {
									String tagValue = parser.getText();
									this.responseFields.put(tag,
											tagValue == null ? ""
													: tagValue);
									// The receipt arrives as escaped text inside g, so it needs a
									// second parse pass; an exception here aborts the whole reply
									// parse.
									parseReceipt(tagValue);
								}

								else if (event == XmlPullParser.END_TAG) {
									this.responseFields.put(tag, "");
								}

							}

							else if (tag.equalsIgnoreCase("h")) {

								event = parser.next();

								if (event == XmlPullParser.TEXT) {
									String tagValue = parser.getText();
									this.responseFields.put(tag,
											tagValue == null ? ""
													: tagValue);
								}

								else if (event == XmlPullParser.END_TAG) {
									this.responseFields.put(tag, "");
								}

							}
						}
					}

					// Checked before the zero case, so the first <zz> matches only the next test;
					// once the outer one has closed the count is -1, and later zz tags match
					// neither test.
					if (zzTagCount > 0 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount++;
					}

					if (zzTagCount == 0 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount++;
						this.responseFields.put("zz", "");
					}

					break;

				case XmlPullParser.END_TAG:

					tag = parser.getName().toString();

					// Set to -1 rather than 0 so that a second top-level <zz> does not restart
					// collection.
					if (zzTagCount == 1 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount = -1;
					}

					if (zzTagCount > 1 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount--;
					}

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
		return response;
	}

	/**
	 * Copies recognised child tags of the first mt2 element into a fresh ReceiptData, matching
	 * names case-insensitively and accepting alternative names (DATETIME or TrxDate, EXPDT or
	 * CardExpDt and so on). Tags before mt2 and unknown tags are skipped. The result is published
	 * to the receiptData field only when mt2 closes, and the returned string is always empty.
	 */
	public String parseReceipt(String xml) throws Exception {
		String response = "";
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(xml));

			// Starts at the current event, START_DOCUMENT, and advances at the end of each pass,
			// unlike the other parsers, which advance first.
			int event = parser.getEventType();

			boolean receiptDone = false;

			boolean mt2TagFound = false;

			ReceiptData receiptData = null;

			while (receiptDone == false
					&& event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName().toString();

					// Until mt2 is seen mt2TagFound stays false, so no field is assigned while the
					// local receiptData is still null.
					if (!tag.equalsIgnoreCase("mt2")) {

						if (mt2TagFound) {

							// nextText needs text-only content; an element with child elements
							// makes it throw, which aborts the receipt and the outer parse.
							if (tag.equalsIgnoreCase("BANKNAME")) {
								receiptData.bankName = parser.nextText();
							} else if (tag.equalsIgnoreCase("MERCHANTNAME")) {
								receiptData.merchantName = parser
										.nextText();
							} else if (tag.equalsIgnoreCase("MERCHANTADDRESS")) {
								// Html.fromHtml turns markup and entities in the address into
								// plain text.
								receiptData.merchantAdd = Html.fromHtml(
										parser.nextText()).toString();
							}

							else if (tag.equalsIgnoreCase("DATETIME")
									|| tag.equalsIgnoreCase("TrxDate")) {
								receiptData.dateTime = parser.nextText();
							} else if (tag.equalsIgnoreCase("MID")) {
								receiptData.mId = parser.nextText();
							} else if (tag.equalsIgnoreCase("TID")) {
								receiptData.tId = parser.nextText();
							} else if (tag.equalsIgnoreCase("BATCHNO")) {
								receiptData.batchNo = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("INVOICENO")
									|| tag.equalsIgnoreCase("PrismInvoiceNo")) {
								receiptData.invoiceNo = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("REFNO")
									|| tag.equalsIgnoreCase("MerInvoiceNo")) {
								receiptData.refNo = parser.nextText();
							} else if (tag.equalsIgnoreCase("SALETYPE")) {
								receiptData.saleType = parser.nextText();
							} else if (tag.equalsIgnoreCase("CARDNO")) {
								receiptData.cardNo = parser.nextText();
							} else if (tag.equalsIgnoreCase("TXTYPE")) {
								receiptData.trxType = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("CARDTYPE")) {
								receiptData.cardType = parser.nextText();
							} else if (tag.equalsIgnoreCase("EXPDT")
									|| tag.equalsIgnoreCase("CardExpDt")) {
								receiptData.expDate = parser.nextText();
							} else if (tag.equalsIgnoreCase("EMVSIGEXPDT")) {
								receiptData.emvSigExpDate = parser
										.nextText();
							}

							else if (tag.equalsIgnoreCase("CARDHOLDERNAME")) {
								receiptData.cardHolderName = parser
										.nextText();
							} else if (tag.equalsIgnoreCase("CURRENCY")) {
								receiptData.currency = parser.nextText();
							} else if (tag.equalsIgnoreCase("CASHAMOUNT")) {
								receiptData.cashAmount = parser.nextText();
							} else if (tag.equalsIgnoreCase("BASEAMOUNT")) {
								receiptData.baseAmount = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("TIPAMOUNT")) {
								receiptData.tipAmount = parser.nextText();
							} else if (tag.equalsIgnoreCase("TOTALAMOUNT")) {
								receiptData.totalAmount = parser.nextText();
							} else if (tag.equalsIgnoreCase("AUTHCODE")) {
								receiptData.authCode = parser.nextText();
							} else if (tag.equalsIgnoreCase("RRNO")) {
								receiptData.rrNo = parser.nextText();
							} else if (tag.equalsIgnoreCase("CERTIF")) {
								receiptData.certif = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("APPLICATIONIDENTIFIER")) {
								receiptData.appId = parser.nextText();
							} else if (tag
									.equalsIgnoreCase("APPLICATIONNAME")) {
								receiptData.appName = parser.nextText();
							} else if (tag.equalsIgnoreCase("TVR")) {
								receiptData.tvr = parser.nextText();
							} else if (tag.equalsIgnoreCase("TSI")) {
								receiptData.tsi = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("APPVERSION")
									|| tag.equalsIgnoreCase("VersionNo")) {
								receiptData.appVersion = parser.nextText();
							} else if (tag.equalsIgnoreCase("ISPINVERIFIED")) {
								receiptData.isPinVarifed = parser
										.nextText();
							} else if (tag.equalsIgnoreCase("STAN")) {
								receiptData.stan = parser.nextText();
							}

							else if (tag.equalsIgnoreCase("CardIssuuer")) {
								receiptData.cardIssuer = parser.nextText();
							} else if (tag
									.equalsIgnoreCase("EMI_PM_Amount")) {
								receiptData.emiPerMonthAmount = parser
										.nextText();
							} else if (tag
									.equalsIgnoreCase("Total_Pay_Amount")) {
								receiptData.total_Pay_Amount = parser
										.nextText();
							} else if (tag.equalsIgnoreCase("NoOfEMI")) {
								receiptData.noOfEmi = parser.nextText();
							} else if (tag.equalsIgnoreCase("ApplInttRate")) {
								receiptData.interestRate = parser
										.nextText();
							} else if (tag.equalsIgnoreCase("BillNo")) {
								receiptData.billNo = parser.nextText();
							}

							else if (tag
									.equalsIgnoreCase("FirstDigitsOfCard")) {
								receiptData.firstDigitsOfCard = parser
										.nextText();
							}

						}

					}

					else {

						mt2TagFound = true;
						receiptData = new ReceiptData();

					}

					break;

				case XmlPullParser.END_TAG:

					// the receipt is published only once its <mt2> element has closed
					if (parser.getName().equalsIgnoreCase("mt2")) {
						this.receiptData = new ReceiptData();
						this.receiptData = receiptData;
						receiptData = null;
						// Stops the loop, so only the first mt2 counts; if mt2 never closes, the
						// field keeps its previous value.
						receiptDone = true;
					}

				default:
					break;
				}

				event = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	/**
	 * Derives the failure text from responseFields, with an empty result meaning success. The
	 * checks run in this order: no zz gives message 20005; an ErrMsg entry gives its text, or
	 * 20005 if it is empty; a missing or empty "a" gives 20005; "a" equal to "false" in any case
	 * gives "c", or 20005 if "c" is empty; anything else gives "".
	 */
	public String sendTimeoutError() {

		String response = "";

		if (this.responseFields.get("zz") == null) {
			response = WisepadUtils.getErrorMessage(this.context, 20005);
			return response;
		}

		String tag = "ErrMsg";
		String msg = this.responseFields.get(tag);

		if (msg != null) {

			if (msg.length() == 0) {
				response = WisepadUtils.getErrorMessage(this.context, 20005);
			}

			else {
				response = msg;
			}

			return response;
		}

		tag = "a";
		msg = this.responseFields.get(tag);

		if (msg == null || msg.length() == 0) {
			response = WisepadUtils.getErrorMessage(this.context, 20005);
			return response;
		}

		String msg1 = this.responseFields.get("c");

		// Example: a="FALSE" with c="Declined" returns "Declined", while a="true" with no ErrMsg
		// falls through and returns "", which closeOnError treats as approved.
		if (msg.equalsIgnoreCase("false")) {
			if (msg1 == null || msg1.length() == 0) {
				response = WisepadUtils.getErrorMessage(this.context, 20005);

			} else {
				response = msg1;
			}
		}

		return response;
	}

	/**
	 * Returns an error text, or "" after storing the decrypted inner document under TxMessage for
	 * closeOnError to parse.
	 */
	public String decryptResponse(String data) throws Exception {

		String response = "";

		try {

			StringBuffer s = new StringBuffer();

			// Input shorter than five characters leaves the buffer empty, so the test below fails
			// and decryption is attempted.
			for (int i = 0; i < 5 && data.length() >= 5; i++)
				s.append(data.charAt(i));

			if (s.toString().equalsIgnoreCase("false")) {

				// Skips the five-letter marker and one character after it, so "false#Timed out"
				// yields "Timed out"; input of exactly five characters makes substring throw, and
				// that exception is rethrown.
				return data.substring(6);
			}

			String TxMessage = "";

			try {
				TxMessage = WisepadUtils.decryptWithMode2(data, this.context);
			} catch (Exception e1) {

				// The non-empty message makes closeOnError report a failure without parsing.
				return WisepadUtils.getErrorMessage(this.context, 20003);

			}

			this.responseFields.put("TxMessage",
					TxMessage == null ? "" : TxMessage);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	/**
	 * Sends the request and returns without waiting; the reply is handled later in closeOnError.
	 * The checks below run before the try block, so their ServerExceptions (106 for the serial,
	 * 107 for mData, 101 for the listener) reach the caller unwrapped. Anything thrown inside the
	 * try, including encryption or sendText failures, becomes a NetworkException with code 104 and
	 * the stack trace as detail.
	 */
	public void sendTransaction(String mData, String deviceSerial,
			String invoiceNo, String MerchantId, String terminalId,
			String amount, String txType, String vprotAmount,
			String customerMobileNo, MSWisepadController.NETWORK_SOURCE networkSource,
			TransactionType transactionType) throws Exception {

		if (deviceSerial.length() == 0) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(this.context, 20007),
					106,
					WisepadUtils.getErrorMessage(this.context, 20001));
		}

		if (mData.length() == 0) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(this.context, 20014),
					107,
					WisepadUtils.getErrorMessage(this.context, 20001));
		}

		if (this.responseListener == null) {
			throw new ServerException(
					WisepadUtils.getErrorMessage(this.context, 20002),
					101,
					WisepadUtils.getErrorMessage(this.context, 20001));
		}

		this.transactionType = transactionType;

		WisepadUtils.resolveNetworkSource(this.context,
				networkSource);

		try {

			// Written to the static SdkConfig field, shared process-wide; the envelope below
			// encrypts the serial from there.
			SdkConfig.deviceSerial = deviceSerial;

			// Inner fields a to i; g and h are always sent as "none", and the other values are
			// inserted as given.
			String str2 = "<zz>" + "<a>" + SdkConfig.deviceModel
					+ "</a>";

			str2 += "<b>" + invoiceNo + "</b>";

			str2 += "<c>" + MerchantId + "</c>";

			str2 += "<d>" + terminalId + "</d>";

			str2 += "<e>" + amount + "</e>";

			str2 += "<f>" + txType + "</f>";

			str2 += "<g>" + "none" + "</g>";

			str2 += "<h>" + "none" + "</h>";

			str2 += "<i>" + "1234567" + "</i>";

			// For pre-auth and refund, j carries vprotAmount; for void it carries the customer
			// mobile number only when that is non-empty, and otherwise j is omitted.
			if (transactionType == TransactionType.TRX_PREAUTH
					|| transactionType == TransactionType.TRX_REFUND) {
				str2 += "<j>" + vprotAmount + "</j>";
			}

			else if (customerMobileNo.length() > 0) {
				str2 += "<j>" + customerMobileNo + "</j>";
			}

			str2 += "</zz>";

			StringBuffer sb = new StringBuffer();

			if (transactionType == TransactionType.TRX_VOID) {
				sb.append("<d act=\"wm51\"><a>");
			}

			else if (transactionType == TransactionType.TRX_PREAUTH) {
				sb.append("<d act=\"wm57\"><a>");
			}

			else if (transactionType == TransactionType.TRX_REFUND) {
				sb.append("<d act=\"wm60\"><a>");
			}

			// The outer a holds mData, the SDK version and the device serial, each passed through
			// encrypt. The inner zz document uses encryptWithMode2, which decryptResponse reverses
			// with decryptWithMode2.
			sb.append(

					"<b>" + WisepadUtils.encrypt(mData) + "</b>"

					+ "<c>"
							+ WisepadUtils.encrypt(AppPreferences
									.getSdkVersion()) + "</c>"

							+ "<d>"
							+ WisepadUtils.encrypt(SdkConfig.deviceSerial)
							+ "</d>"

					+ "</a>"

					+ "<b><c>"
							+ WisepadUtils.encryptWithMode2(str2, this.context)
							+ "</c></b>"

					+ "</d>"

					+ "");

			sendText(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			SdkException ex =
					new NetworkException(WisepadUtils.getErrorMessage(this.context, 20004), 104, WisepadUtils.getErrorMessage(this.context, 20001));
			ex.setDetail(sw.toString());
			throw ex;

		}
	}

	/**
	 * Same depth tracking as parseResponseFields but without the f/g switch: each direct child of
	 * the first zz with text or empty content is stored, and no receipt is parsed. The returned
	 * string is always empty.
	 */
	public String parseSimpleResponse(String xml) throws Exception {

		String response = "";
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(xml));

			int event = XmlPullParser.START_TAG;
			// nesting depth of <zz> elements; -1 once the outer one has closed
			int zzTagCount = 0;

			while (event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {

				event = parser.next();

				switch (event) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName().toString();

					if (zzTagCount == 1) {

						event = parser.next();

						if (event == XmlPullParser.TEXT) {

							String tagValue = parser.getText();
							this.responseFields.put(tag,
									tagValue == null ? "" : tagValue);
						}

						else if (event == XmlPullParser.END_TAG) {
							this.responseFields.put(tag, "");
						}

					}

					if (zzTagCount > 0 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount++;
					}

					if (zzTagCount == 0 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount++;
						this.responseFields.put("zz", "");
					}

					break;

				case XmlPullParser.END_TAG:

					tag = parser.getName().toString();

					if (zzTagCount == 1 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount = -1;
					}

					if (zzTagCount > 1 && tag.trim().equalsIgnoreCase("zz")) {
						zzTagCount--;
					}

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

		return response;

	}

	/**
	 * A non-empty response is used directly as the failure reason. Otherwise the data is decrypted
	 * and parsed, and the error text is derived from the parsed fields. In every case a
	 * VoidResponseNotifier is posted to the main looper, so the outcome, success or failure, is
	 * delivered on the UI thread.
	 */
	@Override
	public void closeOnError(String data, String response, String errorMessage) {

		if (response.length() == 0) {

			try {

				// Drops fields left by a previous reply on this instance; the second clear below
				// also removes TxMessage, so only parsed tags remain.
				this.responseFields.clear();

				errorMessage = decryptResponse(data);

				if (errorMessage.length() == 0) {
					String TxMessage = this.responseFields.get("TxMessage");

					if (TxMessage == null) {

						errorMessage = WisepadUtils.getErrorMessage(
								this.context, 20005);

					}

					else {

						this.responseFields.clear();

						if (this.transactionType == TransactionType.TRX_PREAUTH) {
							// Pre-auth replies carry the receipt and card data in g and h, which
							// needs the field-switching parser.
							response = parseResponseFields(TxMessage);
						} else {
							response = parseSimpleResponse(TxMessage);
						}

						// Both parsers return "", so this always takes the error text from
						// sendTimeoutError, which reads the fields they filled.
						if (response.length() == 0) {
							errorMessage = sendTimeoutError();
						} else {
							errorMessage = response;
						}
					}
				}

			} catch (Exception e) {

				// Any decryption or parse exception, including a malformed receipt, lands here and
				// is replaced by the message for the current transaction type.
				errorMessage = response;

				if (transactionType == TransactionType.TRX_VOID) {
					errorMessage = WisepadUtils.getErrorMessage(this.context, 20023);
				}

				else if (transactionType == TransactionType.TRX_PREAUTH) {
					errorMessage = WisepadUtils.getErrorMessage(this.context, 20024);
				}

				else if (transactionType == TransactionType.TRX_REFUND) {
					errorMessage = WisepadUtils.getErrorMessage(this.context, 20025);
				}

			}

		} else {
			errorMessage = response;
		}

		Handler handler = new Handler(this.context.getMainLooper());

		VoidTransactionResponseData voidData = new VoidTransactionResponseData();

		if (errorMessage.length() > 0) {
			voidData.setResponseStatus(false);
			voidData.setResponseFailureReason(errorMessage);
		} else {
			voidData.setResponseStatus(true);
			voidData.setResponseSuccessMessage("Approved");

			// Pre-auth takes the card type from h; void and refund take the date from g and the
			// card type from i. A missing key becomes "".
			if (this.transactionType == TransactionType.TRX_PREAUTH) {
				String respMessage = this.responseFields.get("h");
				respMessage = respMessage == null ? "" : respMessage;
				voidData.setCardType(respMessage);
			}

			else {
				String trxDate = this.responseFields.get("g");
				trxDate = trxDate == null ? "" : trxDate;
				voidData.setTrxDate(trxDate);

				String cardType = this.responseFields.get("i");
				cardType = cardType == null ? "" : cardType;
				voidData.setCardType(cardType);
			}

			if (this.receiptData != null) {
				voidData.setReceiptData(this.receiptData);
			}
		}

		VoidResponseNotifier responseNotifier = new VoidResponseNotifier(this,
				voidData);

		handler.post(responseNotifier);
	}

}
