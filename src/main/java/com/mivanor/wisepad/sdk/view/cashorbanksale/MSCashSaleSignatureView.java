/*
 * Shows a cash-sale receipt with a signature pad and can print the signed receipt on a Bluetooth
 * printer reached through a bound printer service. onCreate reads the sale details from the
 * launching intent and builds the summary lines and views. It binds the printer service only when
 * the app preferences report printer support. submitSignature either sends receipt bytes from
 * SimpleReceiptBuilder to the bound service or starts binding first. PrinterCallback turns printer
 * state, connection, print and error events into dialogs and resets the shared waiting, connecting
 * and retryCount flags. When several paired printers are found, PairedDevicesTask shows a chooser
 * backed by ChoiceAdapter.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bbpos.simplyprint.SimplyPrintController;
import com.mivanor.sdk.network.NetworkUtils;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.component.CashSaleReceiptView;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.services.MSPrinterService;
import com.mivanor.wisepad.sdk.manager.services.PrinterEventCallback;
import com.mivanor.wisepad.sdk.util.SimpleReceiptBuilder;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.view.WisepadBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MSCashSaleSignatureView extends WisepadBaseActivity
{
	/**
	 * Service that receives the built receipt bytes in submitSignature once bound is true.
	 */
	MSPrinterService printerService;
	/**
	 * Rebuilt on every submit; it holds exactly one entry, the full receipt byte array.
	 */
	private ArrayList<byte[]> signatureBytes;
	RelativeLayout printLayout;
	ImageView positionImage;
	Animation alphaAnimation;
	public HashMap<String,String> deviceInfo = new HashMap<String,String>();
	ProgressDialog progressDialog = null;

	// Intent receipt details
	String invoiceNo = "", voucherNo = "", merchantId = "", terminalId = "",
			receiptDetail = null,amountText = "", dateText = "",
			invoiceLine = "", dateTimeLine = "", midTidLine = "", receiptLine = "", title = "";
	/**
	 * Display density of the screen, read once in onCreate.
	 */
	float screenDensity = 0;
	boolean responseStatus = false;
	String responseMessage = "";
	SdkConfig settings = null;
	ReceiptData receiptData = null;
	CashSaleResponseData cashSaleResponse = null;

	Dialog customDialog;

	// Printer handles
	int retryCount = 0;
	/**
	 * Printers reported with a MULTIPLE_PAIRED_DEVICE result; PairedDevicesTask reads this list to
	 * fill its chooser.
	 */
	ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
	boolean connecting = false;
	boolean printDone = false;
	/**
	 * While true, showMessage drops every message instead of opening a dialog.
	 */
	boolean dialogSuppressed = false;
	/**
	 * Compared case-insensitively with "backbutton", "onlinesubmit" and "stopbluetooth" in the
	 * printer callbacks; it starts empty, so none of them match until it is set.
	 */
	String pendingAction = "";
	PrinterEventCallback printerListener;
	PlaceholderTask printTask = null;
	/**
	 * Set as soon as binding is requested, not when the service actually connects. It decides
	 * whether submitSignature prints or binds, and it guards unbindPrinter.
	 */
	boolean bound = false;
	boolean applicationInForeground;
	boolean connectPending = false;
	boolean waiting = false;
	long timestamp = 0;
	CashSaleReceiptView receiptView = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		printerListener = new PrinterCallback();
		this.setContentView(R.layout.ms_cashsale_singnature);

		settings = SdkConfig.getInstance();
		applicationInForeground = false;

		this.screenDensity = getResources().getDisplayMetrics().density;
		title = getIntent().getStringExtra("title");

		// A missing title extra falls back to a fixed label so the top bar and dialogs always have
		// text.
		if (title == null)
		{
			title = "amex card";
		}
		// These extras must be present: invoiceNo, voucherNo, merchantId, terminalId and dateText
		// are lowercased below, so a missing one raises a NullPointerException.
		invoiceNo = getIntent().getStringExtra("mInvoiceNo");
		voucherNo = getIntent().getStringExtra("mVoucherNo");
		merchantId = getIntent().getStringExtra("mMID");
		terminalId = getIntent().getStringExtra("mTID");
		// Example: with mAmt "250.00", the text is "amt: ", the currency code, a space, then
		// "250.00"; a missing mAmt is concatenated as the text "null".
		amountText = "amt: " + SdkConfig.currencyCode + " "
				+ getIntent().getStringExtra("mAmt");
		dateText = getIntent().getStringExtra("mDate");
		this.receiptDetail = getIntent().getStringExtra("receiptDetail");
		receiptData = (ReceiptData) getIntent().getSerializableExtra(
				"receiptData");

		cashSaleResponse = (CashSaleResponseData) getIntent()
				.getSerializableExtra("cashSaleResponseData");

		// Example: invoice "INV01" and voucher "V9" give "invoice no: inv01 voucher no: v9".
		invoiceLine = "invoice no: " + invoiceNo.toLowerCase() + " voucher no: "
				+ voucherNo.toLowerCase();
		dateTimeLine = "date/time: " + dateText.toLowerCase();
		midTidLine = "mid: " + merchantId.toLowerCase() + " tid: "
				+ terminalId.toLowerCase();
		receiptLine = amountText;

		// Runs after all summary lines are built, because initViews copies them into the receipt
		// text view.
		initViews();
		// Without printer support the service is never bound here, so a later submitSignature
		// takes the binding path instead.
		if (AppPreferences.isPrinterSupport()) {
			bindPrinter();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed so the user cannot leave this screen with it; the screen closes
		// through closeScreen instead.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Registered on every start and unregistered in onStop, so each start/stop pair adds and
		// removes one receiver.
		registerStatusReceiver();
		NetworkUtils.startMonitoring(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterStatusReceiver();
		NetworkUtils.stopMonitoring();

		try {
			// The unbind is wrapped so that a failure there does not stop onStop from completing.
			unbindPrinter();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fills the top bar and receipt summary, passes the sale response to the receipt view, and
	 * wires the submit, clear and print click listeners.
	 */
	public void initViews()
	{
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(title);
		((TextView) findViewById(R.id.topbar_LBL_heading))
				.setTypeface(settings.robotoMedium);
		((RelativeLayout) findViewById(R.id.top_bar_REL_content))
				.setBackgroundColor(getResources().getColor(R.color.green));
		((LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.creditsale_TXT_removecard))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.creditsale_TXT_redceiptdetails))
				.setText(invoiceLine + "\n" + dateTimeLine + "\n" + receiptLine);

		// The receipt view holds the drawn signature that submitSignature reads later; it gets the
		// currency code from the preferences, not from SdkConfig.
		receiptView = (CashSaleReceiptView) findViewById(R.id.cashsalereceiptview_CSRV_receipt);
		receiptView.setCashSaleResponseData(cashSaleResponse, AppPreferences.getCurrencyCode());

		((ImageButton) findViewById(R.id.creditsale_BTN_submitsignature))
				.setOnClickListener(new SignatureSubmitClickListener(this));
		((ImageButton) findViewById(R.id.creditsale_BTN_clear))
				.setOnClickListener(new SignatureClearClickListener(this));
		// Tapping the print area goes to the confirm listener; the area is hidden entirely when
		// signature printing is turned off in the preferences.
		this.printLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_print);
		this.printLayout.setOnClickListener(
				new SignatureConfirmClickListener(this));
		if (!AppPreferences.isPrintSignature()) {
			this.printLayout.setVisibility(View.GONE);
		}

		// The position marker starts invisible, and the alpha animation is only loaded here, not
		// started.
		this.positionImage = (ImageView) findViewById(R.id.topbar_IMG_position2);
		this.positionImage.setVisibility(View.INVISIBLE);
		this.alphaAnimation = AnimationUtils.loadAnimation(
				MSCashSaleSignatureView.this, R.anim.ms_alpha_anim);
	}

	/**
	 * Empty hook that closeScreen calls just before finishing; a subclass can override it to react
	 * to the close.
	 */
	public void onDismissed() {}

	public void closeScreen()
	{
		onDismissed();
		MSCashSaleSignatureView.this.finish();
	}

	/**
	 * Any exception while showing the dialog is printed and swallowed, so a message that cannot be
	 * displayed does not stop the printer callback that raised it.
	 */
	private void showMessage(String message)
	{
		if (!dialogSuppressed)
		{
			try {
				showDialog(message);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Builds the dialog only on the first call and reuses it afterwards, so later calls just
	 * replace the title and message text. Only the OK button is visible, and it is wired to
	 * SignatureDismissClickListener.
	 */
	private void showDialog(String message)
	{
		if(this.customDialog==null)
		{
			this.customDialog = new Dialog(this, R.style.StyleCustomDlg_white);
			this.customDialog.setContentView(R.layout.ms_customdlg);
			this.customDialog.setCanceledOnTouchOutside(false);
			this.customDialog.setCancelable(true);
			
			SdkConfig settings = SdkConfig.getInstance();
			TextView tv =(TextView)this.customDialog.findViewById(R.id.customdlg_TXT_title);
			tv.setText(title);
			tv.setTypeface(settings.robotoRegular);
			
			TextView info =(TextView)this.customDialog.findViewById(R.id.customdlg_TXT_Info);
			info.setText(message);
			info.setTypeface(settings.robotoRegular);
			
			RelativeLayout yes = (RelativeLayout)this.customDialog.findViewById(R.id.customdlg_sdk_RLT_yes);
			RelativeLayout no = (RelativeLayout)this.customDialog.findViewById(R.id.customdlg_sdk_RLT_no);
			Button btnYes = (Button)this.customDialog.findViewById(R.id.customdlg_BTN_yes);
			Button btnNo = (Button)this.customDialog.findViewById(R.id.customdlg_BTN_no);
			btnYes.setText(getResources().getString(R.string.ok));
			btnNo.setText(getResources().getString(R.string.cancel));
			no.setVisibility(View.GONE);
			yes.setOnClickListener(new SignatureDismissClickListener(this));
			
			this.customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			this.customDialog.show();
		}
		else
		{
			SdkConfig settings = SdkConfig.getInstance();
			TextView tv =(TextView)this.customDialog.findViewById(R.id.customdlg_TXT_title);
			tv.setText(title);
			tv.setTypeface(settings.robotoRegular);
			
			TextView info =(TextView)this.customDialog.findViewById(R.id.customdlg_TXT_Info);
			info.setText(message);
			info.setTypeface(settings.robotoRegular);
		}
		// Needed for the reuse path, which only updates the text and would otherwise leave a
		// dismissed dialog hidden.
		this.customDialog.show();
	}

	/**
	 * When bound, it builds the CASH receipt from receiptData, the current signature and the
	 * print-signature preference, and sends the single resulting byte array to the service.
	 * Otherwise it marks connectPending and requests binding.
	 */
	final void submitSignature() {
		if (bound) {
			// Marks a print as outstanding; every printer callback that ends a step clears it
			// again.
			waiting = true;
			SimpleReceiptBuilder builder = new SimpleReceiptBuilder(this);
			signatureBytes = new ArrayList<byte[]>();
			byte[] content = builder
					.build(receiptData, receiptView.getSignature(), AppPreferences.isPrintSignature(),
							SimpleReceiptBuilder.SimpleReceiptType.CASH);
			signatureBytes.add(content);
			if (signatureBytes.size() > 0) {
				printerService.printBytes(signatureBytes.get(0));
			}
		} else {
			connectPending = true;
			bindPrinter();
		}
	}

	/** Receives connection status broadcasts */
	BroadcastReceiver statusReceiver2;

	/**
	 * Listens for a single connection-status action; a new receiver object replaces the field on
	 * each start.
	 */
	private void registerStatusReceiver()
	{
		this.statusReceiver2 = new HostStatusReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mswipeWisepad.connection.status");
		registerReceiver(this.statusReceiver2, filter);
	}

	private void unregisterStatusReceiver()
	{
		unregisterReceiver(this.statusReceiver2);
	}

	/**
	 * doInBackground returns null at once. The callbacks below cancel printTask only when it is
	 * non-null and not yet finished.
	 */
	class PlaceholderTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... unused) {
			return (null);
		}
	}

	/**
	 * Handles the receipt response. It dismisses and clears any progress dialog, then casts the
	 * store to CashSaleReceiptResponseData, so any other data type raises ClassCastException. It
	 * picks the success message or the failure reason by the response status and shows it with OK
	 * wired to ReceiptConfirmClickListener.
	 */
	class ReceiptResponseListener implements MSWisepadControllerResponseListener
	{
		final MSCashSaleSignatureView signatureView = MSCashSaleSignatureView.this;
		@Override
		public void onReponseData(MSDataStore store) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			CashSaleReceiptResponseData receiptResponse = (CashSaleReceiptResponseData) store;
			responseStatus = receiptResponse.getResponseStatus();
			if (responseStatus) {
				responseMessage = receiptResponse.getResponseSuccessMessage();
			} else {
				responseMessage = receiptResponse.getResponseFailureReason();
			}
			Dialog dialog = WisepadUtils.createDialog(
					MSCashSaleSignatureView.this, title, responseMessage,
					WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
			RelativeLayout dialogOk = (RelativeLayout) dialog
					.findViewById(R.id.customdlg_sdk_RLT_yes);
			dialogOk.setOnClickListener(new ReceiptConfirmClickListener(this, dialog));
			dialog.show();
		}
	}

	/**
	 * Each state branch clears waiting and shows the print area again, so the user can retry after
	 * any outcome.
	 */
	class PrinterCallback extends PrinterEventCallback
	{
		final MSCashSaleSignatureView signatureView = MSCashSaleSignatureView.this;
		@Override
		public void onStateChanged(PrinterState state) {
			super.onStateChanged(state);
			// Waiting for a connection only informs the user with a one-button dialog that is
			// closed by DialogDismissClickListener.
			if (state == PrinterState.WAITINGFORCONNECTION) {
				MSCashSaleSignatureView.this.waiting = false;
				MSCashSaleSignatureView.this.printLayout.setVisibility(View.VISIBLE);

				String message = MSCashSaleSignatureView.this.getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
				final Dialog dialog2 = WisepadUtils.createDialog(
						MSCashSaleSignatureView.this, title, message,
						WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
				RelativeLayout dialogOk2 = (RelativeLayout) dialog2
						.findViewById(R.id.customdlg_sdk_RLT_yes);
				dialogOk2.setOnClickListener(new DialogDismissClickListener(this, dialog2));
				dialog2.show();
			} else if (state == PrinterState.CONNECTED) {
				MSCashSaleSignatureView.this.waiting = false;
				MSCashSaleSignatureView.this.printLayout.setVisibility(View.VISIBLE);
				SdkConfig mSettings = settings;
				if(pendingAction.equalsIgnoreCase("backbutton")
						|| pendingAction.equalsIgnoreCase("onlinesubmit")) {
					if (printTask != null
							&& printTask.getStatus() != AsyncTask.Status.FINISHED)
					{
						printTask.cancel(true);
					}
				}
				Thread delayedCheck = new DelayedSignatureCheckThread(this);
				delayedCheck.start();
			} else if (state == PrinterState.DISCONNECTED) {
				MSCashSaleSignatureView.this.waiting = false;
				MSCashSaleSignatureView.this.printLayout
						.setVisibility(View.VISIBLE);
				MSCashSaleSignatureView.this.connecting = false;
				retryCount = 0;
				SdkConfig mSettings = settings;
				if (pendingAction.equalsIgnoreCase("backbutton")
						|| pendingAction.equalsIgnoreCase("onlinesubmit")
						|| pendingAction.equalsIgnoreCase("stopbluetooth")) {
					if (printTask != null
							&& printTask.getStatus() != AsyncTask.Status.FINISHED)
					{
						printTask.cancel(true);
					}
				}
			} else if (state == PrinterState.PRINTING) {
			}
		}
		
	/**
	 * Maps a connection error to a message, shown at the end only if one was set.
	 * MULTIPLE_PAIRED_DEVICE and WISEPAD_SWITCHED_OFF return early with their own dialogs, and
	 * BLUETOOTH_OFF asks the system to turn on Bluetooth with request code 0 and no message.
	 */
	@Override
	public void onConnectionResult(PrinterError err, 
			ArrayList<BluetoothDevice> devices) {
		super.onConnectionResult(err, devices);
		MSCashSaleSignatureView.this.waiting = false;
		MSCashSaleSignatureView.this.printLayout.setVisibility(View.VISIBLE);
		String message = "";
		MSCashSaleSignatureView.this.connecting = false;
		if (err == PrinterError.NO_PAIRED_DEVICE_FOUND) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.no_paired_printer_found_please_pair_the_printer_from_your_phones_bluetooth_settings_and_try_again);
		} else if (err == PrinterError.MULTIPLE_PAIRED_DEVICE) {
			// The device list is stored before the task runs, because onPostExecute reads it from
			// the activity field.
			MSCashSaleSignatureView.this.pairedDevices = devices;
			new PairedDevicesTask().execute();
			// The print area is disabled until a printer is chosen in the chooser.
			MSCashSaleSignatureView.this.printLayout.setEnabled(false);
			return;
		} else if (err == PrinterError.BLUETOOTH_OFF) {
			Intent intent = new Intent(
					"android.bluetooth.adapter.action.REQUEST_ENABLE");
			MSCashSaleSignatureView.this.startActivityForResult(intent, 0);
		} else if (err == PrinterError.UNKNOWN) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.unable_to_connect_to_the_bluetooth_printer);
		} else if (err == PrinterError.CONNECTING) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
		} else if(err == PrinterError.WISEPAD_SWITCHED_OFF) {
			// Built with connect and close labels; the yes button is then relabelled OK and wired
			// to PrintClickListener.
			Dialog dialog = WisepadUtils.createDialogWithButtons(
					MSCashSaleSignatureView.this,
					title,
					MSCashSaleSignatureView.this
					.getString(R.string.printer_not_connected_please_make_sure_that_the_printer_is_switched_on),
					WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO,
					MSCashSaleSignatureView.this.getResources()
					.getString(R.string.connect),
					MSCashSaleSignatureView.this.getResources()
					.getString(R.string.close));  
			RelativeLayout dialogOk = (RelativeLayout) dialog
					.findViewById(R.id.customdlg_sdk_RLT_yes);

			Button btnYes = (Button) dialog
					.findViewById(R.id.customdlg_BTN_yes);
			btnYes.setText(MSCashSaleSignatureView.this.getResources()
					.getString(R.string.ok));
			dialogOk.setOnClickListener(
					new PrintClickListener(this, dialog));

			dialog.show(); 
			return;

		} else if (err == PrinterError.PRINTING_IN_PROGRESS) {
			// Posting to a Handler on the main looper makes the toast run on the UI thread,
			// whatever thread delivered this callback.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new PrintingInProcessToastRunnable(this));
		}

		// Errors without a mapped message, such as BLUETOOTH_OFF or PRINTING_IN_PROGRESS, open no
		// dialog here.
		if (message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Reads seven fields by key and joins them into labelled lines; a missing key appears as the
	 * text "null".
	 */
	@Override
	public void onDeviceInfo(Hashtable<String, String> deviceInfo) {
		String productId = (String) deviceInfo.get("productId");
		String firmwareVersion = (String) deviceInfo.get("firmwareVersion");
		String bootloaderVersion = (String) deviceInfo
				.get("bootloaderVersion");
		String hardwareVersion = (String) deviceInfo
				.get("hardwareVersion");
		String isUsbConnected = (String) deviceInfo
				.get("isUsbConnected");
		String isCharging = (String) deviceInfo.get("isCharging");
		String batteryLevel = (String) deviceInfo.get("batteryLevel");
		String dataString = MSCashSaleSignatureView.this
				.getString(R.string.product_id) + productId + "\n";
		dataString += MSCashSaleSignatureView.this
				.getString(R.string.firmware_version) + firmwareVersion + "\n";
		dataString += MSCashSaleSignatureView.this
				.getString(R.string.bootloader_version)
				+ bootloaderVersion + "\n";
		dataString += MSCashSaleSignatureView.this
				.getString(R.string.hardware_version)
				+ hardwareVersion + "\n";
		dataString += MSCashSaleSignatureView.this.getString(R.string.usb)
				+ isUsbConnected
				+ "\n";
		dataString += MSCashSaleSignatureView.this.getString(R.string.charge)
				+ isCharging
				+ "\n";
		dataString += MSCashSaleSignatureView.this
				.getString(R.string.battery_level)
				+ batteryLevel
				+ "\n";

		SdkConfig mSettings = settings;
	}

	/**
	 * Maps the print result to a message. Results other than the four listed leave the message
	 * empty, and showMessage is still called with it.
	 */
	@Override
	public void onPrintResult(SimplyPrintController.PrinterResult result) {
		MSCashSaleSignatureView.this.waiting = false;
		MSCashSaleSignatureView.this.printLayout.setVisibility(View.VISIBLE);
		String message = "";
		if (result == SimplyPrintController.PrinterResult.SUCCESS) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_command_success);
		} else if (result == SimplyPrintController.PrinterResult.NO_PAPER) {
			message = MSCashSaleSignatureView.this.getString(R.string.no_paper);
		} else if (result == SimplyPrintController.PrinterResult.WRONG_CMD) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.wrong_printer_cmd);
		} else if (result == SimplyPrintController.PrinterResult.OVERHEAT) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_overheat);
		}
		showMessage(message);
	}

	/**
	 * Marks the print job as finished; this is the only place printDone is set.
	 */
	@Override
	public void onPrintEnded() {
		MSCashSaleSignatureView.this.waiting = false;
		printDone = true;
	}

	/**
	 * Only LOW and CRITICALLY_LOW get a message; any failure to show the info dialog is printed
	 * and ignored.
	 */
	@Override
	public void onBatteryStatus(SimplyPrintController.BatteryStatus batteryStatus) {
		String message = "";
		if (batteryStatus == SimplyPrintController.BatteryStatus.LOW) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_battery_low);
		} else if (batteryStatus == SimplyPrintController.BatteryStatus.CRITICALLY_LOW) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_battery_critically_low);
		}
		try {
			WisepadUtils.showInfoDialog(MSCashSaleSignatureView.this, title, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels an unfinished printTask under the same back/online-submit rule as a connect. It then
	 * maps the error to a message and shows the print area again after the message.
	 */
	@Override
	public void onError(SimplyPrintController.Error error) {
		MSCashSaleSignatureView.this.waiting = false;
		String message = "";
		if(pendingAction.equalsIgnoreCase("backbutton") 
				|| pendingAction.equalsIgnoreCase("onlinesubmit")) {
			if (printTask != null
					&& printTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				printTask.cancel(true);
			}
		}

		if (error == SimplyPrintController.Error.UNKNOWN) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_unknown_error);
		} else if (error == SimplyPrintController.Error.CMD_NOT_AVAILABLE) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_command_not_available);
		} else if (error == SimplyPrintController.Error.TIMEOUT) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_device_no_response);
		} else if (error == SimplyPrintController.Error.DEVICE_BUSY) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_device_busy);
		} else if (error == SimplyPrintController.Error.INPUT_OUT_OF_RANGE) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_out_of_range);
		} else if (error == SimplyPrintController.Error.INPUT_INVALID) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_input_invalid);
		} else if (error == SimplyPrintController.Error.CRC_ERROR) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_crc_error);
		} else if (error == SimplyPrintController.Error.FAIL_TO_START_BTV2) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_fail_to_start_bluetooth);
		} else if (error == SimplyPrintController.Error.COMM_LINK_UNINITIALIZED) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_comm_link_uninitialized);
		} else if (error == SimplyPrintController.Error.BTV2_ALREADY_STARTED) {
			message = MSCashSaleSignatureView.this.getString(
					R.string.printer_bluetooth_already_started);
		}

		SdkConfig mSettings = settings;
		showMessage(message);
		MSCashSaleSignatureView.this.printLayout.setVisibility(View.VISIBLE);
	}
	}

	/**
	 * Created once with this activity, so the same connection object is used for every bindService
	 * and unbindService call.
	 */
	private ServiceConnection printerConnection = new PrinterServiceConnection(this);
	
	/**
	 * BIND_AUTO_CREATE starts the service if it is not running; bound is set right after the
	 * request, before the connection callback arrives.
	 */
	void bindPrinter()
	{
		Intent settingService = new Intent(MSCashSaleSignatureView.this, MSPrinterService.class);
		bindService(settingService, printerConnection, BIND_AUTO_CREATE);
		bound = true;
	}

	/**
	 * The guard keeps unbindService from being called for a connection that is not bound; Android
	 * throws IllegalArgumentException in that case.
	 */
	void unbindPrinter()
	{
		if (bound)
		{
			unbindService(printerConnection);
			bound = false;
		}
	}

	/**
	 * doInBackground does nothing, so the work happens in onPostExecute on the UI thread, which
	 * builds and shows the printer chooser.
	 */
	class PairedDevicesTask extends AsyncTask<String,Void,String>
	{
		final MSCashSaleSignatureView signatureView = MSCashSaleSignatureView.this;
		@Override
		protected String doInBackground(String... params) {
			return("");
		}

		@Override
		protected void onPostExecute(String str) {
			Dialog settingDialog = WisepadUtils.createApplicationDialog(
					MSCashSaleSignatureView.this,
					getResources().getString(R.string.cashsalesignatureactivity_paired_devices),
					MSCashSaleSignatureView.this.getString(R.string.done),
					"");
			ArrayList<String> deviceListArray = new ArrayList<String>();
			// Names are taken from pairedDevices in order, so list positions match device indexes.
			for (int i = 0;i < MSCashSaleSignatureView.this.pairedDevices.size();i++) {
				BluetoothDevice device = MSCashSaleSignatureView.this.pairedDevices.get(i);
				deviceListArray.add(device.getName());
			}
			ListView deviceList = (ListView) settingDialog
					.findViewById(R.id.application_customdlg_LST_applications);

			// The first device starts out selected
			ArrayList<String> willPair = new ArrayList<String>();
			// Example: three devices give the flags "yes", "no", "no". The same list is shared by
			// the adapter, the item-click listener and the confirm listener, so a change made by
			// one is seen by the others.
			for (int i = 0; i < deviceListArray.size(); i++) {
				if (i == 0) {
					willPair.add("yes");
				} else {
					willPair.add("no");
				}
			}
			ChoiceAdapter deviceListAdapter = new ChoiceAdapter(
					MSCashSaleSignatureView.this, deviceListArray, willPair);
			deviceList.setAdapter(deviceListAdapter);
			deviceList
					.setOnItemClickListener(new PrinterChoiceItemClickListener(
							this, deviceListArray, willPair, deviceListAdapter));

			RelativeLayout rltConnect = (RelativeLayout) settingDialog
					.findViewById(R.id.application_customdlg_RLT_yes);
			rltConnect
					.setOnClickListener(new PrinterSelectConfirmListener(this, willPair, settingDialog));
			settingDialog.show();
		}
	}

	/**
	 * Renders each device name with a radio image; getItem returns null and getItemId returns 0,
	 * so callers rely on positions only. selectedFlags must be at least as long as deviceNames.
	 */
	public class ChoiceAdapter extends BaseAdapter
	{
		ArrayList<String> deviceNames = null;
		ArrayList<String> selectedFlags = null;
		Context context;

		public ChoiceAdapter(Context context, ArrayList<String> deviceNames, ArrayList<String> deviceSelection)
		{
			this.deviceNames = deviceNames;
			this.selectedFlags = deviceSelection;
			this.context = context;
		}

		@Override
		public int getCount() {
			return deviceNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View myView, ViewGroup parent)
		{
			// A recycled row is reused and only inflated when none is given.
			if (myView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				myView = inflater.inflate(R.layout.ms_appcustomlstitem, null);
			}
			TextView title = (TextView) myView
					.findViewById(R.id.appcustomlistitem_TXT_title);
			if (deviceNames.get(position) != null) {
				title.setText(deviceNames.get(position));
			}
			ImageView radioImage = (ImageView) myView
					.findViewById(R.id.appcustomlistitem_IMG_radiobutton);

			// Only "no" (in any case) shows the inactive radio; any other flag value is drawn as
			// selected.
			if (this.selectedFlags.get(position).equalsIgnoreCase("no")) {
				radioImage.setBackgroundResource(R.drawable.ms_radio_button_inactive);
			} else {
				radioImage.setBackgroundResource(R.drawable.ms_radio_button_active);
			}
			return myView;
		}
	}
}
