/*
 * Fetches the EMI bank and tenure list for an amount with a JSON GET request, stores each returned
 * entry in an EmiTenureDao and reports the outcome on the main thread. fetchBankList clears the
 * store, sets the inherited request fields and calls start(). The onResult override then parses
 * the body with parseBankList and posts an EmiTenureData built either from the store's contents or
 * from an error message. bankList is filled from the store only after a successful parse, so
 * onResult reads it only once parseBankList has returned.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.EmiTenureDao;
import com.mivanor.wisepad.sdk.data.EmiTenureData;
import com.mivanor.wisepad.sdk.data.EmiTenureRecord;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmiBankListTask extends HttpRequestTask
{
	private ArrayList<EmiTenureRecord> bankList = new ArrayList<EmiTenureRecord>();
	EmiTenureDao bankStore;
	private HashMap<String, String> cache = new HashMap<String, String>();
	private Context appContext = null;
	MSWisepadControllerResponseListener listener = null;
	public  EmiBankListTask(Context context, MSWisepadControllerResponseListener listener)
	{
		super(context);
		appContext = context;
		this.listener = listener;
		bankStore = new EmiTenureDao(context);	
	}

	public void fetchBankList(String amount)
	{

		// Any exception while clearing the store, building the URL or starting the request is
		// turned into a failure result with error number 104 rather than thrown to the caller.
		try {
			if(bankStore!=null){
				bankStore.clearEmiTenures();
			}
			jsonMode = true;
			post = false;
			amount = WisepadUtils.removeChar(amount, ',');
			url = AppPreferences.getBankEmiEndpoint() + "emibanklistwithtenure?" + "emi_amount=" + amount;

			
			server = ServerType.MIVANOR;
			
			start();
		} catch (Exception e) {
		
			// The handler is bound to the main looper, so the failure notifier runs on the UI
			// thread whichever thread called fetchBankList.
			Handler uiHandler = new Handler(Looper.getMainLooper());
			EmiTenureData responseData =new EmiTenureData();
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason (WisepadUtils.getErrorMessage(appContext, 20004));
			responseData.setExceptoinStackTrace("");
			responseData.setErrorCode (WisepadUtils.getErrorMessage(appContext, 20001));
			responseData.setErrorNo (104);
			uiHandler.post(new EmiBinListFailureNotifier(this, responseData));
		}
	}
	
	
	/**
	 * Parses the bank list JSON and stores each entry in the tenure store.
	 * */
	public String parseBankList(String text) throws Exception
	{
		if(text!=null){
			JSONObject dataObj = null;
			try {
				dataObj = new JSONObject(text);
			
			boolean isSuccess = false;
			if(dataObj.has("status")){
				// status is read as a string and compared ignoring case, so "true" and "TRUE" both
				// count as success.
				isSuccess = dataObj.getString("status").equalsIgnoreCase("true")?true:false;
				
				if(isSuccess){
					JSONArray list = dataObj.getJSONArray("data");
					
					if(bankStore!=null){
						// The store is cleared again so it holds only the entries from this
						// response.
						bankStore.clearEmiTenures();
					}
					
					for (int i =0;i<list.length();i++) {
						JSONObject entry = list.getJSONObject(i);
						String bankEMICode = entry.getString("bank_EMI_Code");
						String bankName = entry.getString("bank_Name");
						String tenure = entry.getString("tenure");
						// Optional numeric fields default to "0", and present values pass through
						// a double, so 12 is stored as "12.0".
						double nF = 0;
						String emiRate = "0";
						if(entry.has("emI_Rate")&&!entry.isNull("emI_Rate")){
							nF = entry.getDouble("emI_Rate");
							emiRate = nF+"";
						}
						String payableAmt = "0";
						if(entry.has("payable_amt")&&!entry.isNull("payable_amt")){
							nF = entry.getDouble("payable_amt");
							payableAmt = nF+"";
						}
						String emiAmt = "0";
						if(entry.has("emI_Amt")&&!entry.isNull("emI_Amt")){
							nF = entry.getDouble("emI_Amt");
							emiAmt = nF+"";
						}
						
						// cash_Back_Rate, cash_Back_Amt, item_File_Name, minAmount and maxAmount
						// are required; a missing one throws JSONException, which returns an
						// error, while entries inserted before it stay in the store.
						nF = entry.getDouble("cash_Back_Rate");
						String cashbackRate = "0";
						cashbackRate = nF+"";
						nF = entry.getDouble("cash_Back_Amt");
						String cashbackAmount = "0";
						cashbackAmount = nF+"";
						String itemFileName = entry.getString("item_File_Name");
						nF = entry.getDouble("minAmount");
						String minAmount = "0";
						minAmount = nF+"";
						nF = entry.getDouble("maxAmount");
						String maxAmount = "0";
						maxAmount = nF+"";
						
						String terms = "";
						if(entry.has("terms_conditions") && !entry.isNull("terms_conditions")){
							terms = "" + entry.getString("terms_conditions");
						}
						// A non-integer tenure throws NumberFormatException, which is not caught
						// here and reaches the catch in onResult.
						int tenure_ = Integer.parseInt(tenure);
						
						if(bankStore!=null){
							bankStore.insertEmiTenure(tenure_, 
									bankName, 
									bankEMICode, 
									emiRate,
									payableAmt,
									emiAmt, 
									cashbackRate, 
									cashbackAmount, 
									itemFileName, 
									minAmount, 
									maxAmount, 
									terms);
						}
					}		
					if(bankStore!=null){
						bankList = bankStore.getAllTenures();
					}
				} else if(dataObj.has("responseMessage")){
					String msg = dataObj.getString("responseMessage");
					return msg;
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();
				return WisepadUtils.getErrorMessage(appContext, 20005);
			}
		}  else{
			return WisepadUtils.getErrorMessage(appContext, 20005);
		}		
		
		// An empty string tells onResult the parse succeeded. A response with a false status and
		// no responseMessage also ends here.
		return "";
	}
	
	@Override
	public void onResult(String text, String errorMessage, String stacktrace)
	{
		// A non-empty errorMessage from the request skips parsing and goes straight to the failure
		// result.
		if(errorMessage.length()==0){
			try {
				cache.clear();
				errorMessage = parseBankList(text);
				
			} catch (Exception e) {
				errorMessage = WisepadUtils.getErrorMessage(appContext, 20005);
			}
		}
		
		
    	Handler uiHandler = new Handler(appContext.getMainLooper());
		
		EmiTenureData responseData = new EmiTenureData();
		if(errorMessage.length()>0){
			responseData.setResponseStatus(false);
			responseData.setResponseFailureReason(errorMessage.toLowerCase());
			
		} else{
			responseData.setResponseStatus(true);
			responseData.setTenureList (bankList);
			
		}
		
		// The success notifier is posted for both outcomes, and the response status flag tells
		// them apart.
		uiHandler.post(new EmiBinListSuccessNotifier(this, responseData));
	}

	
}
