/*
 * Runs a login screen that checks a 10-character user id and a 6-character password, sends them to
 * the gateway through the shared MSWisepadController, and hands the outcome back to the caller as
 * an activity result. onCreate gets the controller, builds the views and prefills the fields from
 * intent extras. The text watchers enable the sign-in button and start the gateway connection, and
 * the sign-in button or the keyboard Done action calls attemptLogin. attemptLogin validates the
 * input and calls authenticate, whose LoginResponseListener receives the reply, stores the session
 * on success and finishes with RESULT_OK or RESULT_CANCELED. Back also finishes with
 * RESULT_CANCELED, and onStop closes the gateway connection.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.SdkProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

/**
 * Login screen that authenticates the merchant with the gateway and returns
 * the session data as the activity result.
 */
public class MSLoginActivity extends Activity {

	/**
	 * Shared SDK configuration; initViews reads its robotoRegular typeface, so it must be set in
	 * onCreate before initViews runs.
	 */
	SdkConfig resources = null;

	private SdkProcessingDialog progressDialog = null;
	private boolean busy = false;
	public ImageView statusIcon;

	ImageView userIdIcon = null;
	ImageView passwordIcon = null;

	TextView userIdField = null;
	TextView passwordField = null;
	ImageButton signInButton = null;

	private String username = "";
	private String password = "";

	MSWisepadController controller = null;

	public Animation connectingAnimation;

	/* Called when activity is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* Shared SDK configuration */
		resources = SdkConfig.getInstance();

		setContentView(R.layout.ms_loginview);

		// Pulse animation that ConnectionStateListener plays on the status icon while the gateway
		// is connecting.
		connectingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.ms_alpha_anim);

		// Assigned before initViews and the prefill below, because PasswordWatcher reads
		// controller as soon as the password text is set; the ConnectionStateListener passed here
		// drives statusIcon.
		controller = MSWisepadController.getSharedMSWisepadController(this,
				AppPreferences.getGatewayEnvironment(),
				AppPreferences.getNetworkSource(),
				new ConnectionStateListener());

		// Must exist before any submit, since authenticate hands this listener to
		// authenticateMerchant.
		responseListener = new LoginResponseListener();

		initViews();

		// A missing username or password extra becomes an empty string. Setting the text runs the
		// watchers added in initViews, so a prefilled 10-character id followed by a 6-character
		// password enables sign-in at once.
		username = (getIntent().getStringExtra("username") == null) ? ""
				: getIntent().getStringExtra("username");
		password = (getIntent().getStringExtra("password") == null) ? ""
				: getIntent().getStringExtra("password");

		userIdField.setText(username);
		userIdField.requestFocus();

		passwordField.setText(password);

	}

	/*
	 * Called When the BACK Button is pressed. (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here instead of by the default: the caller gets RESULT_CANCELED with the
		// same extras as a failed login, status false and the cancel text in both statusMessage
		// and errMsg, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("status", false);
			String message = getString(R.string.transaction_cancel);
			returnIntent.putExtra("statusMessage", message);
			returnIntent.putExtra("errMsg", message);
			setResult(RESULT_CANCELED, returnIntent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Called when the activity is stopped, closes the gateway connection.
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the gateway connection that PasswordWatcher starts whenever the password text
		// changes.
		if (controller != null) {
			controller.stopMSGatewayConnection();
		}
	}

	private LoginResponseListener responseListener = null;

	@SuppressWarnings("deprecation")
	private void initViews() {

		/* Screen heading */
		TextView heading_LBL = (TextView) findViewById(R.id.topbar_LBL_heading);
		heading_LBL.setText(getResources().getString(
				R.string.loginactivity_login));
		statusIcon = (ImageView) findViewById(R.id.topbar_IMG_position2);
		statusIcon.setVisibility(View.VISIBLE);
		userIdField = (TextView) findViewById(R.id.login_TXT_merchantid);
		passwordField = (TextView) findViewById(R.id.login_TXT_merchantpassword);
		userIdIcon = (ImageView) findViewById(R.id.login_img_merchantid);
		passwordIcon = (ImageView) findViewById(R.id.login_img_merchantpassword);
		// These caps match the checks in attemptLogin and the watchers: the id holds at most 10
		// characters and the password at most 6, so a password check of at least 6 means exactly
		// 6.
		userIdField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		signInButton = (ImageButton) findViewById(R.id.login_BTN_signin);
		// Stays disabled until UserIdWatcher or PasswordWatcher sees a 10-character id together
		// with a password of at least 6 characters.
		signInButton.setEnabled(false);

		userIdField.addTextChangedListener(new UserIdWatcher(this));
		passwordField.addTextChangedListener(new PasswordWatcher(this));
		userIdField.setTypeface(resources.robotoRegular);
		passwordField.setTypeface(resources.robotoRegular);
		userIdField.requestFocus();
		signInButton.setOnClickListener(new SignInClickListener(this));
		passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

	}

	/**
	 * Static, so the two-second window is shared by every instance of this activity for the life
	 * of the process.
	 */
	public static long lastSubmitTime;

	/**
	 * Validates the user id and password and, if they are valid, starts the
	 * authentication with the gateway. Repeated submits within two seconds
	 * are ignored.
	 */
	public void attemptLogin(String password, String usrPwd) {
		// The first argument, named password, is checked as the user id (callers pass userIdField
		// text), and usrPwd is checked as the password. The checks run in order and stop at the
		// first failure, each showing an info dialog: empty id, id starting with 0 after trimming,
		// id shorter than 10, empty password, password shorter than 6.
		if (password.length() == 0 || password.length() < 0) {
			WisepadUtils.showInfoDialog(
					this,
					getResources().getString(R.string.loginactivity_login),
					getResources()
							.getString(
									R.string.loginactivity_please_enter_a_valid_user_id_and_password));
			userIdField.requestFocus();
		} else if (password.trim().startsWith("0")) {
			WisepadUtils
					.showInfoDialog(
							this,
							getString(R.string.loginactivity_login),
							getString(R.string.loginactivity_the_user_id_cannot_start_with_0));
			userIdField.requestFocus();
			return;
		} else if (password.length() < 10) {
			String message = String
					.format(getResources()
							.getString(
									R.string.loginactivity_length_of_the_user_id_should_be_characters),
							"10");
			WisepadUtils.showInfoDialog(
					this,
					getResources().getString(R.string.loginactivity_login),
					message);
			userIdField.requestFocus();
		} else if (usrPwd.length() == 0 || usrPwd.length() < 0) {
			WisepadUtils.showInfoDialog(
					this,
					getResources().getString(R.string.loginactivity_login),
					getResources()
							.getString(
									R.string.loginactivity_please_enter_a_valid_user_id_and_password));

		} else if (usrPwd.length() < 6) {
			WisepadUtils
					.showInfoDialog(
							this,
							getResources().getString(
									R.string.loginactivity_login),
							String.format(
									getResources()
											.getString(
													R.string.loginactivity_length_of_the_password_should_be_characters),
									"6"));
			passwordField.requestFocus();
		} else {
			// lastSubmitTime is updated on every valid submit, even an ignored one, so the window
			// restarts each time. For example, a submit at 0 ms authenticates; one at 1500 ms is
			// ignored and resets the time; one at 3000 ms is ignored too, since only 1500 ms have
			// passed.
			if (System.currentTimeMillis() - lastSubmitTime >= 2000) {
				authenticate(password, usrPwd);
			}
			lastSubmitTime = System.currentTimeMillis();

		}
	}

	/**
	 * Sends the user id and password to the gateway for authentication and
	 * shows a progress dialog, or shows an error if the request could not be
	 * started.
	 */
	private void authenticate(String password, String usrPwd) {
		String message = "";
		try {
			// The progress dialog is shown only after this call returns; if the call throws, no
			// dialog appears and the error text for code 20004 is shown instead.
			controller.authenticateMerchant(password, usrPwd, responseListener);
			
			
			// Dismisses any dialog left from an earlier attempt, so only one is on screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			progressDialog = null;

			progressDialog = new SdkProcessingDialog(MSLoginActivity.this,
					getResources()
							.getString(R.string.loginactivity_login));

			progressDialog.show();
		} catch (Exception e) {
			message = WisepadUtils.getErrorMessage(this, 20004);
			WisepadUtils.showInfoDialog(this,
					getResources().getString(R.string.loginactivity_login),
					message);
			e.printStackTrace();
		}
	}

	private LoginResponseData loginResponse = null;

	class LoginResponseListener implements MSWisepadControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore dataStore) {
			// The dialog and the gateway connection are closed before the reply is examined,
			// whether the login passed or failed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (controller != null) {
				controller.stopMSGatewayConnection();
			}

			// Stored in the field before saveSessionData runs, since that method reads the token
			// and reference id from it.
			loginResponse = (LoginResponseData) dataStore;

			if (loginResponse.getResponseStatus()) {

				// On success the session is saved to AppPreferences, and the caller receives
				// RESULT_OK with status true, Reference_Id and Session_Tokeniser.
				saveSessionData();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("status", true);
				returnIntent.putExtra("Reference_Id",
						loginResponse.getReferenceId());
				returnIntent.putExtra("Session_Tokeniser",
						loginResponse.getSessionTokeniser());
				setResult(Activity.RESULT_OK, returnIntent);
				finish();

			} else {

				// On failure the gateway's failure reason goes into both statusMessage and errMsg,
				// matching the extras the Back key returns.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("status", false);
				returnIntent.putExtra("statusMessage",
						loginResponse.getResponseFailureReason());
				returnIntent.putExtra("errMsg",
						loginResponse.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, returnIntent);
				finish();
			}

		}

	}

	/**
	 * saveSessionData() stores the user id, password, session tokeniser and
	 * reference id of the session.
	 */
	public void saveSessionData() {
		// Takes the id and password from the fields as they are now, and the token and reference
		// id from loginResponse, which must already be set.
		AppPreferences.setUserId(userIdField.getText().toString());
		AppPreferences.setUserPassword(passwordField.getText().toString());
		AppPreferences.setSessionToken(loginResponse.getSessionTokeniser());
		AppPreferences.setReferenceId(loginResponse.getReferenceId());
	}

	/*
	 * Shows the gateway connection state (connected, connecting,
	 * disconnected) in the top bar icon.
	 */
	class ConnectionStateListener implements MSGatewayConnectionListener {

		@Override
		public void Connected(String message) {
			// Clearing the animation stops the connecting pulse before the active icon is shown.
			statusIcon.setAnimation(null);
			statusIcon.setImageResource(R.drawable.ms_topbar_img_host_active);
		}

		@Override
		public void Connecting(String message) {
			// Pulses the inactive icon while the connection is being set up.
			statusIcon.startAnimation(connectingAnimation);
			statusIcon.setImageResource(R.drawable.ms_topbar_img_host_inactive);
		}

		@Override
		public void disConnect(String message) {
			// Stops any pulse and leaves the inactive icon.
			statusIcon.setAnimation(null);
			statusIcon.setImageResource(R.drawable.ms_topbar_img_host_inactive);
		}

	}

}
