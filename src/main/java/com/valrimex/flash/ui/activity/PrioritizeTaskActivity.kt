/*
 * Runs a barcode scanning screen for tasks. Scans from the shared barcode reader, taps and pushed
 * notifications are forwarded to the injected presenter, which answers through the view methods
 * here to refresh the list, update counts, enable the out-for-delivery button or show a status
 * panel. The status panel and the scanner take turns: showing the panel pauses the reader, and a
 * countdown sized by max_time brings the scanner back. Lifecycle methods keep that pairing
 * balanced. onResume and onPause start and stop the reader, onStart and onStop register and
 * unregister the receiver, and statusTimer carries an unfinished countdown across a pause.
 */
package com.valrimex.flash.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.Constant
import com.valrimex.flash.constants.CAMERA_REQ
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.PrioritizeTaskPresenter
import com.valrimex.flash.presenter.presenter_view.PrioritizeTaskView
import com.valrimex.flash.ui.adapter.PriorityTaskAdapter
import com.valrimex.flash.ui.fragments.BottomSheetIcePackItemsFragment
import com.valrimex.flash.ui.fragments.DeliveryNumberBottomsheetFragment
import com.valrimex.flash.ui.interfaces.FragmentToActivityCommunicator
import com.valrimex.flash.util.failure_time
import com.valrimex.flash.util.notification
import com.valrimex.flash.util.success_time
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.pharmeasy.barcode.BarcodeReader
import com.pharmeasy.barcode.Event
import java.io.File
import javax.inject.Inject

/**
 * Acts as its own click listener, presenter view, bottom-sheet callback target and torch listener,
 * so all of these callbacks arrive on this one instance.
 */
class PrioritizeTaskActivity : ScannerBaseActivity(), View.OnClickListener,
    PrioritizeTaskView, FragmentToActivityCommunicator, DecoratedBarcodeView.TorchListener {
    override fun onYesSelected(position: Int) {
        super.onYesSelected(position)
    }

    /**
     * Assigned in initViews. Every later use goes through a safe call, so a callback that arrives
     * without it does nothing instead of throwing.
     */
    private var btnOutForDelivery: Button? = null

    /**
     * Tag for the log line written when a pushed message arrives.
     */
    private val TAG = PrioritizeTaskActivity::class.java.simpleName

    /**
     * Filled in by initDagger. Being lateinit, any use before that call throws instead of
     * returning null.
     */
    @Inject
    lateinit var prioritizeTaskPresenter: PrioritizeTaskPresenter

    /**
     * Created in setTaskItem and cleared in onDestroy, after which the notifyDataSetChanged calls
     * below are skipped by the safe call.
     */
    private var priorityAdapter: PriorityTaskAdapter? = null
    /**
     * Only found when the reader reports uiView as false, that is, when the camera view is in use.
     * Otherwise it stays null and the torch clicks do nothing.
     */
    private var birdView: DecoratedBarcodeView? = null
    private var isCameraReleaseOrNot = true
    /**
     * Seconds the status panel stays up before the scanner returns. handleStatus sets it from
     * success_time or failure_time, and success sets it to 3, which startTimer turns into 3000 ms.
     */
    private var max_time = 2
    /**
     * Non-null while a status countdown is pending. onFinish clears it, while onPause cancels it
     * but keeps the reference, so onResume can tell the countdown was cut short.
     */
    private var statusTimer: CountDownTimer? = null

    /**
     * The order matters. initScanner needs the layout set, and initDagger must run before
     * initViews because initViews uses the presenter. Runtime permissions are only requested on
     * API 23 and above, where they exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prioritize_task)
        initScanner()
        initDagger()
        initViews()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions()
        }
    }

    private fun initViews() {
        // Devices without a camera flash never show the switch-on icon, so the torch cannot be
        // turned on there.
        if (!hasFlash()) {
            findViewById<ImageView>(R.id.img_flashlight_on).visibility = View.GONE
        }
        findViewById<TextView>(R.id.label_prioritiy_task).text =
            getString(R.string.label_priority_task)
        findViewById<ImageView>(R.id.img_flashlight_on).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_flashlight_off).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCancelCount).visibility = View.GONE
        findViewById<ImageView>(R.id.ivRefresh).visibility = View.VISIBLE
        // The ice-pack row starts hidden and is only shown by onIcePackOrdersFetched when it gets
        // a non-zero count.
        findViewById<View>(R.id.ice_pack_orders).visibility = View.GONE
        btnOutForDelivery = findViewById(R.id.button_out_for_delivery)
        btnOutForDelivery?.setOnClickListener(this)
        // Starts the button label at zero counts until setShipmentCount or setToolBarText replaces
        // it.
        btnOutForDelivery?.text =
            String.format(getString(R.string.out_for_delivery_with_count), 0, 0)
        findViewById<View>(R.id.btn_payment).setOnClickListener(this)
        findViewById<ImageView>(R.id.iVProfile).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener(this)
        // The adapter is built before the first local fetch, so list callbacks from the presenter
        // find it ready.
        setTaskItem()
        prioritizeTaskPresenter.fetchTaskListFromLocal()
    }

    private fun initDagger() {
        // Builds the activity component on top of the application's network component, fills the
        // @Inject fields, and only then attaches this activity as the presenter's view.
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent).build()
            .inject(this)
        prioritizeTaskPresenter.onAttachView(this, this)
    }

    private fun initScanner() {
        // The reader decides the input mode. When uiView is true, scans come by broadcast and the
        // plain scan layout is shown. Otherwise the camera layout is shown and its view becomes
        // birdView. The !! throws if uiView is null.
        FlashApplication.fetchrApplicationClass.barcodeReader.initializeScanner(
            this,
            intent,
            R.id.zxing_scanner_view
        )
        if (FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!) {
            findViewById<View>(R.id.scan_content).visibility = View.VISIBLE
            findViewById<View>(R.id.scan_content_camera).visibility = View.GONE
        } else {
            findViewById<View>(R.id.scan_content).visibility = View.GONE
            findViewById<View>(R.id.scan_content_camera).visibility = View.VISIBLE
            birdView = findViewById(R.id.zxing_scanner_view)
            birdView?.setTorchListener(this)
        }
        // Only content that getContentIfNotHandled returns as non-null is passed to
        // onBarcodeScanned.
        BarcodeReader.getBarcodeData().observe(this, Observer<Event<String>> { event ->
            event.getContentIfNotHandled()?.let {
                onBarcodeScanned(it)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause: it resumes the camera view, or re-registers the broadcast, depending on
        // the same uiView flag.
        if (!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!) {
            FlashApplication.fetchrApplicationClass.barcodeReader.onResume()
        } else {
            FlashApplication.fetchrApplicationClass.barcodeReader.registerBroadcast(this)
        }
        // Refreshes the task list on every return to the screen.
        prioritizeTaskPresenter.fetchTaskList(false)
        // If a status countdown was interrupted by a pause, the panel is shown again, which pauses
        // the reader once more, and the countdown restarts from its full length.
        if (statusTimer != null) {
            showStatus()
            startTimer()
        }
    }

    override fun onPause() {
        // Cancels first so the countdown cannot finish and call showScanner, restarting the
        // reader, after the screen has paused.
        statusTimer?.cancel()
        if (!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!) {
            FlashApplication.fetchrApplicationClass.barcodeReader.onPause()
        } else {
            FlashApplication.fetchrApplicationClass.barcodeReader.unregisterBroadcast(this)
        }
        super.onPause()
    }

    override fun onBackPressed() {
        // Back navigation is blocked. Leaving the screen happens through finish in
        // onSuccessAfterOutForDelivery.
        Constant.showToast(this@PrioritizeTaskActivity, "Cannot go back")
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_out_for_delivery -> {
                prioritizeTaskPresenter.onOFDClicked()
            }
            R.id.btn_view_orders -> prioritizeTaskPresenter.getIcePackOrders()
            R.id.img_flashlight_on -> birdView?.setTorchOn()
            R.id.img_flashlight_off -> birdView?.setTorchOff()
            R.id.iVProfile -> startActivity(
                Intent(
                    this@PrioritizeTaskActivity,
                    UserProfileActivity::class.java
                )
            )
            R.id.ivRefresh -> {
                // The spinner stays up until the presenter answers through updateDataToView,
                // refreshList, onFailure or onHideProgress.
                showProgress()
                prioritizeTaskPresenter.fetchTaskList(false)
            }
        }
    }
    /**
     * Reached from the freeze alert button. It fetches with true, while every other fetch here
     * passes false.
     */
    private fun outForDelivery() {
        showProgress()
        prioritizeTaskPresenter.fetchTaskList(true)
    }

    private fun setTaskItem() {
        priorityAdapter = PriorityTaskAdapter(this, prioritizeTaskPresenter)
        findViewById<RecyclerView>(R.id.rvPriorityTask).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPriorityTask).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rvPriorityTask).adapter = priorityAdapter
    }

    /**
     * Passes the tapped row index under the key "position", which the sheet receives as its
     * arguments.
     */
    private fun showBottomsheetPriorityDialog(index: Int) {
        val deliveryNumberBottomsheetFragment = DeliveryNumberBottomsheetFragment()
        val bundle = Bundle()
        bundle.putInt("position", index)
        deliveryNumberBottomsheetFragment.arguments = bundle
        deliveryNumberBottomsheetFragment.show(
            supportFragmentManager,
            deliveryNumberBottomsheetFragment.tag
        )
    }

    /**
     * Forwards a priority picked in the bottom sheet straight to the presenter.
     */
    override fun onPriorityChange(integer: Int?) {
        prioritizeTaskPresenter.onPriorityChange(integer)
    }

    /**
     * Beeps and shows the spinner before handing the code over, so the user gets feedback while
     * the presenter works.
     */
    override fun onBarcodeScanned(barcode: String) {
        beep()
        showProgress()
        prioritizeTaskPresenter.onBarcodeScanned(barcode)
    }

    override fun updateDataToView(isSuccess: Boolean) {
        // Sets the button state before redrawing the list and dropping the spinner.
        isEnabled(isSuccess)
        priorityAdapter?.notifyDataSetChanged()
        this.hideProgress()
    }

    override fun onFailure(throwable: Throwable?) {
        this.hideProgress()
        // Shows the error status panel with empty text, so only the error icon appears, for
        // failure_time seconds.
        failure()
        throwable?.let { this.processError(it) }
    }

    override fun refreshList() {
        this.hideProgress()
        priorityAdapter?.notifyDataSetChanged()
    }

    override fun onItemSelectedForPrioritySuffle(position: Int) {
        showBottomsheetPriorityDialog(position)
    }

    /**
     * Checks camera and call permissions together and asks for both in one prompt under
     * CAMERA_REQ. The order of the array sets the order of grantResults in the reply: index 0 is
     * camera and index 1 is call phone.
     */
    private fun checkPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE),
                CAMERA_REQ
            )
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == CAMERA_REQ) {
            // When the camera is granted, the reader starts at once, because onResume may already
            // have run before the user answered.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isCameraReleaseOrNot = false
                if (!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!) {
                    FlashApplication.fetchrApplicationClass.barcodeReader.onResume()
                } else {
                    FlashApplication.fetchrApplicationClass.barcodeReader.registerBroadcast(this)
                }
            }
            if (grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED

            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // If the system says a rationale should be shown, a dialog explains why
                    // calling is needed. Its OK button asks for CALL_PHONE alone under code 200,
                    // and that answer is handled by the branch below.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        showMessageOKCancel(
                            resources.getString(R.string.mandatory_call_permission),
                            DialogInterface.OnClickListener { _, _ ->
                                requestPermissions(
                                    arrayOf(Manifest.permission.CALL_PHONE),
                                    200
                                )
                            })
                        return
                    }
                }
            }
        } else if (requestCode == 200) {
            // Answers to code 200 repeat the same rationale dialog, so the prompt comes back for
            // as long as the system still asks for a rationale.
            if (grantResults.isNotEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        showMessageOKCancel(
                            resources.getString(R.string.mandatory_call_permission),
                            DialogInterface.OnClickListener { _, _ ->
                                requestPermissions(
                                    arrayOf(Manifest.permission.CALL_PHONE),
                                    200
                                )
                            })
                        return
                    }
                }
            }

        }
    }

    override fun onConnectivityListner(isConnected: Boolean) {
        // Shows the connectivity state as a snackbar anchored on the coordinator layout.
        showSnackBar(isConnected, findViewById<CoordinatorLayout>(R.id.coordinateLayout))
    }

    override fun onSuccessAfterOutForDelivery() {
        this.hideProgress()
        // Closes the screen once the presenter reports the out-for-delivery step done.
        finish()
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Its positive button only closes it,
     * while the btn_yes button starts outForDelivery.
     */
    override fun showAlertComplete() {
        AlertDialog.Builder(this@PrioritizeTaskActivity)
            .setTitle(getString(R.string.freeze_alert))
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.btn_ok), null)
            .setNegativeButton(resources.getString(R.string.btn_yes), { _, _ ->
                outForDelivery()
            })
            .create().show()
    }

    override fun takeToPickUpTaskScreen() {
        startActivity(Intent(this@PrioritizeTaskActivity, PrioritizePickupActivity::class.java))
    }

    override fun showAlertShipmentAdded() {
        AlertDialog.Builder(this@PrioritizeTaskActivity)
            .setTitle(getString(R.string.shipment_alert))
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.btn_ok_1), null)
            .create().show()
    }

    /**
     * Two-button dialog. Cancel only closes it, and OK runs the given listener.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this@PrioritizeTaskActivity)
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.btn_ok_1), okListener)
            .setNegativeButton(resources.getString(R.string.btn_cancel), null)
            .create()
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter and drops the adapter so late callbacks cannot
        // reach the destroyed views.
        prioritizeTaskPresenter.onDetachView()
        priorityAdapter = null
    }

    /**
     * Registered in onStart and unregistered in onStop, so pushed messages on FIREBASE_MSG are
     * only handled while the screen is visible. Each one is shown as a notification and then
     * passed to the presenter.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "message received")
            val title = intent.getStringExtra("title")
            val message = intent.getStringExtra("data")
            Crashlytics.log("Notification title --- $title $message")
            notification(this@PrioritizeTaskActivity, title, message)
            prioritizeTaskPresenter.onNotificationReceived(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadCastReceiver,
            IntentFilter(FIREBASE_MSG)
        )

    }

    override fun isEnabled(isEnabled: Boolean) {
        // When enabled, the button also gets the received background and the presenter is asked
        // for the ice-pack order count. Either way, the enabled state follows the flag.
        if (isEnabled) {
            btnOutForDelivery?.setBackgroundResource(R.drawable.shipment_received)
            prioritizeTaskPresenter.getIcePackOrderCount()
        } else
            btnOutForDelivery?.setBackgroundResource(R.drawable.rect_bordered_white)
        btnOutForDelivery?.isEnabled = isEnabled
    }

    /**
     * Fills both counts into the button label, for example 4 and 2 give the label formatted with 4
     * then 2.
     */
    override fun setShipmentCount(assignCount: Int, arrivedCount: Int) {
        btnOutForDelivery?.text =
            String.format(getString(R.string.out_for_delivery_with_count), assignCount, arrivedCount)
    }

    /**
     * Note that the arguments are passed to the header text in the order arrived, then assigned.
     * The button text is then set to btnText, replacing any counted label.
     */
    override fun setToolBarText(
        arrivedCount: Int,
        assignCount: Int,
        priorityCount: Int,
        btnText: String
    ) {
        findViewById<TextView>(R.id.toolHeaderImg).visibility = View.GONE
        findViewById<TextView>(R.id.toolHeaderTxt).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolHeaderTxt).text =
            String.format(getString(R.string.scan_tasks_label), arrivedCount, assignCount)
        findViewById<TextView>(R.id.label_prioritiy_task).visibility = View.VISIBLE
        findViewById<TextView>(R.id.label_prioritiy_task).text =
            String.format(getString(R.string.priortize_tasks_label), priorityCount)
        btnOutForDelivery?.text = btnText
    }

    /**
     * Shows the message and then the error status panel, so scanning pauses for failure_time
     * seconds.
     */
    override fun showAlert(string: String) {
        Constant.onMessage(this@PrioritizeTaskActivity, string)
        failure()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }


    /**
     * ACTION_CALL with a tel URI places the call directly. It is wrapped in a chooser so the user
     * picks the app.
     */
    override fun makeCallToCustomer(phoneNumber: String) {
        checkPermission()

        val intent = Intent.createChooser(
            Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null)),
            "Complete action using.."
        )
        startActivity(intent)
    }

    /**
     * Checks only CALL_PHONE, using the application context.
     */
    override fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            applicationContext,
            android.Manifest.permission.CALL_PHONE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Uses request code 200, so the answer is handled by the second branch of
     * onRequestPermissionsResult.
     */
    override fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.CALL_PHONE), 200
        )
    }

    /***
     * Shows the status panel with an ok or error icon and the given text, hidden when empty.
     */
    private fun handleStatus(key: String, isSuccess: Boolean) {
        // Showing the panel first pauses the reader, so no scans are taken while a result is on
        // screen.
        showStatus()
        if (isSuccess) {
            findViewById<ImageView>(R.id.status_ok).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.status_error).setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.status_ok).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.status_error).setVisibility(View.VISIBLE)
        }
        if (key.isEmpty()) {
            findViewById<TextView>(R.id.status_text).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.status_text).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.status_text).text = key
        }
        // Success and failure keep the panel up for different lengths of time before startTimer
        // brings the scanner back.
        max_time = if (isSuccess) success_time else failure_time
        startTimer()
    }


    /**
     * Swaps the include2 block for the priority count bar and shows the count, for example 5 shows
     * "5". An updated priority gets the green bar and a tick, otherwise the orange bar and a
     * warning icon. The panel then stays up for 3 seconds.
     */
    override fun success(priorityLength: Int, isPriotityUpdated: Boolean) {
        showStatus()
        findViewById<View>(R.id.priority_count_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.include2).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvPriority).text = priorityLength.toString()
        if (isPriotityUpdated) {
            findViewById<View>(R.id.priority_count_layout)
                .setBackgroundResource(R.drawable.rectangular_green_bar)
            findViewById<TextView>(R.id.tvPriority).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.dark_green
                )
            )
            findViewById<ImageView>(R.id.priority_icon).setImageResource(R.drawable.ic_tick)
        } else {
            findViewById<View>(R.id.priority_count_layout)
                .setBackgroundResource(R.drawable.rectangular_orange_bar)
            findViewById<TextView>(R.id.tvPriority).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.orrangeLight
                )
            )
            findViewById<ImageView>(R.id.priority_icon).setImageResource(R.drawable.ic_danger)
        }
        max_time = 3
        startTimer()
    }

    private fun failure() {
        handleStatus("", false)
    }

    /**
     * Pauses the camera view, or drops the broadcast, and then reveals the status panel.
     * showScanner undoes each of these steps.
     */
    private fun showStatus() {
        if (!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!) {
            FlashApplication.fetchrApplicationClass.barcodeReader.onPause()
        } else {
            FlashApplication.fetchrApplicationClass.barcodeReader.unregisterBroadcast(this)
        }
        findViewById<ConstraintLayout>(R.id.status_panel).visibility = View.VISIBLE
    }

    /**
     * Restarts the reader, hides the panel and the priority count bar, and restores include2. It
     * is called when a status countdown finishes.
     */
    private fun showScanner() {
        if (!FlashApplication.fetchrApplicationClass.barcodeReader.uiView!!) {
            FlashApplication.fetchrApplicationClass.barcodeReader.onResume()
        } else {
            FlashApplication.fetchrApplicationClass.barcodeReader.registerBroadcast(this)
        }
        findViewById<ConstraintLayout>(R.id.status_panel).visibility = View.INVISIBLE
        findViewById<View>(R.id.priority_count_layout).visibility = View.GONE
        findViewById<View>(R.id.include2).visibility = View.VISIBLE
    }

    /**
     * Cancelling first keeps a single countdown running. The ticks every 100 ms do nothing, and
     * only the finish matters. For example, max_time of 2 returns to the scanner after 2000 ms.
     */
    private fun startTimer() {
        statusTimer?.cancel()
        statusTimer = object : CountDownTimer(max_time.toLong() * 1000, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Cleared before showScanner, so a later onResume does not treat the countdown as
                // unfinished.
                statusTimer = null
                showScanner()
            }
        }.start()
    }

    override fun onHideProgress() {
        hideProgress()
    }

    override fun onIcePackOrdersFetched(size: Int) {
        // A zero count returns early and leaves the row as it already is.
        if (size == 0)
            return
        findViewById<View>(R.id.ice_pack_orders).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_ice_pack_count).text =
            String.format(getString(R.string.ice_pack_order_count), size)
        findViewById<TextView>(R.id.btn_view_orders).setOnClickListener(this)
    }

    /**
     * The ids go to the sheet under "ICE_PACK_ORDERS". The sheet cannot be dismissed by the user,
     * so it stays until it closes itself.
     */
    override fun showBottomSheetForIcePackOrders(orderIds: ArrayList<String>?) {
        val bottomSheetFragment = BottomSheetIcePackItemsFragment()
        val bundle = Bundle()
        bundle.putStringArrayList("ICE_PACK_ORDERS", orderIds)
        bottomSheetFragment.arguments = bundle
        bottomSheetFragment.isCancelable = false
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    /**
     * The torch callbacks swap the two icons so that the visible one always offers the opposite
     * action.
     */
    override fun onTorchOn() {
        findViewById<ImageView>(R.id.img_flashlight_on).visibility = View.GONE
        findViewById<ImageView>(R.id.img_flashlight_off).visibility = View.VISIBLE
    }

    override fun onTorchOff() {
        findViewById<ImageView>(R.id.img_flashlight_off).visibility = View.GONE
        findViewById<ImageView>(R.id.img_flashlight_on).visibility = View.VISIBLE
    }

    /**
     * Reports whether the device declares a camera flash. This decides whether the torch icon is
     * offered in initViews.
     */
    private fun hasFlash(): Boolean {
        return applicationContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    override fun onSignatureCaptured(file: File?, signatureBitmap: Bitmap) {

    }
}
