/*
 * Finishes a delivery or pickup task, including partial deliveries where some items come back from
 * the customer. onCreate reads the task, item list, partial flag and amount from the launching
 * intent, and the view code reloads the selected items from the local Rush database to show counts
 * and the address. The main button can require a package ID, scanned through the shared barcode
 * reader, before it moves on. It then either asks the presenter for the outstanding partial amount
 * and routes to the payment or handover screen, or checks location settings and sends a completion
 * request. Presenter results come back through onSuccess, onSuccessCompleteTask and onFailure, and
 * they act on the shared itemTasks, items, packageId and refresh fields.
 */
package com.valrimex.flash.ui.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.uk.rushorm.core.RushCore
import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.CAMERA_REQ
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.CompletePickupPresenter
import com.valrimex.flash.presenter.presenter_view.CompletePickupView
import com.valrimex.flash.type.LocationPriorityType
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.util.FetchLocation
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.notification
import com.valrimex.flash.util.roundOff
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.pharmeasy.barcode.BarcodeReader

import kotlinx.android.synthetic.main.activity_complete_pickup.*

import java.io.Serializable
import javax.inject.Inject

/**
 * Acts as the presenter's view, the click handler for every button on the screen and the torch
 * listener for the camera scanner view.
 */
class CompletePickupActivity : ScannerBaseActivity(),View.OnClickListener, CompletePickupView, DecoratedBarcodeView.TorchListener {

    /**
     * Set only by initDagger, which onCreate calls after initViews, so initViews and
     * setAddressView must not use the presenter.
     */
    @Inject
    lateinit var completePickupPresenter : CompletePickupPresenter
    /**
     * Assigned in onStart; complete() and onStop read it, so a completion started before onStart
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var fetchLocation: FetchLocation
    private val TAG = this::class.java.simpleName
    private var itemTasks : TaskItem? = null
    private var tripId : Int? = 0
    private var packageId : String? = null
    /**
     * Set by the check-status button so a non-zero amount in onSuccess does not open the payment
     * screen; onSuccess clears it again.
     */
    private var refresh : Boolean = false
    private var amount : Double? = 0.0
    private var partialDelivery : Boolean? = false
    /**
     * Starts as the intent list, or the task's own items when that list is empty. setAddressView
     * then replaces it with only the database rows flagged selected, and that list is what
     * complete() sends.
     */
    private var items : List<Item>? = null
    private var barcodeView: DecoratedBarcodeView? = null
    private val REQUEST_CHECK_SETTINGS = 20
    private var isCameraReleaseOrNot = true
    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the screen is
     * visible. It posts a notification for every FIREBASE_MSG broadcast, even ones for other
     * shipments.
     */
    private var broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "message received")
            notification(this@CompletePickupActivity, intent.getStringExtra("title"), intent.getStringExtra("data"))
            // Only react when the pushed message concerns the task shown on this screen
            if(this@CompletePickupActivity.intent.extras != null && itemTasks?.shipmentId == intent.getStringExtra("data")) {
                if(itemTasks?.allowCheckPayment == true)
                    checkPaymentStatus()
            }
        }
    }

    /**
     * The "taskItem" and "item" extras are cast without checks, so a missing or wrong-typed extra
     * throws here. initViews runs before the presenter is injected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_pickup)
        itemTasks = (intent?.getSerializableExtra("taskItem") as TaskItem)
        tripId = intent?.getIntExtra("tripId", 0)
        items = intent?.getSerializableExtra("item") as ArrayList<Item>
        partialDelivery = intent?.getBooleanExtra("partialDelivery",false)
        amount = intent?.getDoubleExtra("amount",0.0)
        // Covers both a null list and an empty one.
        if (items?.isNotEmpty() != true) {
            items = itemTasks!!.items
        }

        initViews()
        initDagger()
    }

    /**
     * When the scanner is shown the address block is hidden, and the reverse when it is not. The
     * runtime camera permission request only applies from Android M onward.
     */
    override fun enableOrDisableScanner(scannerShow: Boolean)
    {
        if (scannerShow)
        {
            address_layout.visibility = View.GONE
            include2.visibility = View.VISIBLE
            initScanner()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions()
            }
        }
        else
        {
            address_layout.visibility = View.VISIBLE
            include2.visibility = View.GONE
        }
    }


    private fun initScanner()
    {
        img_flashlight_on.setOnClickListener(this)
        img_flashlight_off.setOnClickListener(this)
        FlashApplication.fetchrApplicationClass.barcodeReader.initializeScanner(this,intent,R.id.zxing_scanner_view)
        // When uiView is true, barcodeView is never bound, so the torch buttons and the
        // permission-grant resume do nothing.
        if(FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!)
        {
            scan_content.visibility = View.VISIBLE
            scan_content_camera.visibility = View.GONE
        }
        else
        {
            scan_content.visibility = View.GONE
            scan_content_camera.visibility = View.VISIBLE
            barcodeView = findViewById(R.id.zxing_scanner_view)
            barcodeView?.setTorchListener(this)
        }
        // Bound to this activity's lifecycle. Only non-null content from getContentIfNotHandled
        // reaches onBarcodeScanned, which stores it as the package ID.
        BarcodeReader.barcodeData.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                onBarcodeScanned(it)
            }
        })
    }

    /**
     * Only CAMERA_REQ is handled. On a grant the camera view is resumed; on a denial nothing
     * changes, so the scanner stays idle.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            CAMERA_REQ -> {
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    isCameraReleaseOrNot = false
                    barcodeView?.resume()
                }
            }
        }
    }


    /**
     * Returns true when the camera is already granted; otherwise it requests it and the answer
     * arrives in onRequestPermissionsResult.
     */
    private fun checkPermissions(): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), CAMERA_REQ)
            return false
        }
        return  true
    }

    /**
     * fetchLocation gets its instance here and is initialized on every start; onStop disconnects
     * it.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter(FIREBASE_MSG))
        fetchLocation = FetchLocation.getInstance()
        fetchLocation.initialize()
    }

    /**
     * partialDelivery and amount are force-unwrapped; both come from intent extras that default to
     * false and 0.0. A partial task with amount > 0 asks for payment, and an amount of 0 shows the
     * handover label with a green background.
     */
    private fun initViews(){
        if (partialDelivery!!)
        {
            cashCollect.visibility = VISIBLE
            if(amount!! > 0.0)
            {
                btn_payment.text = getString(R.string.notification_make_payment_text)
                tvAmountToBeCollected.text = amount!!.roundOff().toString()
                payment_type.text = getString(R.string.amount_to_be_collected_from_customer)
            }
            else
            {
                btn_payment.text = getString(R.string.btn_handover_shipment_text)
                tvAmountToBeCollected.text = "0.0"
                payment_type.text = getString(R.string.notification_order_already_paid_text)
                cashCollect.setBackgroundResource(R.color.green_bg_color)
            }
            // Only an explicit false hides the check-status button; a null value leaves it
            // visible.
            if(itemTasks?.allowCheckPayment == false )
                check_status_at_comp.visibility = View.GONE

        }
        else
        {
            btn_payment.text = getString(R.string.btn_complete_text)
            check_status_at_comp.visibility = View.GONE
        }
        btn_payment.setOnClickListener(this)
        ivShipmentOrder.visibility = View.GONE
        makeCallView.visibility = GONE
        label_deliver_to.text = resources.getString(R.string.label_deliver_order_to)
        // The package ID is shown only when packaging is enabled and it is non-empty. For example,
        // packageId "" falls back to referenceId.
        if(PreferenceHelper.enablePackaging && itemTasks?.packageId != null && (itemTasks?.packageId?.length ?: 0) > 0)
            (findViewById<View>(R.id.tvOrderId) as TextView).text = getString(R.string.order_id1)+ itemTasks?.packageId
        else
            (findViewById<View>(R.id.tvOrderId) as TextView).text = getString(R.string.order_id1)+ itemTasks?.referenceId

        tv_view_details.setOnClickListener(this)
        // The back icon is hidden here even though its click listener is set below.
        ivBack.visibility = GONE
        findViewById<ImageView>(R.id.ivBack).setOnClickListener (this)
        img_call_customer.setOnClickListener(this)
        check_status_at_comp.setOnClickListener(this)
        findViewById<ImageView>(R.id.delete_icon).setOnClickListener(this)
        setAddressView()
    }

    /**
     * The component is built from the application's networkComponent. The presenter must be
     * injected before onAttachView is called on it.
     */
    private fun initDagger(){
        DaggerActivityComponent.builder().networkComponent(( application as FlashApplication).networkComponent).build().inject(this)
        completePickupPresenter.onAttachView(this,this)
    }

    override fun onBarcodeScanned(barcode: String)
    {
        setPackageID(barcode)
    }
    override fun onTorchOn() {
        img_flashlight_on.visibility = GONE
        img_flashlight_off.visibility = VISIBLE
    }

    override fun onTorchOff() {
        img_flashlight_off.visibility = GONE
        img_flashlight_on.visibility = VISIBLE
    }

    private fun setAddressView()
    {
        // Partial tasks relabel the screen as a pickup from the customer.
        if(partialDelivery!!)
        {
            label_deliver_to.text = getString(R.string.pickup_order_from)
            txt_pickup_details.text = getString(R.string.items_to_be_picked_from_customer)
            items_picked_from_customer.text = getString(R.string.items_picked)
        }
        else{
            label_deliver_to.text = getString(R.string.label_deliver_order_to)
        }
        txt_deliver_to.text = itemTasks!!.addressType
        txt_customer_name.text = itemTasks!!.name
        txt_address.text = itemTasks?.flatNumber.toString() + ", " +
                itemTasks?.streetName + ", " +
                itemTasks?.landmark + " " +
                itemTasks?.city + " " +
                itemTasks?.state + " " +
                itemTasks?.pincode

        // Looks up the stored copy of the task by taskId; if none is found, task!! below throws.
        val task = RushSearch().whereEqual(
            "taskId",
            itemTasks!!.taskId!!
        ).findSingle(TaskItem::class.java)

         // Keeps only the child items flagged selected, so unselected items never reach the
         // completion request.
         items = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            task!!.id
        )
            .and()
            .whereEqual("selected", true)
            .find(Item::class.java)
        // Sums selectedQuantity; for example, selected quantities 2 and 3 give 5. Only non-partial
        // tasks display this sum.
        var count = 0
        items!!.forEach{
            count+= it.selectedQuantity
        }
        if (!partialDelivery!!)
        {
            item_count.text = count.toString()
        }
        else
        {
            // Partial tasks instead show the returned count computed in getReturnedItems.
            getReturnedItems()
        }

    }

    override fun onClick(p0: View?) {
        when(p0?.id){
            // With packaging enabled a scanned package ID is required first. Partial COD tasks
            // that allow payment checks query the amount; other partial tasks go to
            // CompleteTaskActivity. Full deliveries either pass the GPS settings check or complete
            // directly.
            R.id.btn_payment -> {
                if (PreferenceHelper.enablePackaging && packageId == null) {
                    Toast.makeText(this, "Please scan Package ID", Toast.LENGTH_SHORT).show()
                } else {
                    if (partialDelivery!!) {
                        if (
                            itemTasks?.paymentType == TaskType.COD.name &&
                            itemTasks?.allowCheckPayment == true)
                            checkPaymentStatus()
                        else
                            showCompleteActivity()
                    } else {
                        if (PreferenceHelper.gpsMandatory) {
                            displayLocationSettingsRequest()
                        } else {
                            complete()
                        }
                    }
                }
            }
            // The back event is logged before the screen closes.
            R.id.ivBack -> completePickupPresenter.logEvents(this, LogType.BACK.name, CompletePickupActivity::class.java.name)
                .run { finish() }
            R.id.check_status_at_comp -> {
                // Marks this as a manual status check so onSuccess only updates labels and does
                // not open the payment screen.
                refresh = true
                checkPaymentStatus()
            }
            R.id.delete_icon -> {
                clearPackageId()
            }

            R.id.img_flashlight_off ->
                barcodeView?.setTorchOff()
            R.id.img_flashlight_on ->

                barcodeView?.setTorchOn()

            R.id.tv_view_details -> finish()
        }
    }


    /**
     * Sends the selected items, the current location fix and the scanned package ID, or null when
     * none was scanned. The progress shown here is hidden by onSuccessCompleteTask or onFailure.
     */
    private fun complete(){
        showProgress()
        completePickupPresenter.completeTask(
            CompletePickupRequest(
                itemTasks!!.shipmentId,
                PreferenceHelper.tripId.toString(),
                itemTasks!!.taskId!!.toString(),
                items,
                null,
                null,
                null,
                fetchLocation.getLatitude(),
                fetchLocation.getLongitude(),
                fetchLocation.getAccuracyValue(),
                PreferenceHelper.priorityLevel,
                packageId
            )
        )
    }
    /**
     * Passes the amount as its raw string, while showCompleteActivity passes the rounded value.
     */
    private fun showPaymentActivity()
    {
        startActivity(Intent(this,PaymentActivity::class.java).apply {
            putExtra("taskItem",itemTasks as Serializable)
            putExtra("partialDelivery",partialDelivery as Serializable)
            putExtra("amount",amount.toString())
            if (packageId != null) {
                putExtra("packageId", packageId)
            }
        })
    }
    private fun showCompleteActivity()
    {
        startActivity(Intent(this, CompleteTaskActivity::class.java).apply {
            putExtra("taskId",itemTasks!!.taskId!!)
            putExtra("partialDelivery",partialDelivery as Serializable)
            putExtra("paidByCash",false)
            putExtra("amount",amount!!.roundOff().toString())
            if (packageId != null) {
                putExtra("packageId", packageId)
            }
        })
    }
    /**
     * Clears the whole local Rush database, then returns to MainActivity with CLEAR_TOP and
     * finishes every activity in this task's affinity.
     */
    private fun showMainActivity(amount: Double) {
        RushCore.getInstance()
            .clearDatabase()
        startActivity(Intent(this,MainActivity::class.java).apply {
            putExtra("order_completed",true)
            putExtra("order_picked",true)
            putExtra("incentive_amount", amount)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            finishAffinity()
        })
    }
    override fun onSuccessCompleteTask(amount: Double) {
        hideProgress()
        showMainActivity(amount)
    }

    /**
     * A null throwable only hides the progress indicator.
     */
    override fun onFailure(t: Throwable?) {
        hideProgress()
        t ?: return
        processError(t)
    }

    /**
     * super is not called, so the back key never leaves this screen.
     */
    override fun onBackPressed() {
        Toast.makeText(this, "Sorry, Cannot Go back from here", Toast.LENGTH_SHORT).show()
    }

    /**
     * The displayed count is total ordered quantity minus selected quantity. For example, ordered
     * quantities 3 and 2 with one selected unit give 5 − 1 = 4. Each selected item's quantity is
     * overwritten in memory with its selectedQuantity.
     */
    private fun getReturnedItems(): List<Item> {

        val task = RushSearch().whereEqual(
            "taskId",
            itemTasks!!.taskId!!
        ).findSingle(TaskItem::class.java)

        val itemsOrdered = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            task!!.id
        ).find(Item::class.java)

        val selectedItems = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            task.id
        ).and()
            .whereEqual("selected",true)
            .find(Item::class.java)

        selectedItems.forEach {
            it.quantity = it.selectedQuantity
        }

        val totalSelected = itemsOrdered.map {
            // getQuantity may return null, and the fold below force-unwraps each value, so a null
            // quantity throws.
            it.getQuantity()
        }.fold(0) { acc, item ->
            acc + item!!
        } ?: 0
        val count = selectedItems.map {
            it.getSelectedQuantity()
        }.fold(0) { acc, item ->
            acc + item
        }

        item_count.text = (totalSelected - count).toString()

        return selectedItems

    }
    /**
     * A zero amount to collect marks the task PREPAID both in the database and in memory. The
     * screen then hands over at once when its own amount is also 0, or after the dialog otherwise.
     * A non-zero amount opens the payment screen unless this was a manual refresh.
     */
    override fun onSuccess(partialAmount: PartialAmount) {
        if (partialAmount.amountToBeCollected == 0.0)
        {
            RushSearch().whereEqual(
                "taskId",
                itemTasks!!.taskId!!.toString()
            ).findSingle(TaskItem::class.java).apply {
                paymentType = TaskType.PREPAID.name
                save()
            }
            btn_payment.text = getString(R.string.btn_handover_shipment_text)
            itemTasks!!.paymentType = TaskType.PREPAID.name
            cashCollect.visibility = VISIBLE
            tvAmountToBeCollected.text = amount!!.roundOff().toString()
            payment_type.text = getString(R.string.notification_order_already_paid_text)
            if(amount!! == 0.0)
            {
                showCompleteActivity()
                return
            }
            message("Payment has been made for this order. Proceed with Shipment Handover")

        }
        else
        {
            if (!refresh)
            showPaymentActivity()
            else
                refresh = false
        }
        hideProgress()
    }
    /**
     * Not cancelable, so the only way out is OK, which opens CompleteTaskActivity.
     */
    private fun message(msg: String) {
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.trip_details_ok_text, DialogInterface.OnClickListener { di, i ->
                showCompleteActivity()
            }).create()
            .show()
    }


    override fun onStop() {
        super.onStop()

        // Pairs with the registration in onStart; fetchLocation is disconnected here and
        // reinitialized on the next start.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
        fetchLocation.onDisconnect()
    }

    /**
     * The presenter derives the returned items from the task. The trip ID comes from
     * PreferenceHelper, not from the intent's tripId, and the result arrives in onSuccess or
     * onFailure.
     */
    private fun checkPaymentStatus()
    {
        showProgress()
        val items = completePickupPresenter.getReturnedItems(itemTasks!!)
        completePickupPresenter.getPartialAmount(PartialDeliveryAmountRequest(itemTasks!!.shipmentId.toString(), PreferenceHelper.tripId.toString(), itemTasks!!.taskId!!.toString(), items))

    }

    override fun onConnectivityListner(status: Boolean) {
        showSnackBar(status,layout)
    }


    /**
     * RESULT_OK completes only for the location-settings request. RESULT_CANCELED is reported as
     * an error for any request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == REQUEST_CHECK_SETTINGS) {
                    complete()
                }
            }
            Activity.RESULT_CANCELED -> processError(Throwable("Please enable Location to continue"))
        }
    }

    /**
     * The priority is looked up by the stored name through valueOf, which throws
     * IllegalArgumentException for an unknown name. pingFrequency is in seconds, so 30 becomes an
     * interval of 30000 ms.
     */
    private fun displayLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationPriorityType.valueOf(PreferenceHelper.priorityLevel).value
        locationRequest.interval = (PreferenceHelper.pingFrequency * 1000).toLong()
        builder.addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        // Settings already satisfied, so completion goes ahead at once.
        result.addOnSuccessListener(this) {
            Log.w(TAG, "Location settings are satisfied")
            complete()
        }
        result.addOnFailureListener(this) { e ->
            val statusCode = (e as ApiException).statusCode
            when (statusCode) {
                // This case is only logged, so the task is not completed and the progress
                // indicator is never shown.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.w(TAG, "Location settings not satisfied and can't be changed")
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Log.w(TAG, "Location settings not satisfied, attempting resolution intent")
                    try {
                        val resolvableApiException = e as ResolvableApiException
                        // The system dialog's outcome returns through onActivityResult with
                        // REQUEST_CHECK_SETTINGS.
                        resolvableApiException.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                    } catch (sie: IntentSender.SendIntentException) {
                        Log.e(TAG, "Unable to start resolution intent")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view reference the presenter received in initDagger.
        completePickupPresenter.onDetachView()
    }
    /**
     * The reader is resumed when uiView is false, or has its broadcast registered when true;
     * onPause undoes the same branch.
     */
    override fun onResume()
    {
        super.onResume()


        if(!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!)
            FlashApplication.fetchrApplicationClass.barcodeReader.onResume()
        else
            FlashApplication.fetchrApplicationClass.barcodeReader.registerBroadcast(this)

    }

    override fun onPause() {
        super.onPause()
        if(!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!)
            FlashApplication.fetchrApplicationClass.barcodeReader.onPause()
        else
            FlashApplication.fetchrApplicationClass.barcodeReader.unregisterBroadcast(this)
    }

    /**
     * The stored value gates the main button and goes into the completion request; the scanner
     * area is swapped for the package ID row.
     */
    private fun setPackageID(id: String) {
        packageId = id
        include2?.visibility = View.GONE
        package_id_layout?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvpackageId)?.text = packageId
    }

    /**
     * Clearing it brings the scanner back, and with packaging enabled the main button again
     * demands a scan.
     */
    private fun clearPackageId() {
        packageId = null
        include2?.visibility = View.VISIBLE
        package_id_layout?.visibility = View.GONE
    }

}
