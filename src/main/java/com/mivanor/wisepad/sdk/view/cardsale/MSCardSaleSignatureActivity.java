/*
 * Screen shown after a card sale that reads the sale result passed in the Intent and fills a
 * receipt view and text fields with the masked card number, the amount, the auth and reference
 * codes and the EMV details. It also manages receipt printing. When the printer is supported,
 * onCreate binds either the device controller service or the printer service, chosen by device
 * type, and onStop unbinds it. The gateway connection is started in onStart and stopped in onStop.
 * Three print methods each build the receipt with a different builder, choosing the EMI or card
 * layout by whether noOfEmi is non-empty, and then hand it to the bound service. Printer and
 * device callbacks clear printInProgress, re-show the print action, cancel a pending background
 * task for some pendingAction values, and report results through showMessage, which keeps at most
 * one dialog in the dialog field.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bbpos.simplyprint.SimplyPrintController;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.services.MSPrinterService;
import com.mivanor.wisepad.sdk.manager.services.PrinterEventCallback;
import com.mivanor.wisepad.sdk.util.PrinterReceiptBuilder;
import com.mivanor.wisepad.sdk.util.PrinterReceiptBuilder.SimpleReceiptType;
import com.mivanor.wisepad.sdk.util.SmartPosReceiptBuilder;
import com.mivanor.wisepad.sdk.util.SmartPosReceiptBuilder.ReceiptBitmapType;
import com.mivanor.wisepad.sdk.util.WisePosReceiptBuilder;
import com.mivanor.wisepad.sdk.util.WisePosReceiptBuilder.PrintReceiptType;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.util.WisepadUtils.DialogType;
import com.mivanor.wisepad.sdk.view.WisepadBaseActivity;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.Printer2;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Card-sale receipt and signature screen; the back key is blocked so the user leaves through the
 * screen's own buttons.
 */
public class MSCardSaleSignatureActivity extends WisepadBaseActivity {

	CardSaleReceiptView receiptView = null;
	String title = "";
	boolean reprint = false;
	private ImageView topBarImage;
	ImageView arrowImage;
	RelativeLayout tlvLayout;
	LinearLayout printActionLayout;
	/**
	 * Copied from the response status in onCreate.
	 */
	private boolean approved = false;
	private com.mivanor.wisepad.sdk.data.SdkConfig appSettings = null;
	private ReceiptData receiptData = new ReceiptData();

	/**
	 * Decides the starting printDone value, whether the clear button is shown and whether the
	 * print action is offered.
	 */
	boolean signatureRequired = false;
	boolean busy = false;
	boolean processing = false;
	private boolean iccCard = false;
	private ImageButton submitButton = null;
	boolean cancelled = false;
	ProcessingDialog loadingDialog = null;
	MSWisepadController wisepadController = null;
	ReceiptResponseListener responseListener = null;
	private GatewayConnectionListener gatewayListener = null;
	CardSaleResponseData cardSaleResponse = null;
	String maskedCardNumber = "", maskedExpiry = "", amountText = "";
	/**
	 * Set by bindDeviceService as soon as bindService is requested, before the connection callback
	 * runs, and cleared by unbindDeviceService; the print methods test it before printing.
	 */
	private boolean serviceBound = false;
	MSPrinterService printerService;
	/**
	 * Receipt bytes built by printReceipt or printReceiptViaService; the device controller gets
	 * the whole list, the printer service only its first element.
	 */
	private ArrayList<byte[]> printData;
	ArrayList<Printer2> printerList;
	/**
	 * Starts as the inverse of signatureRequired and is set to true by each print method, even
	 * when that call only starts binding.
	 */
	boolean printDone = false;
	private boolean printInProgress = false;
	public boolean printEnabled = false;
	PrintRespCode printRespCode = null;
	Dialog dialog;
	ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
	private boolean cardReady = false;
	/**
	 * Connection used for MSPrinterService whenever the device type is not WISEPOS.
	 */
	private ServiceConnection printerConnection = new PrinterServiceConnection(
			this);
	public MSWisepadDeviceController deviceController = null;

	/**
	 * Connection used for the device controller service when the device type is WISEPOS.
	 */
	private ServiceConnection wisePosConnection = new DeviceServiceConnection(
			this);

	/**
	 * Compared case-insensitively with "backbutton", "onlinesubmit" and "stopbluetooth" in the
	 * printer and device callbacks; the empty default matches none of them, so nothing is
	 * cancelled.
	 */
	private String pendingAction = "";
	/**
	 * Stays null until something assigns it; every callback checks for null and for a FINISHED
	 * status before cancelling it.
	 */
	private BackgroundTask backgroundTask = null;
	/**
	 * When true, showMessage returns without showing anything.
	 */
	private boolean dialogSuppressed = false;

    /**
     * The content view must be set before any findViewById call here or in setupViews; the service
     * is bound only when printer support is enabled.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ms_creditsale_singnatureview);
		appSettings = com.mivanor.wisepad.sdk.data.SdkConfig.getInstance();
		if (AppPreferences.isPrinterSupport())
			bindDeviceService();
		wisepadController = MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(),
				AppPreferences.getNetworkSource(), new GatewayConnectionListener());

		busy = false;
		if (title == null)
			title = "Card sale";
		arrowImage = (ImageView) findViewById(R.id.creditsale_approved_IMG_arrow);
		tlvLayout = (RelativeLayout) findViewById(R.id.creditsale_approved_REL_tlv_data);
		// Any exception while reading the extras is swallowed, so the fields assigned after the
		// failing line keep their defaults.
		try {
			// getStringExtra returns null when the extra is absent, so the title can end up null
			// here.
			title = this.getIntent().getStringExtra("Title");
			cardSaleResponse = (CardSaleResponseData) this.getIntent()
					.getSerializableExtra("cardSaleResponseData");
			signatureRequired = cardSaleResponse.isSignatureRequired();
			approved = cardSaleResponse.getResponseStatus();
			// The arrow and its toggle listener are set up only for chip (ICC) cards; it stays in
			// its layout state for other cards.
			if (cardSaleResponse.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD) {
				iccCard = true;
				arrowImage.setVisibility(View.VISIBLE);
				arrowImage.setOnClickListener(new SignatureToggleListener(this));
			}
			receiptData = cardSaleResponse.getReceiptData();
			// The certificate is copied into receiptData because every receipt builder below is
			// given receiptData rather than the response.
			receiptData.certif = cardSaleResponse.getCertif();
			// Amex magstripe sales get isPinVarifed set to the string "false".
			if (cardSaleResponse.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD) {// EMV
				receiptData.isPinVarifed = "false";// amex offline MSD
			}
		} catch (Exception ex) {
		}

		// With no signature needed the receipt counts as done already; otherwise it stays false
		// until a print method runs.
		printDone = !signatureRequired;
		setupViews();

    }
    
	@Override
	public boolean onKeyDown(int i, KeyEvent e) {
		// Only the back key is intercepted; every other key goes to the default handling.
		if (i == KeyEvent.KEYCODE_BACK) {
			// Do not allow the back key.
			return false;
		} else
			return super.onKeyDown(i, e);
	}
    
	@Override
	public void onStart() {
		// Paired with stopMSGatewayConnection in onStop, so the gateway link is open only while
		// the screen is visible.
		wisepadController.startMSGatewayConnection(this);

		super.onStart();

	}

	@Override
	protected void onStop() {
		// unbindService throws IllegalArgumentException for a connection that is not registered;
		// catching it lets onStop still stop the gateway and call super.
		try {
			unbindDeviceService();
		} catch (Exception e) {
			// ignore.
		}
		wisepadController.stopMSGatewayConnection();

		super.onStop();
	}

	/**
	 * Called before each new dialog is assigned to the field, so an earlier dialog is closed
	 * rather than left open; exceptions from dismiss are ignored and the field is cleared.
	 */
	final void dismissDialog() {
		try {
			if (dialog != null)
				dialog.dismiss();
			dialog = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Requires cardSaleResponse to be set; reads its fields into the receipt view, the text views
	 * and the card-type icon, then wires the buttons.
	 */
	public void setupViews() 
	{
		responseListener = new ReceiptResponseListener();
		receiptView = (CardSaleReceiptView) this
				.findViewById(R.id.cardsalereceiptview_CSRV_receipt);

		receiptView.setCardSaleResponseData(cardSaleResponse,
				AppPreferences.getCurrencyCode());
		String requestCardDate = cardSaleResponse.getEmvCardExpdate();
		String appCardDate = cardSaleResponse.getExpiryDate();
		String cardNo = cardSaleResponse.getLast4Digits();
		String amount = cardSaleResponse.getTrxAmount();

		if (iccCard) {
			TextView removeCardTextview = (TextView) findViewById(R.id.creditsale_TXT_removecard);
			removeCardTextview
					.setText(getResources()
							.getString(
									R.string.creditsalesignatureactivity_please_remove_the_card));
			// Puts the expiry in MM/YY form: "2512" (length 4) gives "12" + "/" + "25" = "12/25",
			// and "25/12" (length 5) takes characters 3 to 5 and 0 to 2, which also gives "12/25";
			// other lengths are left as they are.
			String printDate = requestCardDate.trim();
			int length = printDate.length();
			if (length == 5) {
				printDate = printDate.substring(3, 5) + "/"
						+ printDate.substring(0, 2);

			} else if (length == 4) {
				printDate = printDate.substring(2, 4) + "/"
						+ printDate.substring(0, 2);
			}
			// Only the last four digits are shown; the expiry is always shown as "xx/xx".
			maskedCardNumber = "xxxx xxxx xxxx " + cardNo;
			maskedExpiry = "xx/xx";
			// The amount is prefixed with the currency code from SdkConfig, while the receipt view
			// above is given the code from AppPreferences.
			amountText = appSettings.currencyCode
					+ " "
					+ WisepadUtils.formatAmount((String) (amount));
		} else {
			TextView removeCardTextview = (TextView) findViewById(R.id.creditsale_TXT_removecard);
			removeCardTextview
					.setText(getResources()
							.getString(
									R.string.creditsalesignatureactivity_card_swiped_successfully));
			{
				// The swiped-card branch fills the same masked values; only the status text
				// differs from the chip-card branch.
				maskedCardNumber = "xxxx xxxx xxxx " + cardNo;
				maskedExpiry = "xx/xx";
				amountText = appSettings.currencyCode
						+ " "
						+ WisepadUtils.formatAmount((String) (amount));
			}
		}
		TextView tpicView = (TextView) findViewById(R.id.topbar_LBL_heading);

		// The top-bar menu and cancel areas are hidden, and the cancel image gets a listener that
		// does nothing.
		LinearLayout incButton = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu);
		incButton.setVisibility(View.GONE);
		LinearLayout cancelButton = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel);
		cancelButton.setVisibility(View.GONE);
		ImageView cancelImage = (ImageView) findViewById(R.id.topbar_IMG_cancel);
		cancelImage.setOnClickListener(new NoOpClickListener(this));
		tpicView.setText(title);
		tpicView.setTypeface(appSettings.robotoMedium);
		RelativeLayout top_bar_REL = (RelativeLayout) findViewById(R.id.top_bar_REL_content);
		top_bar_REL.setBackgroundColor(this.getResources().getColor(
				R.color.green));

		((TextView) findViewById(R.id.creditsale_approved_TXT_apprcode))
				.setText(cardSaleResponse.getAuthCode());
		((TextView) findViewById(R.id.creditsale_approved_TXT_rrefcode))
				.setText(cardSaleResponse.getRRNO());
		((TextView) findViewById(R.id.creditsale_approved_TXT_cardnum))
				.setText(maskedCardNumber);
		((TextView) findViewById(R.id.creditsale_approved_TXT_expdate))
				.setText(maskedExpiry);
		((TextView) findViewById(R.id.creditsale_approved_TXT_amt))
				.setText(amountText);
		// Converts a "dd/MM/yy, hh:mm a" date to "dd-MMM-yyyy hh:mma" and shows it in both date
		// views.
		String formatedDate = WisepadUtils.reformatDate(
				cardSaleResponse.getDate(), "dd/MM/yy, hh:mm a",
				"dd-MMM-yyyy hh:mma");
		((TextView) findViewById(R.id.creditsale_approved_TXT_date))
				.setText(formatedDate);
		((TextView) findViewById(R.id.creditsale_approved_TXT_date_dummy))
				.setText(formatedDate);
		// Lowercased for display; a null application name would throw here.
		String applicationLabel = cardSaleResponse.getApplicationName();
		((TextView) findViewById(R.id.creditsale_approved_TXT_appname))
				.setText(applicationLabel.toLowerCase());
		((TextView) findViewById(R.id.creditsale_approved_TXT_appid))
				.setText(cardSaleResponse.getAppIdentifier());
		((TextView) findViewById(R.id.creditsale_approved_TXT_tvr))
				.setText(cardSaleResponse.getTVR());
		((TextView) findViewById(R.id.creditsale_approved_TXT_tsi))
				.setText(cardSaleResponse.getTSI());
		ImageView cardimageIcon = (ImageView) findViewById(R.id.creditsale_IMG_card_type);
		String cardType = cardSaleResponse.getCardType();
		// Card types are matched case-insensitively; an unmatched type keeps whatever image the
		// layout sets.
		if (cardType.equalsIgnoreCase("RUPAYDMS")
				|| cardType.equalsIgnoreCase("RUPAY")
				|| cardType.equalsIgnoreCase("RUPAYSMS"))
			cardimageIcon.setImageResource(R.drawable.ms_alerts_rupay);
		else if (cardType.equalsIgnoreCase("MASTERCARD")
				|| cardType.equalsIgnoreCase("MASTER"))
			cardimageIcon.setImageResource(R.drawable.ms_alerts_mastercard);
		else if (cardType.equalsIgnoreCase("VISA"))
			cardimageIcon.setImageResource(R.drawable.ms_alerts_visa);
		else if (cardType.equalsIgnoreCase("MAESTRO"))
			cardimageIcon.setImageResource(R.drawable.ms_alerts_maestro);
		else if (cardType.equalsIgnoreCase("AMEX"))
			cardimageIcon.setImageResource(R.drawable.ms_alerts_amex);
		submitButton = (ImageButton) findViewById(R.id.creditsale_BTN_submitsignature);
		submitButton.setOnClickListener(new ProceedClickListener(this));

		ImageButton clearButton = (ImageButton) findViewById(R.id.creditsale_BTN_clear);
		clearButton.setOnClickListener(new ClearSignatureListener(this));
		// The clear-signature button is only useful when a signature is collected.
		if (!signatureRequired) {
			clearButton.setVisibility(View.GONE);
		}

		printActionLayout = (LinearLayout) findViewById(R.id.creditsale_LIN_print_action);
		printActionLayout.setOnClickListener(new SubmitClickListener(this));
		// The print action is offered only when the signature-printing preference is on and a
		// signature is required.
		if (!AppPreferences.isPrintSignature() || !signatureRequired) {
			printActionLayout.setEnabled(false);
			printActionLayout.setVisibility(View.GONE);
		}

		topBarImage = (ImageView) findViewById(R.id.topbar_IMG_position2);
		topBarImage.setVisibility(View.INVISIBLE);
	}
    
	/**
	 * Used with the WISEPOS device controller: builds one receipt with WisePosReceiptBuilder and
	 * passes the list to deviceController.print; if no service is bound it only starts binding and
	 * prints nothing on this call.
	 */
	public void printReceipt() {
		if (serviceBound) {
			String emi = "";
			try {
				emi = receiptData.noOfEmi;
			} catch (Exception ex) {
			}

			WisePosReceiptBuilder printReceiptBuilder = new WisePosReceiptBuilder(this);
			// A non-empty noOfEmi selects the EMI layout; an empty one selects the plain card
			// layout.
			if (emi.length() > 0) {
				printInProgress = true;
				this.printData = new ArrayList<byte[]>();
				this.printData.add(printReceiptBuilder.buildReceipt(receiptData,
						receiptView.getSignature(),
						AppPreferences.isPrintSignature(), PrintReceiptType.EMI, false));
			} else {
				printInProgress = true;
				this.printData = new ArrayList<byte[]>();
				this.printData.add(printReceiptBuilder.buildCardReceipt(receiptData,
						receiptView.getSignature(),
						AppPreferences.isPrintSignature(), PrintReceiptType.CARD, false));
			}
			// printDone is set before the print call, so it records that printing was requested,
			// not its result.
			printDone = true;
			if (printData.size() > 0) {
				deviceController.print(this.printData);
			}
		} else {
			printDone = true;
			bindDeviceService();
		}
	}

	/**
	 * Same flow as printReceipt but for the printer service: PrinterReceiptBuilder builds the
	 * bytes and only the first list element goes to printBytes.
	 */
	public void printReceiptViaService() {
		if (serviceBound) {
			String emi = "";
			try {
				emi = receiptData.noOfEmi;
			} catch (Exception ex) {
			}

			PrinterReceiptBuilder printReceiptBuilder = new PrinterReceiptBuilder(this);
			if (emi.length() > 0) {
				printInProgress = true;
				this.printData = new ArrayList<byte[]>();
				this.printData.add(printReceiptBuilder
						.buildReceipt(receiptData, receiptView.getSignature(),
								AppPreferences.isPrintSignature(),
								SimpleReceiptType.EMI));
			} else {
				printInProgress = true;
				this.printData = new ArrayList<byte[]>();
				this.printData.add(printReceiptBuilder
						.buildReceipt(receiptData, receiptView.getSignature(),
								AppPreferences.isPrintSignature(),
								SimpleReceiptType.CARD));
			}
			printDone = true;
			// Only print when there is data
			if (printData.size() > 0) {
				printerService.printBytes(printData.get(0));
			}
		} else {
			printDone = true;
			bindDeviceService();
		}
	}

	/**
	 * The device type picks which connection to release, mirroring the choice made in
	 * bindDeviceService.
	 */
	void unbindDeviceService() {
		if (serviceBound) {
			if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS) {
				this.unbindService(wisePosConnection);
			} else {

				this.unbindService(printerConnection);

			}
			serviceBound = false;
		}
	}

	public void closeScreen() {
		finish();
	}
    
	// Open device controller
	void bindDeviceService() {
		if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS) {
			Intent i = new Intent(this, MSWisepadDeviceController.class);
			this.bindService(i, wisePosConnection, Context.BIND_AUTO_CREATE);
		} else {
			Intent i = new Intent(this, MSPrinterService.class);
			this.bindService(i, printerConnection, Context.BIND_AUTO_CREATE);
		}

		// Mark the service as bound.
		serviceBound = true;
	}

	
	// Show message in a dialog
	private void showMessage(String message) {
		// Replaces any open dialog with a one-button info dialog titled with the screen title; the
		// cancel area is hidden and OK is handled by CloseDialogListener.
		if (!dialogSuppressed) {
			try {
				dismissDialog();
				dialog = new Dialog(this, R.style.StyleCustomDlg_white);
				dialog.setContentView(R.layout.ms_customdlg);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				SdkConfig appSettings = com.mivanor.wisepad.sdk.data.SdkConfig
						.getInstance();
				TextView t = (TextView) dialog
						.findViewById(R.id.customdlg_TXT_title);
				t.setText(title);
				TextView i = (TextView) dialog
						.findViewById(R.id.customdlg_TXT_Info);
				i.setText(message);

				RelativeLayout yes = (RelativeLayout) dialog
						.findViewById(R.id.customdlg_sdk_RLT_yes);
				RelativeLayout no = (RelativeLayout) dialog
						.findViewById(R.id.customdlg_sdk_RLT_no);
				Button yesButton = (Button) dialog
						.findViewById(R.id.customdlg_BTN_yes);
				yesButton.setText(getResources().getString(R.string.ok));

				Button noButton = (Button) dialog
						.findViewById(R.id.customdlg_BTN_no);
				noButton.setText(getResources().getString(R.string.cancel));
				no.setVisibility(View.GONE);
				yes.setOnClickListener(new CloseDialogListener(this));
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				dialog.show();
			} catch (Exception ex) {
				// A layout or window failure is logged rather than thrown back to the printer or
				// device callback that asked for the message.
				ex.printStackTrace();
			}
		}
	}
    
// Print signed receipt
		public void printSignedReceipt(CardSaleReceiptView signatureView) {
			if (serviceBound) {
				String emi = "";
				try {
					emi = receiptData.noOfEmi;
				} catch (Exception ex) {
				}

				SmartPosReceiptBuilder bitmapBuilder = new SmartPosReceiptBuilder(
						this);

				if (emi.length() > 0) {
					printerList = new ArrayList<Printer2>();
					printerList.add(bitmapBuilder
							.buildReceipt(receiptData, signatureView.getSignature(),
									AppPreferences.isPrintSignature(),
									ReceiptBitmapType.EMI,reprint));
				} else {
					printerList = new ArrayList<Printer2>();
					printerList.add(bitmapBuilder
							.buildReceipt(receiptData, signatureView.getSignature(),
									AppPreferences.isPrintSignature(),
									ReceiptBitmapType.CARD,reprint));
				}
				if (!serviceBound) {
					bindDeviceService();
				}
				printDone = true;
				// Only print when there is data
				if (printerList.size() > 0) {
					printerService.printDocument(printerList.get(0));
				}
			}
		}
    
	/**
	 * Handles the gateway reply for the receipt: closes the loading dialog, shows the success or
	 * failure text, and hands the data and outcome to ReceiptConfirmListener on OK.
	 */
	class ReceiptResponseListener implements MSWisepadControllerResponseListener {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;

		@Override
		public void onReponseData(MSDataStore mswipeData) {
			if (loadingDialog != null) {
				// Dismiss the loading dialog
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			// The cast assumes the reply is CardSaleReceiptResponseData; any other MSDataStore
			// type throws ClassCastException.
			CardSaleReceiptResponseData responseData = (CardSaleReceiptResponseData) mswipeData;
			boolean transactionSuccess = responseData.getResponseStatus();

			String message = "";
			if (transactionSuccess) {
				message = responseData.getResponseSuccessMessage();

			} else {
				message = responseData.getResponseFailureReason();
			}
			// A local dialog is used here, so dismissDialog does not close it.
			Dialog dialog = WisepadUtils.createDialog(
					MSCardSaleSignatureActivity.this, title, message,
					DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
			dialog.findViewById(R.id.customdlg_sdk_BTN_yes)
					.setOnClickListener(
							new ReceiptConfirmListener(this, dialog,
									responseData, transactionSuccess));
			dialog.show();
		}

	}
    
	/**
	 * Every gateway state callback is empty, so connection changes have no effect on this screen.
	 */
	class GatewayConnectionListener implements MSGatewayConnectionListener {

		@Override
		public void Connecting(String s) {
		}

		@Override
		public void Connected(String s) {

		}

		@Override
		public void disConnect(String s) {

		}

	}
    
	/**
	 * Receives printer service events; most branches re-show and re-enable the print action so the
	 * user can try again.
	 */
	class PrinterEventHandler extends PrinterEventCallback {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;
		@Override
		public void onStateChanged(PrinterState state) {
			super.onStateChanged(state);
			// While the printer is still connecting, an info dialog replaces the current one and
			// closes through DismissDialogClickListener.
			if (state == PrinterState.WAITINGFORCONNECTION) {
				printInProgress = false;
				printActionLayout.setVisibility(View.VISIBLE);
				printActionLayout.setEnabled(true);
				dismissDialog();
				dialog = WisepadUtils
						.createDialog(
								MSCardSaleSignatureActivity.this,
								title,
								getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting),
								DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
				RelativeLayout mDialogCloseRLT = (RelativeLayout) dialog
						.findViewById(R.id.customdlg_sdk_RLT_yes);
				mDialogCloseRLT.setOnClickListener(new DismissDialogClickListener(this));
				dialog.show();

			} else if (state == PrinterState.CONNECTED) {
				printInProgress = false;
				printActionLayout.setVisibility(View.VISIBLE);
				printActionLayout.setEnabled(true);
				SdkConfig appSettings = MSCardSaleSignatureActivity.this.appSettings;
				// A running background task is cancelled only for the "backbutton" and
				// "onlinesubmit" actions and only if it has not finished.
				if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction
						.equalsIgnoreCase("onlinesubmit"))
						&& backgroundTask != null
						&& backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
					backgroundTask.cancel(true);
				}

				// Once connected, SignatureRetryThread is started off the UI thread.
				Thread t = new SignatureRetryThread(this);
				t.start();

			} else if (state == PrinterState.DISCONNECTED) {
				printInProgress = false;
				printActionLayout.setVisibility(View.VISIBLE);
				printActionLayout.setEnabled(true);
				SdkConfig appSettings = MSCardSaleSignatureActivity.this.appSettings;
				// On disconnect, "stopbluetooth" also qualifies for cancelling the background
				// task.
				if ((pendingAction.equalsIgnoreCase("backbutton")
						|| pendingAction.equalsIgnoreCase("onlinesubmit") || (pendingAction
							.equalsIgnoreCase("stopbluetooth")))
						&& backgroundTask != null
						&& backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
					backgroundTask.cancel(true);
				}

			} else if (state == PrinterState.PRINTING) {
			}
		}

		@Override
		public void onConnectionResult(PrinterError error, ArrayList<BluetoothDevice> devices) {
			super.onConnectionResult(error, devices);
			printInProgress = false;
			String toastMsg = "";
			printActionLayout.setVisibility(View.VISIBLE);
			printActionLayout.setEnabled(true);
			// Each error maps to a message, except that several branches act instead: several
			// paired printers open a chooser and return early with the print action disabled,
			// Bluetooth off asks the system to enable it (request code 0), and a switched-off
			// device shows a Connect/Close dialog whose yes button is relabelled OK.
			if (error == PrinterError.NO_PAIRED_DEVICE_FOUND) {
				toastMsg = getString(R.string.no_paired_printer_found_please_pair_the_printer_from_your_phones_bluetooth_settings_and_try_again);
			} else if (error == PrinterError.MULTIPLE_PAIRED_DEVICE) {
				pairedDevices = devices;
				new PairedDevicesTask().execute();
				printActionLayout.setEnabled(false);
				return;
			} else if (error == PrinterError.BLUETOOTH_OFF) {
				Intent enableBTIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBTIntent, 0);
			} else if (error == PrinterError.UNKNOWN) {
				toastMsg = getString(R.string.unable_to_connect_to_the_bluetooth_printer);
			} else if (error == PrinterError.CONNECTING) {
				toastMsg = getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
			} else if (error == PrinterError.WISEPAD_SWITCHED_OFF) {
				dismissDialog();
				dialog = WisepadUtils
						.createDialogWithButtons(
								MSCardSaleSignatureActivity.this,
								title,
								getString(R.string.printer_not_connected_please_make_sure_that_the_printer_is_switched_on),
								DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO,
								getResources().getString(R.string.connect),
								getResources().getString(R.string.close));
				RelativeLayout mDialogCloseRLT = (RelativeLayout) dialog
						.findViewById(R.id.customdlg_sdk_RLT_yes);
				Button okButton = (Button) dialog
						.findViewById(R.id.customdlg_sdk_BTN_yes);
				okButton.setText(getResources().getString(R.string.ok));
				mDialogCloseRLT.setOnClickListener(new DismissAndUnbindListener(this));
				dialog.show();
				return;
			} else if (error == PrinterError.PRINTING_IN_PROGRESS) {
				// The runnable is posted to the main looper so it runs on the UI thread whichever
				// thread delivers this callback.
				Handler threadHandler = new Handler(Looper.getMainLooper());

				threadHandler.post(new PrintToastRunnable(this));
			}

			// Only non-empty messages are shown, so the Bluetooth-off and printing-in-progress
			// branches show no dialog here.
			if (toastMsg.length() > 0)
				showMessage(toastMsg);
		}

		@Override
		public void onDeviceInfo(Hashtable<String, String> info) {
			String productID = info.get("productId");
			String firmwareVersion = info.get("firmwareVersion");
			String bootLoaderVersion = info.get("bootloaderVersion");
			String hardwareVersion = info.get("hardwareVersion");
			String isUsbConnected = info.get("isUsbConnected");
			String isCharging = info.get("isCharging");
			String batteryLevel = info.get("batteryLevel");

			// Each label is followed by the raw value; a missing key is concatenated as the text
			// "null".
			String infoString = getString(R.string.product_id) + productID
					+ "\n";
			infoString += getString(R.string.firmware_version) + firmwareVersion
					+ "\n";
			infoString += getString(R.string.bootloader_version)
					+ bootLoaderVersion + "\n";
			infoString += getString(R.string.hardware_version) + hardwareVersion
					+ "\n";
			infoString += getString(R.string.usb) + isUsbConnected + "\n";
			infoString += getString(R.string.charge) + isCharging + "\n";
			infoString += getString(R.string.battery_level) + batteryLevel
					+ "\n";
			SdkConfig appSettings = MSCardSaleSignatureActivity.this.appSettings;
		}

		@Override
		public void onPrintResult(SimplyPrintController.PrinterResult result) {
			printInProgress = false;
			String toastMsg = "";
			printActionLayout.setVisibility(View.VISIBLE);
			printActionLayout.setEnabled(true);
			// Unmatched results leave toastMsg empty, but unlike onConnectionResult the message is
			// passed on even when empty.
			if (result == SimplyPrintController.PrinterResult.SUCCESS) {
				toastMsg = getString(R.string.printer_command_success);
			} else if (result == SimplyPrintController.PrinterResult.NO_PAPER) {
				toastMsg = getString(R.string.no_paper);
			} else if (result == SimplyPrintController.PrinterResult.WRONG_CMD) {
				toastMsg = getString(R.string.wrong_printer_cmd);
			} else if (result == SimplyPrintController.PrinterResult.OVERHEAT) {
				toastMsg = getString(R.string.printer_overheat);
			}
			showMessage(toastMsg);
		}

		@Override
		public void onPrintEnded() {
			printInProgress = false;
		}

		@Override
		public void onError(SimplyPrintController.Error errorState) {
			printInProgress = false;
			String c = "";

			// As with the connection events, a pending background task is cancelled for the two
			// named actions before the error is reported.
			if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction
					.equalsIgnoreCase("onlinesubmit"))
					&& backgroundTask != null
					&& backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
				backgroundTask.cancel(true);
			}

			// Unmatched error states leave the message empty.
			if (errorState == SimplyPrintController.Error.UNKNOWN)
				c = getString(R.string.printer_unknown_error);
			else if (errorState == SimplyPrintController.Error.CMD_NOT_AVAILABLE)
				c = getString(R.string.printer_command_not_available);
			else if (errorState == SimplyPrintController.Error.TIMEOUT)
				c = getString(R.string.printer_device_no_response);
			else if (errorState == SimplyPrintController.Error.DEVICE_BUSY)
				c = getString(R.string.device_busy);
			else if (errorState == SimplyPrintController.Error.INPUT_OUT_OF_RANGE)
				c = getString(R.string.printer_out_of_range);
			else if (errorState == SimplyPrintController.Error.INPUT_INVALID)
				c = getString(R.string.printer_input_invalid);
			else if (errorState == SimplyPrintController.Error.CRC_ERROR)
				c = getString(R.string.printer_crc_error);
			else if (errorState == SimplyPrintController.Error.FAIL_TO_START_BTV2)
				c = getString(R.string.printer_fail_to_start_bluetooth);
			else if (errorState == SimplyPrintController.Error.COMM_LINK_UNINITIALIZED)
				c = getString(R.string.printer_comm_link_uninitialized);
			else if (errorState == SimplyPrintController.Error.BTV2_ALREADY_STARTED)
				c = getString(R.string.printer_bluetooth_already_started);

			final SdkConfig appSettings = MSCardSaleSignatureActivity.this.appSettings;
			try {
				showMessage(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The print action is re-enabled after the message so the user can retry.
			printActionLayout.setVisibility(View.VISIBLE);
			printActionLayout.setEnabled(true);
		}

	}
    
	// Device response listener
	class DeviceResponseListener implements MSWisepadDeviceControllerResponseListener {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;

		@Override
		public void onReturnWisepadConnection(WisePadConnection status,
				BluetoothDevice arg1) {
			String deviceConnectionStatus = "";

			if (status == WisePadConnection.WisePadConnection_CONNECTED) {
				printInProgress = false;
				printActionLayout.setVisibility(View.VISIBLE);
				printActionLayout.setEnabled(true);
				SdkConfig appSettings = MSCardSaleSignatureActivity.this.appSettings;
				if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction
						.equalsIgnoreCase("onlinesubmit"))
						&& backgroundTask != null
						&& backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
					backgroundTask.cancel(true);
				}

				// A successful connection starts SignatureFinishThread off the UI thread.
				Thread t = new SignatureFinishThread(this);
				t.start();
			} else if (status != WisePadConnection.WisePadConnection_CONNECTING) {
				if (status == WisePadConnection.WisePadConnection_NOT_CONNECTED)
					deviceConnectionStatus = getString(R.string.device_not_connected);
				else if (status == WisePadConnection.WisePadConnection_DIS_CONNECTED)
					deviceConnectionStatus = getString(R.string.device_disconnected);
			}
			if (deviceConnectionStatus.length() > 0) {
				showMessage(deviceConnectionStatus);
			}
		}

		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> arg0) {

		}

		@Override
		public void onPrintResult(
				com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.PrintResult result) {
			printInProgress = false;
			if ((pendingAction.equalsIgnoreCase("backbutton") || pendingAction
					.equalsIgnoreCase("onlinesubmit"))
					&& backgroundTask != null
					&& backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
				backgroundTask.cancel(true);
			}
			String deviceErrorText = "";
			// Both a wrong command and a printer error map to the same "command not available"
			// text; unmatched results show nothing.
			if (result == PrintResult.PRINT_SUCCESS) {
				deviceErrorText = getString(R.string.printer_command_success);
			} else if (result == PrintResult.PRINT_NO_PAPER_OR_COVER_OPENED) {
				deviceErrorText = getString(R.string.no_paper);
			} else if (result == PrintResult.PRINT_WRONG_PRINTER_COMMAND) {
				deviceErrorText = getString(R.string.printer_command_not_available);
			} else if (result == PrintResult.PRINT_OVERHEAT) {
				deviceErrorText = getString(R.string.printer_overheat);
			} else if (result == PrintResult.PRINT_PRINTER_ERROR) {
				deviceErrorText = getString(R.string.printer_command_not_available);
			}
			if (deviceErrorText.length() > 0) {
				showMessage(deviceErrorText);
			}
		}

		@Override
		public void onRequestDisplayWispadStatusInfo(DisplayText arg0) {

		}

		@Override
		public void onRequestWisePadCheckCardProcess(
				CheckCardProcess arg0, ArrayList<String> arg1) {

		}

		@Override
		public void onReturnNfcDataExchangeResult(boolean arg0, Hashtable<String, String> arg1) {

		}

		@Override
		public void onReturnNfcDetectCardResult(NfcDetectCardResult arg0, Hashtable<String, Object> arg1) {

		}

		@Override
		public void onReturnWispadNetwrokSettingInfo(
				WispadNetwrokSetting setting, boolean succeeded,
				Hashtable<String, Object> arg2) {

		}

		/**
		 * Device errors only reset the print state and cancel the pending task; no message is
		 * shown.
		 */
		@Override
		public void onError(Error error, String errorMessage) {
			printInProgress = false;
			if ((pendingAction.equalsIgnoreCase("backbutton")
					|| pendingAction.equalsIgnoreCase("onlinesubmit"))
					&& backgroundTask != null
					&& backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
				backgroundTask.cancel(true);
			}
		}

		@Override
		public void onReturnWisePadOfflineCardTransactionResults(
				CheckCardProcessResults results,
				Hashtable<String, Object> decodeData) {

		}

	}
    
	/**
	 * Does no work in the background; it exists only to be checked and cancelled by the callbacks
	 * above.
	 */
	class BackgroundTask extends AsyncTask<Void, Integer, Void> {

		protected Void doInBackground(Void... params) {

			return null;
		}
	}
    
	/**
	 * Runs on the UI thread in onPostExecute to show a chooser of paired printers built from
	 * pairedDevices.
	 */
	class PairedDevicesTask extends AsyncTask<String, Void, String> {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;
		private PairedDevicesTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog dialog = WisepadUtils
					.createApplicationDialog(
							MSCardSaleSignatureActivity.this,
							MSCardSaleSignatureActivity.this
									.getResources()
									.getString(
											R.string.creditsalesignatureactivity_paired_devices),
							getString(R.string.done), "");

			ArrayList<String> itemTitles = new ArrayList<String>();
			for (int i = 0; i < pairedDevices.size(); i++) {
				itemTitles.add(pairedDevices.get(i).getName());
			}

			ListView appCustomlstviewLST = (ListView) dialog
					.findViewById(R.id.application_customdlg_LST_applications);
			ArrayList<String> flags = new ArrayList<String>();
			// The first device starts selected ("yes") and the rest "no"; the same flags list is
			// shared with the adapter and both listeners, so a change to it shows up in the list.
			for (int i = 0; i < itemTitles.size(); i++) {
				if (i == 0)
					flags.add("yes");
				else
					flags.add("no");
			}
			OptionListAdapter adapter = new OptionListAdapter(
					MSCardSaleSignatureActivity.this, itemTitles, flags);
			appCustomlstviewLST.setAdapter(adapter);
			appCustomlstviewLST.setOnItemClickListener(new SelectItemClickListener(this, itemTitles, flags, adapter));
			RelativeLayout appCustomlstviewOkRLT = (RelativeLayout) dialog
					.findViewById(R.id.application_customdlg_RLT_yes);
			appCustomlstviewOkRLT
					.setOnClickListener(new DeviceConnectClickListener(this, flags, dialog));
			dialog.show();

		}
	}
	/**
	 * Lists the device names with a radio icon whose state comes from the shared flags list;
	 * getItem and getItemId return fixed placeholders, so callers index titles and flags directly.
	 */
	public class OptionListAdapter extends BaseAdapter {
		Context context;
		ArrayList<String> titles = null;
		ArrayList<String> flags = null;

		public OptionListAdapter(Context context, ArrayList<String> items,
				ArrayList<String> radioButtonStateFlag) {
			this.titles = items;
			this.flags = radioButtonStateFlag;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The row count follows titles, so flags must be at least as long as titles.
			return titles.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only new rows are inflated, with no parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ms_appcustomlstitem, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.appcustomlistitem_TXT_title);
			if (titles.get(position) != null)
				textView.setText(titles.get(position));
			ImageView radioButtonImage = (ImageView) convertView
					.findViewById(R.id.appcustomlistitem_IMG_radiobutton);
			// Any flag other than "no", compared case-insensitively, shows the active radio image.
			if (flags.get(position).equalsIgnoreCase("no"))
				radioButtonImage
						.setBackgroundResource(R.drawable.ms_radio_button_inactive);
			else
				radioButtonImage.setBackgroundResource(R.drawable.ms_radio_button_active);
			return convertView;
		}
	}



}
