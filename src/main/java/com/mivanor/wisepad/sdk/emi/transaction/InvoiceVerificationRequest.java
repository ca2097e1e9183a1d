/*
 * Looks up a card-sale invoice on the verification service and reports the result to a listener on
 * the main thread. requestVerification stores the invoice number and credentials, sets up a JSON
 * POST, and starts the HTTP task. onResult receives the reply, and parseResponse copies the fields
 * of its VerificationData object into private fields. onResult then builds an
 * InvoiceTransactionDetailsResponseData from those fields and posts an InvoiceVerificationCallback
 * to the main looper. The callback reads responseData and listener from this object, so both must
 * be set before it runs.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.Context;
import android.os.Handler;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class InvoiceVerificationRequest extends HttpRequestTask {
	/**
	 * Read by InvoiceVerificationCallback when it delivers responseData.
	 */
	MSWisepadControllerResponseListener listener = null;
	private String clientCode = "";
	private String userId = "";
	private String password = "";
	
	Context context = null;
	
	public HashMap<String, String> parsedValues = new HashMap<String, String>();
	
	private String invoiceNo = "";
	
	/**
	 * This field and those below are filled only by parseResponse; a key missing from a reply
	 * leaves the field unchanged, which is empty on a fresh object.
	 */
	private String amount = "";
    private String authCode = "";
    private String batchNo = "";
	private String cardLastDigits = "";
	private String cardHolder = "";
	private String cardHolderMobile = "";
	private String merchant = "";
	private String merchantMobile = "";
	private String referenceNo = "";
	private String responseCode = "";
	private String responseMessage = "";
	private String rrNo = "";
	private String transactionNo = "";
	private String txnDate = "";
	private String custDeviceId = "";
	private String transType = "";
	private String voucherNo = "";
	/**
	 * Assigned in onResult just before the callback is posted; null until the first result
	 * arrives.
	 */
	InvoiceTransactionDetailsResponseData responseData = null;
	
	public InvoiceVerificationRequest(Context activity, MSWisepadControllerResponseListener listener) {
		super(activity);
		this.context = activity;
		this.listener = listener;
	}
	
	
	/**
	 * Returns an empty string when the reply parses as a success and an error message otherwise;
	 * malformed JSON throws, and onResult turns that into message 20029. For example,
	 * {"status":"false","ErrMsg":"Not found"} returns "Not found", while {"status":"false"}
	 * returns message 20005.
	 */
	private String parseResponse(String result) throws Exception {
		String message = "";
		
		
		JSONObject object = new JSONObject(result);
		if(object.has("status")) {
			String temp = object.getString("status");
			if(temp == null) {
				message = WisepadUtils.getErrorMessage(this.context, 20005);
			}
			else if(temp.equalsIgnoreCase("true")) {
				if(object.has("VerificationData")) {
					// getJSONObject throws if VerificationData is not an object, and the exception
					// reaches onResult's catch.
					object = object.getJSONObject("VerificationData");
					if(object == null) {
						message = WisepadUtils.getErrorMessage(this.context, 20005);
					}
					else {
						
						if(object.has("InvoiceNO")) this.invoiceNo = object.getString("InvoiceNO");
						if(object.has("ReferenceNo")) this.referenceNo = object.getString("ReferenceNo");
						if(object.has("Amount")) this.amount = object.getString("Amount");
						if(object.has("TxnDate")) this.txnDate = object.getString("TxnDate");
						if(object.has("ResponseMsg")) this.responseMessage = object.getString("ResponseMsg");
						if(object.has("ResponseCode")) this.responseCode = object.getString("ResponseCode");
						if(object.has("Merchant")) this.merchant = object.getString("Merchant");
						if(object.has("CardHolder")) this.cardHolder = object.getString("CardHolder");
						if(object.has("TransactionNo")) this.transactionNo = object.getString("TransactionNo");
						if(object.has("AuthCode")) this.authCode = object.getString("AuthCode");
						if(object.has("RRNO")) this.rrNo = object.getString("RRNO");
						if(object.has("CardHolderMobile")) this.cardHolderMobile = object.getString("CardHolderMobile");
						if(object.has("MerchantMobile")) this.merchantMobile = object.getString("MerchantMobile");
						if(object.has("DummyBatchNo")) this.batchNo = object.getString("DummyBatchNo");
						if(object.has("Card_Last_Digits")) this.cardLastDigits = object.getString("Card_Last_Digits");
						if(object.has("Cust_Device_Id")) this.custDeviceId = object.getString("Cust_Device_Id");
						if(object.has("Trans_Type")) this.transType = object.getString("Trans_Type");
						if(object.has("JV_Voucher_No")) this.voucherNo = object.getString("JV_Voucher_No");
						
					}
				}
				else message = WisepadUtils.getErrorMessage(this.context, 20005);
			}
			else {
				if(object.has("ErrMsg")) {
					String errorMessage = object.getString("ErrMsg");
					// An empty ErrMsg falls back to the generic message 20005 rather than
					// returning "", which callers would read as success.
					if(temp == null || errorMessage.length() == 0) {
						message = WisepadUtils.getErrorMessage(this.context, 20005);
					}
					else {
						message = errorMessage;
					}
				}
				else {
					message = WisepadUtils.getErrorMessage(this.context, 20005);
				}
			}
		}
		else {
			message = WisepadUtils.getErrorMessage(this.context, 20005);
		}
		
		return message;
	}
	
	/**
	 * The invoice number is kept so that onResult can echo it in the response even when
	 * verification fails. start() begins the HTTP exchange whose reply arrives in onResult.
	 */
	public void requestVerification(String clientCode, String userId, String password, String invoiceNo) throws Exception {
		
		this.invoiceNo = invoiceNo;
		this.clientCode = clientCode;
		this.userId = userId;
		this.password = password;
		
		this.post = true;
		this.jsonMode = true;
		
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("client_code", this.clientCode);
		jsonRequest.put("mer_invoiceno", invoiceNo);
		
		// The credentials travel as HTTP headers; the JSON body carries only the client code and
		// invoice number.
		this.headers.put("userId", this.userId);
		this.headers.put("password", this.password);
		this.body = jsonRequest.toString();
		this.url = AppPreferences.getVerificationUrl()+"MswipeCardSaleVerificationApi";
		this.server = ServerType.MSWIPEAPI;
		
		this.start();
				
	}
	
	
	/**
	 * A non-empty exception string means the transport failed, so parsing is skipped and that text
	 * becomes the failure reason. A non-empty sequence is read with Integer.parseInt as the error
	 * number, so it must be numeric.
	 */
	@Override
    public void onResult(String result, String exception, String sequence) {
		
		String message = exception;
		// An empty message here means no transport error; exception is assumed non-null.
		if(message.length() == 0) {
			try {
				this.parsedValues.clear();
				
				message = this.parseResponse(result);
				
			}
			catch (Exception e) {
				message = WisepadUtils.getErrorMessage(this.context, 20029);
			}
			
		}
		
		
		// A Handler bound to the main looper makes the listener run on the UI thread, whatever
		// thread delivered the result.
		Handler handler = new Handler(this.context.getMainLooper());
		
		this.responseData = new InvoiceTransactionDetailsResponseData();
		this.responseData.setInvoiceNO(this.invoiceNo);
		if(sequence != null && sequence.length() > 0) {
			responseData.setErrorNo(Integer.parseInt(sequence));
		}
		
		
		
		// An empty message means parseResponse succeeded, so the server's response code decides
		// approval.
		if(message.length() == 0) {
			responseData.setResponseStatus(true);
			responseData.setAmount(this.amount);
			responseData.setAuthCode(this.authCode);
			responseData.setBatchNo(this.batchNo);
			responseData.setCard_Last_Digits(this.cardLastDigits);
			responseData.setCardHolder(this.cardHolder);
			responseData.setCardHolderMobile(this.cardHolderMobile);
			responseData.setMerchant(this.merchant);
			responseData.setMerchantMobile(this.merchantMobile);
			responseData.setReferenceNo(this.referenceNo);
			responseData.setRRNO(this.rrNo);
			responseData.setTransactionNo(this.transactionNo);
			responseData.setTxnDate(this.txnDate);
			responseData.setCustDeviceId(this.custDeviceId);
			responseData.setTransType(this.transType);
			responseData.setVoucherNo(this.voucherNo);
			
			// Only "00", compared without regard to case, counts as approved. For example, "05"
			// sets the status to false and reports ResponseMsg as the failure reason.
			if(this.responseCode.equalsIgnoreCase("00")) {
				responseData.setResponseStatus(true);
				responseData.setResponseSuccessMessage("approved");
				responseData.setResponseMsg("approved");
				responseData.setResponseCode(this.responseCode);
				
				
			} else {
				responseData.setResponseStatus(false);
				responseData.setResponseFailureReason(this.responseMessage);
				responseData.setResponseMsg(this.responseMessage);
				responseData.setResponseCode(this.responseCode);
			}
		}
		else {
			// On a transport or parse failure, the response code is left blank and the error
			// message becomes the failure reason.
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason(message);
			responseData.setResponseMsg(message);
			responseData.setResponseCode("");
		}
		
		
		// The callback reads this.responseData, which is why it is posted only after responseData
		// is fully built.
		handler.post(new InvoiceVerificationCallback(this));
		
		
	}
}
