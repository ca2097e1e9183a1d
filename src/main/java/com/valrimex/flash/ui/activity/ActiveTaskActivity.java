/*
 * Shows a single courier task (order number, customer, address, masked pin and the cash still to
 * collect) and drives it from arrival to pickup or handover. The TaskItem passed in the launching
 * intent fills the views. Swiping to confirm arrival sends the device coordinates to the
 * presenter, which answers through onSuccess or onFailure. onSuccess records AT_LOCATION in the
 * local Rush store and may ask for the cash-on-delivery payment status. Each payment status result
 * is routed by the cashCollect and refresh flags to one of three uses: updating the display, a
 * status refresh, or the handover choice between PaymentActivity and CompleteTaskActivity.
 * initDagger must run before initViews because initViews already calls the injected presenter.
 */
package com.valrimex.flash.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.uk.rushorm.core.RushSearch;

import com.valrimex.flash.FlashApplication;
import com.valrimex.flash.R;
import com.valrimex.flash.constants.Constant;
import com.valrimex.flash.data.InitiatePayment;
import com.valrimex.flash.data.PartialAmount;
import com.valrimex.flash.di.component.DaggerActivityComponent;
import com.valrimex.flash.models.MarkPresent;
import com.valrimex.flash.models.TaskItem;
import com.valrimex.flash.presenter.ActiveTaskPresenter;
import com.valrimex.flash.presenter.presenter_view.ActiveTaskView;
import com.valrimex.flash.type.LocationPriorityType;
import com.valrimex.flash.type.LogType;
import com.valrimex.flash.type.TaskStatus;
import com.valrimex.flash.type.TaskType;
import com.valrimex.flash.ui.fragments.BottomSheetDeliveryFragment;
import com.valrimex.flash.ui.fragments.NonReturnableBottomSheetFragment;
import com.valrimex.flash.util.FetchLocation;
import com.valrimex.flash.util.FlashUtilKt;
import com.valrimex.flash.util.PreferenceHelper;
import com.valrimex.flash.views.ProSwipeView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;

public class ActiveTaskActivity extends BaseActivity implements View.OnClickListener, ActiveTaskView {

    /**
     * Read from the "tripId" extra (0 when absent) and forwarded to the follow-up activities and
     * the arrival call.
     */
    private int tripId;
    /**
     * True once the courier is at the location. While true, back navigation is refused and the
     * swipe control stays hidden.
     */
    private boolean at_location;
    private ImageView backPressed;
    /**
     * Task being shown. onSuccess replaces it with the row read back from the local store.
     */
    private TaskItem itemTasks;
    private TextView txt_customer_name, pin;
    private TextView txt_address;
    private TextView check_status;
    private TextView txtDeliverToLabel;
    private TextView txt_deliver_to;
    /**
     * Taken from the "deliveryType" extra and compared only with TaskType.PICKUP's name; every
     * other value takes the delivery path.
     */
    private String type;
    private String TAG = ActiveTaskActivity.class.getSimpleName();
    /**
     * Last amount passed to setValues, or 0 before a direct completion. It is sent on as a string
     * extra.
     */
    private double amount;
    ActiveTaskPresenter activeTaskPresenter;
    private LinearLayout navigateToLocation, shipmentOrderView, cashCollectView, transaction_label;
    private Button shipmentHandover;
    private ProSwipeView proSwipeBtn;
    private FetchLocation fetchLocation = null;
    private TextView txtCashCollect;
    /**
     * Starts true so the first payment status result, requested from initViews, only updates the
     * display. It is cleared on that result and set again in onSuccess.
     */
    private boolean cashCollect = true;
    /**
     * Set by the check-status button and by matching broadcasts so that the next payment status
     * result is handled as a refresh.
     */
    private boolean refresh = false;
    /**
     * Action name for the local broadcast filter registered in onStart.
     */
    private String FIREBASE_MSG = "data";
    /**
     * These stay 0 until a FetchLocation instance exists, and the last values are reused if it is
     * later null.
     */
    private double latitude = 0, longitude = 0, accuracy = 0;
    private LinearLayout delivery_time;

    /**
     * Request code for the location settings resolution dialog, matched again in onActivityResult.
     */
    private final int REQUEST_CHECK_SETTINGS = 10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_task);
        initDagger();
        if (null != getIntent().getExtras()) {
            at_location = getIntent().getBooleanExtra("ATLOCATION", false);
            type = getIntent().getStringExtra("deliveryType");
            itemTasks = (TaskItem) getIntent().getSerializableExtra("taskItem");
            tripId = getIntent().getIntExtra("tripId", 0);
        } else {
            finish();
            return;
        }
        initViews();
    }


    /**
     * Binds the views and fills them from itemTasks. Every branch here assumes that itemTasks and
     * type are non-null.
     */
    private void initViews() {


        // The package id is used only when packaging is enabled and the id is non-empty; otherwise
        // the reference id is shown.
        if (PreferenceHelper.INSTANCE.getEnablePackaging() && itemTasks.getPackageId() != null && !itemTasks.getPackageId().isEmpty())
            ((TextView) findViewById(R.id.txt_order_id)).setText(String.format("Current task #%s", itemTasks.getPackageId()));
        else
            ((TextView) findViewById(R.id.txt_order_id)).setText(String.format("Current task #%s", itemTasks.getReferenceId()));
        ImageView callButton = findViewById(R.id.img_call);
        ImageView more = findViewById(R.id.img_more);
        check_status = findViewById(R.id.check_status);
        backPressed = findViewById(R.id.backPressed);
        txt_customer_name = findViewById(R.id.txt_customer_name);
        txt_address = findViewById(R.id.txt_address);
        txt_deliver_to = findViewById(R.id.txt_deliver_to);
        txtCashCollect = findViewById(R.id.txt_cash_collect);
        shipmentOrderView = findViewById(R.id.button_shipment_order);
        navigateToLocation = findViewById(R.id.navigation);
        proSwipeBtn = findViewById(R.id.button_swipe_arrived);
        delivery_time = findViewById(R.id.deliver_time);
        shipmentHandover = findViewById(R.id.btn_shipment_handover);
        txtDeliverToLabel = findViewById(R.id.txt_swipe);
        cashCollectView = findViewById(R.id.cash_collect);
        transaction_label = findViewById(R.id.transaction_label);
        pin = findViewById(R.id.pin);

        callButton.setOnClickListener(this);
        backPressed.setOnClickListener(this);
        navigateToLocation.setOnClickListener(this);
        shipmentHandover.setOnClickListener(this);
        check_status.setOnClickListener(this);
        more.setOnClickListener(this);

        proSwipeBtn.setSwipeDistance(.5f);
        // A task that is already AT_LOCATION loses its back button, as after a confirmed arrival.
        if (itemTasks.getStatus().equals(TaskStatus.AT_LOCATION.name())) {
            backPressed.setVisibility(View.GONE);
        }


        if (type.equals(TaskType.PICKUP.name()))
            shipmentHandover.setText(getResources().getString(R.string.string_btn_pickup_shipment_btn));
        else
            shipmentHandover.setText(getResources().getString(R.string.string_btn_complete_shipment_btn));

        proSwipeBtn.setOnSwipeListener(this::onSwipeConfirm);

        // When the launching intent says the courier has already arrived, the at-location layout
        // is shown straight away.
        if (at_location) {
            setViewAtLocation();
        }

        // A COD delivery that allows payment checks fetches the live status first; cashCollect is
        // true here, so the result only fills the amount. Other deliveries show the shipment value
        // directly, and pickups show no amount.
        if (itemTasks.getType().equals(TaskType.DELIVERY.name()) && itemTasks.getPaymentType() != null && itemTasks.getPaymentType().equals("COD") && itemTasks.getAllowCheckPayment()) {
            showProgress();
            activeTaskPresenter.checkPaymentStatus(new InitiatePayment(itemTasks.getShipmentId(), itemTasks.getTaskId().toString(), null, null));
        } else if (itemTasks.getType().equals(TaskType.DELIVERY.name())) {
            setValues(itemTasks.getShipmentValue());
        }

        setLabels();
        setAddressView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, new IntentFilter(FIREBASE_MSG));

        // Without fine location permission the request uses code 201, and FetchLocation is then
        // started in onRequestPermissionsResult instead.
        if (!checkLocationPermission()) {
            requestLocationPermission();
        } else {
            fetchLocation = FetchLocation.getInstance();
            fetchLocation.initialize();
            Log.d(TAG, fetchLocation.getLatitude() + " " + fetchLocation.getLongitude());
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_call:
                activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.CURRENT_TASK_CALL_BUTTON_CLICKED.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
                // Without CALL_PHONE permission no call is made here; the call is placed from the
                // permission result for code 200.
                if (!checkPermission()) {
                    requestPermission();
                } else if (null != itemTasks.getMaskedInfo() && null != itemTasks.getMaskedInfo().getNumber()
                        && null != itemTasks.getMaskedInfo().getPin() && !itemTasks.getMaskedInfo().getNumber().isEmpty() && !itemTasks.getMaskedInfo().getPin().isEmpty()) {
                    // The masked number and pin are joined with a comma, so a number N with pin P
                    // dials "N,P". The plain contact is used when either part is null or empty.
                    makeCallToCustomer(itemTasks.getMaskedInfo().getNumber() + "," + itemTasks.getMaskedInfo().getPin());
                } else
                    makeCallToCustomer(itemTasks.getContact());

                break;

            case R.id.navigation:
                Constant.showToast(ActiveTaskActivity.this, "Coming soon!");
                break;

            case R.id.backPressed:
                activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.BACK.name(), ActiveTaskActivity.class.getName());
                onBackPressed();
                break;

            case R.id.btn_shipment_handover:

                // Pickups go to the scan or pickup screen. Deliveries branch on whether cash is
                // collected and whether its status can be checked.
                if (type.equals(TaskType.PICKUP.name())) {
                    activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.PICKUP_INITIATED.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
                    showPickUpActivity();
                } else {
                    if (itemTasks.getPaymentType() != null && itemTasks.getPaymentType().equals("COD")) {
                        if (itemTasks.getAllowCheckPayment()) {
                            // With both flags false by this point, the result reaches the last
                            // branch of onPaymentStatusFetched, which chooses between payment and
                            // completion.
                            showProgress();
                            activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.CURRENT_TASK_COLLECT_PAYMENT.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
                            activeTaskPresenter.checkPaymentStatus(new InitiatePayment(itemTasks.getShipmentId(), itemTasks.getTaskId().toString(), null, null));
                        } else
                            showPaymentActivity();
                    } else {
                        activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.CURRENT_TASK_SHIPMENT_HANDOVER.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
                        // Non-COD deliveries complete with an amount of 0, which is sent as "0.0".
                        amount = 0;
                        showCompleteTaskActivity();
                    }
                }
                break;

            case R.id.check_status:
                activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.CURRENT_TASK_CHECK_STATUS_CLICKED.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
                // Marks the coming result as a refresh, so it only acts if nothing is left to
                // collect.
                refresh = true;
                showProgress();
                activeTaskPresenter.checkPaymentStatus(new InitiatePayment(itemTasks.getShipmentId(), itemTasks.getTaskId().toString(), null, null));
                break;

            case R.id.img_more:
                activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.CURRENT_TASK_MORE_ACTIONS_CLICKED.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
                showBottomsheetDeliveryDialog();
                break;
        }
    }

    /**
     * The pickup and delivery wording is chosen on the same type test as the handover button.
     */
    private void setLabels() {

        if (type.equals(TaskType.PICKUP.name())) {
            proSwipeBtn.setText(getResources().getString(R.string.string_slide_to_pickup));
            txtDeliverToLabel.setText(getResources().getString(R.string.deliver_shipment));
        } else {
            proSwipeBtn.setText(getResources().getString(R.string.string_slide_to_deliver));
            txtDeliverToLabel.setText(getResources().getString(R.string.string_deliver_to_heading));
        }
    }

    /**
     * inject fills activeTaskPresenter, and onAttachView then registers this activity as its view
     * for the callbacks below.
     */
    private void initDagger() {
        FlashApplication application = (FlashApplication) getApplication();
        DaggerActivityComponent.builder()
                .networkComponent(application.getNetworkComponent())
                .build()
                .inject(this);
        activeTaskPresenter.onAttachView(this, this);
        if (!FlashUtilKt.isNetworkAvailable(this))
            Constant.showToast(this, getString(R.string.no_internet_connection));
    }

    /**
     * The pin line is shown only under the same masked number and pin test that the call button
     * uses; otherwise it is removed from the layout.
     */
    private void setAddressView() {
        txt_deliver_to.setText(itemTasks.getAddressType());
        txt_customer_name.setText(itemTasks.getName());
        txt_address.setText(itemTasks.getFlatNumber() + ", " + itemTasks.getStreetName() + itemTasks.getLandmark() + ", " + itemTasks.getCity() + " " + itemTasks.getState() + ", " + itemTasks.getPincode());
        if (null != itemTasks.getMaskedInfo() && null != itemTasks.getMaskedInfo().getNumber()
                && null != itemTasks.getMaskedInfo().getPin() && !itemTasks.getMaskedInfo().getNumber().isEmpty() && !itemTasks.getMaskedInfo().getPin().isEmpty())
            pin.setText(String.format(getString(R.string.shipment_pin_text), itemTasks.getMaskedInfo().getPin()));
        else
            pin.setVisibility(View.GONE);
    }

    /**
     * The task id is passed in its raw type here, while showPickUpActivity sends its string form.
     */
    private void showCompleteTaskActivity() {
        Intent intent = new Intent(this, CompleteTaskActivity.class);
        intent.putExtra("taskId", itemTasks.getTaskId());
        intent.putExtra("tripId", tripId);
        intent.putExtra("item", (Serializable) itemTasks.getItems());
        intent.putExtra("amount", String.valueOf(amount));
        startActivity(intent);
    }

    /**
     * The whole TaskItem is passed along with the amount, so the payment screen receives the
     * current payment fields.
     */
    private void showPaymentActivity() {

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("taskItem",itemTasks);
        intent.putExtra("tripId", tripId);
        intent.putExtra("item", (Serializable) itemTasks.getItems());
        intent.putExtra("amount", String.valueOf(amount));
        startActivity(intent);
    }

    /**
     * Tasks whose barcode the presenter reports as null open PickUpActivity with "barcodeNA" set;
     * all others open the scanning screen.
     */
    private void showPickUpActivity() {
        Intent intent;
        if (null != itemTasks && activeTaskPresenter.isBarcodeNull(itemTasks)) {
            intent = new Intent(this, PickUpActivity.class);
            intent.putExtra("barcodeNA", true);
        } else
            intent = new Intent(this, BottomScanActivity.class);
        intent.putExtra("taskId", itemTasks.getTaskId().toString());
        intent.putExtra("tripId", tripId);
        startActivity(intent);
    }

    /**
     * Partial delivery is disabled only for exactly one item of quantity 1. A single item of
     * quantity 2, several items or a null list all enable it.
     */
    private void showBottomsheetDeliveryDialog() {
        BottomSheetDeliveryFragment bottomSheetFragment = new BottomSheetDeliveryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("taskItem", itemTasks);
        if (null != itemTasks.getItems() && itemTasks.getItems().size() == 1 && itemTasks.getItems().get(0).getQuantity() == 1) {
            arguments.putSerializable("partialDelivery", false);
        } else {
            arguments.putSerializable("partialDelivery", true);
        }
        bottomSheetFragment.setArguments(arguments);
        // Not cancelable, so the sheet can be dismissed only from its own controls.
        bottomSheetFragment.setCancelable(false);
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                201);
    }

    private boolean checkLocationPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fires an ACTION_CALL tel: intent through a chooser. The permission check result is not used
     * here, because callers have already checked it.
     */
    private void makeCallToCustomer(String phoneNumber) {
        checkPermission();
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(Intent.createChooser(intent, "Complete action using.."));
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE},
                200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (null != itemTasks.getMaskedInfo() && null != itemTasks.getMaskedInfo().getNumber()
                            && null != itemTasks.getMaskedInfo().getPin() && !itemTasks.getMaskedInfo().getNumber().isEmpty() && !itemTasks.getMaskedInfo().getPin().isEmpty())
                        makeCallToCustomer(itemTasks.getMaskedInfo().getNumber() + "," + itemTasks.getMaskedInfo().getPin());
                    else
                        makeCallToCustomer(itemTasks.getContact());
                } else if (grantResults.length > 0) {
                    // The rationale and requestPermissions calls on Activity exist only from API
                    // 23, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            showMessageOKCancel(getResources().getString(R.string.txt_permission_dialog_message),
                                    (dialog, which) -> ActiveTaskActivity.this.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},
                                            200));
                            return;
                        }
                    }
                }
                break;
            case 201:
                // Mirrors onStart's granted branch so that location fetching starts as soon as
                // permission arrives.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    fetchLocation = FetchLocation.getInstance();
                    fetchLocation.initialize();
                    Log.d(TAG, fetchLocation.getLatitude() + " " + fetchLocation.getLongitude());
                } else if (grantResults.length > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showMessageOKCancel(getResources().getString(R.string.txt_location_permission_dialog_message),
                                    (dialog, which) -> ActiveTaskActivity.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                            201));
                            return;
                        }
                    }
                }
        }
    }

    /**
     * OK runs the given listener. Cancel has no listener and only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.txt_ok), okListener)
                .setNegativeButton(getResources().getString(R.string.txt_cancel), null)
                .create()
                .show();
    }

    @Override
    public void onPaymentStatusFetched(PartialAmount partialAmount) {
        hideProgress();
        if (cashCollect) {
            cashCollect = false;
            if (partialAmount.getAmountToBeCollected() > 0) {
                setValues(itemTasks.getShipmentValue());
            } else {
                setValues(0D);
                shipmentHandover.setText(getResources().getString(R.string.string_btn_complete_shipment_btn));
                // Only the stored row changes to PREPAID. The in-memory itemTasks keeps its
                // earlier payment type.
                TaskItem taskItem = new RushSearch().whereEqual("taskId", itemTasks.getTaskId().toString()).findSingle(TaskItem.class);
                taskItem.setPaymentType(TaskType.PREPAID.name());
                taskItem.save();
            }
        } else if (refresh) {
            refresh = false;
            // A refresh acts only when nothing is left to collect; a positive amount leaves the
            // screen unchanged.
            if (partialAmount.getAmountToBeCollected() == 0) {
                setValues(0D);
                shipmentHandover.setText(getResources().getString(R.string.string_btn_complete_shipment_btn));
                TaskItem taskItem = new RushSearch().whereEqual("taskId", itemTasks.getTaskId().toString()).findSingle(TaskItem.class);
                taskItem.setPaymentType(TaskType.PREPAID.name());
                taskItem.save();
                Constant.onMessage(this, "Payment has been made for this order. Proceed with Shipment Handover");
            }
        } else {
            // A positive amount opens the payment screen with the amount last set. Zero marks the
            // task prepaid and completes it with an amount of 0.
            if (partialAmount.getAmountToBeCollected() > 0)
                showPaymentActivity();
            else {
                amount = 0;
                TaskItem taskItem = new RushSearch().whereEqual("taskId", itemTasks.getTaskId().toString()).findSingle(TaskItem.class);
                taskItem.setPaymentType(TaskType.PREPAID.name());
                taskItem.save();
                showCompleteTaskActivity();
            }
        }
    }

    @Override
    public void onSuccess(MarkPresent markPresent) {
        hideProgress();
        at_location = true;
        setViewAtLocation();

        backPressed.setVisibility(View.GONE);

        // Reads the stored task back so that the status and the allowed payment mode are saved on
        // the persisted row.
        TaskItem taskItem = new RushSearch().whereEqual("taskId", itemTasks.getTaskId()).findSingle(TaskItem.class);

        taskItem.setStatus(TaskStatus.AT_LOCATION.name());
        taskItem.setAllowPaymentMode(markPresent.getAllowPaymentMode());
        taskItem.save();
        // Later reads of itemTasks now see AT_LOCATION and the payment mode returned with the
        // arrival.
        itemTasks = taskItem;

        if (!type.equals(TaskType.PICKUP.name())) {
            if (itemTasks.getPaymentType() != null && itemTasks.getPaymentType().equals("COD") && itemTasks.getAllowCheckPayment()) {
                // Re-arms cashCollect so that this status result only updates the displayed
                // amount.
                cashCollect = true;
                showProgress();
                activeTaskPresenter.checkPaymentStatus(new InitiatePayment(itemTasks.getShipmentId(), itemTasks.getTaskId().toString(), null, null));
            } else {
                setValues(itemTasks.getShipmentValue());
            }
        }

    }


    @Override
    public void onFailure(Throwable throwable) {
        hideProgress();
        if (null == throwable)
            return;
        else {
            processError(throwable);
        }
    }

    @Override
    public void showBlockedOrderMessage() {

        hideProgress();
        NonReturnableBottomSheetFragment bottomSheetFragment = new NonReturnableBottomSheetFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("LABEL", getString(R.string.won_t_allow_to_return_label));
        arguments.putSerializable("errorDisplayText", getString(R.string.blocked_order_error_message));
        arguments.putSerializable("subTextVisibility", false);
        arguments.putBoolean("showMainActivity", true);
        bottomSheetFragment.setArguments(arguments);
        bottomSheetFragment.setCancelable(false);
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

    }

    /**
     * Also stores the amount for the next screens. For example, 250.0 shows "to be collected" with
     * roundOff(250.0); 0 or less shows "collected" on a green background.
     */
    private void setValues(Double amount) {
        this.amount = amount;
        transaction_label.setVisibility(View.VISIBLE);
        cashCollectView.setVisibility(View.VISIBLE);
        // The check-status button is hidden when checks are not allowed; nothing here shows it
        // again.
        if (!itemTasks.getAllowCheckPayment()) {
            check_status.setVisibility(View.GONE);
        }
        TextView label = findViewById(R.id.txt_status_label);
        if (amount > 0){
            label.setText(getString(R.string.string_to_be_collected));
        }
        else {
            label.setText(getString(R.string.string_collected));
            cashCollectView.setBackgroundResource(R.drawable.round_btn_green);
        }
        txtCashCollect.setText(String.valueOf(FlashUtilKt.roundOff(amount)));
    }


    /**
     * Replaces the navigation and swipe controls with the order buttons. For COD deliveries the
     * handover button shows the to-be-collected text until a later status result changes it.
     */
    private void setViewAtLocation() {
        navigateToLocation.setVisibility(View.GONE);
        proSwipeBtn.showResultIcon(true, false);
        proSwipeBtn.setVisibility(View.GONE);
        shipmentOrderView.setVisibility(View.VISIBLE);

        if (itemTasks.getType().equals(TaskType.DELIVERY.name()) && TaskType.COD.name().equals(itemTasks.getPaymentType())) {
            shipmentHandover.setText(getResources().getString(R.string.to_be_collected));
        }
        delivery_time.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver);
    }

    /**
     * Every message posts a notification. A payment status refresh follows only when the message's
     * "data" equals this shipment id and checks are allowed; unlike the button, it shows no
     * progress.
     */
    BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "message received");
            FlashUtilKt.notification(ActiveTaskActivity.this, intent.getStringExtra("title"), intent.getStringExtra("data"));
            if (null != getIntent().getExtras() && itemTasks.getShipmentId().equals(intent.getStringExtra("data"))) {
                if (itemTasks.getAllowCheckPayment()) {
                    refresh = true;
                    activeTaskPresenter.checkPaymentStatus(new InitiatePayment(itemTasks.getShipmentId(), itemTasks.getTaskId().toString(), null, null));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (at_location) {
            Toast.makeText(ActiveTaskActivity.this, "Sorry, Cannot Go back from here", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Waits 1000 ms, then goes through the location settings check when GPS is mandatory.
     * Otherwise onLocationEnabled adds its own 1000 ms, so the arrival call starts about 2000 ms
     * after the swipe.
     */
    private void onSwipeConfirm() {
        new Handler().postDelayed(() -> {
            if (PreferenceHelper.INSTANCE.getGpsMandatory())
                displayLocationSettingsRequest();
            else
                onLocationEnabled();
        }, 1000);

    }


    /**
     * Logs the arrival, shows progress, and sends the latest known coordinates with the configured
     * priority level; the presenter answers through onSuccess or onFailure.
     */
    private void onLocationEnabled() {
        new Handler().postDelayed(() -> {
            activeTaskPresenter.logEvents(ActiveTaskActivity.this, LogType.CURRENT_TASK_ARRIVED_AT_LOCATION.name(), itemTasks.getReferenceId(), itemTasks.getShipmentId());
            showProgress();
            // Without a FetchLocation instance (no permission yet) the previous coordinates are
            // sent, which are 0 until a fix has been read.
            if (fetchLocation != null) {
                latitude = fetchLocation.getLatitude();
                longitude = fetchLocation.getLongitude();
                accuracy = fetchLocation.getAccuracyValue();
            }

            activeTaskPresenter.arrivedAtLocation(itemTasks.getShipmentId(), String.valueOf(tripId), itemTasks.getTaskId().toString(), latitude, longitude, accuracy,
                    PreferenceHelper.INSTANCE.getPriorityLevel());
        }, 1000);
    }

    @Override
    public void onConnectivityListner(boolean isConnected) {
        showSnackBar(isConnected, findViewById(R.id.rootCoordinatorLayout));
    }

    /**
     * Builds a settings check from the stored priority name and ping frequency. The frequency is
     * in seconds, so 2.5 becomes an interval of 2500 ms. A satisfied check proceeds to the arrival
     * call.
     */
    private void displayLocationSettingsRequest() {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest mLocationRequest = LocationRequest.create();

        // valueOf throws IllegalArgumentException if the stored name matches no
        // LocationPriorityType constant.
        mLocationRequest.setPriority(LocationPriorityType.valueOf(PreferenceHelper.INSTANCE.getPriorityLevel()).getValue());
        mLocationRequest.setInterval((long) (PreferenceHelper.INSTANCE.getPingFrequency() * 1000));

        builder.addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);

        LocationSettingsRequest locationSettingsRequest = builder.build();

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

        ActiveTaskActivity activity = ActiveTaskActivity.this;

        task.addOnSuccessListener(this, response -> {
            Log.w(TAG, "Location settings are satisfied");
            ActiveTaskActivity.this.onLocationEnabled();
        });

        task.addOnFailureListener(this, e -> {
            // The cast assumes the settings client fails with an ApiException.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                // A resolvable failure opens the system dialog, and its outcome returns through
                // onActivityResult with REQUEST_CHECK_SETTINGS.
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    Log.w(TAG, "Location settings not satisfied, attempting resolution intent");
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(activity,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e(TAG, "Unable to start resolution intent");
                    }
                    break;
                // When settings cannot be changed the failure is only logged, so no arrival call
                // is made.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                    Log.w(TAG, "Location settings not satisfied and can't be changed");
                    break;
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code. OK proceeds only for the settings request, while a cancel
        // from any request shows the location error and updates the swipe icon.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_CHECK_SETTINGS)
                    onLocationEnabled();
                break;
            case Activity.RESULT_CANCELED:
                processError(new Throwable("Please enable Location to continue"));
                proSwipeBtn.showResultIcon(false, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fetchLocation != null) {
            fetchLocation.onDisconnect();
            fetchLocation = null;
        }
        activeTaskPresenter.onDetachView();
    }
}
