/*
 * Acts as an entry activity that another app starts with an intent: the intent's MIME type names
 * an action, and its extras carry credentials, amounts and options. The activity always answers
 * with a result intent. On creation it shows a processing dialog and runs InitTask. InitTask's
 * onPostExecute reads the extras, stores gateway, network and printer settings in AppPreferences,
 * and then logs out, reuses a given reference id and session token, checks and authenticates the
 * credentials, or shows a login screen. A successful login reaches LoginResponseListener, which
 * saves the session and then either returns the token pair or calls dispatchIntentAction.
 * dispatchIntentAction checks the amount and starts the matching screen, and onActivityResult
 * chains any signature screen and relays the final result before finishing; requestType,
 * signatureRequired, controller and loadingDialog carry state between these steps.
 */
package com.mivanor.wisepad.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.LoginSessionManager;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleSignatureActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSEMICardSaleActivity;
import com.mivanor.wisepad.sdk.view.cardsale.MSEmiListView;
import com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleActivity;
import com.mivanor.wisepad.sdk.view.cashorbanksale.MSCashSaleSignatureView;
import com.mivanor.wisepad.sdk.view.changepin.MSChangePinActivity;
import com.mivanor.wisepad.sdk.view.lasttransaction.MSLastTransactionActivity;
import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;
import com.mivanor.wisepad.sdk.view.login.ProcessingActivity;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleActivity;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleTxtDetailsActivity;

/**
 * Failure results sent to the caller use the extras status, statusMessage and errMsg. Results from
 * child screens are either passed on exactly as received or rebuilt from a chosen set of keys.
 */
public class MSAARHandlerActivity extends Activity {

	/**
	 * Records which login path is running. After a successful login, LoginResponseListener uses it
	 * to decide between returning the token pair (REQUESTTYPE_LOGIN) and going on to
	 * dispatchIntentAction (any other value).
	 */
	public enum RequestType {

		REQUESTTYPE_NO_TASK,
		REQUESTTYPE_LOGIN,
		REQUESTTYPE_LOGIN_UI,
		REQUESTTYPE_CARDSALE,
		REQUESTTYPE_CARDSALE_SIGNATURE,

	}

	/**
	 * Starts as REQUESTTYPE_NO_TASK, and onPostExecute sets it only on the LoginAction and
	 * LoginActionUI paths. When the stored-credential branch authenticates, it stays NO_TASK, so a
	 * successful login goes on to the requested action.
	 */
	public RequestType requestType = RequestType.REQUESTTYPE_NO_TASK;

	/**
	 * Filled from the username and password extras in onPostExecute, with an empty string when
	 * absent. authenticateMerchant sends them to the controller and saveLoginSession stores them.
	 */
	private String username;
	private String password;
	/**
	 * Read from the production extra, default false. It chooses the PRODUCTION or LABS gateway and
	 * is forwarded to the card-type sale screens as the production extra.
	 */
	private boolean production;
	/**
	 * Created in onPostExecute before either branch that can call authenticate.
	 * authenticateMerchant hands it to the controller.
	 */
	private LoginResponseListener responseListener = null;
	/**
	 * Reference id and session token given by the caller. When both are non-empty they are stored
	 * and login is skipped.
	 */
	private String referenceId;
	private String sessionTokeniser;
	/**
	 * Defaults to sim when the extra is absent.
	 */
	private String networkSourceType;
	/**
	 * Set from isSignatureRequired in dispatchIntentAction before any sale screen starts.
	 * onActivityResult reads it to decide whether a card, cash-at-POS, preauth or brand EMI result
	 * goes on to the signature screen.
	 */
	private boolean signatureRequired = false;

	/**
	 * Obtained in onPostExecute. authenticateMerchant logs in through it, and the login listener
	 * stops its gateway connection once the reply arrives.
	 */
	private MSWisepadController controller = null;

	/**
	 * Holds the dialog currently shown, or null. Each place that dismisses it also clears it, so a
	 * later dismissal finds null and skips.
	 */
	private ProcessingDialog loadingDialog = null;

	/**
	 * doInBackground does no work, so this task only defers the setup below to onPostExecute. That
	 * method runs on the main thread after onCreate has returned, where it can start activities,
	 * show dialogs and call finish.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {
		final MSAARHandlerActivity activity = MSAARHandlerActivity.this;
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// The intent's MIME type names the requested action. It is compared ignoring case here
			// and again in dispatchIntentAction.
			String type = getIntent().getType();
			// Each missing string extra becomes an empty string, so the length checks below need
			// no null checks.
			referenceId = ((getIntent().getStringExtra("refrenceId") == null) ? "" : getIntent().getStringExtra("refrenceId"));
			sessionTokeniser = ((getIntent().getStringExtra("sessionTokeniser") == null) ? "" : getIntent().getStringExtra("sessionTokeniser"));
			username = ((getIntent().getStringExtra("username") == null) ? "" : getIntent().getStringExtra("username"));
			password = ((getIntent().getStringExtra("password") == null) ? "" : getIntent().getStringExtra("password"));
			networkSourceType = ((getIntent().getStringExtra("networkSourceType") == null) ? "sim" : getIntent().getStringExtra("networkSourceType"));
			production = getIntent().getBooleanExtra("production", false);
			// Both printer flags default to false and are stored in AppPreferences a few lines
			// below.
			boolean isPrinterSupported = getIntent().getBooleanExtra("isPrinterSupported", false);
			boolean isPrintSignatureOnReceipt = getIntent().getBooleanExtra("isPrintSignatureOnReceipt", false);

			// Example: with no production extra the value is false and the LABS environment is
			// stored.
			if(production)
				AppPreferences.setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION);
			else
				AppPreferences.setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT.LABS);

			// Matching ignores case, so WiFi or WIFI chooses WIFI. Any value other than sim or
			// wifi falls back to SIM.
			if(networkSourceType.equalsIgnoreCase("sim"))
				AppPreferences.setNetworkSource(MSWisepadController.NETWORK_SOURCE.SIM);
			else
				if(networkSourceType.equalsIgnoreCase("wifi"))
					AppPreferences.setNetworkSource(MSWisepadController.NETWORK_SOURCE.WIFI);
				else
					AppPreferences.setNetworkSource(MSWisepadController.NETWORK_SOURCE.SIM);

			// The controller is built from the environment and network source read back from
			// AppPreferences, so the writes above must come before this call.
			controller = MSWisepadController.getSharedMSWisepadController(MSAARHandlerActivity.this, AppPreferences.getGatewayEnvironment(),
					AppPreferences.getNetworkSource(), null);
			responseListener = new LoginResponseListener();

			// The printer support and signature-printing flags are stored on every launch, before
			// any action branch runs.
			AppPreferences.setPrinterSupport(isPrinterSupported);
			AppPreferences.setPrintSignature(isPrintSignatureOnReceipt);

			// Logout is checked first and needs no credentials. ProcessingActivity runs under
			// request code 4040022, whose result is relayed to the caller unchanged.
			if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.LogOut")))
			{
				Intent intentPrcess = new Intent(MSAARHandlerActivity.this, ProcessingActivity.class);
				startActivityForResult(intentPrcess, 4040022);
			}
			else
				if(referenceId.length() > 0 && sessionTokeniser.length() > 0)
				{
					// A caller that already holds a reference id and session token skips login:
					// both are stored and the action runs at once. Both values must be non-empty;
					// if only one is given, the credential checks below run instead.
					AppPreferences.setReferenceId(referenceId);
					AppPreferences.setSessionToken(sessionTokeniser);
					dispatchIntentAction();
				}
				else
					if(username.length() > 0 && password.length() > 0)
					{
						// The credential checks run in order, and the first failure cancels with
						// its message in both statusMessage and errMsg. Example: user id
						// 0123456789 has ten characters, so it passes the length check and then
						// fails the leading-zero check.
						if(username.length() < 10)
						{
							Intent intent = new Intent();
							intent.putExtra("status", false);
							intent.putExtra("statusMessage", getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters));
							intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters));
							setResult(Activity.RESULT_CANCELED, intent);
							finish();
						}
						else
							if(username.startsWith("0"))
							{
								Intent intent = new Intent();
								intent.putExtra("status", false);
								intent.putExtra("statusMessage", getString(R.string.apkhandler_activity_user_id_cannot_start_with_0));
								intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_user_id_cannot_start_with_0));
								setResult(Activity.RESULT_CANCELED, intent);
								finish();
							}
							else
							{
								// Passwords shorter than six characters, including an empty one,
								// are rejected here.
								if(password.length() == 0 || password.length() < 6)
								{
									Intent intent = new Intent();
									intent.putExtra("status", false);
									intent.putExtra("statusMessage", getResources().getString(R.string.apkhandler_activity_minimum_length_password_should_be_6_characters));
									intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_minimum_length_password_should_be_6_characters));
									setResult(Activity.RESULT_CANCELED, intent);
									finish();
								}
								else
								{
									// LoginAction authenticates without any further screen. On
									// success the listener returns the reference id and session
									// token instead of running another action.
									if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.LoginAction")))
									{
										requestType = RequestType.REQUESTTYPE_LOGIN;
										authenticate();
									}
									else
										if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.LoginActionUI")))
										{
											// LoginActionUI hands the credentials to
											// MSLoginActivity under request code 4040011, and that
											// screen's result is relayed to the caller unchanged.
											requestType = RequestType.REQUESTTYPE_LOGIN_UI;
											Intent intent = new Intent(MSAARHandlerActivity.this, MSLoginActivity.class);
											intent.putExtra("username", username);
											intent.putExtra("password", password);
											startActivityForResult(intent, 4040011);
										}
										else
											if(AppPreferences.getUserId().length() != 0 && AppPreferences.getUserPassword().length() != 0 &&
													AppPreferences.getReferenceId().length() != 0 && AppPreferences.getSessionToken().length() != 0)
											{
												// For any other action, credentials saved by an
												// earlier login are compared with the given ones,
												// and only when user id, password, reference id and
												// session token are all stored. A difference in user
												// id or password asks the user before going on; an
												// exact match reuses the stored session and
												// dispatches straight away.
												if(!(AppPreferences.getUserId().equals(username) && AppPreferences.getUserPassword().equals(password)))
												{
													Dialog dialog = WisepadUtils.createDialogWithButtons(
															MSAARHandlerActivity.this,
															getResources().getString(R.string.mswipe),
															"the change in userid or password detected for authentication, do you wish to continue with the new login credentials?",
															WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION,
															getString(R.string.yes), getString(R.string.no));

													// The yes layout gets DialogDismissListener and the
													// no layout gets CancelTransactionListener, each
													// built with this task and the dialog.
													RelativeLayout buttonLayoutYes = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes);
													RelativeLayout buttonLayoutNo = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no);

													DialogDismissListener listener = new DialogDismissListener(this, dialog);
													CancelTransactionListener listenerCancel = new CancelTransactionListener(this, dialog);

													buttonLayoutYes.setOnClickListener(listener);
													buttonLayoutNo.setOnClickListener(listenerCancel);

													// Nothing else runs from this task after the dialog
													// is shown; the flow continues only from its button
													// listeners.
													dialog.show();
												}
												else
												{
													dispatchIntentAction();
												}
											}
											else
											{
												// No complete stored session exists, so login runs.
												// requestType is left as NO_TASK, so a successful
												// login leads on to dispatchIntentAction.
												authenticate();
											}
								}
							}
					}
					else
					{
						// Reached when the username or password extra is missing or empty.
						Intent intent = new Intent();
						intent.putExtra("status", false);
						intent.putExtra("statusMessage", "invalid user credentials");
						intent.putExtra("errMsg", "invalid user credentials");
						setResult(Activity.RESULT_CANCELED,intent);
						finish();
					}
		}
	}

	/**
	 * Receives the controller's reply to authenticateMerchant and ends the login step, with either
	 * a result to the caller or the next action.
	 */
	class LoginResponseListener implements MSWisepadControllerResponseListener
	{
		final MSAARHandlerActivity activity = MSAARHandlerActivity.this;

		public LoginResponseListener()
		{

		}

		@Override
		public void onReponseData(MSDataStore dataStore)
		{

			// The authenticating dialog is closed before any result is set or any next screen
			// starts.
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}


			try
			{
				// The gateway connection is stopped once the login reply arrives. Any exception
				// from stopping it is ignored, so the reply is still handled.
				if(controller != null)
					controller.stopMSGatewayConnection();
			}
			catch (Exception e)
			{

			}

			// The cast to LoginResponseData holds because authenticateMerchant is the only call in
			// this class that passes this listener to the controller.
			final LoginResponseData response = (LoginResponseData) dataStore;
			if(response.getResponseStatus())
			{
				// The session is saved before branching, so a later launch with the same
				// credentials can take the stored-session path and skip login.
				saveLoginSession(response);
				if(requestType == RequestType.REQUESTTYPE_LOGIN)
				{
					// A successful LoginAction returns the keys status, Reference_Id and
					// Session_Tokeniser with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("Reference_Id", response.getReferenceId());
					intent.putExtra("Session_Tokeniser", response.getSessionTokeniser());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else
				{
					// Every other login path goes on to the requested action after a 3000
					// millisecond delay posted through a Handler.
					final Handler myHandler = new Handler();
					Runnable myRunnable = new Runnable() {
						public void run() {
							dispatchIntentAction();
						}
					};
					myHandler.postDelayed(myRunnable, 3000);
				}
			}
			else
			{

				// The server's failure reason is returned in both statusMessage and errMsg with
				// RESULT_CANCELED.
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", response.getResponseFailureReason());
				intent.putExtra("errMsg", response.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	/**
	 * Routes each child screen's result by its request code. Login, signature, last-transaction,
	 * void-details, cash-signature, change-password and logout results are relayed unchanged.
	 * Card-type sales either go on to a signature screen or are rebuilt from chosen keys, and void
	 * and cash or bank sales start a second screen first. A code not listed here sets no result
	 * and leaves this activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data)
	{
		super.onActivityResult(requestCode, resultCode, Data);
		///// Log In Activity Result
		if(requestCode == 4040011)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				setResult(resultCode, Data);
				finish();
			}
			else
			{
				setResult(resultCode, Data);
				finish();
			}
		}

		///// MSCardSaleAvtivity Result
		else
			if(requestCode == 4040012)
			{
				// These branches read extras from Data directly, so the child screen must return a
				// result intent. status and statusMessage are read before the result code is
				// checked because both outcomes send them back.
				boolean stat = Data.getBooleanExtra("status", false);
				String statusMessage = Data.getStringExtra("statusMessage");
				if(resultCode == Activity.RESULT_OK)
				{
					// When a signature is required, the serialized cardSaleResponseData goes to
					// MSCardSaleSignatureActivity under 4040013, and that screen's result later
					// reaches the caller unchanged.
					if(signatureRequired)
					{
						Intent respIntent = new Intent(MSAARHandlerActivity.this, MSCardSaleSignatureActivity.class);
						respIntent.putExtra("Title", "card sale");
						respIntent.putExtra("cardSaleResponseData", Data.getSerializableExtra("cardSaleResponseData"));
						MSAARHandlerActivity.this.startActivityForResult(respIntent, 4040013);
					}
					else
					{
						// Without a signature, only RRNo, AuthCode, TVR, TSI and receiptDetail are
						// copied across, together with status, statusMessage and a fixed title.
						// Any other extras from the child are dropped.
						final String rrnNo = Data.getExtras().getString("RRNo");
						final String authcode = Data.getExtras().getString("AuthCode");
						final String tvr = Data.getExtras().getString("TVR");
						final String tsi = Data.getExtras().getString("TSI");
						final String receiptDetails = Data.getExtras().getString("receiptDetail");
						Intent respIntent = new Intent();
						respIntent.putExtra("status", stat);
						respIntent.putExtra("statusMessage", statusMessage);
						respIntent.putExtra("Title", "card sale");
						respIntent.putExtra("RRNo", rrnNo);
						respIntent.putExtra("AuthCode", authcode);
						respIntent.putExtra("TVR", tvr);
						respIntent.putExtra("TSI", tsi);
						respIntent.putExtra("receiptDetail", receiptDetails);
						setResult(Activity.RESULT_OK, respIntent);
						finish();
					}
				}
				else
				{
					// On failure the caller gets status, statusMessage, errMsg and errNo with
					// RESULT_CANCELED, whatever failure code the child returned.
					Intent respIntent = new Intent();
					respIntent.putExtra("status", stat);
					respIntent.putExtra("statusMessage", statusMessage);
					respIntent.putExtra("errMsg", Data.getExtras().getString("errMsg"));
					respIntent.putExtra("errNo", Data.getExtras().getString("errNo"));
					setResult(Activity.RESULT_CANCELED, respIntent);
					finish();
				}
			}


			///// Cash at POS Result
			else
				if(requestCode == 4040025)
				{
					// Cash-at-POS result from MSCardSaleActivity started with isSaleWithCash. It
					// is handled like the card sale, except that its failure result carries no
					// errNo.
					boolean stat = Data.getBooleanExtra("status", false);
					String statusMessage = Data.getStringExtra("statusMessage");
					if(resultCode == Activity.RESULT_OK)
					{
						if(signatureRequired)
						{
							Intent respIntent = new Intent(MSAARHandlerActivity.this, MSCardSaleSignatureActivity.class);
							respIntent.putExtra("Title", "cash at pos");
							respIntent.putExtra("cardSaleResponseData", Data.getSerializableExtra("cardSaleResponseData"));
							MSAARHandlerActivity.this.startActivityForResult(respIntent, 4040013);
						}
						else
						{
							final String rrnNo = Data.getExtras().getString("RRNo");
							final String authcode = Data.getExtras().getString("AuthCode");
							final String tvr = Data.getExtras().getString("TVR");
							final String tsi = Data.getExtras().getString("TSI");
							final String receiptDetails = Data.getExtras().getString("receiptDetail");
							Intent respIntent = new Intent();
							respIntent.putExtra("status", stat);
							respIntent.putExtra("statusMessage", statusMessage);
							respIntent.putExtra("Title", "cash at pos");
							respIntent.putExtra("RRNo", rrnNo);
							respIntent.putExtra("AuthCode", authcode);
							respIntent.putExtra("TVR", tvr);
							respIntent.putExtra("TSI", tsi);
							respIntent.putExtra("receiptDetail", receiptDetails);
							setResult(Activity.RESULT_OK, respIntent);
							finish();
						}
					}
					else
					{
						Intent respIntent = new Intent();
						respIntent.putExtra("status", stat);
						respIntent.putExtra("statusMessage", statusMessage);
						respIntent.putExtra("errMsg", Data.getExtras().getString("errMsg"));
						setResult(Activity.RESULT_CANCELED, respIntent);
						finish();
					}
				}

				else
					if(requestCode == 4040026)
					{
						// Preauth result from MSCardSaleActivity started with isPreauthSale,
						// handled the same way as the card sale.
						boolean stat = Data.getBooleanExtra("status", false);
						String statusMessage = Data.getStringExtra("statusMessage");
						if(resultCode == Activity.RESULT_OK)
						{
							if(signatureRequired)
							{
								Intent respIntent = new Intent(MSAARHandlerActivity.this, MSCardSaleSignatureActivity.class);
								respIntent.putExtra("Title", "preauth sale");
								respIntent.putExtra("cardSaleResponseData", Data.getSerializableExtra("cardSaleResponseData"));
								MSAARHandlerActivity.this.startActivityForResult(respIntent, 4040013);
							}
							else
							{
								final String rrnNo = Data.getExtras().getString("RRNo");
								final String authcode = Data.getExtras().getString("AuthCode");
								final String tvr = Data.getExtras().getString("TVR");
								final String tsi = Data.getExtras().getString("TSI");
								final String receiptDetails = Data.getExtras().getString("receiptDetail");
								Intent respIntent = new Intent();
								respIntent.putExtra("status", stat);
								respIntent.putExtra("statusMessage", statusMessage);
								respIntent.putExtra("Title", "preuath sale");
								respIntent.putExtra("RRNo", rrnNo);
								respIntent.putExtra("AuthCode", authcode);
								respIntent.putExtra("TVR", tvr);
								respIntent.putExtra("TSI", tsi);
								respIntent.putExtra("receiptDetail", receiptDetails);
								setResult(Activity.RESULT_OK, respIntent);
								finish();
							}
						}
						else
						{
							Intent respIntent = new Intent();
							respIntent.putExtra("status", stat);
							respIntent.putExtra("statusMessage", statusMessage);
							respIntent.putExtra("errMsg", Data.getExtras().getString("errMsg"));
							respIntent.putExtra("errNo", Data.getExtras().getString("errNo"));
							setResult(Activity.RESULT_CANCELED, respIntent);
							finish();
						}
					}
					///// MSEMICardSaleActivity Result
					else
						if(requestCode == 4040027)
						{
							// Brand EMI result from MSEMICardSaleActivity. Bank EMI results arrive
							// under 4040013 instead, as chosen in dispatchIntentAction.
							boolean stat = Data.getBooleanExtra("status", false);
							String statusMessage = Data.getStringExtra("statusMessage");
							if(resultCode == Activity.RESULT_OK)
							{
								if(signatureRequired)
								{
									Intent respIntent = new Intent(MSAARHandlerActivity.this, MSCardSaleSignatureActivity.class);
									respIntent.putExtra("Title", "emi sale");
									respIntent.putExtra("cardSaleResponseData", Data.getSerializableExtra("cardSaleResponseData"));
									MSAARHandlerActivity.this.startActivityForResult(respIntent, 4040013);
								}
								else
								{
									final String rrnNo = Data.getExtras().getString("RRNo");
									final String authcode = Data.getExtras().getString("AuthCode");
									final String tvr = Data.getExtras().getString("TVR");
									final String tsi = Data.getExtras().getString("TSI");
									final String receiptDetails = Data.getExtras().getString("receiptDetail");
									Intent respIntent = new Intent();
									respIntent.putExtra("status", stat);
									respIntent.putExtra("statusMessage", statusMessage);
									respIntent.putExtra("Title", "emi sale");
									respIntent.putExtra("RRNo", rrnNo);
									respIntent.putExtra("AuthCode", authcode);
									respIntent.putExtra("TVR", tvr);
									respIntent.putExtra("TSI", tsi);
									respIntent.putExtra("receiptDetail", receiptDetails);
									setResult(Activity.RESULT_OK, respIntent);
									finish();
								}
							}
							else
							{
								Intent respIntent = new Intent();
								respIntent.putExtra("status", stat);
								respIntent.putExtra("statusMessage", statusMessage);
								respIntent.putExtra("errMsg", Data.getExtras().getString("errMsg"));
								respIntent.putExtra("errNo", Data.getExtras().getString("errNo"));
								setResult(Activity.RESULT_CANCELED, respIntent);
								finish();
							}
						}
						///// MSCardSaleSignatureActivity Result
						else
							if(requestCode == 4040013)
							{
								// Final result of the signature screen or of the bank EMI options
								// screen, passed to the caller as received.
								if(resultCode == Activity.RESULT_OK)
								{
									setResult(resultCode, Data);
									finish();
								}
								else
								{
									setResult(resultCode, Data);
									finish();
								}
							}

							///// MSLastTransactionActivity Result
							else
								if(requestCode == 4040015)
								{
									// Last-transaction result, passed through with its own code
									// and data.
									if(resultCode == Activity.RESULT_OK)
									{
										setResult(resultCode, Data);
										finish();
									}
									else
									{
										setResult(resultCode, Data);
										finish();
									}
								}

								///// MSVoidSaleActivity Result
								else
									if(requestCode == 4040018)
									{
										// A successful void lookup opens
										// MSVoidSaleTxtDetailsActivity under 4040019 with the
										// transaction fields copied from Data. status is set to
										// true for that screen; on failure the lookup result goes
										// straight to the caller.
										if(resultCode == Activity.RESULT_OK)
										{
											Intent respIntent = new Intent(MSAARHandlerActivity.this, MSVoidSaleTxtDetailsActivity.class);
											respIntent.putExtra("status", true);
											respIntent.putExtra("trxDate", Data.getStringExtra("trxDate"));
											respIntent.putExtra("formatedDate", Data.getStringExtra("formatedDate"));
											respIntent.putExtra("stanId", Data.getStringExtra("stanId"));
											respIntent.putExtra("voucherNo", Data.getStringExtra("voucherNo"));
											respIntent.putExtra("cardNo", Data.getStringExtra("cardNo"));
											respIntent.putExtra("trxAmnt", Data.getStringExtra("trxAmnt"));
											respIntent.putExtra("authCode", Data.getStringExtra("authCode"));
											respIntent.putExtra("rrNo", Data.getStringExtra("rrNo"));
											MSAARHandlerActivity.this.startActivityForResult(respIntent, 4040019);
										}
										else
										{
											setResult(resultCode, Data);
											finish();
										}
									}

									///// MSVoidSaleTxtDetailsAvtivity Result
									else
										if(requestCode == 4040019)
										{
											// Result of the void details screen, passed through.
											if(resultCode == Activity.RESULT_OK)
											{
												setResult(resultCode, Data);
												finish();
											}
											else
											{
												setResult(resultCode, Data);
												finish();
											}
										}

										///// MSCashSaleActivity Result
										else
											if(requestCode == 4040016)
											{
												// A completed cash sale moves on to
												// MSCashSaleSignatureView whatever signatureRequired
												// holds. The new intent copies every extra of Data
												// and only changes its target class.
												if(resultCode == Activity.RESULT_OK)
												{
													Intent respIntent = new Intent(Data);
													respIntent.setClass(MSAARHandlerActivity.this, MSCashSaleSignatureView.class);
													startActivityForResult(respIntent, 4040024);
												}
												else
												{
													setResult(resultCode, Data);
													finish();
												}
											}


											///// MSCashSaleActivity Result 2
											else
												if(requestCode == 4040017)
												{
													// Bank sale result, handled the same way as the cash
													// sale above.
													if(resultCode == Activity.RESULT_OK)
													{
														Intent respIntent = new Intent(Data);
														respIntent.setClass(MSAARHandlerActivity.this, MSCashSaleSignatureView.class);
														startActivityForResult(respIntent, 4040024);
													}
													else
													{
														setResult(resultCode, Data);
														finish();
													}
												}


												///// MSCashSalesignatureView Result
												else
													if(requestCode == 4040024)
													{
														// Result of the cash signature view, relayed for
														// both cash and bank sales.
														if(resultCode == Activity.RESULT_OK)
														{
															setResult(resultCode, Data);
															finish();
														}
														else
														{
															setResult(resultCode, Data);
															finish();
														}
													}


													///// MSChangePinActivity Result
													else
														if(requestCode == 4040023)
														{
															// Change-password result, passed through.
															if(resultCode == Activity.RESULT_OK)
															{
																setResult(resultCode, Data);
																finish();
															}
															else
															{
																setResult(resultCode, Data);
																finish();
															}
														}

														///// Log out Result
														else
															if(requestCode == 4040022)
															{
																// The logout result is returned with whatever code
																// it carries.
																setResult(resultCode, Data);
																finish();
															}
	}

	/**
	 * The processing dialog appears at once and stays up until the login reply arrives, a child
	 * screen pauses this activity, or dispatchIntentAction closes it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadingDialog = null;
		loadingDialog = new ProcessingDialog(this, getResources().getString(R.string.loginactivity_login), getString(R.string.processing));
		loadingDialog.show();

		// SDK configuration and typefaces are loaded before any child screen can start.
		SdkConfig.getInstance().init(this);
		SdkConfig.getInstance().loadTypefaces();

		// If the orientation extra is missing, the null value throws inside the try and the
		// orientation stays as it is. Values other than portrait or landscape also leave it
		// unchanged.
		try {
			if(getIntent().getStringExtra("orientation").equalsIgnoreCase("portrait"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				if(getIntent().getStringExtra("orientation").equalsIgnoreCase("landscape"))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} catch (Exception e) {}

		setContentView(R.layout.ms_layout_apkkit_dummy);

		// Execution is started last so that onPostExecute, which reads the intent and may call
		// finish, runs only after onCreate has finished.
		new InitTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Runs the requested action once a session exists. It reads signatureRequired and then matches
	 * the MIME type. Each sale type first rejects an empty amount, or one below 1, with a
	 * minimum-amount message, then starts its screen with the request code that onActivityResult
	 * expects. A null or unmatched type starts nothing and sets no result.
	 */
	final void dispatchIntentAction() {

		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}


		String type = getIntent().getType();

		signatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);

		if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.CardSaleAction")))
		{
			// Card sale reads its amount from Amount. An empty value and a value below 1 give the
			// same error.
			String amount = (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount");

			// The message template is filled with SdkConfig.currencyCode.
			String minAmount = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),SdkConfig.currencyCode);
			if (amount.length() == 0)
			{

				Intent respIntent = new Intent();
				respIntent.putExtra("status", false);
				respIntent.putExtra("statusMessage", minAmount);
				respIntent.putExtra("errMsg", minAmount);
				setResult(Activity.RESULT_CANCELED, respIntent);
				finish();
			}
			else
			if (isBelowMinimumAmount(amount))
			{

				Intent respIntent = new Intent();
				respIntent.putExtra("status", false);
				respIntent.putExtra("statusMessage", minAmount);
				respIntent.putExtra("errMsg", minAmount);
				setResult(Activity.RESULT_CANCELED, respIntent);
				finish();
			}
			else
			{
				String title = getIntent().getStringExtra("title");
				// Caller keys are renamed for the sale screen, for example Amount to amount and
				// MailId to mailId. Each absent value is sent as an empty string.
				Intent intent = new Intent(MSAARHandlerActivity.this, MSCardSaleActivity.class);
				intent.putExtra("amount", (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount"));
				intent.putExtra("mailId", (getIntent().getStringExtra("MailId") == null) ? "" : getIntent().getStringExtra("MailId"));
				intent.putExtra("mobileNumber", (getIntent().getStringExtra("MobileNumber") == null) ? "" : getIntent().getStringExtra("MobileNumber"));
				intent.putExtra("reciept", (getIntent().getStringExtra("Reciept") == null) ? "" : getIntent().getStringExtra("Reciept"));
				intent.putExtra("notes", (getIntent().getStringExtra("Notes") == null) ? "" : getIntent().getStringExtra("Notes"));
				intent.putExtra("production", production);
				// A missing or empty title falls back to card sale.
				if(title != null && title.length() > 0)
					intent.putExtra("title", title);
				else
					intent.putExtra("title", "card sale");
				// extra1 to extra10 are forwarded under the same names, with empty strings when
				// absent.
				intent.putExtra("extra1", (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1"));
				intent.putExtra("extra2", (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2"));
				intent.putExtra("extra3", (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3"));
				intent.putExtra("extra4", (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4"));
				intent.putExtra("extra5", (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5"));
				intent.putExtra("extra6", (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6"));
				intent.putExtra("extra7", (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7"));
				intent.putExtra("extra8", (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8"));
				intent.putExtra("extra9", (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9"));
				intent.putExtra("extra10", (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10"));
				intent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));


				// Request code 4040012 routes this screen's result to the card-sale branch of
				// onActivityResult.
				startActivityForResult(intent, 4040012);
		}
		}
		else
			if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.CashAtPosAction")))
			{
				// Cash at POS takes its amount from cashAmount instead of Amount, and forwards it
				// under the same key with isSaleWithCash set.
				String amount = (getIntent().getStringExtra("cashAmount") == null) ? "" : getIntent().getStringExtra("cashAmount");

				String minAmount = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),SdkConfig.currencyCode);
				if (amount.length() == 0)
				{

					Intent respIntent = new Intent();
					respIntent.putExtra("status", false);
					respIntent.putExtra("statusMessage", minAmount);
					respIntent.putExtra("errMsg", minAmount);
					setResult(Activity.RESULT_CANCELED, respIntent);
					finish();
				}
				else
				if (isBelowMinimumAmount(amount))
				{

					Intent respIntent = new Intent();
					respIntent.putExtra("status", false);
					respIntent.putExtra("statusMessage", minAmount);
					respIntent.putExtra("errMsg", minAmount);
					setResult(Activity.RESULT_CANCELED, respIntent);
					finish();
				}
				else
				{
					String title = getIntent().getStringExtra("title");
					Intent intent = new Intent(MSAARHandlerActivity.this, MSCardSaleActivity.class);
					intent.putExtra("isSaleWithCash", true);
					intent.putExtra("cashAmount", (getIntent().getStringExtra("cashAmount") == null) ? "" : getIntent().getStringExtra("cashAmount"));
					intent.putExtra("mailId", (getIntent().getStringExtra("MailId") == null) ? "" : getIntent().getStringExtra("MailId"));
					intent.putExtra("mobileNumber", (getIntent().getStringExtra("MobileNumber") == null) ? "" : getIntent().getStringExtra("MobileNumber"));
					intent.putExtra("reciept", (getIntent().getStringExtra("Reciept") == null) ? "" : getIntent().getStringExtra("Reciept"));
					intent.putExtra("notes", (getIntent().getStringExtra("Notes") == null) ? "" : getIntent().getStringExtra("Notes"));
					intent.putExtra("production", production);
					intent.putExtra("title", getIntent().getStringExtra("title"));
					// A missing or empty title falls back to cash at pos.
					if(title != null && title.length() > 0)
						intent.putExtra("title", title);
					else
						intent.putExtra("title", "cash at pos");
					intent.putExtra("extra1", (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1"));
					intent.putExtra("extra2", (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2"));
					intent.putExtra("extra3", (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3"));
					intent.putExtra("extra4", (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4"));
					intent.putExtra("extra5", (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5"));
					intent.putExtra("extra6", (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6"));
					intent.putExtra("extra7", (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7"));
					intent.putExtra("extra8", (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8"));
					intent.putExtra("extra9", (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9"));
					intent.putExtra("extra10", (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10"));
					intent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));


					// The result arrives under 4040025.
					startActivityForResult(intent, 4040025);
				}
			}
			else
				if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.PreauthAction")))
				{
					// Preauth reads Amount and marks the card-sale screen with isPreauthSale.
					String amount = (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount");

					String minAmount = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),SdkConfig.currencyCode);
					if (amount.length() == 0)
					{

						Intent respIntent = new Intent();
						respIntent.putExtra("status", false);
						respIntent.putExtra("statusMessage", minAmount);
						respIntent.putExtra("errMsg", minAmount);
						setResult(Activity.RESULT_CANCELED, respIntent);
						finish();
					}
					else
					if (isBelowMinimumAmount(amount))
					{

						Intent respIntent = new Intent();
						respIntent.putExtra("status", false);
						respIntent.putExtra("statusMessage", minAmount);
						respIntent.putExtra("errMsg", minAmount);
						setResult(Activity.RESULT_CANCELED, respIntent);
						finish();
					}
					else
					{
						String title = getIntent().getStringExtra("title");
						Intent intent = new Intent(MSAARHandlerActivity.this, MSCardSaleActivity.class);
						intent.putExtra("isPreauthSale", true);
						intent.putExtra("amount", (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount"));
						intent.putExtra("mailId", (getIntent().getStringExtra("MailId") == null) ? "" : getIntent().getStringExtra("MailId"));
						intent.putExtra("mobileNumber", (getIntent().getStringExtra("MobileNumber") == null) ? "" : getIntent().getStringExtra("MobileNumber"));
						intent.putExtra("reciept", (getIntent().getStringExtra("Reciept") == null) ? "" : getIntent().getStringExtra("Reciept"));
						intent.putExtra("notes", (getIntent().getStringExtra("Notes") == null) ? "" : getIntent().getStringExtra("Notes"));
						intent.putExtra("production", production);
						intent.putExtra("title", getIntent().getStringExtra("title"));
						// A missing or empty title falls back to preauth sale.
						if(title != null && title.length() > 0)
							intent.putExtra("title", title);
						else
							intent.putExtra("title", "preauth sale");
						intent.putExtra("extra1", (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1"));
						intent.putExtra("extra2", (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2"));
						intent.putExtra("extra3", (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3"));
						intent.putExtra("extra4", (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4"));
						intent.putExtra("extra5", (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5"));
						intent.putExtra("extra6", (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6"));
						intent.putExtra("extra7", (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7"));
						intent.putExtra("extra8", (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8"));
						intent.putExtra("extra9", (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9"));
						intent.putExtra("extra10", (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10"));
						intent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));


						// The result arrives under 4040026.
						startActivityForResult(intent, 4040026);
				}
				}
				else
					if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.EmiAction")))
					{
						// EMI takes its amount from EmiAmount and forwards it as both emiAmount
						// and amount.
						String amount = (getIntent().getStringExtra("EmiAmount") == null) ? "" : getIntent().getStringExtra("EmiAmount");

						String minAmount = String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),SdkConfig.currencyCode);
						if (amount.length() == 0)
						{
							Intent respIntent = new Intent();
							respIntent.putExtra("status", false);
							respIntent.putExtra("statusMessage", minAmount);
							respIntent.putExtra("errMsg", minAmount);
							setResult(Activity.RESULT_CANCELED, respIntent);
							finish();
						}
						else
						if (isBelowMinimumAmount(amount))
						{

							Intent respIntent = new Intent();
							respIntent.putExtra("status", false);
							respIntent.putExtra("statusMessage", minAmount);
							respIntent.putExtra("errMsg", minAmount);
							setResult(Activity.RESULT_CANCELED, respIntent);
							finish();
						}
						else
						{
							String title = getIntent().getStringExtra("title");
							// the first six digits of the card ask for the bank's EMI options of that card, else the brand EMI screen;
							// the options screen takes the signature itself, so its result is final as the signature screen's
							boolean bankEmi = !TextUtils.isEmpty(getIntent().getStringExtra("CardFirstSixDigit"));
							Intent intent = new Intent(MSAARHandlerActivity.this, bankEmi ? MSEmiListView.class : MSEMICardSaleActivity.class);
							intent.putExtra("mIsEmiSale", true);
							intent.putExtra("cardFirstSixDigit", (getIntent().getStringExtra("CardFirstSixDigit") == null) ? "" : getIntent().getStringExtra("CardFirstSixDigit"));
							intent.putExtra("emiAmount", (getIntent().getStringExtra("EmiAmount") == null) ? "" : getIntent().getStringExtra("EmiAmount"));
							intent.putExtra("amount", (getIntent().getStringExtra("EmiAmount") == null) ? "" : getIntent().getStringExtra("EmiAmount"));
							intent.putExtra("mailId", (getIntent().getStringExtra("MailId") == null) ? "" : getIntent().getStringExtra("MailId"));
							intent.putExtra("mobileNumber", (getIntent().getStringExtra("MobileNumber") == null) ? "" : getIntent().getStringExtra("MobileNumber"));
							intent.putExtra("reciept", (getIntent().getStringExtra("Reciept") == null) ? "" : getIntent().getStringExtra("Reciept"));
							intent.putExtra("notes", (getIntent().getStringExtra("Notes") == null) ? "" : getIntent().getStringExtra("Notes"));
							intent.putExtra("production", production);
							if(title != null && title.length() > 0)
								intent.putExtra("title", title);
							else
								intent.putExtra("title", "emi sale");
							intent.putExtra("extra1", (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1"));
							intent.putExtra("extra2", (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2"));
							intent.putExtra("extra3", (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3"));
							intent.putExtra("extra4", (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4"));
							intent.putExtra("extra5", (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5"));
							intent.putExtra("extra6", (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6"));
							intent.putExtra("extra7", (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7"));
							intent.putExtra("extra8", (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8"));
							intent.putExtra("extra9", (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9"));
							intent.putExtra("extra10", (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10"));
							intent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));


							// Under 4040027, the brand EMI result goes through the signature check
							// in onActivityResult.
							startActivityForResult(intent, bankEmi ? 4040013 : 4040027);
						}
					}
					else
						if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.LastTrx")))
						{
							// Last transaction needs no extras and is not checked for an amount.
							Intent intent = new Intent(MSAARHandlerActivity.this, MSLastTransactionActivity.class);
							startActivityForResult(intent, 4040015);
						}
						else
							if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.CashSaleAction")))
							{
								String amount = (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount");

								// Cash sale uses a separate minimum-amount string resource but
								// runs the same two checks.
								String minAmount = String.format(getString(R.string.creditsalesalecashfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),SdkConfig.currencyCode);
								if (amount.length() == 0)
								{

									Intent respIntent = new Intent();
									respIntent.putExtra("status", false);
									respIntent.putExtra("statusMessage", minAmount);
									respIntent.putExtra("errMsg", minAmount);
									setResult(Activity.RESULT_CANCELED, respIntent);
									finish();
								}
								else
								if (isBelowMinimumAmount(amount))
								{

									Intent respIntent = new Intent();
									respIntent.putExtra("status", false);
									respIntent.putExtra("statusMessage", minAmount);
									respIntent.putExtra("errMsg", minAmount);
									setResult(Activity.RESULT_CANCELED, respIntent);
									finish();
								}
								else
								{
									// Forwards isSignatureRequired but neither a production flag
									// nor a title, unlike the card-type sales.
									Intent intent = new Intent(MSAARHandlerActivity.this, MSCashSaleActivity.class);
									intent.putExtra("amount", (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount"));
									intent.putExtra("mailId", (getIntent().getStringExtra("MailId") == null) ? "" : getIntent().getStringExtra("MailId"));
									intent.putExtra("mobileNumber", (getIntent().getStringExtra("MobileNumber") == null) ? "" : getIntent().getStringExtra("MobileNumber"));
									intent.putExtra("reciept", (getIntent().getStringExtra("Reciept") == null) ? "" : getIntent().getStringExtra("Reciept"));
									intent.putExtra("notes", (getIntent().getStringExtra("Notes") == null) ? "" : getIntent().getStringExtra("Notes"));
									intent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));
									intent.putExtra("extra1", (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1"));
									intent.putExtra("extra2", (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2"));
									intent.putExtra("extra3", (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3"));
									intent.putExtra("extra4", (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4"));
									intent.putExtra("extra5", (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5"));
									intent.putExtra("extra6", (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6"));
									intent.putExtra("extra7", (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7"));
									intent.putExtra("extra8", (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8"));
									intent.putExtra("extra9", (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9"));
									intent.putExtra("extra10", (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10"));


									// The result arrives under 4040016 and, on success, leads on
									// to the cash signature view.
									startActivityForResult(intent, 4040016);
							}
							}
							else
								if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.BankSaleAction")))
								{
									// Bank sale runs MSCashSaleActivity with mIsBankSale. It also
									// forwards Cheque and FormatedDate as cheque and formatedDate.
									String amount = (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount");

									String minAmount = String.format(getString(R.string.creditsalesalecashfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),SdkConfig.currencyCode);
									if (amount.length() == 0)
									{

										Intent respIntent = new Intent();
										respIntent.putExtra("status", false);
										respIntent.putExtra("statusMessage", minAmount);
										respIntent.putExtra("errMsg", minAmount);
										setResult(Activity.RESULT_CANCELED, respIntent);
										finish();
									}
									else
									if (isBelowMinimumAmount(amount))
									{

										Intent respIntent = new Intent();
										respIntent.putExtra("status", false);
										respIntent.putExtra("statusMessage", minAmount);
										respIntent.putExtra("errMsg", minAmount);
										setResult(Activity.RESULT_CANCELED, respIntent);
										finish();
									}
									else
									{
										Intent intent = new Intent(MSAARHandlerActivity.this, MSCashSaleActivity.class);
										intent.putExtra("mIsBankSale", true);
										intent.putExtra("amount", (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount"));
										intent.putExtra("mailId", (getIntent().getStringExtra("MailId") == null) ? "" : getIntent().getStringExtra("MailId"));
										intent.putExtra("mobileNumber", (getIntent().getStringExtra("MobileNumber") == null) ? "" : getIntent().getStringExtra("MobileNumber"));
										intent.putExtra("cheque", (getIntent().getStringExtra("Cheque") == null) ? "" : getIntent().getStringExtra("Cheque"));
										intent.putExtra("formatedDate", (getIntent().getStringExtra("FormatedDate") == null) ? "" : getIntent().getStringExtra("FormatedDate"));
										intent.putExtra("reciept", (getIntent().getStringExtra("Reciept") == null) ? "" : getIntent().getStringExtra("Reciept"));
										intent.putExtra("notes", (getIntent().getStringExtra("Notes") == null) ? "" : getIntent().getStringExtra("Notes"));
										intent.putExtra("isSignatureRequired", getIntent().getBooleanExtra("isSignatureRequired", false));
										intent.putExtra("extra1", (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1"));
										intent.putExtra("extra2", (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2"));
										intent.putExtra("extra3", (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3"));
										intent.putExtra("extra4", (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4"));
										intent.putExtra("extra5", (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5"));
										intent.putExtra("extra6", (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6"));
										intent.putExtra("extra7", (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7"));
										intent.putExtra("extra8", (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8"));
										intent.putExtra("extra9", (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9"));
										intent.putExtra("extra10", (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10"));


										// The result arrives under 4040017.
										startActivityForResult(intent, 4040017);
								}
								}
								else
									if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.VoidSaleAction")))
									{
										// Void starts without any amount check. It passes
										// mIsRequestForSubmitVoidDetails as false along with the
										// lookup values Amount, Last4digits and SelectedDate.
										Intent intent = new Intent(MSAARHandlerActivity.this, MSVoidSaleActivity.class);
										intent.putExtra("mIsRequestForSubmitVoidDetails", false);
										intent.putExtra("amount", (getIntent().getStringExtra("Amount") == null) ? "" : getIntent().getStringExtra("Amount"));
										intent.putExtra("last4digits", (getIntent().getStringExtra("Last4digits") == null) ? "" : getIntent().getStringExtra("Last4digits"));
										intent.putExtra("selectedDate", (getIntent().getStringExtra("SelectedDate") == null) ? "" : getIntent().getStringExtra("SelectedDate"));
										startActivityForResult(intent, 4040018);
										}
										else
											if((type != null) && (type.equalsIgnoreCase("mswipe.wisepad.sdk.ChangePassword")))
											{
												// The original and new passwords are forwarded, each
												// empty when absent.
												Intent intent = new Intent(MSAARHandlerActivity.this, MSChangePinActivity.class);
												intent.putExtra("orignalPassword", (getIntent().getStringExtra("orignalPassword") == null) ? "" : getIntent().getStringExtra("orignalPassword"));
												intent.putExtra("newPassword", (getIntent().getStringExtra("newPassword") == null) ? "" : getIntent().getStringExtra("newPassword"));
												startActivityForResult(intent, 4040023);
											}
	}

	/**
	 * Shows an authenticating dialog and asks the controller to log in with the stored username
	 * and password. The reply comes back through responseListener, and any exception raised while
	 * starting the request is caught and ignored.
	 */
	private void authenticateMerchant() {
		try
		{
			loadingDialog = null;
			loadingDialog = new ProcessingDialog(this, getResources().getString(R.string.loginactivity_login), getString(R.string.authenticating));
			loadingDialog.show();
			controller.authenticateMerchant(username, password, responseListener);
		}
		catch(Exception e){}
		finally{}
	}

	/**
	 * Public entry used by both login branches of onPostExecute; it delegates to
	 * authenticateMerchant unchanged.
	 */
	public void authenticate()
	{
		authenticateMerchant();
	}

	/**
	 * Writes user id, password, session token and reference id to AppPreferences, then passes the
	 * whole reply to LoginSessionManager. An exception from that last save is ignored, and the
	 * preference values already written remain.
	 */
	public void saveLoginSession(LoginResponseData loginResponseData)
	{
		LoginSessionManager sessionManager = new LoginSessionManager(this);
		AppPreferences.setUserId(username);
		AppPreferences.setUserPassword(password);

		AppPreferences.setSessionToken(loginResponseData.getSessionTokeniser());
		AppPreferences.setReferenceId(loginResponseData.getReferenceId());

		try
		{
			sessionManager.saveLoginData(loginResponseData);
		}
		catch(Exception exception){}
		finally{}
	}

	/**
	 * Strips commas, parses the rest as a double and compares it with 1. Example: 1,250.50 becomes
	 * 1250.50 and passes; 0.99 is below. Text such as 12abc throws NumberFormatException and is
	 * treated as below, so it gets the minimum-amount error. Callers pass only non-null values,
	 * since missing extras become empty strings.
	 */
	private boolean isBelowMinimumAmount(String amount) {
		try {
			return Double.parseDouble(removeChar(amount, ',')) < 1d;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Builds a new string that keeps every character except c. Example: removeChar("1,00,000",
	 * ',') gives 100000, and an empty input returns an empty string.
	 */
	public String removeChar(String s, char c) {
		String r = "";
		for (int i = 0; i < s.length(); i ++) {
			if (s.charAt(i) != c) r += s.charAt(i);}
		return r;
	}

}
