/*
 * Runs an EMI card sale on a WisePad card reader, from choosing a tenure and bank through reading
 * the card to showing the approved sale. All screens are sibling panels in one content view, and
 * each show* method makes one panel visible and hides the others. onCreate builds the tenure
 * panel, then IntentLoadTask reads the launch extras, sends the amount to the reader, connects it
 * and asks for the tenure list; its listener fills the bank rate table. Reader callbacks inherited
 * from CardSaleActivity (showPrompt, showMessage, onConnectionChanged, onOnlineProcessRequired)
 * drive the swipe panel. routeCardFlow checks the card's first six digits, onReset sends the EMI
 * token sale online, and CardSaleListener shows the summary. Every exit goes through
 * performOperation, whose WaitTask sets the result and finishes the activity.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.CustomProgressSDKAnimView;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.EmiTenureDao;
import com.mivanor.wisepad.sdk.data.EmiTenureData;
import com.mivanor.wisepad.sdk.data.EmiTenureRecord;
import com.mivanor.wisepad.sdk.data.FileNameData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepad.sdk.device.WisePadTransactionState;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.emi.banklist.EmiBankBinListFetcher;
import com.mivanor.wisepad.sdk.emi.banklist.EmiBankListTask;
import com.mivanor.wisepad.sdk.emi.banklist.TokenRequester;
import com.mivanor.wisepad.sdk.util.FileLogger;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.view.CardType;

import java.util.ArrayList;

/**
 * Reader state, cardData, wisepadController, requestPending, enabled and the connect/check helpers
 * come from CardSaleActivity; this class adds the EMI screens and overrides its reader callbacks.
 */
public class MSEMICardSaleActivity extends CardSaleActivity {
    /**
     * Bound only in showCardDetails and used by onReset to start the animation, so showCardDetails
     * must run before onReset.
     */
    private CustomProgressSDKAnimView progressAnimView = null;



    /**
     * One of the sibling panels (with binLayout, swipeLayout, cardDetailsLayout, amexPinLayout,
     * termsLayout and tokenLayout) that the show* methods toggle; all are bound in initSaleScreen.
     */
    private RelativeLayout tenureLayout;
    RelativeLayout binLayout;
    RelativeLayout swipeLayout;
    RelativeLayout cardDetailsLayout;
    LinearLayout amexPinLayout;
    RelativeLayout termsLayout;
    /**
     * Made visible only by showBankEmiScreen; the other show* methods leave it as they find it.
     */
    private LinearLayout tokenLayout;
    ImageView amexPinImage1;
    ImageView amexPinImage2;
    ImageView amexPinImage3;
    ImageView amexPinImage4;
    LinearLayout tokenNumberLayout;
    LinearLayout bankNextLayout;
    /**
     * Shows formattedAmount; its text size is chosen from the string length in initSaleScreen.
     */
    TextView totalAmountText = null;
    RelativeLayout bankEmiLayout;
    Button generateTokenButton;
    RelativeLayout finalLayout;
    /**
     * Loaded in initSaleScreen and started on the Bluetooth icon while the reader is connecting.
     */
    public Animation fadeAnimation;

    public android.widget.ImageView bluetoothIcon;
    public android.widget.ImageView hostIcon;

    /**
     * Holds at most one dialog at a time: each request method replaces it after sending, and the
     * matching listener dismisses it and sets it back to null.
     */
    private ProcessingDialog progressDialog = null;
    /**
     * Read by WaitTask to choose how long to wait and which result to set before finishing;
     * WaitTask resets it to NO_TASK.
     */
    public TaskType2 currentTask = TaskType2.NO_TASK;
    /**
     * Set by performOperation on its first run; nothing in this class clears it, so only the first
     * requested operation starts a WaitTask.
     */
    public boolean taskStarted = false;
    /**
     * Filled from the "amount" extra, the same source as baseAmount; onReset strips its commas and
     * sends it as the sale amount.
     */
    public String rawAmount = "";
    /**
     * May hold commas; every path that parses or sends it strips them first.
     */
    public String baseAmount = ""; // sent from parameter passing
    public String mobileNumber = "";
    public String receiptFlag = "";
    public String mailId = "";
    public String notes = "";
    public String extraValue1 = "";
    public String extraValue2 = "";
    public String extraValue3 = "";
    public String extraValue4 = "";
    public String extraValue5 = "";
    public String extraValue6 = "";
    public String extraValue7 = "";
    public String extraValue8 = "";
    public String extraValue9 = "";
    public String extraValue10 = "";
    public String screenTitle = ""; // sent from parameter passing

    public TextView headingText = null; // screen heading

    /**
     * True from onWaitingForCard until a connection change clears it; while true, back needs a
     * double press to cancel.
     */
    public boolean processing = false;
    ImageButton swipeButton = null;
    public String invoiceNo = "";
    /**
     * Read from the "production" extra in IntentLoadTask, with false when the extra is absent.
     */
    public boolean productionMode = false;

    /**
     * Read from the "isSignatureRequired" extra, with false as the default.
     */
    boolean signatureRequired = false;
    /**
     * The WaitTask that performOperation starts; connection callbacks cancel it early for some
     * task types, which runs its onCancelled exit.
     */
    public MSEMICardSaleActivity.WaitTask waitTask = null;
    /**
     * Set true on a CONNECTED event and false when no paired devices are found or
     * checkBluetoothEnabled finds the adapter off.
     */
    boolean bluetoothConnected = false;

    LinearLayout pinLayout = null;
    LinearLayout swipeOrInsertLayout = null;
    TextView enterPinText = null;
    TextView swipeProgressText = null;
    ImageView enterPinImage = null;
    LinearLayout saleDetailsLayout = null;
    TextView progressMessageText = null;

    TextView cardHolderText = null;
    TextView cardNoText = null;
    TextView expiryDateText = null;
    TextView amountMessageText = null;
    /**
     * Counts asterisk events during PIN entry; showPrompt and showMessage reset it to zero.
     */
    int pinDigitCount = 0;
    /**
     * Set true only by showPinPrompt; the prompt and message callbacks set it back to false.
     */
    boolean pinEntered = false;
    /**
     * Time of the last back press that showed the warning toast; a second press within 2000 ms of
     * it stops the sale.
     */
    private long lastBackPressTime = 0;
    /**
     * Task kinds for performOperation: BACK_BUTTON and STOP_BLUETOOTH finish with a cancelled
     * result, ONLINE_SUBMIT and STOP_BLUETOOTH_TOKEN only finish, and WaitTask takes no action for
     * NO_TASK or SHOW_SIGNATURE.
     */
    public enum TaskType2 {
        NO_TASK, STOP_BLUETOOTH, BACK_BUTTON, ONLINE_SUBMIT, SHOW_SIGNATURE, STOP_BLUETOOTH_TOKEN
    }

    LinearLayout cancelLayout = null;
    /**
     * Compared case-insensitively with the first six digits of the card in routeCardFlow, and sent
     * with both token requests.
     */
    public String expectedBinPrefix = "";



    /**
     * The "amount" extra formatted to two decimals when it parses, or the raw extra when it does
     * not; shown on the amount and card detail panels.
     */
    String formattedAmount = "";
    /**
     * Tenure in months; TenureListListener sets it to the first tenure, and it goes into the token
     * requests, the online sale and the summary.
     */
    public String tenureMonths="";



    /**
     * Cleared by TenureListListener when a new tenure list loads, so a bank must be chosen again;
     * used for the BIN list, token and sale requests.
     */
    public String bankCode = "";

    public String extraData = "";
    /**
     * Shown as the yearly interest rate in showEmiSummary.
     */
    public String interestRate = "";

    /**
     * Set by CardSaleListener before showEmiSummary(true), which reads its receipt fields.
     */
    public CardSaleResponseData saleResponse = null;
    /**
     * Tenures read from EmiTenureDao after a successful tenure response; the TenureAdapter shows
     * this list.
     */
    ArrayList<EmiTenureRecord> tenureList = null;
    /**
     * Banks for the chosen tenure; showPairedDevicesDialog builds one image row and one rate row
     * per entry.
     */
    ArrayList<EmiTenureRecord> bankList = null;

    private GridView tenureGrid = null;
    TenureAdapter tenureAdapter = null;
    private LinearLayout tenureDetailsLayout = null;
    LinearLayout bankImagesLayout = null;
    LinearLayout bankRatesLayout = null;
    android.view.View selectedTenureView = null;
    android.view.View selectedBankView = null;
    private TextView baseAmountText = null;
    ImageButton tenureNextButton = null;
    /**
     * Position of the highlighted tenure; 0 by default, which matches TenureListListener choosing
     * the first tenure.
     */
    int selectedTenureIndex = 0;
    /**
     * Must parse as a double when showEmiSummary runs, since it is formatted there with two
     * decimals.
     */
    public String emiAmount = "";
    public String totalPayableAmount = "";
    /**
     * Logo shown at the top of the BIN panel through the image loader.
     */
    public String bankLogoUrl = "";

    /**
     * Full BIN list from the last successful BIN response; filtering reads it and never changes
     * it.
     */
    private ArrayList<EmiTenureRecord> allBins = new ArrayList<EmiTenureRecord>();
    /**
     * What the BIN grid shows; BinAdapter positions index into this list, not into allBins.
     */
    public ArrayList<EmiTenureRecord> visibleBins = new ArrayList<EmiTenureRecord>();
    MSEMICardSaleActivity.BinAdapter binAdapter = null;
    private GridView binGrid = null;
    private TextView binBaseAmountText = null;
    private ImageView selectedBankImage = null;
    ImageButton binNextButton = null;
    EditText binSearchEdit = null;
    /**
     * Position of the selected BIN row in visibleBins; -1 after a new filter, so no radio button
     * is active.
     */
    int selectedBinIndex = 0;
    /**
     * Token from a successful token response; onReset sends it with the EMI sale.
     */
    public String tokenNumber = "";
    TextView bankAmountText = null;
    TextView noteText = null;
    TextView tokenNumberText = null;
    TextView finalTokenText = null;


    /**
     * Grid adapter for the BIN list, reading the activity's visibleBins and selectedBinIndex so it
     * shares the activity's selection state.
     */
    public class BinAdapter extends BaseAdapter {

        private boolean hasFilter = false;
        private String filterText;


        Context context;

        public BinAdapter(Context context) {
            this.context = context;
        }

        /**
         * Lowercases the text so the match in applyFilter ignores case, rebuilds the visible list,
         * and then clears the selection because positions shift after filtering.
         */
        public void setFilter(boolean hasFilter, String filterText) {
            this.filterText = filterText.toLowerCase();
            applyFilter();
            // Runs after applyFilter has already asked for a redraw, so the rows drawn by that
            // redraw may still show the old selected position until the next refresh.
            selectedBinIndex = -1;


        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the grid shrinks and grows with the search text.
            int count = visibleBins.size();
            return count;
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
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {

            // Reuses a recycled row when the grid gives one, inflating only when none is given.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ms_brandemi_bin_details_row, null);
            }


            // Position is an index into visibleBins, which matches getCount.
            EmiTenureRecord binData = visibleBins.get(position);

            android.widget.TextView name = (TextView) convertView.findViewById(R.id.brandbin_row_TXT_name);
            // The row label is the record's EmiTotal value, the same field the filter searches.
            name.setText(binData.getEmiTotal());



            ImageView selectImage = (ImageView) convertView.findViewById(R.id.brandbin_row_IMG_radio);

            // Only the row at selectedBinIndex gets the active radio drawable; every other row is
            // reset to inactive so recycled rows do not keep a stale mark.
            if (selectedBinIndex == position) {
                selectImage.setBackgroundResource(R.drawable.ms_radio_button_active);
            } else{
                selectImage.setBackgroundResource(R.drawable.ms_radio_button_inactive);
            }

            return convertView;
        }

        // Rebuilds the visible list from all bins, keeping those whose name contains the filter text
        private void applyFilter() {
            // Cleared first so repeated filtering does not stack up results.
            visibleBins.clear();

            // Empty filter text shows every BIN in its original order.
            if (filterText.length() == 0) {
                visibleBins.addAll(allBins);
            } else {
                for (int index = 0; index < allBins.size(); index++) {
                    EmiTenureRecord record = allBins.get(index);
                    // Matching is a case-insensitive substring test; for example filter "hd" keeps
                    // a row labelled "HDFC 12".
                    if (record.getEmiTotal().toLowerCase().contains(filterText)) {
                        visibleBins.add(record);
                    }
                }
            }

            // Tells the grid the data changed so it redraws with the new count.
            notifyDataSetChanged();
        }
    }





    /**
     * Shows the tenure panel and binds its views; initSaleScreen calls it before the launch extras
     * are read.
     */
    final void showTenureView() {
        tenureLayout.setVisibility(RelativeLayout.VISIBLE);
        binLayout.setVisibility(RelativeLayout.GONE);
        cardDetailsLayout.setVisibility(RelativeLayout.GONE);
        amexPinLayout.setVisibility(RelativeLayout.GONE);
        termsLayout.setVisibility(RelativeLayout.GONE);
        swipeLayout.setVisibility(RelativeLayout.GONE);

        // The grid, details layout and rate layouts bound here are filled later by
        // TenureListListener and showPairedDevicesDialog.
        this.tenureGrid=(GridView)findViewById(R.id.brand_emi_GV_tenure);
        this.tenureDetailsLayout=(LinearLayout)findViewById(R.id.brand_emi_LIN_tenure_details);
        this.bankImagesLayout=(LinearLayout)findViewById(R.id.brandemi_LNR_bank_images);
        this.bankRatesLayout=(LinearLayout)findViewById(R.id.brandemi_LNR_bank_rates);
        this.baseAmountText=(TextView)findViewById(R.id.brandemi_TXT_base_amount);
        // At onCreate time baseAmount is still empty, so IntentLoadTask sets this text again once
        // the amount extra is read.
        baseAmountText.setText("base amount inr "+WisepadUtils.formatAmount(baseAmount));
        this.tenureNextButton=(ImageButton)findViewById(R.id.brand_BTN_next);
        // Starts disabled, and this method does not enable it.
        tenureNextButton.setEnabled(false);
        tenureGrid.setOnItemClickListener(new EmiItemSelectListener(this));

        tenureNextButton.setOnClickListener(new SaleActivityClickListener(this));
    }

    /**
     * Shows the token panel, binds its views and sets the listeners for generating the token and
     * moving on.
     */
    public void showBankEmiScreen() {


        termsLayout.setVisibility(RelativeLayout.GONE);
        cardDetailsLayout.setVisibility(RelativeLayout.GONE);
        swipeLayout.setVisibility(RelativeLayout.GONE);
        amexPinLayout.setVisibility(LinearLayout.GONE);
        tokenLayout.setVisibility(LinearLayout.VISIBLE);


        this.bankAmountText=(TextView)findViewById(R.id.bank_emi_TXT_amount);
        // Strips commas, parses and formats to two decimals before the display format; for example
        // "1,500" becomes "1500", then "1500.00". baseAmount must be numeric after stripping
        // commas, or parseDouble throws here.
        bankAmountText.setText(WisepadUtils.formatAmount(String.format("%.2f",Double.valueOf(Double.parseDouble(WisepadUtils.removeChar(baseAmount,','))))));


        this.tokenNumberLayout=(LinearLayout)findViewById(R.id.bank_emi_LNR_tokennumbercontent);
        this.bankNextLayout=(LinearLayout)findViewById(R.id.bank_emi_LNR_next);
        // Points the tenureNextButton field at this panel's next button, so later uses of the
        // field act on this button and not the tenure panel's.
        this.tenureNextButton=(ImageButton)findViewById(R.id.bank_emi_BTN_next);
        this.noteText=(TextView)findViewById(R.id.bank_emi_TXT_note);
        this.tokenNumberText=(TextView)findViewById(R.id.bank_emi_LBL_tokennumber);
        this.finalTokenText=(TextView)findViewById(R.id.bank_emi_LBL_finalscreen_tokennumber);
        this.bankEmiLayout=(RelativeLayout)findViewById(R.id.bank_emi_LNR);
        this.finalLayout=(RelativeLayout)findViewById(R.id.bank_emi_final_layout);

        // The entry part of the panel is shown and the final token part hidden until
        // TokenClickListener moves on.
        bankEmiLayout.setVisibility(LinearLayout.VISIBLE);
        finalLayout.setVisibility(LinearLayout.GONE);
        this.generateTokenButton=(Button)findViewById(R.id.bank_emi_BTN_generatetoken);
        generateTokenButton.setOnClickListener(new TokenDisplayListener(this));

        bankAmountText.addTextChangedListener(new FontSizeTextWatcher(this));

        // The next button starts hidden inside bankNextLayout; EmiTokenListener shows that layout
        // once a token arrives.
        tenureNextButton.setOnClickListener(new TokenClickListener(this));
        ((ImageButton)findViewById(R.id.bank_emi_BTN_final_next)).setOnClickListener(new ActivityClickListener(this));
    }


    /**
     * Shows the BIN panel, shows the selected bank's logo, wires search, selection and pay, and
     * then requests the BIN list.
     */
    final void showBinScreen() {
        tenureLayout.setVisibility(RelativeLayout.GONE);
        binLayout.setVisibility(RelativeLayout.VISIBLE);
        cardDetailsLayout.setVisibility(RelativeLayout.GONE);
        amexPinLayout.setVisibility(RelativeLayout.GONE);
        termsLayout.setVisibility(RelativeLayout.GONE);
        swipeLayout.setVisibility(RelativeLayout.GONE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Loading, empty-URL and failed images all fall back to ms_ic_empty; images are cached in
        // memory and on disk.
        DisplayImageOptions bankImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_ic_empty).showImageForEmptyUri(R.drawable.ms_ic_empty).showImageOnFail(R.drawable.ms_ic_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        this.binGrid=(GridView)findViewById(R.id.brand_emi_GV_binlist);
        this.binBaseAmountText=(TextView)findViewById(R.id.brand_emi_TXT_base_amt);
        binBaseAmountText.setText("base amount inr "+WisepadUtils.formatAmount(baseAmount));
        this.selectedBankImage=(ImageView)findViewById(R.id.brand_emi_IMG_selected_bank);
        imageLoader.displayImage(bankLogoUrl, selectedBankImage, bankImageOptions);
        this.binNextButton=(ImageButton)findViewById(R.id.brand_emi_BTN_NXt);
        // Pay stays disabled until a BIN is chosen; this method does not enable it.
        binNextButton.setEnabled(false);
        this.binSearchEdit=(EditText)findViewById(R.id.brand_emi_ET_Search);
        binSearchEdit.addTextChangedListener(new SearchTextWatcher(MSEMICardSaleActivity.this));
        binGrid.setOnItemClickListener(new SelectionItemClickListener(MSEMICardSaleActivity.this));

        binNextButton.setOnClickListener(new PayClickListener(MSEMICardSaleActivity.this));

        // Called after binGrid is bound, because BinListListener sets its adapter on that grid.
        requestBinList();
    }



    /**
     * Takes over back: while a card is being processed it needs two presses, otherwise one press
     * stops the sale.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isProcessing()) {
                // Two presses within 2000 ms stop the sale: a press at time t shows the toast and
                // stores t, and a press at t+1500 passes the test.
                if ((this.lastBackPressTime + 2000) > System.currentTimeMillis()) {
                    performOperation(TaskType2.STOP_BLUETOOTH);
                } else {
                    android.widget.Toast.makeText(this, this.getResources().getString(R.string.processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction), android.widget.Toast.LENGTH_SHORT).show();
                    this.lastBackPressTime = System.currentTimeMillis();
                }
            }else{
                performOperation(TaskType2.STOP_BLUETOOTH);
            }
            // Returns true so the system does not also handle back and close the activity at once.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for the BIN list of the selected bank; BinListListener gets the answer.
     */
    private void requestBinList() {
        try {
            EmiBankBinListFetcher binListFetcher = new EmiBankBinListFetcher(this, new MSEMICardSaleActivity.BinListListener());
            binListFetcher.requestBinList(bankCode);
            progressDialog = null;

            // The dialog is shown after the request is sent and is closed by BinListListener.
            this.progressDialog = new ProcessingDialog(this, "brand emi");
            progressDialog.show();
        } catch (Exception ex) {
            // Any exception while building or sending the request shows the error text for code
            // 20004 in place of the list.
            WisepadUtils.showInfoDialog(this, "", WisepadUtils.getErrorMessage(this, 20004));
            ex.printStackTrace();
        }
    }

    /**
     * Handles the BIN list reply: on success it fills the grid, on failure it shows the reason in
     * a dialog.
     */
    class BinListListener implements MSWisepadControllerResponseListener {
        final MSEMICardSaleActivity activity = MSEMICardSaleActivity.this;

        @Override
        public void onReponseData(MSDataStore data) {
            // Always closes the progress dialog first, whether the reply succeeds or fails.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            final EmiTenureData response = (EmiTenureData) data;
            if (response.getResponseStatus()) {
                // Replaces the full list; visibleBins then gets the same records, so the grid
                // starts unfiltered.
                allBins = response.getTenureList();
                // An empty list leaves the grid without a new adapter.
                if (allBins.size() > 0) {
                    visibleBins.addAll(allBins);
                    binAdapter = new MSEMICardSaleActivity.BinAdapter(MSEMICardSaleActivity.this);
                    binGrid.setAdapter(binAdapter);
                }

            } else {
                // A failure shows the server's reason; DismissClickListener handles the dialog's
                // button.
                Dialog confirmDlg = WisepadUtils.createDialog(MSEMICardSaleActivity.this, "",
                        response.getResponseFailureReason(), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                RelativeLayout btnYes = (RelativeLayout) confirmDlg.findViewById(R.id.customdlg_sdk_RLT_yes);
                btnYes.setOnClickListener(new DismissClickListener(MSEMICardSaleActivity.this, confirmDlg));
                confirmDlg.show();
            }
        }

    }


    /**
     * Asks for the banks and tenures for the base amount without commas; TenureListListener gets
     * the answer.
     */
    private void requestTenureList() {
        try {

            EmiBankListTask listTask = new EmiBankListTask(this, new MSEMICardSaleActivity.TenureListListener());
            String amount = WisepadUtils.removeChar(baseAmount, ',');
            listTask.fetchBankList(amount);
            progressDialog = null;
            // Shown after the request is sent and closed by TenureListListener.
            this.progressDialog = new ProcessingDialog(this, "emi");
            progressDialog.show();
        } catch (Exception ex) {
            WisepadUtils.showInfoDialog(this, "", WisepadUtils.getErrorMessage(this, 20004));
            ex.printStackTrace();
        }
    }

    /**
     * Handles the tenure reply: success fills the tenure grid and bank table, failure ends the
     * activity with a cancelled result.
     */
    class TenureListListener implements MSWisepadControllerResponseListener {

        @Override
        public void onReponseData(MSDataStore data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            final EmiTenureData response = (EmiTenureData) data;
            if (response.getResponseStatus()) {
                tenureDetailsLayout.setVisibility(View.VISIBLE);
                EmiTenureDao dao = new EmiTenureDao(MSEMICardSaleActivity.this);
                // The tenures are read back through EmiTenureDao, not taken from the reply object.
                tenureList = dao.getAllTenures();


                // With no tenures the details layout is shown empty and no bank table is built.
                if (tenureList.size() > 0) {
                    tenureAdapter=new MSEMICardSaleActivity.TenureAdapter(MSEMICardSaleActivity.this, tenureList);
                    tenureGrid.setAdapter(tenureAdapter);


                    // Defaults to the first tenure: its banks fill the table and tenureMonths
                    // takes its value, which matches selectedTenureIndex starting at 0.
                    bankList=dao.getBanksForTenure(tenureList.get(0).getTenure());
                    // Clears any earlier bank choice and selected views and disables next, so a
                    // bank must be picked again for this list.
                    bankCode="";
                    tenureNextButton.setEnabled(false);
                    selectedTenureView= null;
                    selectedBankView=null;
                    tenureMonths = tenureList.get(0).getTenure();
                    showPairedDevicesDialog();
                }
            } else {
                // On failure the caller gets status false with the reason as both statusMessage
                // and errMsg, and the activity finishes.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("status", false);
                resultIntent.putExtra("statusMessage", response.getResponseFailureReason());
                resultIntent.putExtra("errMsg", response.getResponseFailureReason());
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        }
    }

    /**
     * Grid adapter for the tenure list; it reads the activity's selectedTenureIndex to mark the
     * chosen cell.
     */
    public class TenureAdapter extends BaseAdapter {

        public TenureAdapter(Context context, ArrayList<EmiTenureRecord> tenureList) {
            this.tenures = tenureList;
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = tenures.size();
            return count;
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
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {

            // Reuses a recycled cell when the grid gives one.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ms_brandemi_tenure_details_row, null);
            }


            final EmiTenureRecord tenureData = tenures.get(position);

            RelativeLayout callLayout = (RelativeLayout) convertView.findViewById(R.id.barndemi_row_LIN_label);
            // The selected cell gets a white background with a blue border and the others grey;
            // both are set so recycled cells show the right state.
            if (selectedTenureIndex == position) {
                callLayout.setBackground(getResources().getDrawable(R.drawable.ms_round_rect_layout_bg_white_border_blue));
            } else {
                callLayout.setBackground(getResources().getDrawable(R.drawable.ms_round_rect_layout_bg_grey));
            }

            android.widget.TextView name = (TextView) convertView.findViewById(R.id.barndemi_row_TXT_name);
            // Shows the tenure followed by " months", for example "6 months".
            name.setText(tenureData.getTenure() + " months");
            return convertView;
        }

        /**
         * The list given to the constructor; this adapter keeps that reference and does not copy
         * it.
         */
        ArrayList<EmiTenureRecord> tenures = null;
        Context context;
    }


    /**
     * Rebuilds the bank table for bankList: logos in bankImagesLayout and rates in
     * bankRatesLayout, each with a title row first.
     */
    public void showPairedDevicesDialog() {
        // Both layouts are cleared so a new tenure replaces the old rows instead of adding to
        // them.
        bankImagesLayout.removeAllViews();
        bankRatesLayout.removeAllViews();

        android.view.LayoutInflater vi = (android.view.LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        android.widget.LinearLayout imagesTitleRow = (android.widget.LinearLayout)vi.inflate( R.layout.ms_brandemi_banks_image_title_row,null);
        // The title rows go in at index 0, and bank rows follow at childIndex+1, so the title
        // stays on top.
        bankImagesLayout.addView(imagesTitleRow,0,new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        android.widget.LinearLayout rateTitleRow = (android.widget.LinearLayout)vi.inflate( R.layout.ms_brandemi_banks_rates_title_row,null);
        bankRatesLayout.addView(rateTitleRow,0,new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        DisplayImageOptions bankImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_ic_empty).showImageForEmptyUri(R.drawable.ms_ic_empty).showImageOnFail(R.drawable.ms_ic_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        for (int childIndex=0;childIndex<bankList.size();childIndex++){
            EmiTenureRecord emiRecord = bankList.get(childIndex);
            android.widget.LinearLayout tvLayoutImage = (android.widget.LinearLayout) vi.inflate(R.layout.ms_brandemi_banks_image_row, null);
            // Row ids run from 401 upwards: the first bank gets 400+0+1 = 401 and the third gets
            // 403.
            tvLayoutImage.setId(400+childIndex+1);

            android.widget.ImageView tvImage = (ImageView)tvLayoutImage.findViewById(R.id.brand_emi_TXT_title_imag);
            // The logo is loaded only when the record has a non-empty file name or URL.
            if (emiRecord.getItemFileName() != null && emiRecord.getItemFileName().length() > 0 && imageLoader != null) {
                imageLoader.displayImage(emiRecord.getItemFileName(), tvImage, bankImageOptions);
            }

            bankImagesLayout.addView(tvLayoutImage, childIndex + 1, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            android.widget.LinearLayout tvLayoutRate = (android.widget.LinearLayout)vi.inflate( R.layout.ms_brandemi_banks_rates_row,null);
            android.widget.TextView tvEmiAmount = (android.widget.TextView) tvLayoutRate.findViewById(R.id.brand_emi_TXT_title_emi_amt);
            android.widget.TextView tvInterestRate = (android.widget.TextView) tvLayoutRate.findViewById(R.id.brand_emi_TXT_title_bank_interest_rate);
            android.widget.TextView tvCashBackRate = (android.widget.TextView) tvLayoutRate.findViewById(R.id.brand_emi_TXT_title_cashback_rate);
            android.widget.TextView tvCashBackAmount = (android.widget.TextView) tvLayoutRate.findViewById(R.id.brand_emi_TXT_title_cashback_amt);
            android.widget.TextView tvPayableAmount = (android.widget.TextView) tvLayoutRate.findViewById(R.id.brand_emi_TXT_title_payable_amount);
            // The rate row shows the EMI amount, interest rate, cashback rate and amount, and
            // payable amount; the two rates get a "%" suffix.
            tvEmiAmount.setText(WisepadUtils.formatAmountSafe(emiRecord.getEmiAmt()));
            tvInterestRate.setText(WisepadUtils.formatAmountSafe(emiRecord.getEmiRate())+"%");
            tvCashBackRate.setText(WisepadUtils.formatAmountSafe(emiRecord.getCashBackRate())+"%");
            tvCashBackAmount.setText(WisepadUtils.formatAmountSafe(emiRecord.getCashBackAmt()));
            tvPayableAmount.setText(WisepadUtils.formatAmountSafe(emiRecord.getPayableAmt()));
            // Only the logo row takes clicks; EmiBrandClickListener receives that row.
            tvLayoutImage.setOnClickListener(new EmiBrandClickListener(MSEMICardSaleActivity.this,tvLayoutImage));
            // Rate rows use the same index as logo rows, so row n of both layouts describes the
            // same bank.
            bankRatesLayout.addView(tvLayoutRate, childIndex+1, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the swipe panel, binds the PIN and prompt views, and syncs the swipe button with the
     * reader's state.
     */
    final void showSwipeView() {
        tenureLayout.setVisibility(RelativeLayout.GONE);
        binLayout.setVisibility(RelativeLayout.GONE);
        cardDetailsLayout.setVisibility(RelativeLayout.GONE);
        amexPinLayout.setVisibility(RelativeLayout.GONE);
        termsLayout.setVisibility(RelativeLayout.GONE);
        swipeLayout.setVisibility(RelativeLayout.VISIBLE);

        pinLayout = (LinearLayout) findViewById(R.id.creditsale_swiperview_layout_pin);
        swipeOrInsertLayout = (LinearLayout) findViewById(R.id.creditsale_swiperview_layout_swipeorinsert);
        enterPinText = (TextView) findViewById(R.id.creditsale_swiperview_TXT_enterpin);
        swipeProgressText = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);
        enterPinImage = (android.widget.ImageView) findViewById(R.id.creditsale_swiperview_IMG_enterpin);
        amexPinImage1 = (android.widget.ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin1);
        amexPinImage2 = (android.widget.ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin2);
        amexPinImage3 = (android.widget.ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin3);
        amexPinImage4 = (android.widget.ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin4);
        progressMessageText = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);
        saleDetailsLayout = (LinearLayout) findViewById(R.id.creditsale_amountview_LNR_saledetails);

        this.swipeButton = (ImageButton) findViewById(R.id.creditsale_swiperview_BTN_swipe);

        this.swipeButton.setOnClickListener(new ConnectClickListener(this));


        // When the reader is not connected, the status text and swipe button are set from the
        // current connection state.
        if (getConnectionState() != WisePadConnection.WisePadConnection_CONNECTED) {
            onConnectionChanged2(getConnectionState());
        } else {
            // A card that already reached online processing while other panels were shown is
            // routed now, since onOnlineProcessRequired acts only when this panel is visible.
            if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_ICC_Online_Process || getTransactionState() == WisePadTransactionState.WisePadTransactionState_MAG_Online_Process)
                routeCardFlow();
            else {
                this.swipeButton.setEnabled(false);
                this.swipeButton.setBackgroundResource(R.drawable.ms_button_next_inactive);
            }

        }


        // The "connecting" text stays while the inherited requestPending flag is set.
        if (requestPending) {
            setStatusMessage(getString(R.string.connecting));
        }
        // This replaces the click listener set above, so the swipe button keeps
        // ConnectRetryClickListener after this method.
        swipeButton.setOnClickListener(new ConnectRetryClickListener(this));
    }

    /**
     * Puts the PIN prompt back to its default text with all four circles inactive.
     */
    private void resetPinDisplay() {
        enterPinImage.setPressed(false);
        enterPinText.setText(getString(R.string.creditsale_swiperview_lable_enter_pin));
        this.amexPinImage1.setImageResource(R.drawable.ms_imagecircle_inactive);
        this.amexPinImage2.setImageResource(R.drawable.ms_imagecircle_inactive);
        this.amexPinImage3.setImageResource(R.drawable.ms_imagecircle_inactive);
        this.amexPinImage4.setImageResource(R.drawable.ms_imagecircle_inactive);
    }

    /**
     * Sets up the window and panels first, then reads the launch data in IntentLoadTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ms_emi_creditsale_view);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // Needs the content view set above, since it binds views with findViewById.
        initSaleScreen();
        currentTask = TaskType2.NO_TASK;
        MSEMICardSaleActivity.IntentLoadTask intentLoadTask = new MSEMICardSaleActivity.IntentLoadTask();
        intentLoadTask.execute();

    }

    /**
     * Binds the shared views, formats the amount and shows the tenure panel; called once from
     * onCreate.
     */
    private void initSaleScreen() {
        TextView heading = (TextView) findViewById(R.id.topbar_LBL_heading);
        heading.setText("emi sale");
        String amount;
        // A missing "amount" extra is treated as an empty string.
        if (getIntent().getStringExtra("amount") == null) {
            amount = "";
        } else {
            amount = getIntent().getStringExtra("amount");
        }

        this.signatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);
        this.formattedAmount = "" + amount;

        try {
            // A numeric amount gets two decimals, for example "1500" becomes "1500.00"; an empty
            // or non-numeric amount keeps the raw text.
            double doubleValue = Double.parseDouble(formattedAmount);
            this.formattedAmount = String.format("%.2f", new Object[]{Double.valueOf(doubleValue)});
        } catch (Exception ex) {
            this.formattedAmount = "" + amount;
        }

        RelativeLayout topbarLayout = (RelativeLayout) findViewById(R.id.top_bar_REL_content);
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.topbar_sdk_background));
        this.fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.ms_alpha_anim);

        this.totalAmountText = (TextView) findViewById(R.id.creditsale_totalamountview_LBL_totalamount);
        // Seven or more characters use 40sp and shorter ones 60sp: "1000.00" has 7 characters and
        // gets 40sp, "999.00" has 6 and gets 60sp.
        if (formattedAmount.length() >= 7) {
            totalAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            totalAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        }
        totalAmountText.setText(formattedAmount);
        this.bluetoothIcon = (android.widget.ImageView) findViewById(R.id.topbar_IMG_position1);

        this.hostIcon = (android.widget.ImageView) findViewById(R.id.topbar_IMG_position2);
        // The Bluetooth icon stays hidden until onConnectionChanged decides from the device type
        // whether to show it.
        bluetoothIcon.setVisibility(android.view.View.GONE);
        hostIcon.setVisibility(android.view.View.VISIBLE);

        this.cancelLayout = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel);
        this.cancelLayout.setVisibility(android.view.View.VISIBLE);
        this.cancelLayout.setOnClickListener(new OptionClickListener(this));

        // Must be bound before the setStatusMessage call below, which writes to this view.
        progressMessageText = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);


        this.swipeButton = (ImageButton) findViewById(R.id.creditsale_swiperview_BTN_swipe);

        // showSwipeView later replaces this listener when the swipe panel opens.
        this.swipeButton.setOnClickListener(new ConnectAltClickListener(this));

        // All panels are bound here so that showTenureView, called at the end, can toggle them.
        this.tenureLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_tenurelayout);
        this.binLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_binlayout);
        this.swipeLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_swipelayout);
        this.cardDetailsLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_carddetails);
        this.amexPinLayout = (LinearLayout) findViewById(R.id.creditsale_RLT_amexpinentry);
        this.tokenLayout = (LinearLayout) findViewById(R.id.creditsale_RLT_token);
        this.termsLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_emitermsconditions);



        setStatusMessage(getString(R.string.connecting));

        // Last step, since it needs the panels bound above.
        showTenureView();
    }

    /**
     * Runs its work in onPostExecute on the main thread after an empty background step, so the
     * extras are read after onCreate has returned.
     */
    class IntentLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Every string extra falls back to an empty string when missing, so later string calls
            // never see null from these fields.
            extraValue3 = (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3");
            rawAmount = (getIntent().getStringExtra("amount") == null) ? "" : getIntent().getStringExtra("amount");
            baseAmount = (getIntent().getStringExtra("amount") == null) ? "" : getIntent().getStringExtra("amount");
            mobileNumber = (getIntent().getStringExtra("mobileNumber") == null) ? "" : getIntent().getStringExtra("mobileNumber");
            receiptFlag = (getIntent().getStringExtra("reciept") == null) ? "" : getIntent().getStringExtra("reciept");
            mailId = (getIntent().getStringExtra("mailId") == null) ? "" : getIntent().getStringExtra("mailId");
            notes = (getIntent().getStringExtra("notes") == null) ? "" : getIntent().getStringExtra("notes");
            extraValue1 = (getIntent().getStringExtra("extra1") == null) ? "" : getIntent().getStringExtra("extra1");
            extraValue2 = (getIntent().getStringExtra("extra2") == null) ? "" : getIntent().getStringExtra("extra2");
            extraValue3 = (getIntent().getStringExtra("extra3") == null) ? "" : getIntent().getStringExtra("extra3");
            extraValue4 = (getIntent().getStringExtra("extra4") == null) ? "" : getIntent().getStringExtra("extra4");
            extraValue5 = (getIntent().getStringExtra("extra5") == null) ? "" : getIntent().getStringExtra("extra5");
            extraValue6 = (getIntent().getStringExtra("extra6") == null) ? "" : getIntent().getStringExtra("extra6");
            extraValue7 = (getIntent().getStringExtra("extra7") == null) ? "" : getIntent().getStringExtra("extra7");
            extraValue8 = (getIntent().getStringExtra("extra8") == null) ? "" : getIntent().getStringExtra("extra8");
            extraValue9 = (getIntent().getStringExtra("extra9") == null) ? "" : getIntent().getStringExtra("extra9");
            extraValue10 = (getIntent().getStringExtra("extra10") == null) ? "" : getIntent().getStringExtra("extra10");
            // The screen title falls back to "emi sale" and replaces the heading set in
            // initSaleScreen.
            screenTitle = (getIntent().getStringExtra("title") == null) ? "emi sale" : getIntent().getStringExtra("title");
            productionMode = getIntent().getBooleanExtra("production", false);
            headingText = (TextView) findViewById(R.id.topbar_LBL_heading);
            headingText.setText(screenTitle);

            // Sends baseAmount to the reader now that it has been read; earlier it was empty.
            onAmountRequested();
            // Sets the inherited flags so showSwipeView shows "connecting" while the request is
            // pending.
            requestPending = true;
            enabled = false;
            // Refreshes the base amount text that showTenureView drew while baseAmount was still
            // empty.
            if(baseAmountText!=null){
                baseAmountText.setText("base amount inr "+WisepadUtils.formatAmount(baseAmount));
            }
            // Starts the reader connection, then asks for tenures, so both run while the user
            // picks a tenure.
            connectWisepad();

            requestTenureList();

        }
    }

    /**
     * Marks the sale as in progress, which makes back need a double press.
     */
    @Override
    public void onWaitingForCard() {
        setProcessing(true);
    }

    /**
     * Routes the card only when the swipe panel is visible; otherwise showSwipeView routes it when
     * that panel opens.
     */
    @Override
    public void onOnlineProcessRequired() {
        if ((getTransactionState() == WisePadTransactionState.WisePadTransactionState_ICC_Online_Process || getTransactionState() == WisePadTransactionState.WisePadTransactionState_MAG_Online_Process) && swipeLayout.getVisibility() == android.view.View.VISIBLE) {
            routeCardFlow();
        }
    }

    /**
     * Only clears bluetoothConnected when an adapter exists and is off; it never sets the flag,
     * and exceptions are logged through FileLogger.
     */
    public void checkBluetoothEnabled() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                this.bluetoothConnected = false;
            }
        } catch (Exception ex) {
            FileLogger.log("com.mivanor.wisepad.sdk", ex, true, true);
        }
    }



    /**
     * Shows the read card: brand logo, amount, holder name and masked number, then schedules
     * ProcessRunnable.
     */
    final void showCardDetails() {
        cardDetailsLayout.setVisibility(RelativeLayout.VISIBLE);
        amexPinLayout.setVisibility(RelativeLayout.GONE);
        termsLayout.setVisibility(RelativeLayout.GONE);
        swipeLayout.setVisibility(RelativeLayout.GONE);

        this.progressAnimView = (CustomProgressSDKAnimView) findViewById(R.id.creditsale_details_LNL_progress);
        amountMessageText = (TextView) findViewById(R.id.creditsale_details_LBL_swipe_amtmsg);
        cardHolderText = (TextView) findViewById(R.id.creditsale_details_LBL_CardHolderName);
        cardNoText = (TextView) findViewById(R.id.creditsale_details_LBL_CardNo);
        expiryDateText = (TextView) findViewById(R.id.creditsale_details_LBL_ExpiryDate);
        // Brand detection uses the full card number and the first four digits, and each brand has
        // its own logo drawable.
        CardType cardType = WisepadUtils.detectCardBrand(cardData.getCreditCardNo(), cardData.getFirst4Digits());
        android.widget.ImageView cardImage;
        if (cardType == CardType.EXPRESS) {
            cardImage = (ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_amex);
        } else if (cardType == CardType.VISA) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_visa);
        } else if (cardType == CardType.MASTER) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_mastercard);
        } else if (cardType == CardType.DINERS) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_diners_club);
        } else if (cardType == CardType.DISCOVER) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_discover);
        } else if (cardType == CardType.JCB) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_jcb);
        } else if (cardType == CardType.MAESTRO) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_maestro);
        } else if (cardType == CardType.RUPAY) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_rupay);
        } else if (cardType == CardType.UNKNOWN) {
            cardImage = (android.widget.ImageView) findViewById(R.id.creditsale_details_IMG_card);
            cardImage.setImageResource(R.drawable.ms_unknown_card);
        }
        // Uses the same 40sp/60sp length rule as the total amount in initSaleScreen.
        if (formattedAmount.length() >= 7) {
            amountMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            amountMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        }

        amountMessageText.setText(formattedAmount);
        // Both branches show the lowercased holder name, an expiry masked as "xx/xx" and only the
        // last four digits of the card.
        if (cardData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_CARD) {
            cardData.getExpiryDate();
            cardHolderText.setText(cardData.getCardHolderName().toLowerCase());
            expiryDateText.setText("xx/xx");
            cardNoText.setText("**** " + cardData.getLast4Digits());
        } else {
            cardHolderText.setText(cardData.getCardHolderName().toLowerCase());
            expiryDateText.setText("xx/xx");
            cardNoText.setText("**** " + cardData.getLast4Digits());
        }

        // ProcessRunnable runs 100 ms later on the main thread, after this panel has been laid
        // out.
        new Handler().postDelayed(new ProcessRunnable(this), 100);
    }

    public void showDevicePicker() {
        // Runs the inherited DeviceListTask so the user can choose among several paired readers.
        new CardSaleActivity.DeviceListTask().execute(new String[0]);
    }

    public void showNoPairedDevicesDialog() {
        // Shown when no paired reader is found; its OK button uses StopBluetoothClickListener.
        Dialog confirmDlg = WisepadUtils.createDialogWithButtons(this, dialogTitle, getResources()
                .getString(R.string.no_paired_wisePad_found_please_pair_the_wisePad_from_your_phones_bluetooth_settings_and_try_again), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, getString(R.string.ok), "");
        android.widget.Button btnYes = (android.widget.Button) confirmDlg.findViewById(R.id.customdlg_BTN_yes);
        btnYes.setOnClickListener(new StopBluetoothClickListener(this));
        confirmDlg.show();
    }

    /**
     * Shows the given text with all four circles in active red and marks pinEntered; used when the
     * PIN result message is "bypass".
     */
    private void showPinPrompt(String displayText) {
        enterPinImage.setPressed(true);

        enterPinText.setText(displayText);
        this.amexPinImage1.setImageResource(R.drawable.ms_imagecircle_active_red);
        this.amexPinImage2.setImageResource(R.drawable.ms_imagecircle_active_red);
        this.amexPinImage3.setImageResource(R.drawable.ms_imagecircle_active_red);
        this.amexPinImage4.setImageResource(R.drawable.ms_imagecircle_active_red);
        pinEntered = true;
    }

    /**
     * Asks the reader for its PIN pad in portrait when a controller exists; with no controller it
     * does nothing.
     */
    public void showPinPadDialog() {
        if (wisepadController != null) {
            wisepadController.showPinPad(MSWisepadDeviceController.Orientation.POTRAIT);
        }
    }

    /**
     * Writes to the shared progress text; progressMessageText must be bound first, as
     * initSaleScreen does.
     */
    public void setStatusMessage(String message) {
        progressMessageText.setText(message);
    }

    /**
     * Each view is checked for null because connection events can arrive before the swipe panel
     * views are bound.
     */
    private void disableSwipeButton() {
        if (this.swipeButton != null) {
            this.swipeButton.setEnabled(false);
            this.swipeButton.setBackgroundResource(R.drawable.ms_button_next_inactive);
        }
        if (this.progressMessageText != null) {
            this.progressMessageText.setVisibility(LinearLayout.VISIBLE);
        }
        if (this.swipeOrInsertLayout != null) {
            this.swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
        }
        if (this.pinLayout != null) {
            this.pinLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Same layout as disableSwipeButton but with the button enabled and the active drawable, so
     * the user can start a new read.
     */
    private void enableSwipeButton() {
        if (this.swipeButton != null) {
            this.swipeButton.setEnabled(true);
            this.swipeButton.setBackgroundResource(R.drawable.ms_button_next_active);
        }
        if (this.progressMessageText != null) {
            this.progressMessageText.setVisibility(LinearLayout.VISIBLE);
        }
        if (this.swipeOrInsertLayout != null) {
            this.swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
        }
        if (this.pinLayout != null) {
            this.pinLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Shows swipe panel status for a connection state; connected disables the swipe button and
     * disconnected enables it.
     */
    public void onConnectionChanged2(WisePadConnection connectionState) {
        if (connectionState == WisePadConnection.WisePadConnection_CONNECTED) {
            disableSwipeButton();
            setStatusMessage(getString(R.string.device_connected));
        } else if (connectionState == WisePadConnection.WisePadConnection_CONNECTING) {
            setStatusMessage(getString(R.string.connecting_device));
        } else if (connectionState == WisePadConnection.WisePadConnection_DEVICE_DETECTED) {
            setStatusMessage(getString(R.string.device_detected));
        } else if (connectionState == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {
            setStatusMessage(getString(R.string.device_not_found));
        } else if (connectionState == WisePadConnection.WisePadConnection_DIS_CONNECTED) {
            enableSwipeButton();
            setStatusMessage(getString(R.string.device_disconnected));
        } else if (connectionState == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {
            setStatusMessage(getString(R.string.fail_to_start_bluetooth_v2));
        } else if (connectionState == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED) {
            setStatusMessage(getString(R.string.creditsaleswiperfragment_enable_bluetooth));
        } else if (connectionState == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
            // Several paired readers open the device picker; none opens the no-paired dialog
            // instead.
            showDevicePicker();
        } else if (connectionState == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
            showNoPairedDevicesDialog();
        }
    }

    // Requests a token for the base amount, zero-padded to 12 digits
    final void submitEmiRequest() {
        try{
            // Removes commas and the decimal point and pads with zeros to 12 digits: "1,234.50"
            // becomes "123450" and then "000000123450"; "100" becomes "000000000100"; strings of
            // 12 or more digits are left as they are.
            String tempAmount = WisepadUtils.removeChar(WisepadUtils.removeChar(baseAmount,','), '.');

            int l = 12 - tempAmount.length();
            for (int i = 0; i < l; i++) {
                tempAmount = "0" + tempAmount;
            }
            // The reply goes to TokenGenerateListener, which stores the token.
            TokenRequester requester = new TokenRequester(this, new TokenGenerateListener());
            requester.requestToken(tempAmount, "00", bankCode, expectedBinPrefix, tenureMonths);
            progressDialog = null;

            // Shown after the request is sent and closed by TokenGenerateListener.
            this.progressDialog = new ProcessingDialog(this, "");
            progressDialog.show();
        }catch (Exception ex) {
            // Any exception shows the error text for code 20004 in a dialog whose button uses
            // SaleDialogDismissListener.
            Dialog confirmDlg = WisepadUtils.createDialog(this, "",
                    WisepadUtils.getErrorMessage(this, 20004), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
            RelativeLayout btnYes = (RelativeLayout) confirmDlg.findViewById(R.id.customdlg_sdk_RLT_yes);
            btnYes.setOnClickListener(new SaleDialogDismissListener(this, confirmDlg));
            confirmDlg.show();
        }

    }

    // Requests a token for the amount shown on the bank EMI screen, zero-padded to 12 digits
    final void submitEmiSale() {
        try {
            // Uses the amount shown on the bank EMI panel, not baseAmount; for example "1500.00"
            // becomes "150000", then "000000150000".
            String tempAmount = WisepadUtils.removeChar(WisepadUtils.removeChar(bankAmountText.getText().toString().trim(),','), '.');

            int l = 12 - tempAmount.length();
            for (int i = 0; i < l; i++) {
                tempAmount = "0" + tempAmount;
            }
            // The reply goes to EmiTokenListener, which fills the token panel.
            TokenRequester requester = new TokenRequester(this, new EmiTokenListener());
            requester.requestToken(tempAmount, "00", bankCode, expectedBinPrefix, tenureMonths);
            progressDialog = null;

            this.progressDialog = new ProcessingDialog(this, "");
            progressDialog.show();
        } catch (Exception ex) {
            WisepadUtils.showInfoDialog(this, "", WisepadUtils.getErrorMessage(this, 20004));
            ex.printStackTrace();
        }
    }

    /**
     * Handles the token reply from the bank EMI panel: success shows the token and the next step,
     * failure shows the reason.
     */
    class EmiTokenListener implements MSWisepadControllerResponseListener {

        public EmiTokenListener() {
        }

        @Override
        public void onReponseData(MSDataStore data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            final FileNameData fileName = (FileNameData) data;
            if (fileName.getResponseStatus()) {
                // The token arrives as the reply's file name; it is stored for onReset and shown
                // on both the entry and final token labels.
                tokenNumber=fileName.getFileName();
                tokenNumberText.setText(fileName.getFileName());
                finalTokenText.setText(fileName.getFileName());
                tokenNumberLayout.setVisibility(LinearLayout.VISIBLE);
                // Greys out and disables generate, so one token is requested per visit to the
                // panel.
                generateTokenButton.setBackgroundResource(R.drawable.ms_round_rect_layout_bg_grey);
                generateTokenButton.setEnabled(false);
                bankNextLayout.setVisibility(LinearLayout.VISIBLE);
                noteText.setVisibility(View.VISIBLE);
            } else {
                // A failure leaves the panel as it was and shows the server's reason.
                Dialog confirmDlg = WisepadUtils.createDialog(MSEMICardSaleActivity.this, "",
                        fileName.getResponseFailureReason(), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                RelativeLayout btnYes = (RelativeLayout) confirmDlg.findViewById(R.id.customdlg_sdk_RLT_yes);
                btnYes.setOnClickListener(new EmiDialogDismissListener(this, confirmDlg));
                confirmDlg.show();
            }
        }
    }
    /**
     * Handles the token reply from submitEmiRequest: success keeps the token and schedules a
     * refresh, failure shows the reason.
     */
    class TokenGenerateListener implements MSWisepadControllerResponseListener {
        final MSEMICardSaleActivity activity = MSEMICardSaleActivity.this;

        public TokenGenerateListener() {
        }

        @Override
        public void onReponseData(MSDataStore data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            final FileNameData fileName = (FileNameData) data;
            if (fileName.getResponseStatus()) {
                // Shows the token in a long toast on its own line after the success text.
                Toast.makeText(MSEMICardSaleActivity.this, "token generated successfully" + ("\n" + fileName.getFileName()), Toast.LENGTH_LONG).show();
                tokenNumber=fileName.getFileName();
                // Also writes the token into receiptFlag, replacing the "reciept" extra; onReset
                // sends that field as its receipt argument.
                receiptFlag=fileName.getFileName();
                Handler btnAmountHandler = new Handler();
                // DelayedRefreshRunnable runs one second later, after the toast has appeared.
                btnAmountHandler.postDelayed(new DelayedRefreshRunnable(this), 1000);
            } else {
                Dialog confirmDlg = WisepadUtils.createDialog(MSEMICardSaleActivity.this, "",
                        fileName.getResponseFailureReason(), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                RelativeLayout btnYes = (RelativeLayout) confirmDlg.findViewById(R.id.customdlg_sdk_RLT_yes);
                btnYes.setOnClickListener(new EmiDetailsDismissListener(this, confirmDlg));
                confirmDlg.show();
            }
        }
    }

    /**
     * Shows the EMI terms panel; with display true it also fills the receipt from saleResponse,
     * otherwise only the EMI figures for baseAmount.
     */
    public void showEmiSummary(boolean display) {
        termsLayout.setVisibility(View.VISIBLE);
        cardDetailsLayout.setVisibility(LinearLayout.GONE);
        swipeLayout.setVisibility(LinearLayout.GONE);
        amexPinLayout.setVisibility(View.GONE);
        String emiDetails = "INTEREST RATE(P.A): " + interestRate + "%";
        // totalPayableAmount and emiAmount must parse as doubles, or parseDouble throws before
        // anything is shown.
        String totalAmount = "TOTAL PAYABLE AMT(Incl. Interest): " + SdkConfig.currencyCode + " " + String.format("%.2f", Double.valueOf(Double.parseDouble(totalPayableAmount)));
        String emiAmt = "EMI AMT: " + SdkConfig.currencyCode + " " + String.format("%.2f", Double.valueOf(Double.parseDouble(emiAmount)));
        TextView emiDetailForm = (TextView)findViewById(R.id.emi_details);
        if (display) {
            // The chip branch formats the EMV expiry and adds TVR/TSI; the other branch formats
            // the swipe expiry.
            boolean chipMode = saleResponse.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;
            ReceiptData receiptData = new ReceiptData();
            // Starts from an empty ReceiptData so a sale without receipt data still has an object
            // to read.
            if(saleResponse.getReceiptData()!=null) {
                 receiptData=saleResponse.getReceiptData();
            }
            String trxAmount = saleResponse.getTrxAmount();
            String approvalCode =saleResponse.getAuthCode();
            String rrno=saleResponse.getRRNO();
            String date = saleResponse.getDate();
            String expiryDate=saleResponse.getExpiryDate();
            String emvCardExpDate=saleResponse.getEmvCardExpdate();
            String applicationId=saleResponse.getAppIdentifier();
            String applicationName=saleResponse.getApplicationName();
            String cardType=receiptData.cardType;
            String tvr=saleResponse.getTVR();
            // A missing TVR, TSI or EMV expiry becomes an empty string, so the joined receipt text
            // never shows "null".
            if(tvr==null){
                tvr="";
            }
            String tsi=saleResponse.getTSI();
            if(tsi==null){
                tsi="";
            }
            if(emvCardExpDate==null){
                emvCardExpDate="";
            }

            String tempTxnID = "TXN ID: " + saleResponse.getStandId();
            String mainText = "";
            String dateDetails = "";
            String sponsorBankName = "";
            String billNo = "";
            String cardIssuedBy = "";
            String maskCrdNo="";
            if (receiptData != null) {
                mainText = receiptData.merchantName + "\n" + Html.fromHtml(receiptData.merchantAdd);
                cardIssuedBy = "CARD ISSUER: " + receiptData.cardIssuer;
                sponsorBankName = receiptData.bankName;
                billNo = "EMI TXN ID: " + receiptData.billNo;
                // date must contain a comma: the part before it is the date and the trimmed part
                // after it the time, so "d, t" gives "Date: d" and "Time: t".
                String[] dateTimeSplit = date.split(",");
                dateDetails = "Date: " + dateTimeSplit[0] + "\n" + "Time: " + dateTimeSplit[1].trim()+ "\n" + "MID: " + receiptData.mId+ "\n" + "TID: " + receiptData.tId+ "\n" + "Batch No.: " + receiptData.batchNo+ "\n" + "Invoice No.: " + receiptData.refNo+ "\n" + "Bill No.:" + receiptData.billNo;

                // Builds the masked number from the first six digits split 4+2 and the stored card
                // number from index 8 on; for first digits "123456" the result starts "1234 56",
                // and the spaces are removed when shown.
                if(receiptData.firstDigitsOfCard.length()>=6) {
                    maskCrdNo = maskCrdNo + receiptData.firstDigitsOfCard.substring(0, 4) + " " + receiptData.firstDigitsOfCard.substring(4, 6);
                }
                if(receiptData.cardNo.length()>=8) {
                    maskCrdNo = maskCrdNo + receiptData.cardNo.substring(8, receiptData.cardNo.length());
                }
            }

            String tempApprCd;

            String tempExpDt;

            String tempCardDetails;

            String amount;

            String tempTsiInfo;

            if(chipMode ) {

                        String expdate = emvCardExpDate.trim();
                        // Swaps the two halves of the EMV expiry around a slash: "2512" becomes
                        // "12/25", and five characters such as "25-12" also become "12/25"; other
                        // lengths are kept as they are.
                        if (expdate.length() == 5) {
                            expdate = expdate.substring(3, 5) + "/" + expdate.substring(0, 2);
                        } else if (expdate.length() == 4) {
                            expdate = expdate.substring(2, 4) + "/" + expdate.substring(0, 2);
                        }
                        tempApprCd = "APPR CD: " + approvalCode;
                        String dateTime = "DATE/TIME: " + date;
                        tempCardDetails = "CARD NUM: " + maskCrdNo.replaceAll("\\s", "");
                        tempExpDt = "EXP DT: " + expdate;
                        amount = "BASE AMT: " + SdkConfig.currencyCode + " " + trxAmount;
                        // The card type gets "-Chip" here or "-Swipe" in the other branch.
                        cardType = cardType + "-" + "Chip";
                        String AppIdAndName="APP ID: "+applicationId+" "+"APP NAME: "+applicationName;
                        tempTsiInfo = "TVR: " + tvr + " TSI: " + tsi;

            } else {

                        tempApprCd = "APPR CD: " + approvalCode;
                        String dateOnly = "DATE: " + date;
                        tempCardDetails = "CARD NUM: " + maskCrdNo.replaceAll("\\s", "");
                        // Puts a slash after the first two characters of the swipe expiry, for
                        // example "1225" becomes "12/25"; expiries shorter than three characters
                        // are kept as they are.
                        if (expiryDate.length() >= 3) {
                            expiryDate = expiryDate.substring(0, 2) + "/" + expiryDate.substring(2);
                        }
                        tempExpDt = "EXP DT: " + expiryDate;
                        amount = "BASE AMT: " + SdkConfig.currencyCode + " " + trxAmount;
                        cardType = cardType + "-" + "Swipe";
                        // Swiped cards show an empty TVR/TSI line.
                        tempTsiInfo = "";

            }


            ((TextView) findViewById(R.id.sponsorbankname)).setText(sponsorBankName);
            ((TextView) findViewById(R.id.mearchant_details)).setText(mainText.trim());
            ((TextView) findViewById(R.id.mearchant_other_details)).setText(dateDetails);
            ((TextView) findViewById(R.id.transaction_details)).setText(tempCardDetails + " " + (chipMode ? "Chip" : "Swipe") + "\n" +  tempExpDt + "\n" + "CARD TYPE: " + cardType +  "\n" +  tempTxnID + "\n" + tempApprCd + "\n" + "RRNO: " + rrno + "\n" + tempTsiInfo);

            // The EMI panel lists the bill number, tenure, issuer, base amount, interest, EMI
            // amount and total payable, one per line.
            String tenure = "TENURE: " + tenureMonths + " Months";
            emiDetailForm.setText(billNo + "\n" + tenure + "\n" + cardIssuedBy + "\n" + amount + "\n" + emiDetails + "\n" + emiAmt + "\n" + totalAmount);

            ((TextView) findViewById(R.id.final_transction_details)).setText("BASE AMT. :"+SdkConfig.currencyCode+" "+trxAmount+"\n"+totalAmount);

        } else {
            ((LinearLayout) findViewById(R.id.emi_sale_details)).setVisibility(RelativeLayout.GONE);

            // Without a sale the EMI sale details block is hidden and the figures use baseAmount.
            String amount = "BASE AMT: " + SdkConfig.currencyCode + " " + WisepadUtils.formatAmount(baseAmount);
            emiDetailForm.setText(amount + "\n" + emiDetails + "\n" + emiAmt + "\n" + totalAmount);
        }
        ImageButton proceedButton = (ImageButton) findViewById(R.id.emi_BTN_next);
        // Proceed starts disabled and is passed to the checkbox listener along with the display
        // flag.
        proceedButton.setEnabled(false);
        proceedButton.setOnClickListener(new ApproveClickListener(this, display));
        CheckBox checkBox = (CheckBox) findViewById(R.id.emi_CHK_i_agree);
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
        // A CompoundButton keeps a single checked-change listener, so ToggleEnableListener
        // replaces CheckChangeListener.
        checkBox.setOnCheckedChangeListener(new ToggleEnableListener(this, proceedButton));
    }

    public void setProcessing(boolean value) {
        this.processing = value;
    }

    public boolean isProcessing() {
        return this.processing;
    }

    /**
     * Routes a reader prompt by transaction state, switching between the progress text, the
     * swipe/insert/tap hint and the PIN layout.
     */
    @Override
    public void showPrompt(String message) {
        if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_WaitingForCard) {
            // While waiting for a card, "wait" and "processing" go to the progress text; any other
            // prompt except "enter pin" shows the swipe/insert hint and disables the swipe button.
            if (message.equalsIgnoreCase(getString(R.string.wait))
                    || message.equalsIgnoreCase(getString(R.string.processing))) {
                progressMessageText.setVisibility(LinearLayout.VISIBLE);
                swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
                pinLayout.setVisibility(LinearLayout.GONE);
                setStatusMessage(message);
            } else if (!message.equalsIgnoreCase(getString(R.string.enter_pin))) {
                this.pinEntered = false;
                setStatusMessage(message);
                progressMessageText.setVisibility(LinearLayout.GONE);
                swipeOrInsertLayout.setVisibility(LinearLayout.VISIBLE);
                // The tap hint is shown only when the reader accepts swipe, insert or tap.
                if (wisepadController.getCheckCardProcess() == MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP) {
                    ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap)).setVisibility(LinearLayout.VISIBLE);
                    findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(android.view.View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap)).setVisibility(LinearLayout.GONE);
                    findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(android.view.View.GONE);
                }
                swipeButton.setEnabled(false);
                swipeButton.setBackgroundResource(R.drawable.ms_button_next_inactive);
            }
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Request) {
            // A PIN request shows the PIN layout, resets the circles unless the prompt is
            // "bypass", and opens the reader's PIN pad.
            this.pinEntered = false;
            pinLayout.setVisibility(LinearLayout.VISIBLE);
            swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
            progressMessageText.setVisibility(LinearLayout.GONE);
            if (message.equalsIgnoreCase(getString(R.string.bypass))) {
                setStatusMessage(message);
            } else {
                resetPinDisplay();
            }
            showPinPadDialog();
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
            swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
            progressMessageText.setVisibility(LinearLayout.GONE);
            pinLayout.setVisibility(LinearLayout.VISIBLE);
            this.pinEntered = false;
            // A PIN result clears the digit count; "bypass" shows the red prompt and any other
            // message the active circles.
            pinDigitCount = 0;
            if (message.equalsIgnoreCase(getString(R.string.bypass))) {
                showPinPrompt(message);
            } else {
                showPinStatus(true, message);
            }
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_ICC_SetAmount) {
            progressMessageText.setVisibility(LinearLayout.VISIBLE);
            swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
            pinLayout.setVisibility(LinearLayout.GONE);
            setStatusMessage(message);
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_CheckCard) {
            this.pinEntered = false;
            progressMessageText.setVisibility(LinearLayout.VISIBLE);
            swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
            pinLayout.setVisibility(LinearLayout.GONE);
            setStatusMessage(message);
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_CancelCheckCard) {
            // Cancel and ready both re-enable the swipe button, so a new read can start.
            enableSwipeButton();
            setStatusMessage(message);
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Ready) {
            enableSwipeButton();
            setStatusMessage(message);
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Asterisk) {
            progressMessageText.setVisibility(LinearLayout.VISIBLE);
            int numberOfCharacters = 0;
            try {
                // A message that does not parse counts as 0, which clears the count and shows the
                // enter-PIN text.
                numberOfCharacters = Integer.parseInt(message);
            } catch (Exception e) {
            }
            if (numberOfCharacters == 0) {
                pinDigitCount = 0;
            } else {
                // Each non-zero event adds one digit whatever number it carries: after three
                // events the text is "* * *".
                pinDigitCount++;
            }
            if (pinDigitCount == 0) {
                setStatusMessage(getString(R.string.creditsale_swiperview_lable_enter_pin));
            } else {
                String temppinString = "";
                String blankSpace = "";
                int loop = 1;
                // At most six asterisks are shown even if more events arrive.
                while (loop <= pinDigitCount && loop <= 6) {
                    temppinString = temppinString + blankSpace + "*";
                    blankSpace = " ";
                    loop++;
                }
                setStatusMessage(temppinString);
            }
        } else {
            progressMessageText.setVisibility(LinearLayout.VISIBLE);
            swipeOrInsertLayout.setVisibility(LinearLayout.GONE);
            pinLayout.setVisibility(LinearLayout.GONE);
            setStatusMessage(message);
        }
    }

    /**
     * With true, shows the given text and all four circles active; with false, hides the PIN
     * layout and shows the swipe progress text.
     */
    private void showPinStatus(boolean pinEntered, String currentpin) {
        if (pinEntered) {
            enterPinImage.setPressed(true);
            enterPinText.setText(currentpin);
            this.amexPinImage1.setImageResource(R.drawable.ms_imagecircle_active);
            this.amexPinImage2.setImageResource(R.drawable.ms_imagecircle_active);
            this.amexPinImage3.setImageResource(R.drawable.ms_imagecircle_active);
            this.amexPinImage4.setImageResource(R.drawable.ms_imagecircle_active);
        } else {
            pinLayout.setVisibility(LinearLayout.GONE);
            swipeProgressText.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Starts the progress animation and sends the EMI token sale online with the chosen tenure,
     * bank and token; CardSaleListener gets the reply.
     */
    @Override
    public void onReset() {
        progressAnimView.beginAnimation();
        // The amount is rawAmount without commas and the second amount is "0.00"; the mobile
        // number is prefixed with "+91", and the invoice, extras and token come from the fields
        // filled earlier.
        MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null).processEMITokenSaleOnline(
                AppPreferences.getReferenceId(),
                AppPreferences.getSessionToken(), removeChar(rawAmount, ','), "0.00", "+91"+mobileNumber, receiptFlag, mailId, notes, false, false, this.invoiceNo,tenureMonths,bankCode, this.extraValue1, this.extraValue2, this.extraValue3, this.extraValue4, this.extraValue5,this.extraValue6,this.extraValue7,this.extraValue8,this.extraValue9, this.extraValue10,tokenNumber, new CardSaleListener());
    }

    @Override
    public void onAmountRequested() {
        // Sends baseAmount as a goods amount only when a controller exists; otherwise nothing is
        // sent.
        if ((wisepadController != null) && (baseAmount != null)) wisepadController.setAmount(baseAmount, MSWisepadDeviceControllerResponseListener.TransactionType.GOODS);
    }

    public void startCardCheck() {
        // Starts the inherited check-card operation on the reader.
        performOperation(CardSaleActivity.CheckOperation.CHECKCARD);
    }

    /**
     * Updates the top-bar icons for a connection state and clears processing; some states also
     * cancel a pending WaitTask.
     */
    @Override
    public void onConnectionChanged(WisePadConnection connectionState) {
        // WISEPOS and WISEPOS_PLUS hide the Bluetooth icon; other device types show it.
        if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS) {
            bluetoothIcon.setVisibility(android.view.View.GONE);
        } else if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS_PLUS) {
            bluetoothIcon.setVisibility(android.view.View.GONE);
        }  else {
            bluetoothIcon.setVisibility(android.view.View.VISIBLE);
        }
        if (connectionState == WisePadConnection.WisePadConnection_CONNECTING) {
            // While connecting, the Bluetooth icon fades and both icons show their inactive
            // images.
            bluetoothIcon.startAnimation(this.fadeAnimation);
            bluetoothIcon.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);

            hostIcon.setAnimation(null);
            hostIcon.setImageResource(R.drawable.ms_topbar_img_host_inactive);
            setProcessing(false);

        } else if (connectionState == WisePadConnection.WisePadConnection_NOT_CONNECTED) {
            // Cancelling a pending wait runs WaitTask.onCancelled, so a back or submit exit
            // finishes at once instead of waiting out the delay.
            if (currentTask == TaskType2.BACK_BUTTON || currentTask == TaskType2.ONLINE_SUBMIT) {
                if (waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED) {
                    waitTask.cancel(true);
                }
            }
            setProcessing(false);

        } else if (connectionState == WisePadConnection.WisePadConnection_CONNECTED) {
            // A connection sets both icons active and stops their animations.
            this.bluetoothConnected = true;

            bluetoothIcon.setAnimation(null);
            bluetoothIcon.setImageResource(R.drawable.ms_topbar_img_bluetooth_active);
            hostIcon.setAnimation(null);
            hostIcon.setImageResource(R.drawable.ms_topbar_img_host_active);
            setProcessing(false);
        } else if (connectionState == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {
            if (currentTask == TaskType2.BACK_BUTTON || currentTask == TaskType2.ONLINE_SUBMIT) {
                if (waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED) {
                    waitTask.cancel(true);
                }
            }
            bluetoothIcon.setAnimation(null);
            bluetoothIcon.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);
            setProcessing(false);
        } else if (connectionState == WisePadConnection.WisePadConnection_DIS_CONNECTED) {
            // A disconnect or no paired devices also cuts short a pending STOP_BLUETOOTH wait.
            if (currentTask == TaskType2.BACK_BUTTON || currentTask == TaskType2.ONLINE_SUBMIT || currentTask == TaskType2.STOP_BLUETOOTH) {
                if (waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED) {
                    waitTask.cancel(true);
                }
            }
            bluetoothIcon.setAnimation(null);
            bluetoothIcon.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);
            setProcessing(false);
        } else if (connectionState == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
            // Clears bluetoothConnected before the wait is cancelled and the icon reset.
            bluetoothConnected = false;
            if (currentTask == TaskType2.BACK_BUTTON || currentTask == TaskType2.ONLINE_SUBMIT || currentTask == TaskType2.STOP_BLUETOOTH) {
                if (waitTask != null && waitTask.getStatus() != AsyncTask.Status.FINISHED) {
                    waitTask.cancel(true);
                }
            }
            bluetoothIcon.setAnimation(null);
            bluetoothIcon.setImageResource(R.drawable.ms_topbar_img_bluetooth_inactive);
            setProcessing(false);
        }
    }

    /**
     * Shows a reader message, clearing the PIN count and re-enabling the swipe button for a new
     * read.
     */
    @Override
    public void showMessage(String message) {
        pinDigitCount = 0;
        enableSwipeButton();
        if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
            this.pinEntered = false;
            setStatusMessage(message);
        } else if (getTransactionState() == WisePadTransactionState.WisePadTransactionState_Ready) {
            // A "device busy" message in the ready state is shown after the status label and a
            // colon.
            if (message.equalsIgnoreCase(getString(R.string.device_busy))) {
                setStatusMessage(getString(R.string.creditsaleswiperfragment_status) + ": " + message);
            } else {
                setStatusMessage(message);
            }
        } else {
            setStatusMessage(message);
        }
    }

    /**
     * Handles the online EMI sale reply: success shows the summary, failure ends the activity with
     * the reason.
     */
    class CardSaleListener implements MSWisepadControllerResponseListener {
        CardSaleListener() {
        }

        @Override
        public void onReponseData(MSDataStore data) {
            // Replies of any other type are ignored.
            if (data instanceof CardSaleResponseData) {
                saleResponse = (CardSaleResponseData) data;
                if (saleResponse.getResponseStatus()) {
                    // On success the response is marked as having no PIN and needing a signature
                    // before showEmiSummary(true) reads it.
                    saleResponse.setPin(false);
                    saleResponse.setSignatureRequired(true);
                    saleResponse.getReceiptData().isPinVarifed="false";
                    showEmiSummary(true);
                } else {
                    // On failure the caller gets status false, the reason as statusMessage and
                    // errMsg, and the F039 tag as errNo.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("status", false);
                    resultIntent.putExtra("statusMessage", saleResponse.getResponseFailureReason());
                    resultIntent.putExtra("errMsg", saleResponse.getResponseFailureReason());
                    resultIntent.putExtra("errNo", saleResponse.getFO39Tag());
                    setResult(RESULT_CANCELED, resultIntent);
                    // Finishes through WaitTask, which for ONLINE_SUBMIT only calls finish and
                    // keeps the result set above.
                    performOperation(TaskType2.ONLINE_SUBMIT);
                }
            }
        }
    }

    /**
     * Runs at most once: the first call cancels any unfinished wait, records the task and starts a
     * new WaitTask; later calls do nothing.
     */
    public void performOperation(TaskType2 taskType) {
        if (!this.taskStarted) {
            if (this.waitTask != null && this.waitTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.waitTask.cancel(true);
            }
            this.currentTask = taskType;
            this.waitTask = new MSEMICardSaleActivity.WaitTask();
            this.waitTask.execute();
            // Set after the task starts, and nothing in this class clears it, so this is the only
            // exit path started.
            this.taskStarted = true;
        }
    }

    /**
     * Leaving the screen with no task started begins a STOP_BLUETOOTH exit; in both branches
     * super.onStop runs once.
     */
    @Override
    protected void onStop() {
        if (!this.taskStarted) {
            performOperation(MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH);
            super.onStop();
            return;
        }
        super.onStop();
    }

    /**
     * Same two-press rule as onKeyDown, sharing lastBackPressTime, for callers outside the key
     * handler.
     */
    public void handleBackPress() {

        if(isProcessing()) {
            if ((lastBackPressTime + 2000) > System.currentTimeMillis()) {
                performOperation(TaskType2.STOP_BLUETOOTH);
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }else{
            performOperation(TaskType2.STOP_BLUETOOTH);
        }
    }

    // Waits briefly, then finishes the screen according to the current task
    class WaitTask extends AsyncTask<Void, Integer, Void> {
        WaitTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // Each step sleeps 500 ms, so STOP_BLUETOOTH waits 2 steps (about one second) and
            // other tasks 4 steps (about two seconds).
            int maxSeconds = MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH ? 2 : 4;
            // With no paired devices there is nothing to wait for, so the loop is skipped.
            if (MSEMICardSaleActivity.this.getConnectionState() == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
                maxSeconds = 0;
            }
            int timeCounter = 0;
            // Checks for cancellation between sleeps, so a cancel ends the wait within about 500
            // ms.
            while (!isCancelled() & timeCounter < maxSeconds) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                timeCounter++;
            }
            return null;
        }

        /**
         * BACK_BUTTON and STOP_BLUETOOTH set a cancelled result with "transaction cancelled" and
         * errNo 0; ONLINE_SUBMIT and STOP_BLUETOOTH_TOKEN finish with any result set earlier.
         */
        @Override
        public void onPostExecute(Void result) {
            if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.BACK_BUTTON) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("status", false);
                resultIntent.putExtra("statusMessage", "transaction cancelled");
                resultIntent.putExtra("errNo", 0);
                MSEMICardSaleActivity.this.setResult(RESULT_CANCELED, resultIntent);
                MSEMICardSaleActivity.this.finish();
            } else if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.ONLINE_SUBMIT) {
                MSEMICardSaleActivity.this.finish();
            } else if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH_TOKEN) {

                MSEMICardSaleActivity.this.finish();
            } else if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("status", false);
                resultIntent.putExtra("statusMessage", "transaction cancelled");
                resultIntent.putExtra("errNo", 0);
                MSEMICardSaleActivity.this.setResult(RESULT_CANCELED, resultIntent);
                MSEMICardSaleActivity.this.finish();
            }
            // Resets the task after handling it, so repeated connection events do not act on it
            // again.
            MSEMICardSaleActivity.this.currentTask = MSEMICardSaleActivity.TaskType2.NO_TASK;
        }

        @Override
        protected void onCancelled() {
            if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.BACK_BUTTON) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("status", false);
                resultIntent.putExtra("statusMessage", "transaction cancelled");
                resultIntent.putExtra("errNo", 0);
                MSEMICardSaleActivity.this.setResult(RESULT_CANCELED, resultIntent);
                MSEMICardSaleActivity.this.finish();
            } else if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.ONLINE_SUBMIT) {
                MSEMICardSaleActivity.this.finish();
            } else if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH_TOKEN) {

                MSEMICardSaleActivity.this.finish();
            } else if (MSEMICardSaleActivity.this.currentTask == MSEMICardSaleActivity.TaskType2.STOP_BLUETOOTH) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("status", false);
                resultIntent.putExtra("statusMessage", "transaction cancelled");
                resultIntent.putExtra("errNo", 0);
                MSEMICardSaleActivity.this.setResult(RESULT_CANCELED, resultIntent);
                MSEMICardSaleActivity.this.finish();
            }
            MSEMICardSaleActivity.this.currentTask = MSEMICardSaleActivity.TaskType2.NO_TASK;
        }
    }

    /**
     * Saves the reader name, then checks the card: with six or more digits it must match
     * expectedBinPrefix; shorter numbers go by card scheme.
     */
    public void routeCardFlow() {
        // Stores the reader name in default shared preferences under
        // "mswipeLastConnectedDeviceClassName"; commit writes it before the checks go on.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("mswipeLastConnectedDeviceClassName", this.wisepadName).commit();
        if (cardData.getCreditCardNo().length() >= 6) {
            String firstsixDigits = cardData.getCreditCardNo().substring(0, 6);
            // The match ignores case: with expectedBinPrefix "411111", a card starting
            // "4111112..." passes and one starting "522222..." gets the "invalid card" dialog.
            boolean validCard = this.expectedBinPrefix.equalsIgnoreCase(firstsixDigits);
            if (!validCard) {
                Dialog confirmDlg = WisepadUtils.createDialog(this, "",
                        "invalid card", WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                RelativeLayout btnYes = (RelativeLayout) confirmDlg
                        .findViewById(R.id.customdlg_sdk_RLT_yes);
                btnYes.setOnClickListener(new CardSchemeDialogListener(this, confirmDlg));
                confirmDlg.show();
                return;
            } else {
                showCardDetails();
                return;
            }
        }
        // A chip card without six readable digits has its online process cancelled; other cards go
        // back to card checking.
        if (cardData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
            cancelOnlineProcess();
            return;
        }
        checkCard();
    }

    /**
     * Returns s with every c removed, for example removeChar("1,500.00", ',') gives "1500.00"; an
     * empty string gives "", and a null s throws.
     */
    public String removeChar(String s, char c) {
        String r = "";
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (s.charAt(i) != c) {
                r += s.charAt(i);
            }
        }
        return r;
    }
}
