/*
 * Runs one card payment screen from start to finish. It reads the sale parameters from the
 * launching intent, connects to a card reader, and mirrors the reader's connection and transaction
 * states onto four panels: swipe, PIN, card details and EMI terms. It then sends the card online
 * as one of four sale kinds, chosen by intent flags. onCreate binds the views, IntentDataLoader
 * copies the extras into fields and starts the connection, and reader callbacks drive showPrompt,
 * showMessage, onConnectionChanged and onOnlineProcessRequired. checkCardAndShowDetails leads to
 * the card-details panel, onReset makes the online call, and ResponseHandler receives the reply.
 * Results are returned through setResult, and the screen closes through startAction: it runs
 * ConnectionActionTask at most once, and that task finishes the activity when it ends or when a
 * connection callback cancels it.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.CustomProgressSDKAnimView;
import com.mivanor.wisepad.sdk.customviews.SdkProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.device.WisePadTransactionState;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.view.CardType;

/**
 * Fields such as cardData, wisepadController, wisepadName, requestPending and dialogTitle are not
 * declared here, so they come from CardSaleActivity. The same holds for getConnectionState,
 * getTransactionState, connectWisepad and performOperation.
 */
public class MSCardSaleActivity extends CardSaleActivity {

	private SdkProcessingDialog	processingDialog				= null;

	/**
	 * Stays false until IntentDataLoader reads the "production" boolean extra.
	 */
	public boolean				production						= false;


	TextView					totalAmountView					= null;
	LinearLayout				cancelButtonLayout				= null;
	RelativeLayout				swipeLayout;
	RelativeLayout				cardDetailsLayout;
	LinearLayout				amexPinLayout;
	RelativeLayout				emiTermsLayout;

	public TextView				topbarHeading					= null;

	TextView					progressMessage					= null;
	ImageButton					swipeButton						= null;
	LinearLayout				pinLayout						= null;
	LinearLayout				swipeOrInsertLayout				= null;

	TextView					enterPinText					= null;
	TextView					swipeProgressMsg				= null;

	ImageView					enterPinIcon					= null;
	ImageView					pinCircle1;
	ImageView					pinCircle2;
	ImageView					pinCircle3;
	ImageView					pinCircle4;

	public CardSaleResponseData	responseData					= null;
	LinearLayout				saleDetailsLayout				= null;
	TextView					cardHolderView					= null;
	TextView					cardNoView						= null;
	TextView					expiryView						= null;
	TextView					amountMsgView					= null;
	/**
	 * Holds the amount shown on screen, set by setupSaleScreen. If the text parses as a number it
	 * gets two decimals, otherwise it keeps the raw text. Its length chooses the 40sp or 60sp text
	 * size.
	 */
	String						displayAmount					= "";

	public String				invoiceNo						= "";
	/**
	 * The amount handed to the reader in onAmountRequested. It is filled from the "cashAmount"
	 * extra for cash sales and from "amount" for every other sale kind.
	 */
	public String				deviceAmount					= "";

	public ImageView			bluetoothIcon;
	public ImageView			hostIcon;

	/**
	 * Read from "isSignatureRequired". When true, finishApproved also puts the whole response
	 * object into the result intent.
	 */
	boolean						signatureRequired				= false;

	public Animation			spinAnimation;

	public String				mobileNumber					= "";
	public String				saleAmount						= "";
	public String				cashAmount						= "";
	public String				receipt							= "";
	public String				email							= "";
	public String				notes							= "";

	public String				extra1							= "";
	public String				extra2							= "";
	public String				extra3							= "";
	public String				extra4							= "";
	public String				extra5							= "";
	public String				extra6							= "";
	public String				extra7							= "";
	public String				extra8							= "";
	public String				extra9							= "";
	public String				extra10							= "";
	public String				title							= "";

	/**
	 * Counts asterisk events while the PIN is typed. It returns to 0 in showMessage, on
	 * Pin_Entry_Results, and on any asterisk message that is 0 or not a number.
	 */
	int							pinDigitCount					= 0;

	private CustomProgressSDKAnimView	progressView			= null;

	/**
	 * Tells ConnectionActionTask how to end. BACK_BUTTON and STOP_BLUETOOTH set a cancelled result
	 * and finish. ONLINE_SUBMIT finishes and keeps whatever result was already set. NO_TASK and
	 * SHOW_SIGNATURE only reset currentAction.
	 */
	public static enum ConnectionAction
	{
		NO_TASK,
		STOP_BLUETOOTH,
		BACK_BUTTON,
		ONLINE_SUBMIT,
		SHOW_SIGNATURE
	}

	/**
	 * The pending close-down delay. Connection callbacks cancel it to end the screen sooner.
	 */
	public ConnectionActionTask	connectionTask				= null;
	public ConnectionAction		currentAction				= ConnectionAction.NO_TASK;
	/**
	 * Once true, startAction ignores every later request, and nothing in this class sets it back.
	 */
	public boolean				actionStarted				= false;

	/**
	 * Set true when the reader waits for a card, and false on each connection change that
	 * onConnectionChanged handles. While true, the back key must be pressed twice to stop.
	 */
	public boolean				processingCard				= false;

	boolean						pinPromptShown				= false;

	/**
	 * Time of the last back press that showed the warning toast. A second press within 2000 ms of
	 * it stops the sale.
	 */
	private long				lastBackPress				= 0L;

	boolean						saleWithCash				= false;
	boolean						preauthSale					= false;
	boolean						emiSale						= false;

	/**
	 * The first six card digits an EMI sale must match, taken from the "cardFirstSixDigit" extra.
	 * It is compared case-insensitively in checkCardAndShowDetails.
	 */
	public String				cardFirstSix				= "";

	/**
	 * The EMI values arrive as intent strings. showReceipt parses emiAmount and emiTenure as
	 * doubles, so any other text throws there.
	 */
	public String				emiTenure					= "";
	public String				emirate						= "";
	public String				emiAmount					= "";
	public String				emiBankCode					= "";

	MSWisepadController.GATEWAY_ENVIRONMENT		gatewayEnvironment		= MSWisepadController.GATEWAY_ENVIRONMENT.LABS;
	MSWisepadController.NETWORK_SOURCE			networkSource			= MSWisepadController.NETWORK_SOURCE.SIM;

	/**
	 * Shows the swipe panel, hides the other three, and binds the swipe and PIN views. It needs
	 * the four panel layouts, which setupSaleScreen binds just before calling it.
	 */
	private void initSwipeView()
	{
		cardDetailsLayout.setVisibility(View.GONE);
		amexPinLayout.setVisibility(View.GONE);
		emiTermsLayout.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.VISIBLE);

		pinLayout = (LinearLayout) findViewById(R.id.creditsale_swiperview_layout_pin);
		swipeOrInsertLayout = (LinearLayout) findViewById(R.id.creditsale_swiperview_layout_swipeorinsert);

		enterPinText = (TextView) findViewById(R.id.creditsale_swiperview_TXT_enterpin);
		swipeProgressMsg = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);

		enterPinIcon = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_enterpin);
		pinCircle1 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin1);
		pinCircle2 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin2);
		pinCircle3 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin3);
		pinCircle4 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin4);

		progressMessage = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);

		saleDetailsLayout = (LinearLayout) findViewById(R.id.creditsale_amountview_LNR_saledetails);

		swipeButton = (ImageButton) findViewById(R.id.creditsale_swiperview_BTN_swipe);
		swipeButton.setOnClickListener(new ReconnectClickListener(this));

		// When the reader is not connected, the status text describes the current connection state
		// instead of waiting for a card.
		if (getConnectionState() != WisePadConnection.WisePadConnection_CONNECTED)
		{
			showConnectionMessage(getConnectionState());
		}
		else
		{
			// If the reader already reached an online-process state, a card was read before this
			// view came up, so card details are shown straight away.
			if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_ICC_Online_Process || getTransactionState() == WisePadTransactionState.WisePadTransactionState_MAG_Online_Process)
			{
				checkCardAndShowDetails();
			}
			else
			{
				// When connected and idle, the swipe button stays inactive, because a reconnect is
				// only offered after a disconnect (see enableSwipeButton).
				swipeButton.setEnabled(false);
				swipeButton.setBackgroundResource(R.drawable.ms_button_next_inactive);
			}
		}
		// While a connect request is pending, the status shows "connecting", overwriting any
		// connection message set above.
		if (requestPending)
		{
			showStatus(getString(R.string.connecting));
		}

		// A view keeps only its latest click listener, so the button runs this retry-connect
		// listener, not the one set earlier in this method.
		swipeButton.setOnClickListener(new RetryConnectClickListener(this));
	}

	/**
	 * Opened from showConnectionMessage when more than one paired reader is found. The task runs
	 * with an empty argument array.
	 */
	public void showDeviceList()
	{
		DeviceListTask deviceListTask = new DeviceListTask();
		deviceListTask.execute(new String[]
		{});
	}

	/**
	 * Returns the PIN row to its idle look: the icon is not pressed, the text is the default
	 * enter-PIN label, and all four circles are inactive.
	 */
	private void resetPinCircles()
	{
		enterPinIcon.setPressed(false);
		enterPinText.setText(getString(R.string.creditsale_swiperview_lable_enter_pin));
		pinCircle1.setImageResource(R.drawable.ms_imagecircle_inactive);
		pinCircle2.setImageResource(R.drawable.ms_imagecircle_inactive);
		pinCircle3.setImageResource(R.drawable.ms_imagecircle_inactive);
		pinCircle4.setImageResource(R.drawable.ms_imagecircle_inactive);
	}

	/**
	 * EMI-only receipt screen, shown from ResponseHandler after an approved EMI sale. It builds
	 * the receipt text from responseData, its ReceiptData and the EMI fields, and leaves the
	 * accept button disabled until the agreement checkbox changes. It needs a date containing a
	 * comma and numeric emiAmount and emiTenure, or it throws.
	 */
	public void showReceipt()
	{
		emiTermsLayout.setVisibility(View.VISIBLE);
		cardDetailsLayout.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.GONE);
		amexPinLayout.setVisibility(View.GONE);

		// 1 marks a chip card. Every other card scheme gets the swipe layout of expiry, card type
		// and TVR/TSI lines.
		int icc = 0;

		if (responseData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD)
			icc = 1;

		// If the response has no receipt data, an empty ReceiptData is used, so the receipt fields
		// read from it are whatever its defaults are.
		ReceiptData receiptData = new ReceiptData();
		if (responseData.getReceiptData() != null)
			receiptData = responseData.getReceiptData();

		String amountstr = responseData.getTrxAmount();
		String appcode_resp = responseData.getAuthCode();
		String rrno = responseData.getRRNO();

		String date = responseData.getDate();
		String cardexpdate_resp = responseData.getExpiryDate();
		String cardEmvExpdate = responseData.getEmvCardExpdate();

		String appid = responseData.getAppIdentifier();
		String appname = responseData.getApplicationName();
		String cardtype = receiptData.cardType;

		// Missing TVR, TSI and chip expiry become empty strings, so the concatenations below never
		// print "null".
		String tvr_tsi = responseData.getTVR();
		if (tvr_tsi == null) {
			tvr_tsi = "";
		}
		String tvr_tsi2 = responseData.getTSI();
		if (tvr_tsi2 == null) {
			tvr_tsi2 = "";
		}
		if (cardEmvExpdate == null) {
			cardEmvExpdate = "";
		}

		String standId = "TXN ID: " + responseData.getStandId();

		String merchantdetail = "";
		String merchantotherdetail = "";

		String cardissuer = "";
		String bankdetails = "";
		String billNo = "";
		StringBuilder cardNodisplay = new StringBuilder();

		if (receiptData != null) {
			merchantdetail = receiptData.merchantName + "\n"
					+ Html.fromHtml(receiptData.merchantAdd);
			cardissuer = "CARD ISSUER: " + receiptData.cardIssuer;
			bankdetails = receiptData.bankName;
			billNo = "EMI TXN ID: " + receiptData.billNo;

			// The date is split at the first comma into a date part and a time part. For "d, t",
			// Date becomes "d" and Time becomes the trimmed "t". A date without a comma throws
			// ArrayIndexOutOfBoundsException at index 1.
			String[] dateNtime = date.split(",");
			String formattedDate = "Date: " + dateNtime[0];
			String formattedTime = "Time: " + dateNtime[1].trim();
			String mid = "MID: " + receiptData.mId;
			String tid = "TID: " + receiptData.tId;
			String batchNo = "Batch No.: " + receiptData.batchNo;
			String refNo = "Invoice No.: " + receiptData.refNo;
			String billNoObj = "Bill No.:" + receiptData.billNo;

			merchantotherdetail = formattedDate + "\n" + formattedTime + "\n"
					+ mid + "\n" + tid + "\n" +
					batchNo + "\n" +
					refNo + "\n" + billNoObj;


			// Groups the first six digits as four plus two, so "123456" becomes "1234 56". Fewer
			// than six digits add nothing.
			if (receiptData.firstDigitsOfCard.length() >= 6) {
				String start = receiptData.firstDigitsOfCard.substring(0, 4);
				String end = receiptData.firstDigitsOfCard.substring(4, 6);
				cardNodisplay.append(start + " " + end);
			}
			// Appends the card number from index 8 to the end, so a 16-character value adds its
			// last eight characters. The space added above is stripped later, when the card line
			// is printed.
			if (receiptData.cardNo.length() >= 8) {
				String repl = receiptData.cardNo.substring(8,
						receiptData.cardNo.length());
				cardNodisplay.append(repl);
			}
		}

		String tenure1 = "TENURE: " + emiTenure + " Months";
		String interet1 = "INTEREST RATE(P.A): " + emirate + "%";
		String totalamt1 = "TOTAL PAYABLE AMT(Incl. Interest): " + SdkConfig.currencyCode + " "
				+ emiAmount;
		// The monthly amount is total payable divided by tenure, to two decimals. For example,
		// emiAmount "12000" and emiTenure "12" give "1000.00".
		String monthly1 = "EMI AMT: " + SdkConfig.currencyCode + " "
				+ String.format(
						"%.2f",
						Double.parseDouble(emiAmount)
								/ Double.parseDouble(emiTenure));

		String tvr_tsi3 = "";

		String appcode = "";
		String date1 = "";
		String cardno_resp = "";
		String cardexpdate = "";
		String amount = "";
		String cardtype1 = "";
		String appid1 = "";

		// A chip expiry of four characters is reordered as last two, slash, first two, so "2512"
		// becomes "12/25". A five-character value uses characters 3–4 and then 0–1, dropping the
		// middle one.
		if (icc != 0) {
			cardexpdate = cardEmvExpdate.trim();
			if (cardexpdate.length() == 5) {
				cardexpdate = cardexpdate.substring(3, 5) + "/"
						+ cardexpdate.substring(0, 2);
			} else if (cardexpdate.length() == 4) {
				cardexpdate = cardexpdate.substring(2, 4) + "/"
						+ cardexpdate.substring(0, 2);
			}

			appcode = "APPR CD: " + appcode_resp;
			date1 = "DATE/TIME: " + date;
			cardno_resp = "CARD NUM: "
					+ cardNodisplay.toString().replaceAll("\\s", "");
			cardexpdate = "EXP DT: " + cardexpdate;
			amount = "BASE AMT: " + SdkConfig.currencyCode + " "
					+ amountstr;

			cardtype1 = cardtype + "-Chip";

			appid1 = "APP ID: " + appid + " APP NAME: " + appname;
			tvr_tsi3 = "TVR: " + tvr_tsi + " TSI: " + tvr_tsi2;

		} else {
			appcode = "APPR CD: " + appcode_resp;
			date1 = "DATE: " + date;
			cardno_resp = "CARD NUM: "
					+ cardNodisplay.toString().replaceAll("\\s", "");
			// A swiped expiry gets a slash after two characters, so "2512" becomes "25/12". Values
			// shorter than three characters are shown unchanged.
			if (cardexpdate_resp.length() >= 3) {
				String start = cardexpdate_resp.substring(0, 2);
				String end = cardexpdate_resp.substring(2);
				cardexpdate_resp = start + "/" + end;
			}
			cardexpdate = "EXP DT: " + cardexpdate_resp;
			amount = "BASE AMT: " + SdkConfig.currencyCode + " "
					+ amountstr;
			cardtype1 = cardtype + "-Swipe";
		}

		// This view receives the bank name, while the card issuer text goes into the EMI details
		// below.
		TextView tv_cardissuer = (TextView) findViewById(R.id.sponsorbankname);
		tv_cardissuer.setText(bankdetails);

		TextView tv_merchantdetail = (TextView) findViewById(R.id.mearchant_details);
		tv_merchantdetail.setText(merchantdetail.trim());

		TextView tv_othermerchantdetail = (TextView) findViewById(R.id.mearchant_other_details);
		tv_othermerchantdetail.setText(merchantotherdetail);

		TextView tv_transdetail = (TextView) findViewById(R.id.transaction_details);

		// For swiped cards tvr_tsi3 is still empty, so the block ends with an empty trailing line
		// instead of the TVR/TSI line.
		tv_transdetail.setText(cardno_resp
				+ " "
				+ (icc != 0 ? "Chip" : "Swipe")
				+ "\n"
				+ cardexpdate
				+ "\nCARD TYPE: "
				+ cardtype1
				+ "\n"
				+ standId
				+ "\n"
				+ appcode
				+ "\nRRNO: "
				+ rrno
				+ "\n" + tvr_tsi3);

		TextView tv_EMIdetail = (TextView) findViewById(R.id.emi_details);
		tv_EMIdetail.setText(billNo + "\n" + tenure1 + "\n" + cardissuer
				+ "\n" + amount + "\n" + interet1 + "\n" + monthly1 + "\n"
				+ totalamt1);

		TextView tv_finalamount = (TextView) findViewById(R.id.final_transction_details);
		tv_finalamount.setText("BASE AMT. :" + SdkConfig.currencyCode + " "
							+  amountstr + "\n" + totalamt1);

		// Accept starts disabled, and CardSaleApproveClickListener handles the tap once the button
		// is enabled.
		final ImageButton btnAccept = (ImageButton) findViewById(R.id.emi_BTN_next);
		btnAccept.setEnabled(false);
		btnAccept.setOnClickListener(new CardSaleApproveClickListener(this));

		CheckBox iAgree = (CheckBox) findViewById(R.id.emi_CHK_i_agree);
		iAgree.setOnCheckedChangeListener(new CardSaleCheckChangeListener(this));

		// A checkbox keeps only its latest change listener, so this toggle listener, which is
		// given the accept button, is the one that runs.
		iAgree.setOnCheckedChangeListener(new CardSaleButtonToggleListener(this,
						btnAccept));

	}

	/**
	 * Called once a card has been read and the reader needs the online step. It saves wisepadName
	 * to the default shared preferences, using the synchronous commit. For an EMI sale it checks
	 * the card's first six digits against cardFirstSix before showing card details.
	 */
	public void checkCardAndShowDetails()
	{
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("mswipeLastConnectedDeviceClassName", wisepadName).commit();

		int cardNoLength = cardData.getCreditCardNo().length();
		if (cardNoLength >= 2)
			cardData.getCreditCardNo().substring(0, 2);
		else
			cardData.getCreditCardNo();

		// an EMI sale only accepts the card whose first six digits were passed in
		if (emiSale && cardNoLength >= 6)
		{
			// Only cards with at least six digits are checked, and shorter numbers pass straight
			// through. An empty cardFirstSix never matches a six-digit prefix, so such an EMI sale
			// always shows the invalid-card dialog.
			String firstSix = cardData.getCreditCardNo().substring(0, 6);
			if (!cardFirstSix.equalsIgnoreCase(firstSix))
			{
				Dialog dialog = WisepadUtils.createDialog(this, "", "invalid card",
						WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
				((RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes))
						.setOnClickListener(new InvalidCardDismissListener(this, dialog));
				dialog.show();
				// Returning here leaves the swipe panel on screen and skips showCardDetails, so no
				// online request is made for the rejected card.
				return;
			}
		}
		showCardDetails();
	}

	/**
	 * Each view is null-checked, so this can run before setupSaleScreen or initSwipeView has bound
	 * it. The status text is shown and the swipe/insert and PIN rows are hidden.
	 */
	private void setSwipeButtonDisabled()
	{
		if (swipeButton != null)
		{
			swipeButton.setEnabled(false);
			swipeButton.setBackgroundResource(R.drawable.ms_button_next_inactive);
		}

		if (progressMessage != null)
			progressMessage.setVisibility(View.VISIBLE);

		if (swipeOrInsertLayout != null)
			swipeOrInsertLayout.setVisibility(View.GONE);

		if (pinLayout != null)
			pinLayout.setVisibility(View.GONE);
	}

	/**
	 * Same panel layout as setSwipeButtonDisabled, except that the button is active so the user
	 * can start a reconnect.
	 */
	private void enableSwipeButton()
	{
		if (swipeButton != null)
		{
			swipeButton.setEnabled(true);
			swipeButton.setBackgroundResource(R.drawable.ms_button_next_active);
		}

		if (progressMessage != null)
			progressMessage.setVisibility(View.VISIBLE);
		if (swipeOrInsertLayout != null)
			swipeOrInsertLayout.setVisibility(View.GONE);

		if (pinLayout != null)
			pinLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets a RESULT_OK intent with the gateway's reference values, then closes through
	 * ONLINE_SUBMIT. If an action already started, startAction does nothing and the activity is
	 * not finished here.
	 */
	final void finishApproved()
	{
		Intent intent = new Intent();

		intent.putExtra("status", true);
		intent.putExtra("statusMessage", "transaction approved");
		intent.putExtra("RRNo", responseData.getRRNO());
		intent.putExtra("AuthCode", responseData.getAuthCode());
		intent.putExtra("TVR", responseData.getTVR());
		intent.putExtra("TSI", responseData.getTSI());
		intent.putExtra("receiptDetail", responseData.getStrReceiptData());
		if (signatureRequired)
			intent.putExtra("cardSaleResponseData", responseData);

		setResult(RESULT_OK, intent);
		startAction(ConnectionAction.ONLINE_SUBMIT);
	}

	/**
	 * Chooses the amount extra by sale kind ("cashAmount" for cash, "amount" otherwise) and sets
	 * the heading for that kind. It then formats the amount, binds the top bar, icons, cancel and
	 * swipe views, and the four panel layouts. onCreate must set saleWithCash before calling this.
	 */
	private void setupSaleScreen()
	{
		String amount;

		if(saleWithCash)
		{
			if (getIntent().getStringExtra("cashAmount") == null) {
				amount = "";
			} else {
				amount = getIntent().getStringExtra("cashAmount");
			}

			((TextView) findViewById(R.id.topbar_LBL_heading)).setText("cash at pos");
		}
		else if (preauthSale)
		{
			((TextView) findViewById(R.id.topbar_LBL_heading)).setText("preauth sale");
			if (getIntent().getStringExtra("amount") != null) {
				amount = getIntent().getStringExtra("amount");
			} else {
				amount = "";
			}
		}
		else if (emiSale)
		{
			((TextView) findViewById(R.id.topbar_LBL_heading)).setText("emi sale");
			if (getIntent().getStringExtra("amount") != null) {
				amount = getIntent().getStringExtra("amount");
			} else {
				amount = "";
			}
		}
		else
		{
			if (getIntent().getStringExtra("amount") != null) {
				amount = getIntent().getStringExtra("amount");
			} else {
				amount = "";
			}
		}
		signatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);
		displayAmount = "";
		displayAmount += amount;

		// Numeric text gets two decimals, so "1500" becomes "1500.00". Text that fails to parse,
		// such as "1,500", is shown as received.
		try {
			Double temp = Double.parseDouble(displayAmount);
			displayAmount = String.format("%.2f", temp);
		} catch (Exception e) {
			displayAmount = "" + amount;
		}

		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.top_bar_REL_content);
		topbar.setBackgroundColor(getResources().getColor(
				R.color.topbar_sdk_background));

		spinAnimation = AnimationUtils.loadAnimation(
				MSCardSaleActivity.this, R.anim.ms_alpha_anim);

		totalAmountView = (TextView) findViewById(R.id.creditsale_totalamountview_LBL_totalamount);
		// Seven characters or more use the smaller size. "1500.00" has seven, so it gets 40sp,
		// while "999.00" gets 60sp.
		if (displayAmount.length() >= 7) {
			totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		} else {
			totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
		}

		totalAmountView.setText(displayAmount);

		bluetoothIcon = (ImageView) findViewById(R.id.topbar_IMG_position1);
		hostIcon = (ImageView) findViewById(R.id.topbar_IMG_position2);

		// The reader icon starts hidden. onConnectionChanged shows it for reader types other than
		// WISEPOS and WISEPOS_PLUS.
		bluetoothIcon.setVisibility(View.GONE);
		hostIcon.setVisibility(View.VISIBLE);

		cancelButtonLayout = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel);
		cancelButtonLayout.setVisibility(View.VISIBLE);
		cancelButtonLayout.setOnClickListener(new ReloadClickListener(this));

		progressMessage = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);

		swipeButton = (ImageButton) findViewById(R.id.creditsale_swiperview_BTN_swipe);
		swipeButton.setOnClickListener(new ConnectClickListener2(this));

		swipeLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_swipelayout);
		cardDetailsLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_carddetails);
		amexPinLayout = (LinearLayout) findViewById(R.id.creditsale_RLT_amexpinentry);
		emiTermsLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_emitermsconditions);

		// Puts a "connecting" status up first, then initSwipeView, which needs the layouts bound
		// just above.
		showStatus(getString(R.string.connecting));

		initSwipeView();
	}

	/**
	 * Switches to the card-details panel, sets the brand logo from the card number and first four
	 * digits, and shows the amount and the masked card. After 100 ms it runs
	 * CardSaleActionRunnable, through a Handler on the calling thread's looper.
	 */
	private void showCardDetails()
	{
		cardDetailsLayout.setVisibility(View.VISIBLE);
		amexPinLayout.setVisibility(View.GONE);
		emiTermsLayout.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.GONE);

		progressView = (CustomProgressSDKAnimView) findViewById(R.id.creditsale_details_LNL_progress);

		amountMsgView = (TextView) findViewById(R.id.creditsale_details_LBL_swipe_amtmsg);
		cardHolderView = (TextView) findViewById(R.id.creditsale_details_LBL_CardHolderName);
		cardNoView = (TextView) findViewById(R.id.creditsale_details_LBL_CardNo);
		expiryView = (TextView) findViewById(R.id.creditsale_details_LBL_ExpiryDate);
		CardType cardBrand = WisepadUtils.detectCardBrand(cardData.getCreditCardNo(),
				cardData.getFirst4Digits());

		// Each known brand gets its logo. A brand outside this chain leaves the image as the
		// layout defines it.
		if (cardBrand == CardType.EXPRESS)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_amex);
		else if (cardBrand == CardType.VISA)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_visa);
		else if (cardBrand == CardType.MASTER)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_mastercard);
		else if (cardBrand == CardType.DINERS)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_diners_club);
		else if (cardBrand == CardType.DISCOVER)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_discover);
		else if (cardBrand == CardType.JCB)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_jcb);
		else if (cardBrand == CardType.MAESTRO)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_maestro);
		else if (cardBrand == CardType.RUPAY)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_rupay);
		else if (cardBrand == CardType.UNKNOWN)
			((ImageView) findViewById(R.id.creditsale_details_IMG_card))
					.setImageResource(R.drawable.ms_unknown_card);

		// Same 7-character rule for text size as the total amount view in setupSaleScreen.
		if (displayAmount.length() >= 7) {
			amountMsgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		} else {
			amountMsgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
		}

		amountMsgView.setText(displayAmount);

		// Both card schemes display the same way: lowercased holder name, the expiry masked as
		// "xx/xx", and only the last four digits. The holder name must not be null.
		if (cardData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_CARD)
		{
			cardData.getExpiryDate();
			cardHolderView.setText(cardData.getCardHolderName().toLowerCase());
			expiryView.setText("xx/xx");
			cardNoView.setText("**** " + cardData.getLast4Digits());
		}
		else
		{
			cardHolderView.setText(cardData.getCardHolderName().toLowerCase());
			expiryView.setText("xx/xx");
			cardNoView.setText("**** " + cardData.getLast4Digits());
		}

		Handler handler = new Handler();
		handler.postDelayed(new CardSaleActionRunnable(MSCardSaleActivity.this), 100);
	}

	@Override
	public void onReset()
	{
		// progressView is bound in showCardDetails, so this must run after the card-details panel
		// is shown.
		progressView.beginAnimation();
		// Chooses the online call by flags in this order: cash, preauth, EMI, then a plain card
		// sale. Each call gets the shared controller for the gateway environment and network
		// source stored in AppPreferences, and reports to a new ResponseHandler.
		if (saleWithCash) {
			MSWisepadController controller = MSWisepadController
					.getSharedMSWisepadController(MSCardSaleActivity.this,
							AppPreferences.getGatewayEnvironment(),
							AppPreferences.getNetworkSource(), null);

			// Commas are stripped from the amounts, so "1,500.00" is sent as "1500.00". The mobile
			// number is prefixed with "+91", and the second amount is fixed at "0.00".
			controller.processSaleWithCashOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(),
					removeChar(saleAmount, ','), "0.00", "+91" + mobileNumber,
					receipt, email, notes, false, false, invoiceNo,
					removeChar(cashAmount, ','), extra1, extra2, extra3, extra4,
					extra5, extra6, extra7, extra8, extra9, extra10, new ResponseHandler());
		} else if (preauthSale) {
			MSWisepadController controller = MSWisepadController
					.getSharedMSWisepadController(MSCardSaleActivity.this,
							AppPreferences.getGatewayEnvironment(),
							AppPreferences.getNetworkSource(), null);

			// The preauth call passes an empty string where the other sale kinds pass the email.
			controller.processPreauthSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(),
					removeChar(saleAmount, ','), "0.00", "+91" + mobileNumber,
					receipt, "", notes, false, false, invoiceNo, extra1, extra2,
					extra3, extra4, extra5, extra6, extra7, extra8, extra9, extra10, new ResponseHandler());
		} else if (emiSale) {
			MSWisepadController controller = MSWisepadController
					.getSharedMSWisepadController(MSCardSaleActivity.this,
							AppPreferences.getGatewayEnvironment(),
							AppPreferences.getNetworkSource(), null);

			// The EMI call also sends the tenure and bank code read from the intent.
			controller.processEMISaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(),
					removeChar(saleAmount, ','), "0.00", "+91" + mobileNumber,
					receipt, email, notes, false, false, invoiceNo, emiTenure,
					emiBankCode, extra1, extra2, extra3, extra4, extra5, extra6, extra7, extra8, extra9, extra10,
					new ResponseHandler());
		} else {
			MSWisepadController controller = MSWisepadController
					.getSharedMSWisepadController(MSCardSaleActivity.this,
							AppPreferences.getGatewayEnvironment(),
							AppPreferences.getNetworkSource(), null);
			
			// The plain sale call passes two numeric 0.00 values after the invoice number.
			controller.processCardSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(),
					removeChar(saleAmount, ','), "0.00", "+91" + mobileNumber, receipt,
					email, notes, false, false, invoiceNo, 0.00, 0.00, extra1,
					extra2, extra3, extra4, extra5, extra6, extra7, extra8, extra9, extra10,
					new ResponseHandler());
		}
	}

	/**
	 * Gives the reader the amount as a goods transaction. IntentDataLoader calls this once
	 * deviceAmount is filled and before connecting. Nothing is sent while the controller is null.
	 */
	@Override
	public void onAmountRequested()
	{
		if (wisepadController != null && deviceAmount != null)
			wisepadController.setAmount(deviceAmount, MSWisepadDeviceControllerResponseListener.TransactionType.GOODS);
	}

	@Override
	public void onWaitingForCard() {
		// Marks a card as in progress, so a single back press only warns.
		setProcessingCard(true);
	}

	@Override
	public void onOnlineProcessRequired() {
		// Shows details only while the swipe panel is visible, so a repeat of this callback after
		// details are on screen does nothing.
		if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_ICC_Online_Process
				|| getTransactionState() == WisePadTransactionState.WisePadTransactionState_MAG_Online_Process) {
			if (swipeLayout.getVisibility() == View.VISIBLE) {
				checkCardAndShowDetails();
			}
		}
	}

	/**
	 * A close-down delay in 500 ms ticks that finishes the activity according to currentAction,
	 * whether it completes or is cancelled. startAction sets currentAction before executing it.
	 */
	class ConnectionActionTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Four ticks take about 2 s, and STOP_BLUETOOTH uses two, about 1 s. With no paired
			// readers found there are zero ticks, so it ends at once.
			int maxTicks = 4;
			if (currentAction == ConnectionAction.STOP_BLUETOOTH)
				maxTicks = 2;

			if (getConnectionState() == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND)
				maxTicks = 0;
			
			// wait in 500 ms steps unless cancelled
			int tick = 0;
			while((!isCancelled())&&(tick<maxTicks))
			{
				try
				{
					// cancel(true) interrupts this sleep. The exception is swallowed, and the loop
					// condition then sees isCancelled and exits.
					Thread.sleep(500L);
				}
				catch (Exception ex)
				{
					;
				}
				tick++;
			}

			return null;
		}

		/**
		 * Runs instead of onPostExecute when a connection callback cancels the task. It gives the
		 * same outcome, just without waiting out the remaining ticks.
		 */
		@Override
		protected void onCancelled()
		{
			if (currentAction == ConnectionAction.BACK_BUTTON)
			{
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "transaction cancelled");
				intent.putExtra("errNo", 0);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else if (currentAction == ConnectionAction.ONLINE_SUBMIT)
			{
				finish();
			}
			else if (currentAction == ConnectionAction.STOP_BLUETOOTH)
			{

				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "transaction cancelled");
				intent.putExtra("errNo", 0);
				setResult(RESULT_CANCELED, intent);
				finish();
			}

			// Resetting to NO_TASK means a later connection change finds no action to cancel for.
			currentAction = ConnectionAction.NO_TASK;
		}

		@Override
		protected void onPostExecute(Void arg)
		{
			// Back and stop both report "transaction cancelled" with errNo 0 under
			// RESULT_CANCELED.
			if (currentAction == ConnectionAction.BACK_BUTTON)
			{
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "transaction cancelled");
				intent.putExtra("errNo", 0);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else if (currentAction == ConnectionAction.ONLINE_SUBMIT)
			{
				finish();
			}
			else if (currentAction == ConnectionAction.STOP_BLUETOOTH)
			{
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "transaction cancelled");
				intent.putExtra("errNo", 0);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			currentAction = ConnectionAction.NO_TASK;
		}
	}

	/**
	 * Same double-press rule as the back key in onKeyDown.
	 */
	public void handleBackPress() {
		if (isProcessingCard()) {
			// With a first press at time t, a second at t+1500 ms stops the sale. A second at
			// t+2500 ms shows the toast again and restarts the 2000 ms window.
			if ((lastBackPress + 2000L) > System.currentTimeMillis()) {
				startAction(ConnectionAction.STOP_BLUETOOTH);
			} else {
				Toast.makeText(
						this,
						this.getResources()
								.getString(
										R.string.processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction),
						Toast.LENGTH_SHORT).show();
				lastBackPress = System.currentTimeMillis();
			}
		} else {
			startAction(ConnectionAction.STOP_BLUETOOTH);
		}
	}

	/**
	 * Asks the base class to make the reader check for a card.
	 */
	public void startCheckCard() {
		performOperation(CheckOperation.CHECKCARD);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// A window feature must be requested before setContentView, which comes next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ms_creditsale_view);

		getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Read before setupSaleScreen, which uses it to pick the amount extra and the heading.
		saleWithCash = getIntent().getBooleanExtra("isSaleWithCash", false);

		setupSaleScreen();
		

		saleWithCash = getIntent().getBooleanExtra("isSaleWithCash", false);
		preauthSale = getIntent().getBooleanExtra("isPreauthSale", false);
		emiSale = getIntent().getBooleanExtra("isEmiSale", false);
		currentAction = ConnectionAction.NO_TASK;

		// Its background step is empty, so onPostExecute runs on the UI thread after onCreate
		// returns. That is where the extras are loaded and the reader is connected.
		IntentDataLoader intentDataLoader = new IntentDataLoader();
		intentDataLoader.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed here. It either warns or starts the STOP_BLUETOOTH
		// close-down, and never reaches the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (isProcessingCard()) {
				if ((lastBackPress + 2000L) > System.currentTimeMillis()) {
					startAction(ConnectionAction.STOP_BLUETOOTH);
				} else {
					Toast.makeText(
							this,
							this.getResources()
									.getString(
											R.string.processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction),
							Toast.LENGTH_SHORT).show();

					lastBackPress = System.currentTimeMillis();
				}
			} else {
				startAction(ConnectionAction.STOP_BLUETOOTH);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop()
	{
		// Leaving the screen before any action started begins the STOP_BLUETOOTH close-down, which
		// ends with a cancelled result. Both branches call super.onStop.
		if (!actionStarted)
		{
			startAction(ConnectionAction.STOP_BLUETOOTH);

			super.onStop();
		}
		else
		{
			super.onStop();
		}

	}

	public boolean isProcessingCard() {
		return processingCard;
	}

	/**
	 * Maps a connection state to a status line. CONNECTED also disables the swipe button, and
	 * DIS_CONNECTED enables it for a reconnect. Several paired readers open the device list, and
	 * none opens a dialog. States not listed, such as NOT_CONNECTED, change nothing.
	 */
	public void showConnectionMessage(WisePadConnection msg)
	{
		if (msg == WisePadConnection.WisePadConnection_CONNECTED)
		{
			setSwipeButtonDisabled();
			showStatus(getString(R.string.device_connected));
		}
		else if (msg == WisePadConnection.WisePadConnection_CONNECTING)
		{
			showStatus(getString(R.string.connecting_device));
		}
		else if (msg == WisePadConnection.WisePadConnection_DEVICE_DETECTED)
		{
			showStatus(getString(R.string.device_detected));
		}
		else if (msg == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND)
		{
			showStatus(getString(R.string.device_not_found));
		}
		else if (msg == WisePadConnection.WisePadConnection_DIS_CONNECTED)
		{
			enableSwipeButton();
			showStatus(getString(R.string.device_disconnected));
		}
		else if (msg == WisePadConnection.WisePadConnection_FAIL_TO_START_BT)
		{
			showStatus(getString(R.string.fail_to_start_bluetooth_v2));
		}
		else if (msg == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED)
		{
			showStatus(getString(R.string.creditsaleswiperfragment_enable_bluetooth));
		}
		else if (msg == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND)
		{
			showDeviceList();
		}
		else if (msg == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND)
		{
			showNoPairedDevices();
		}
	}

	public void showNoPairedDevices()
	{
		// The OK button closes through StopBluetoothClickListener2. The dialog title comes from
		// the inherited dialogTitle.
		Dialog mainDialog = WisepadUtils.createDialogWithButtons(
				MSCardSaleActivity.this, dialogTitle,
				getResources()
						.getString(
								R.string.no_paired_wisePad_found_please_pair_the_wisePad_from_your_phones_bluetooth_settings_and_try_again),
				WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO,
				getString(R.string.ok), "");
		Button cmdOk = (Button) mainDialog.findViewById(R.id.customdlg_BTN_yes);
		cmdOk.setOnClickListener(new StopBluetoothClickListener2(
				MSCardSaleActivity.this));
		mainDialog.show();
	}

	/**
	 * Shows the reader's PIN pad in portrait. It does nothing without a controller.
	 */
	public void showPinPad() {

		if (wisepadController != null)
			wisepadController
					.showPinPad(MSWisepadDeviceController.Orientation.POTRAIT);

	}

	/**
	 * Lights all four circles red and sets pinPromptShown. Used for a bypass message on
	 * Pin_Entry_Results.
	 */
	private void setPinActive(String msg)
	{
		enterPinIcon.setPressed(true);
		enterPinText.setText(msg);
		pinCircle1.setImageResource(R.drawable.ms_imagecircle_active_red);
		pinCircle2.setImageResource(R.drawable.ms_imagecircle_active_red);
		pinCircle3.setImageResource(R.drawable.ms_imagecircle_active_red);
		pinCircle4.setImageResource(R.drawable.ms_imagecircle_active_red);
		pinPromptShown = true;
	}

	/**
	 * Builds a copy of s without any occurrence of c, so removeChar("1,234.50", ',') gives
	 * "1234.50". A null s throws.
	 */
	public String removeChar(String s, char c) {
		String r = "";
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) {
				r += s.charAt(i);
			}
		}
		return r;
	}

	@Override
	public void onConnectionChanged(WisePadConnection connectionState)
	{
		// Only readers other than the two WISEPOS types get the Bluetooth icon.
		if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS) {
			bluetoothIcon.setVisibility(View.GONE);
		} else if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS_PLUS) {
			bluetoothIcon.setVisibility(View.GONE);
		} else {
			bluetoothIcon.setVisibility(View.VISIBLE);
		}

		// While connecting, the reader icon blinks with the alpha animation and the host icon
		// shows inactive.
		if (connectionState == WisePadConnection.WisePadConnection_CONNECTING) {
			bluetoothIcon.startAnimation(spinAnimation);
			bluetoothIcon
					.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);

			hostIcon.setAnimation(null);
			hostIcon.setImageResource(R.drawable.ms_topbar_img_host_inactive);

			setProcessingCard(false);

		} else if (connectionState == WisePadConnection.WisePadConnection_NOT_CONNECTED) {

			// Losing the connection during a back or online-submit close-down cancels the waiting
			// task, so the activity finishes at once instead of after its ticks.
			if ((currentAction == ConnectionAction.BACK_BUTTON)
					|| (currentAction == ConnectionAction.ONLINE_SUBMIT)) {
				if ((connectionTask != null)
						&& (connectionTask.getStatus() != AsyncTask.Status.FINISHED))
					connectionTask.cancel(true);
			}

			// Every connection state handled here clears processingCard, so after any such change
			// one back press is enough to stop.
			setProcessingCard(false);

		} else if (connectionState == WisePadConnection.WisePadConnection_CONNECTED) {

			bluetoothIcon.setAnimation(null);
			bluetoothIcon
					.setImageResource(R.drawable.ms_topbar_img_bluetooth_active);

			hostIcon.setAnimation(null);
			hostIcon.setImageResource(R.drawable.ms_topbar_img_host_active);

			setProcessingCard(false);

		} else if (connectionState == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {

			if ((currentAction == ConnectionAction.BACK_BUTTON)
					|| (currentAction == ConnectionAction.ONLINE_SUBMIT)) {
				if ((connectionTask != null)
						&& (connectionTask.getStatus() != AsyncTask.Status.FINISHED))
					connectionTask.cancel(true);
			}

			bluetoothIcon.setAnimation(null);
			bluetoothIcon
					.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);

			setProcessingCard(false);

		} else if (connectionState == WisePadConnection.WisePadConnection_DIS_CONNECTED) {

			// A disconnect also cuts short a STOP_BLUETOOTH close-down, unlike NOT_CONNECTED and
			// DEVICE_NOTFOUND above.
			if ((currentAction == ConnectionAction.BACK_BUTTON)
					|| (currentAction == ConnectionAction.ONLINE_SUBMIT)
					|| (currentAction == ConnectionAction.STOP_BLUETOOTH)) {
				if ((connectionTask != null)
						&& (connectionTask.getStatus() != AsyncTask.Status.FINISHED))
					connectionTask.cancel(true);
			}

			bluetoothIcon.setAnimation(null);
			bluetoothIcon
					.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);

			setProcessingCard(false);

		} else if (connectionState == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {

			if ((currentAction == ConnectionAction.BACK_BUTTON)
					|| (currentAction == ConnectionAction.ONLINE_SUBMIT)
					|| (currentAction == ConnectionAction.STOP_BLUETOOTH)) {
				if ((connectionTask != null)
						&& (connectionTask.getStatus() != AsyncTask.Status.FINISHED))
					connectionTask.cancel(true);
			}

			bluetoothIcon.setAnimation(null);
			bluetoothIcon
					.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);

			setProcessingCard(false);
		}
	}

	/**
	 * Writes to progressMessage, which setupSaleScreen binds before its first call here.
	 */
	public void showStatus(String status)
	{
		progressMessage.setText(status);
	}

	/**
	 * Routes each reader prompt to a panel according to the reader's transaction state.
	 * Swipe/insert, PIN and plain status text are the three views it switches between.
	 */
	@Override
	public void showPrompt(String message)
	{
		if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_WaitingForCard)
		{
			// While waiting for a card, any prompt other than wait, processing or enter-PIN
			// switches to the swipe/insert row. An enter-PIN prompt in this state changes nothing.
			if ((!message.equalsIgnoreCase(getString(R.string.wait)))
					&& (!message.equalsIgnoreCase(getString(R.string.processing)))) {
				if (!message.equalsIgnoreCase(getString(R.string.enter_pin)))
				{
					pinPromptShown = false;
					showStatus(message);
					progressMessage.setVisibility(View.GONE);
					swipeOrInsertLayout.setVisibility(View.VISIBLE);

					// The tap row appears only when the reader accepts swipe, insert or tap. For
					// other check modes it is hidden.
					if (wisepadController
							.getCheckCardProcess() == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP) {
						((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap))
								.setVisibility(View.VISIBLE);
						findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(View.VISIBLE);
					} else {
						((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap))
								.setVisibility(View.GONE);
						findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(
								View.GONE);
					}

					swipeButton.setEnabled(false);
					swipeButton.setBackgroundResource(R.drawable.ms_button_next_inactive);
				}
			} else {
				progressMessage.setVisibility(View.VISIBLE);
				swipeOrInsertLayout.setVisibility(View.GONE);
				pinLayout.setVisibility(View.GONE);
				showStatus(message);

			}
		}
		else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Request)
		{
			pinPromptShown = false;
			pinLayout.setVisibility(View.VISIBLE);
			swipeOrInsertLayout.setVisibility(View.GONE);
			progressMessage.setVisibility(View.GONE);
			// A bypass prompt is written as status text. Any other prompt resets the circles
			// before the on-screen PIN pad opens.
			if (message.equalsIgnoreCase(getString(R.string.bypass))) {
				showStatus(message);
			} else {
				resetPinCircles();
			}

			showPinPad();
		} else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
			swipeOrInsertLayout.setVisibility(View.GONE);
			progressMessage.setVisibility(View.GONE);
			pinLayout.setVisibility(View.VISIBLE);
			pinPromptShown = false;
			pinDigitCount = 0;
			// After PIN entry, a bypass message lights the circles red. Any other message fills
			// them through showPinResult.
			if (message.equalsIgnoreCase(getString(R.string.bypass))) {
				setPinActive(message);
			} else {
				showPinResult(true, message);
			}
		} else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_ICC_SetAmount) {
			progressMessage.setVisibility(View.VISIBLE);
			swipeOrInsertLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.GONE);
			showStatus(message);
		} else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_CheckCard) {
			pinPromptShown = false;
			progressMessage.setVisibility(View.VISIBLE);
			swipeOrInsertLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.GONE);
			showStatus(message);
		} else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_CancelCheckCard) {
			enableSwipeButton();
			showStatus(message);

		} else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Ready) {

			enableSwipeButton();
			showStatus(message);

		} else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Asterisk) {
			progressMessage.setVisibility(View.VISIBLE);
			// The message should be a number. A zero or an unparseable message resets the count,
			// and any other value adds one digit.
			int em = 0;
			try {
				em = Integer.parseInt(message);
			} catch (Exception ex) {
				;
			}

			if (em == 0)
				pinDigitCount = 0;
			else
				pinDigitCount += 1;


			if (pinDigitCount == 0) {
				showStatus(getString(R.string.creditsale_swiperview_lable_enter_pin));
			} else {
				// one asterisk per entered digit, at most six
				String pinstruct = "";
				String splitCh = "";
				for (int i = 1; i <= pinDigitCount; i++) {
					if (i > 6)
						break;

					pinstruct = pinstruct + splitCh + "*";
					splitCh = " ";
				}
				showStatus(pinstruct);
			}

		} else {
			progressMessage.setVisibility(View.VISIBLE);
			swipeOrInsertLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.GONE);
			showStatus(message);
		}
	}

	@Override
	public void showMessage(String message)
	{
		// Any message resets the PIN count and re-enables the swipe button, whatever the state.
		pinDigitCount = 0;

		enableSwipeButton();

		if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results)
		{
			pinPromptShown = false;

			showStatus(message);
		}
		else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Ready)
		{
			// In the Ready state, a device-busy message gets the status label as a prefix.
			if (message.equalsIgnoreCase(getString(R.string.device_busy))) {
				showStatus(getString(R.string.creditsaleswiperfragment_status)
						+ ": " + message);
			} else {
				showStatus(message);
			}

		} else {
			showStatus(message);
		}
	}

	/**
	 * Only called with true in this class. That branch fills the four circles and shows the result
	 * text on the PIN row.
	 */
	private void showPinResult(boolean status, String resultMessage)
	{
		if (status)
		{
			enterPinIcon.setPressed(true);
			enterPinText.setText(resultMessage);

			pinCircle1.setImageResource(R.drawable.ms_imagecircle_active);
			pinCircle2.setImageResource(R.drawable.ms_imagecircle_active);
			pinCircle3.setImageResource(R.drawable.ms_imagecircle_active);
			pinCircle4.setImageResource(R.drawable.ms_imagecircle_active);
		}
		else
		{
			pinLayout.setVisibility(View.GONE);
			swipeProgressMsg.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Starts the one close-down action for this activity. It cancels any unfinished earlier task,
	 * then sets currentAction before executing, because the new task reads it for its tick count
	 * and its ending.
	 */
	public void startAction(ConnectionAction connectionAction)
	{
		if (!actionStarted)
		{
			if ((connectionTask != null) && (connectionTask.getStatus() != AsyncTask.Status.FINISHED))
				connectionTask.cancel(true);
			currentAction = connectionAction;
			connectionTask = new ConnectionActionTask();
			connectionTask.execute();
			actionStarted = true;
		}
	}

	public void setProcessingCard(boolean processing) {
		processingCard = processing;
	}

	/**
	 * Copies the intent extras into fields on the UI thread, using "" for missing strings and
	 * "card sale" for a missing title. Then it hands the amount to the reader and connects. The
	 * heading it sets replaces the one chosen in setupSaleScreen.
	 */
	class IntentDataLoader extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			extra3 = getIntent().getStringExtra("extra3") == null ? ""
					: getIntent().getStringExtra("extra3");

			// A cash sale takes both cashAmount and deviceAmount from the "cashAmount" extra.
			if (saleWithCash) {

				cashAmount = getIntent().getStringExtra("cashAmount") == null ? ""
						: getIntent().getStringExtra("cashAmount");
				deviceAmount = getIntent().getStringExtra("cashAmount") == null ? ""
						: getIntent().getStringExtra("cashAmount");
			} else if (emiSale) {
				// An EMI sale also reads the expected first six digits, rate, total, tenure and
				// bank code, using the extra names shown.
				cardFirstSix = getIntent().getStringExtra("cardFirstSixDigit") == null ? ""
						: getIntent().getStringExtra("cardFirstSixDigit");

				emirate = getIntent().getStringExtra("emirate") == null ? ""
						: getIntent().getStringExtra("emirate");
				emiAmount = getIntent().getStringExtra("emiamount") == null ? ""
						: getIntent().getStringExtra("emiamount");
				emiTenure = getIntent().getStringExtra("emiperiod") == null ? ""
						: getIntent().getStringExtra("emiperiod");
				emiBankCode = getIntent().getStringExtra("emibankcode") == null ? ""
						: getIntent().getStringExtra("emibankcode");

				saleAmount = getIntent().getStringExtra("amount") == null ? ""
						: getIntent().getStringExtra("amount");
				deviceAmount = getIntent().getStringExtra("amount") == null ? ""
						: getIntent().getStringExtra("amount");
			} else {
				saleAmount = getIntent().getStringExtra("amount") == null ? ""
						: getIntent().getStringExtra("amount");
				deviceAmount = getIntent().getStringExtra("amount") == null ? ""
						: getIntent().getStringExtra("amount");
			}

			mobileNumber = getIntent().getStringExtra("mobileNumber") == null ? ""
					: getIntent().getStringExtra("mobileNumber");
			receipt = getIntent().getStringExtra("reciept") == null ? ""
					: getIntent().getStringExtra("reciept");
			email = getIntent().getStringExtra("mailId") == null ? ""
					: getIntent().getStringExtra("mailId");

			notes = getIntent().getStringExtra("notes") == null ? ""
					: getIntent().getStringExtra("notes");
			extra1 = getIntent().getStringExtra("extra1") == null ? ""
					: getIntent().getStringExtra("extra1");
			extra2 = getIntent().getStringExtra("extra2") == null ? ""
					: getIntent().getStringExtra("extra2");
			extra3 = getIntent().getStringExtra("extra3") == null ? ""
					: getIntent().getStringExtra("extra3");
			extra4 = getIntent().getStringExtra("extra4") == null ? ""
					: getIntent().getStringExtra("extra4");
			extra5 = getIntent().getStringExtra("extra5") == null ? ""
					: getIntent().getStringExtra("extra5");
			extra6 = getIntent().getStringExtra("extra6") == null ? ""
					: getIntent().getStringExtra("extra6");
			extra7 = getIntent().getStringExtra("extra7") == null ? ""
					: getIntent().getStringExtra("extra7");
			extra8 = getIntent().getStringExtra("extra8") == null ? ""
					: getIntent().getStringExtra("extra8");
			extra9 = getIntent().getStringExtra("extra9") == null ? ""
					: getIntent().getStringExtra("extra9");
			extra10 = getIntent().getStringExtra("extra10") == null ? ""
					: getIntent().getStringExtra("extra10");

			title = getIntent().getStringExtra("title") == null ? "card sale" : getIntent().getStringExtra(
					"title");
			// Missing "production" defaults to false.
			production = getIntent().getBooleanExtra("production", false);

			topbarHeading = ((TextView) findViewById(R.id.topbar_LBL_heading));
			topbarHeading.setText(title);

			// deviceAmount is filled above, so it can be sent to the reader first. requestPending
			// is set before connectWisepad so the view shows a pending connect.
			onAmountRequested();
			requestPending = true;
			connectWisepad();
		}
	}

	/**
	 * Receives the gateway reply for the online call made in onReset. The enclosing activity's
	 * fields and methods are reached through the outer instance.
	 */
	class ResponseHandler implements MSWisepadControllerResponseListener {
		final MSCardSaleActivity activity = MSCardSaleActivity.this;

		void onSaleSuccess() {
			showStatus(getString(R.string.approved));
		}

		/**
		 * Replies that are not card-sale data are ignored. An approved EMI sale goes to the terms
		 * screen, and any other approved sale shows "approved". A declined sale sets a cancelled
		 * result with the failure reason and the FO39 tag, then closes through ONLINE_SUBMIT.
		 */
		@Override
		public void onReponseData(MSDataStore msdata) {

			if (msdata instanceof CardSaleResponseData) {
				responseData = (CardSaleResponseData) msdata;

				if (responseData.getResponseStatus()) {
					if (emiSale) {
						showReceipt();
					} else {
						onSaleSuccess();
						Handler handler = new Handler();
						// CardSaleUpdateRunnable runs 5000 ms after the approved status is shown,
						// on this thread's looper.
						handler.postDelayed(new CardSaleUpdateRunnable(this), 5000);
					}
				} else {
					Intent i = new Intent();
					i.putExtra("status", false);
					i.putExtra("statusMessage", responseData.getResponseFailureReason());
					i.putExtra("errMsg", responseData.getResponseFailureReason());
					// errNo carries the response's FO39 tag, while statusMessage and errMsg both
					// hold the failure reason.
					i.putExtra("errNo", responseData.getFO39Tag());
					setResult(RESULT_CANCELED, i);
					startAction(ConnectionAction.ONLINE_SUBMIT);
				}
			}
		}
	}
}
