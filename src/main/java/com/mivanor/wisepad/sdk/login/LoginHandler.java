/*
 * Handles the login exchange for the card reader SDK over a WebSocket. sendLogin builds a nested
 * XML request, encrypts parts of it and sends it. The reply comes back through closeOnError, which
 * decrypts it, parses its tags into responseValues and checks them for a server error. It then
 * builds a LoginResponseData, marked as failed or filled from the parsed tags, and posts it to the
 * main thread. responseValues is shared by all the parsing steps and is cleared before each reply
 * is handled, so one handler should process one reply at a time.
 */
package com.mivanor.wisepad.sdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.DeviceInfo;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.error.UnknownException;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginHandler extends WebSocketClient
{

	/**
	 * Must be set before sendLogin is called; a null listener makes sendLogin throw before any
	 * request is built.
	 */
	MSWisepadControllerResponseListener responseListener = null ; 
	/**
	 * Tag name to text for the current reply. decryptResponse writes "TxMessage" here,
	 * parseResponseXml writes each tag found directly under the first zz element, and closeOnError
	 * reads the result.
	 */
	private HashMap<String, String> responseValues;
	private Context context = null ;
	
	/**
	 * Overwritten by each sendLogin call and read in closeOnError to decide how the am tag is
	 * used.
	 */
	private String providerName;
	
	public LoginHandler(Context context, MSWisepadControllerResponseListener responseListeners)
	{
		super(context);
		responseValues =  new HashMap<String, String>();
		providerName = "mswipe";//default
		this.context = context;
		responseListener = responseListeners ;
	}
	
	/**
	 * Fills responseValues with the children of the first zz element and always returns "" unless
	 * parsing throws. For example, "<zz><a>true</a><b></b></zz>" gives zz="", a="true" and b="".
	 * zzCtr is 0 before zz, 1 at direct-child depth, above 1 inside nested zz elements, and -1
	 * once the first zz closes, which stops any further capture.
	 */
	protected String parseResponseXml (String xmlString) throws Exception 
	{	
		XmlPullParser parser = Xml.newPullParser();//Creating a new parser
	    
		try {
			parser.setInput(new StringReader(xmlString));
			
			// Only primes the loop so it runs once; the first real event comes from parser.next().
			int eventType = XmlPullParser.START_TAG;
			int zzCtr = 0; // track multiple zz tags and parse them in right order

			while(eventType != XmlPullParser.END_DOCUMENT){

				// #####
				// Check the event type:
				// 1. Start tag
				// 2. Text of a start tag
				// 3. End tag
				// #####
				eventType = parser.next();

		        switch(eventType){
		        // ##### 1. Start tag #####
		            case XmlPullParser.START_TAG:

		                final String name = parser.getName().toString();

		                // ##### 2. Text of a start tag #####
		                if (zzCtr == 1)
		                {
		                	// Reads ahead one event for the element's value. An empty element
		                	// yields END_TAG, which is consumed here, so the END_TAG case below
		                	// never sees it.
		                	eventType = parser.next();

		  		            if (eventType == XmlPullParser.TEXT){
		                    final String text = parser.getText();
		                    this.responseValues.put(name,(text == null) ? "" : text);
		                    }
		  		            else
		  		            	if ((eventType == XmlPullParser.END_TAG))
		  		            this.responseValues.put(name, "");
		                }

		                // Runs after the capture above, so a nested zz is itself stored as a child
		                // and only its own children are skipped.
		                if ((zzCtr > 0) && (name.trim().equalsIgnoreCase("zz"))) zzCtr++; // to track multiple nested zz tags
		                // The outer zz is recorded with an empty value; sendTimeoutError later
		                // requires this key.
		                if ((zzCtr == 0) && (name.trim().equalsIgnoreCase("zz"))) {zzCtr++; this.responseValues.put("zz", "");}
		                break;

		                // ##### 3. End tag #####
		            case XmlPullParser.END_TAG:

		                final String end_tag_name = parser.getName().toString();

		                // Setting -1 instead of 0 keeps a second top-level zz from starting a new
		                // capture.
		                if ((zzCtr == 1) && (end_tag_name.trim().equalsIgnoreCase("zz"))) zzCtr = -1;
		                if ((zzCtr > 1) && (end_tag_name.trim().equalsIgnoreCase("zz"))) zzCtr--;

		                break;
		        }
			}
		}
		catch(IOException ioxe){
			ioxe.printStackTrace();
			throw ioxe;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return "";
	}
	
	/**
	 * Returns "" when decryption succeeds, leaving the plain text under "TxMessage". A reply that
	 * starts with "false" in any case is a server rejection: "false~Invalid" has length 13, so
	 * substring(6) skips the separator and gives "Invalid". That text becomes a ClientException
	 * with number 100.
	 */
	protected String decryptResponse (String txMsg) throws Exception
	{	
		String message = "" ; 
		try {
			StringBuffer sb = new StringBuffer ();
			// Replies shorter than five characters leave sb empty and go straight to decryption.
			for (int i = 0; (i< 5 && txMsg.length() >= 5); i++) {
				sb.append( txMsg.charAt(i));
			}
			
			if (sb.toString().equalsIgnoreCase("false") == true) {
				// A bare "false" or "false~" has no text after the separator, so a stock message
				// is used.
				message = txMsg.length() > 6 ? txMsg.substring(6)
						: WisepadUtils.getErrorMessage(context, 20005);
				throw new ClientException (message, 100, WisepadUtils.getErrorMessage (context, 20001));
			}
			try {
				message = WisepadUtils.decryptWithMode2(txMsg,context);			
				responseValues.put("TxMessage", (message == null) ? "" : message);
			}
			catch (Exception e) {
				e.printStackTrace();
				StringWriter writer =new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				// Any decryption failure becomes error number 102, and the stack trace is kept in
				// the detail field.
				SdkException exception = new NetworkException (WisepadUtils.getErrorMessage(context, 20003), 102, WisepadUtils.getErrorMessage (context, 20001));
				String detail = writer.toString();
				exception.setDetail(detail);
				throw exception ;
			}
		}
		catch (ClientException exception)
		{	
			exception.printStackTrace();
			StringWriter writer =new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));
			String detail = writer.toString();
			exception.setDetail(detail);
			throw exception ;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}

	/**
	 * Despite its name, this validates the parsed reply. It returns "" when tag a is present and
	 * not "false". It returns the j text when a is "false" and j is non-empty. Every other case
	 * throws ClientException 103, including a missing zz or zz with no children (size 1).
	 */
	protected String sendTimeoutError () throws Exception
	{	
		String errMsg = "" ;
		if (this.responseValues.get("zz") != null && this.responseValues.size() > 1)
		{
			String tempS = this.responseValues.get("a");
			if (tempS != null && tempS.length() > 0) 
			{
				if (tempS.equalsIgnoreCase("false") == true)
				{
					if (this.responseValues.get("j") != null && 
							this.responseValues.get("j").length() > 0)
					{
						errMsg = this.responseValues.get("j"); 
					}
					else
					{
						throw new ClientException (WisepadUtils.getErrorMessage(context, 20005), 103, WisepadUtils.getErrorMessage (context, 20001));
					}
				}
			}
			else 
			{
				throw new ClientException (WisepadUtils.getErrorMessage(context, 20005), 103, WisepadUtils.getErrorMessage(context, 20001));
			}
		}
		else
		{
			throw new ClientException (WisepadUtils.getErrorMessage(context, 20005), 103,WisepadUtils.getErrorMessage(context, 20001));
		}
		return errMsg ;
	}
	
	/**
	 * The request is sent here, but the reply arrives later through closeOnError. Any failure
	 * while building or sending the request is rethrown as NetworkException 104, with the original
	 * stack trace in its detail.
	 */
	public void sendLogin (String password, String userName, String providerName, boolean pinOption,MSWisepadController.NETWORK_SOURCE ntwksource) throws UnknownException, Exception
	{	
		this.providerName = providerName;
		
		if (responseListener == null) 
		{
			throw new ServerException (WisepadUtils.getErrorMessage(context, 20002), 101, WisepadUtils.getErrorMessage(context, 20001));
		}
		
		
		// Chooses the network source before anything is sent.
		WisepadUtils.resolveNetworkSource(context, ntwksource);/*setting the network source*/	
		
		
		try {
			// Stores the user name in a static field that other SDK code can read.
			SdkConfig.deviceSerial = userName ;
			// Values are joined into the XML as given, with no escaping.
			String cripData = "<zz>" + "<a>" + userName + "</a>" ;
			cripData += "<b>" + SdkConfig.deviceModel + "</b>";
			
			// A PIN login sends only a and b inside zz. Otherwise the OS, version and push id tags
			// c to e are added, with an empty e if no id was saved.
			if (!pinOption)
			{
				String os = DeviceInfo.getOsVersion() + "(" + "3.7.3" + ")" ;

				cripData += "<c>Android</c>";
				cripData += "<d>" + os + "</d>";

				SharedPreferences preferences = context.getSharedPreferences("mswipeprefrences", Context.MODE_PRIVATE);
				String gcmId = preferences.getString("GCMRegistrationId", "");  // return "" if there is no Id saved

				if (gcmId.length() != 0)
					cripData += "<e>" + gcmId + "</e>";
				else
					cripData += "<e></e>";
			}
			
			cripData += "</zz>";
			StringBuffer wm24Msg = new StringBuffer () ;
			
			// Password and device id are each encrypted on their own, and the whole zz block is
			// encrypted with mode 2 and placed in b/c.
			wm24Msg.append("<d act=\"wm24\"><a>");
			wm24Msg.append ("<b>" + WisepadUtils.encrypt(password) + "</b>");
			wm24Msg.append("<c>" + WisepadUtils.encrypt (DeviceInfo.getDeviceId()) + "</c>");
			
			if (!pinOption)
				wm24Msg.append("<d>" + WisepadUtils.encrypt ("Y") + "</d>");
			
			wm24Msg.append("</a>"); 
			
			wm24Msg.append("<b>"+"<c>" + WisepadUtils.encryptWithMode2(cripData, context) + "</c>"+"</b>");
			
			wm24Msg.append("</d>");
			String wm24Str = wm24Msg.toString();
			
				this.sendText(wm24Str);
			
		}
		catch (Exception e)
		{	
			e.printStackTrace();
			StringWriter writer =new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			NetworkException exception = new NetworkException (WisepadUtils.getErrorMessage(this.context, 20004), 104, WisepadUtils.getErrorMessage (this.context, 20001));
			String detail = writer.toString();
			exception.setDetail(detail);
			throw exception ;
		}

	}
	
	/**
	 * Receives the server reply or a close event from the base client. A non-empty closeReason is
	 * reported as the failure directly, with code as the error number (or "0") and responseMessage
	 * ignored. An empty closeReason means responseMessage holds a reply to decrypt, parse and
	 * check.
	 */
	@Override
	public void closeOnError (final String responseMessage, final String closeReason, final String code)
	{
		String message = closeReason ;
		String errorCode = "" ; 
		
		String errorNumber ; 
		if (code != null && code.length() > 0) {
			errorNumber = code;
			errorCode = WisepadUtils.getErrorMessage(context, 20037) ;
		}
		else
			errorNumber = "0";

		if (message.length() == 0)
		{
			try 
			{
				// Clearing here keeps tags from an earlier reply from leaking into this result.
				responseValues.clear();
				
				// Decrypt the response; on failure the appropriate exception is thrown,
				// an empty result means the decrypted message can be parsed
				message = decryptResponse (responseMessage);
				
				// Only continue with parseResponseXml if there was no error on the decrypting
				if (message.length() == 0)
				{
					// The decrypted message is held in the responseValues HashMap
					message = responseValues.get("TxMessage");
					
					if (message == null)
					{
						throw new ClientException (WisepadUtils.getErrorMessage (context, 20005), 103, WisepadUtils.getErrorMessage (context, 20001));
					}
					
					// Clears the map again so the decrypted text under TxMessage is not counted as
					// a tag; sendTimeoutError's size check relies on this.
					responseValues.clear ();
									
					message = parseResponseXml (message);
					
					// The a tag tells whether the server reported an error
					if (message.length() == 0)
					{
						message = sendTimeoutError();
						if (message.length() > 0)
							throw new ClientException (message, 100, WisepadUtils.getErrorMessage (context, 20001));
					}
				}
			}
			catch (ClientException exception)
			{
				errorNumber = "" + exception.getErrorNo();
				errorCode = exception.getErrorCode();
				message = exception.getMessage();
			}
			catch (NetworkException exception) 
			{
				errorNumber = "" + exception.getErrorNo();
				errorCode = exception.getErrorCode();
				message = exception.getMessage();
			}
			catch (Exception t)
			{					
				// Errors other than Client and Network exceptions, such as parser failures, all
				// map to number 101 and the same pair of stock texts.
				errorNumber = "101";
				errorCode = WisepadUtils.getErrorMessage (context, 20009) ;
				message = WisepadUtils.getErrorMessage (context, 20010) ;
			}	
		}
		
		// Posting through the main looper means the result is delivered on the UI thread,
		// whichever thread called this method.
		Handler handler = new Handler(context.getMainLooper());
		LoginResponseData mloginResponseData = null;
		// An empty message means a successful login. Any text, whether from closeReason or from
		// one of the exceptions above, means failure.
		if (message.length() > 0)
		{
			mloginResponseData = new LoginResponseData();
			mloginResponseData.setResponseStatus(false);
			
			String errMsg[] = null;
			
			try{
				// For example, "Invalid PIN~XYZ" gives the reason "Invalid PIN" and an OTP of
				// decrypt("XYZ"). A decryption failure is printed and the OTP is left unset.
				errMsg = message.split("\\~");
				message = errMsg[0] ;
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				if (errMsg != null && errMsg.length >= 2)
					mloginResponseData.setOTP(WisepadUtils.decrypt(errMsg[1]));
			}catch(Exception e){
				e.printStackTrace();
			}
			mloginResponseData.setResponseFailureReason(message);
			// If errorNumber is not an integer, the parse throws and the error code is also left
			// unset, because both setters share this try.
			try{
				if (errorNumber != null && errorNumber.length () > 0) 
					mloginResponseData.setErrorNo(Integer.parseInt (errorNumber));
				mloginResponseData.setErrorCode(errorCode);
				}catch(Exception e){}
		}
		else
		{
			mloginResponseData = new LoginResponseData ();
			mloginResponseData.setResponseStatus(true);
			// Boolean.valueOf below returns true only for "true" in any case; missing or other
			// values give false.
			String allowToChangepin = responseValues.get("b") == null ? "" :  responseValues.get("b");
			if (allowToChangepin != null && allowToChangepin.equalsIgnoreCase("true"))
				mloginResponseData.setFirstTimePasswordChanged(true);
			mloginResponseData.setImeiNo(SdkConfig.deviceModel);
			mloginResponseData.setFirstName(responseValues.get("c") == null ? "" : responseValues.get("c"));
			mloginResponseData.setReferenceId(responseValues.get("e") == null ? "" : responseValues.get("e"));
			mloginResponseData.setSessionTokeniser(responseValues.get("j") == null ? "" : responseValues.get("j"));
			mloginResponseData.setCurrency(responseValues.get("i") == null ? "" : responseValues.get("i"));
			mloginResponseData.setReceiptRequired (Boolean.valueOf (responseValues.get("g") == null ? "false" : responseValues.get("g")));
			mloginResponseData.setCashSaleEnabled (Boolean.valueOf (responseValues.get("h") == null ? "false" : responseValues.get("h")));
			mloginResponseData.setPreauthEnabled (Boolean.valueOf (responseValues.get("k") == null ? "false" : responseValues.get("k")));
			mloginResponseData.setRefundEnabled (Boolean.valueOf (responseValues.get("l") == null ? "false" : responseValues.get("l")));
			mloginResponseData.setSaleWithCashEnabled (Boolean.valueOf (responseValues.get("m") == null ? "false" : responseValues.get("m")));
			mloginResponseData.setEmiEnabled (Boolean.valueOf (responseValues.get("n") == null ? "false" : responseValues.get("n")));
			mloginResponseData.setVoidEnabled (Boolean.valueOf (responseValues.get("r") == null ? "false" : responseValues.get("r")));
			
			String tipAllowed =  responseValues.get("f") == null ? "" : responseValues.get("f");
						
			if (tipAllowed != null && tipAllowed.equalsIgnoreCase("true")) {
				mloginResponseData.setTipsRequired(true);
			}
			// Fees are read only when tag f is "true". For example, f=true, p="2.5" and q="abc"
			// give 2.5 percent, a tax of 0 and fees disabled, because a q parse failure turns fees
			// off. When f is not true, p and q are ignored.
			float convFeePercent = 0;
			float servTax = 0;
			
			String zPercent = responseValues.get("p") == null ? "0.0" : responseValues.get("p");
			String tServTax = responseValues.get("q") == null ? "0.0" : responseValues.get("q");
			
			Boolean cFeesEnabled = false;
			if (mloginResponseData.isTipsRequired())
			{
				try{ // sanity checking of values returned from server
					convFeePercent = Float.parseFloat(zPercent);
					if (convFeePercent > 0) 
						cFeesEnabled = true;
				}catch(Exception e){e.printStackTrace();}
	
				try
				{
					servTax = Float.parseFloat(tServTax);
				}
				catch(Exception e){cFeesEnabled = false; e.printStackTrace();}	
			}
			
			mloginResponseData.setConveniencePercentage(convFeePercent);
			mloginResponseData.setServiceTax(servTax);
			mloginResponseData.setConvenienceFeesEnabled (cFeesEnabled);
			mloginResponseData.setMerchantName(responseValues.get("s") == null ? "" : responseValues.get("s").trim());
			mloginResponseData.setMID(responseValues.get("t") == null ? "" : responseValues.get("t").trim());
			mloginResponseData.setTID(responseValues.get("u") == null ? "" : responseValues.get("u").trim());
			mloginResponseData.setMerchantAddress(responseValues.get("v") == null ? "" : responseValues.get("v").trim());
			mloginResponseData.setMerchantAccNo(responseValues.get("w") == null ? "" : responseValues.get("w").trim());
			
			String tTids = responseValues.get("x") == null ? "" : responseValues.get("x");
			// split drops trailing empty strings, so "A|B" and "|B" turn the flag on, while "A|",
			// "|" and "" give fewer than two parts and turn it off.
			String [] tBQRIds = tTids.split("\\|");
			
			if  (tBQRIds.length != 0 && tBQRIds.length >= 2) {
				if (tBQRIds[0].trim().length() == 0 && tBQRIds[1].trim().length() == 0) {
					mloginResponseData.setBQRIdsEnabled(false);
				} else {
					mloginResponseData.setBQRIdsEnabled(true);
				}
			} else {
				mloginResponseData.setBQRIdsEnabled(false);
			}
			
			mloginResponseData.setMCC(responseValues.get("y") == null ? "" : responseValues.get("y").trim());
			mloginResponseData.setCity (responseValues.get("z")== null ? "" : responseValues.get("z").trim());
			mloginResponseData.setCAATEnabled(Boolean.valueOf (responseValues.get("af") == null ? "false" :  responseValues.get("af")));
			mloginResponseData.setState(responseValues.get("aa") == null ? "" : responseValues.get("aa").trim());
			String  otpString= responseValues.get("ab") == null ? "" : responseValues.get("ab").trim();
			
			// These three fall back to "0" instead of "" when the tag is missing.
			mloginResponseData.setmDealerCode(responseValues.get("ac")== null ? "0" : responseValues.get("ac").trim());
			mloginResponseData.setmDealerName(responseValues.get("ad")== null ? "0" : responseValues.get("ad").trim());
			mloginResponseData.setmTypeFinancing(responseValues.get("ae")== null ? "0" : responseValues.get("ae").trim());
			mloginResponseData.setPinBasedLogin(Boolean.valueOf (responseValues.get("ag") == null ? "false" :  responseValues.get("ag")));
			
			mloginResponseData.setAdminUser(Boolean.valueOf (responseValues.get("ai") == null ? "false" :  responseValues.get("ai")));
			
			// ab carries an encrypted OTP; if decryption fails the OTP is left unset and the login
			// still succeeds.
			try{if (otpString.trim().length() > 0) {
				mloginResponseData.setOTP(WisepadUtils.decrypt(otpString));
			}}catch(Exception e){e.printStackTrace();}
			mloginResponseData.setMerchantBankName (responseValues.get("aj") == null ? "" : responseValues.get("aj").trim());
			mloginResponseData.setPostalCode(responseValues.get("ak") == null ? "" : responseValues.get("ak").trim());
			mloginResponseData.setGroupLoginUser (Boolean.valueOf (responseValues.get("al") == null ? "false" :  responseValues.get("al")));
			mloginResponseData.setPinBypass (Boolean.valueOf (responseValues.get("ah") == null ? "false" :  responseValues.get("ah")));
			// Only for this provider name is am stored as a product code; for every other provider
			// a non-blank am only sets the G2 flag.
			if (providerName.equalsIgnoreCase("bajaj")) {
				mloginResponseData.setmBusinessProductCode(responseValues.get("am") == null ? "" : responseValues.get("am"));
			} else {
				if (responseValues.get("am") != null && responseValues.get("am").toString().trim().length() != 0) {
					mloginResponseData.setG2User(true);
				} else {
					mloginResponseData.setG2User(Boolean.valueOf("false"));
				}
			}
			mloginResponseData.setBQREnabled(Boolean.valueOf (responseValues.get("an") == null ? "false" :  responseValues.get("an")));
			mloginResponseData.setWalletDetails(responseValues.get("as") == null ? "" : responseValues.get("as").trim());
			mloginResponseData.setMChargeEnabled(Boolean.valueOf (responseValues.get("av") == null ? "false" :  responseValues.get("av")));
			mloginResponseData.setMCardEnabled(Boolean.valueOf (responseValues.get("aw") == null ? "false" :  responseValues.get("aw")));
			
			mloginResponseData.setIFSCCode(responseValues.get("ax") == null ? "" : responseValues.get("ax").trim());
			mloginResponseData.setBankAccountNumber(responseValues.get("ay") == null ? "" : responseValues.get("ay").trim());
			mloginResponseData.setCountryCode(responseValues.get("az") == null ? "" : responseValues.get("az").trim());
			mloginResponseData.setSodexoEnabled(Boolean.valueOf (responseValues.get("ba") == null ? "false" :  responseValues.get("ba")));
			mloginResponseData.setVirtualPaymentId(responseValues.get("bb")== null ? "" : responseValues.get("bb").trim());
			mloginResponseData.setCustCode(responseValues.get("bh")== null ? "" : responseValues.get("bh").trim());
			mloginResponseData.setPayByLink(Boolean.valueOf (responseValues.get("bi") == null ? "false" :  responseValues.get("bi")));
			mloginResponseData.setPayByLinkBank(responseValues.get("bl")== null ? "" : responseValues.get("bl").trim());
		}
		// Hands this handler and the result to LoginResultPoster on the main thread. On failure,
		// only status, reason, OTP and error fields are set.
		handler.post(new LoginResultPoster (this, mloginResponseData));
	}
}
