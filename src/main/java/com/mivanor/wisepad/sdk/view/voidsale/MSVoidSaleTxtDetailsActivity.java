/*
 * Shows the details of a sale chosen for voiding and submits the void when the next button is
 * pressed. onCreate gets the shared controller, then initViews copies the transaction fields from
 * the intent into fields and labels and attaches a VoidSaleTxtClickListener that calls submitVoid.
 * submitVoid sends the stored fields to processVoidTransaction. VoidSaleTxtResponseListener turns
 * a VoidTransactionResponseData reply into result -1 with the transaction fields, or 0 with the
 * failure reason. A back press, or a failure to start the call, also returns 0 with "status"
 * false.
 */
package com.mivanor.wisepad.sdk.view.voidsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.core.common.PendingTask;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSVoidSaleTxtDetailsActivity extends Activity {

	SdkConfig labels = null;
	private PendingTask pendingTask = null;
	private ProgressDialog progressDialog = null;
	private MSWisepadController controller = null;
	/**
	 * Filled once in initViews. They are used both to build the void request and to echo back in
	 * the success result.
	 */
	String formattedDate,trxDate, stanId, voucherNo, cardNo, amount ,authCode, rrNo;

	public void closeActivity() {
		clearPendingTask();
		finish();

	}

	  public void initViews(){
          TextView pageHeading = (TextView)(findViewById(R.id.topbar_LBL_heading));
          pageHeading.setText(getResources().getString(R.string.void_sale));

		// Extras are read as they are. trxDate must be present, because toLowerCase on a missing
		// value throws NullPointerException.
		formattedDate = getIntent().getStringExtra("formatedDate");
		trxDate = getIntent().getStringExtra("trxDate");
		stanId = getIntent().getStringExtra("stanId");
		voucherNo = getIntent().getStringExtra("voucherNo");
		cardNo = getIntent().getStringExtra("cardNo");
		amount = getIntent().getStringExtra("trxAmnt");
		authCode = getIntent().getStringExtra("authCode");
		rrNo = getIntent().getStringExtra("rrNo");

		((TextView)findViewById(R.id.voidsaletxtdetails_LBL_TxDateTime)).setText(trxDate.toLowerCase());
		((TextView)findViewById(R.id.voidsaletxtdetails_LBL_last4digits)).setText(cardNo);
		((TextView)findViewById(R.id.creditsale_LBL_Amtprefix)).setText(SdkConfig.currencyCode);
        ((TextView)findViewById(R.id.voidsaletxtdetails_LBL_AmtRs)).setText(amount);
		((TextView)findViewById(R.id.voidsaletxtdetails_LBL_AuthNo)).setText(authCode);
		((TextView)findViewById(R.id.voidsaletxtdetails_LBL_RRNo)).setText(rrNo);

		ImageButton submitbutton = (ImageButton) findViewById(R.id.voidsaletxtdetails_BTN_next);
		submitbutton.setOnClickListener(new VoidSaleTxtClickListener(this));

	}
	public boolean submitVoid(){


		try {

			// Sends formattedDate, the date the lookup was built with, rather than the server-side
			// trxDate. It also sends stan and voucher numbers so the server can identify the sale.
			controller.processVoidTransaction(
					AppPreferences.getReferenceId(),
					AppPreferences.getSessionToken(),
					formattedDate,
					amount,
					cardNo,
					stanId,
					voucherNo,
					"",
					new VoidSaleTxtResponseListener()
			);

		} catch (Exception e) {
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			intent.putExtra("errorMsg", getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			setResult(0, intent);
			closeActivity();
		}


		// Returns true even when the call threw and the activity is closing.
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ms_voidsale_trx_detailsview);
		// The controller is fetched before initViews, so it already exists by the time the button
		// can be pressed.
		controller = MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(),null);
		initViews();


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", getString(R.string.cancel));
			intent.putExtra("errorMsg", getString(R.string.cancel));
			setResult(0, intent);
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void clearPendingTask() {
		if (pendingTask != null)
			pendingTask = null;
	}

	class VoidSaleTxtResponseListener implements MSWisepadControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore dataStore) {


			if(progressDialog!=null) {
				progressDialog.dismiss();
				// Nulling the dialog keeps a later reply from dismissing it a second time.
				progressDialog = null;
			}
			// A reply of any other type is ignored: no result is set and the activity stays open.
			if(dataStore instanceof VoidTransactionResponseData){
				VoidTransactionResponseData voidTrxResponseData=(VoidTransactionResponseData)dataStore;

				if(voidTrxResponseData.getResponseStatus()){

					Intent intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("statusMessage", voidTrxResponseData.getResponseSuccessMessage());
					// On success, the server's message is placed under both keys, alongside the
					// fields the user confirmed.
					intent.putExtra("errorMsg", voidTrxResponseData.getResponseSuccessMessage());
					intent.putExtra("trxDate", trxDate);
					intent.putExtra("stanId", stanId);
					intent.putExtra("voucherNo", voucherNo);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("trxAmnt", amount);
					intent.putExtra("authCode", authCode);
					intent.putExtra("rrNo", rrNo);

					setResult(-1, intent);
					closeActivity();
				}else {
					try {


						Intent intent = new Intent();
						intent.putExtra("status", false);
						intent.putExtra("statusMessage", voidTrxResponseData.getResponseFailureReason());
						intent.putExtra("errorMsg", voidTrxResponseData.getResponseFailureReason());
						setResult(0, intent);
						closeActivity();
					} catch (Exception e) {
					}
				}
			}

		}
	}


}
