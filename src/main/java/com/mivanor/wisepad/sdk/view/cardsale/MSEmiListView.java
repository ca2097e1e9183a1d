/*
 * Activity that lists EMI tenure options for a card sale and passes the outcome back to its
 * caller. onCreate reads the card's first six digits, the amount and other extras, and initViews
 * then calls fetchEmiDetails. That method asks the shared MSWisepadController for EMI details
 * while a progress dialog is shown. EmiResponseListener either fills the list through EmiAdapter
 * and wires the item and next-button listeners, or shows the failure reason in a dialog. Replies
 * from the EMI sale screen and the signature screen arrive in onActivityResult and are handed up
 * with setResult before the activity finishes.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.EMIData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.ArrayList;

public class MSEmiListView extends Activity {
    ListView emiListView = null;
    ImageButton nextButton = null;
    /**
     * These fields are filled from the launching Intent in onCreate; cardFirstSixDigits and
     * emiAmount are the inputs sent with the EMI details request.
     */
    String cardFirstSixDigits = "";
    String emiAmount = "";
    String mobileNumber = "";
    String receipt = "";
    String notes = "";
    /**
     * In onActivityResult, this decides whether an approved sale goes on to the signature screen
     * or returns straight to the caller.
     */
    private boolean isSignatureRequired = false;
    /**
     * Index of the row whose checkbox EmiAdapter shows as ticked; at -1, no row position matches,
     * so no row is ticked.
     */
    int selectedPosition = -1;
    /**
     * Kept in a field so that EmiResponseListener can dismiss it when the reply arrives.
     */
    ProcessingDialog progressDialog;
    String pendingSessionId;
    String pendingTokenNumber;
    String pendingCardNumber;
    String pendingPin;
    boolean isProduction;
    LinearLayout cancelLayout = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4040014: emi sale screen, 4040013: signature screen
        if (requestCode == 4040014) {
            String statusMessage = "";
            boolean status_bool = false;
            // data is read without a null check, so the EMI sale screen must return an Intent for
            // every outcome, including failure.
            status_bool = data.getBooleanExtra("status", false);
            statusMessage = data.getStringExtra("statusMessage");
            if (resultCode == RESULT_OK) {
                // The sale response object is forwarded to MSCardSaleSignatureActivity, and the
                // final result waits for that screen's 4040013 reply.
                if (isSignatureRequired) {
                    Intent in2 = new Intent(this, MSCardSaleSignatureActivity.class);
                    in2.putExtra("Title", "emi sale");
                    in2.putExtra("cardSaleResponseData", data.getSerializableExtra("cardSaleResponseData"));
                    startActivityForResult(in2, 4040013);
                } else {
                    // Without a signature step, each approval field is copied into a fresh result
                    // Intent, and the Title extra is added.
                    String RRNo = "";
                    String AuthCode = "";
                    String TVR = "";
                    String TSI = "";
                    String receiptDetail = "";
                    RRNo = data.getExtras().getString("RRNo");
                    AuthCode = data.getExtras().getString("AuthCode");
                    TVR = data.getExtras().getString("TVR");
                    TSI = data.getExtras().getString("TSI");
                    receiptDetail = data.getExtras().getString("receiptDetail");

                    Intent in2 = new Intent();
                    in2.putExtra("status", status_bool);
                    in2.putExtra("statusMessage", statusMessage);
                    in2.putExtra("Title", "emi sale");
                    in2.putExtra("RRNo", RRNo);
                    in2.putExtra("AuthCode", AuthCode);
                    in2.putExtra("TVR", TVR);
                    in2.putExtra("TSI", TSI);
                    in2.putExtra("receiptDetail", receiptDetail);
                    setResult(RESULT_OK, in2);
                    finish();
                }
            } else {
                String errorMessage = "";
                String errorNumber = "";
                errorMessage = data.getExtras().getString("errMsg");
                errorNumber = data.getExtras().getString("errNo");
                Intent in2 = new Intent();
                in2.putExtra("status", status_bool);
                in2.putExtra("statusMessage", statusMessage);
                in2.putExtra("errMsg", errorMessage);
                in2.putExtra("errNo", errorNumber);
                // A non-OK result is passed to the caller with the same result code and the child
                // screen's own Intent.
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == 4040013) {
            // Both outcomes of the signature screen are passed up unchanged, keeping its result
            // code and Intent.
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            } else {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_emi_options_view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout header_rl = (RelativeLayout) findViewById(R.id.top_bar_REL_content);
        header_rl.setBackgroundColor(getResources().getColor(R.color.topbar_sdk_background));
        TextView emi_heading_TV = (TextView) findViewById(R.id.topbar_LBL_heading);
        emi_heading_TV.setText("emi sale");
        isSignatureRequired = getIntent().getBooleanExtra("isSignatureRequired", false);
        // Extra keys are read exactly as written, including "cardFirstSixDigit" and "reciept", so
        // the launcher must use the same strings. A missing string extra sets the field to null in
        // place of its "" default.
        cardFirstSixDigits = getIntent().getStringExtra("cardFirstSixDigit");
        emiAmount = getIntent().getStringExtra("emiAmount");
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        receipt = getIntent().getStringExtra("reciept");
        notes = getIntent().getStringExtra("notes");
        isProduction = getIntent().getBooleanExtra("production", false);
        // initViews starts the network request, so it runs only after the card digits and amount
        // have been read.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_CANCELED with status false, using the canceled text as both
        // statusMessage and errMsg, and finishes at once; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            in.putExtra("status", false);
            in.putExtra("statusMessage", getString(R.string.transaction_canceled));
            in.putExtra("errMsg", getString(R.string.transaction_canceled));
            setResult(RESULT_CANCELED, in);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        emiListView = (ListView) findViewById(R.id.emisale_list_emi_selection);
        nextButton = (ImageButton) findViewById(R.id.emisale_BTN_emi_selection_next);
        cancelLayout = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel);
        cancelLayout.setVisibility(View.VISIBLE);
        cancelLayout.setOnClickListener(new EmiCancelClickListener(this));
        // The views are looked up before the fetch so that the response listener can fill
        // emiListView and wire nextButton.
        fetchEmiDetails();
    }

    public void fetchEmiDetails() {
        try {
            // The dialog is shown before the request is sent, and EmiResponseListener closes it.
            progressDialog = new ProcessingDialog(MSEmiListView.this, "");
            progressDialog.show();
            MSWisepadController mwise = MSWisepadController.getSharedMSWisepadController(MSEmiListView.this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null);
            // The request carries the stored reference ID and session token together with the card
            // digits and amount; the reply arrives in EmiResponseListener.onReponseData.
            mwise.getEMISaleTrxDetails(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), cardFirstSixDigits, emiAmount, new EmiResponseListener());
        } catch (Exception e) {
            WisepadUtils.showInfoDialog(MSEmiListView.this, "", "data decryption error");
        }
    }

    /**
     * Callback for the EMI details request; it works on the enclosing activity's fields and views.
     */
    class EmiResponseListener implements MSWisepadControllerResponseListener {
        /**
         * Gives access to the activity to the listeners below, which are handed this listener
         * rather than the activity itself.
         */
        final MSEmiListView activity = MSEmiListView.this;

        @Override
        public void onReponseData(MSDataStore obj) {
            // The dialog is dismissed before the type check, so it closes even when the response
            // is of another type, which is then ignored.
            if (progressDialog != null) progressDialog.dismiss();
            if (obj instanceof EMITransactionDetailsResponseData) {
                EMITransactionDetailsResponseData data = (EMITransactionDetailsResponseData) obj;
                if (data.getResponseStatus()) {
                    // The list, the adapter and both click listeners are set up only when the
                    // response status is true.
                    ArrayList<EMIData> emiList = data.getEmiTxtArrayListData();
                    EmiAdapter emi = new EmiAdapter(MSEmiListView.this, emiList);
                    emiListView.setAdapter(emi);
                    emiListView.setOnItemClickListener(new EmiTenureItemClickListener(this, emiList, emi));
                    nextButton.setOnClickListener(new EmiSaleStartClickListener(this));
                } else {
                    // On failure the server's reason is shown, and EmiFailureClickListener
                    // receives the dialog and the response to handle the confirm button.
                    Dialog dlg = WisepadUtils.createDialog(MSEmiListView.this, "", data.getResponseFailureReason(), WisepadUtils.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                    RelativeLayout cancel_horizontal = (RelativeLayout) dlg.findViewById(R.id.customdlg_sdk_RLT_yes);
                    cancel_horizontal.setOnClickListener(new EmiFailureClickListener(this, dlg, data));
                    dlg.show();
                }

            }
        }
    }

    /**
     * Adapter over the EMI options; each row shows tenure, rate, monthly amount, cashback rate and
     * cashback amount, with a checkbox that is ticked only for selectedPosition.
     */
    public class EmiAdapter extends BaseAdapter {
        Context context;
        ArrayList<EMIData> emiList = null;

        public EmiAdapter(Context context, ArrayList<EMIData> emiList) {
            this.emiList = emiList;
            this.context = context;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            // A null emiList makes this call throw, so the success response must carry a list.
            return emiList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled view is refilled
            // below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.ms_emi_list_row, null);
            }
            EMIData data = emiList.get(position);
            TextView monthTV = (TextView) convertView.findViewById(R.id.emi_list_txt_month);
            TextView monthlyTV = (TextView) convertView.findViewById(R.id.emi_list_txt_monthly_installment);
            TextView rateTV = (TextView) convertView.findViewById(R.id.emi_list_txt_rate);
            TextView cashBackAmtTV = (TextView) convertView.findViewById(R.id.emi_list_txt_cashbackamt);
            TextView cashBackRateTV = (TextView) convertView.findViewById(R.id.emi_list_txt_cashbackrate);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.emi_list_checkbox);
            // The checkbox is set in both directions because a recycled row may still carry a tick
            // from another position. For example, with selectedPosition 2, only row 2 shows
            // checked.
            if (selectedPosition == position) check.setChecked(true);
            else check.setChecked(false);
            // A null entry skips the text updates, so the row keeps the text it was inflated or
            // recycled with.
            if (emiList.get(position) != null) {
                monthTV.setText(data.emiTenure + " months");
                rateTV.setText(data.emiRate + " %");
                // Money values get SdkConfig.currencyCode and a space in front; the rate and the
                // cashback rate get " %" after them.
                monthlyTV.setText(SdkConfig.currencyCode + " " + data.emiAmt);
                cashBackRateTV.setText(data.cashBackRate + " %");
                cashBackAmtTV.setText(SdkConfig.currencyCode + " " + data.cashBackAmt);
            }
            return convertView;
        }

    }
}
