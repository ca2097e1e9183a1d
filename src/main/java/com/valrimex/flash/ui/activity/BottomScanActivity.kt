/*
 * Runs the barcode-scanning screen for one task's items, and marks each accepted scan as selected
 * in the local RushORM store. A scan arrives through the BarcodeReader LiveData and goes to
 * onBarcodeScanned, which rejects items already selected and otherwise asks the presenter. The
 * presenter answers through onSuccess or onFailure, and onSuccess updates the stored Item.
 * getSelectedData then reloads selectedList, the list the adapter shows. A timed status panel
 * pauses the camera after each scan, and the done button leads to CompletePickupActivity,
 * sometimes after an amount fetch for partial deliveries.
 */
package com.valrimex.flash.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.CAMERA_REQ
import com.valrimex.flash.constants.LABEL
import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PartialScanPresenter
import com.valrimex.flash.presenter.presenter_view.PartialScanView
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.ui.adapter.ScanMedicineAdapter
import com.valrimex.flash.ui.fragments.BottomSheetConfirmFragment
import com.valrimex.flash.ui.fragments.CancelBottomSheetFragment
import com.valrimex.flash.ui.fragments.NonReturnableBottomSheetFragment
import com.valrimex.flash.ui.interfaces.FragmentToActivityCommunicator
import com.valrimex.flash.ui.interfaces.OnItemCLickListener
import com.valrimex.flash.util.failure_time
import com.valrimex.flash.util.success_time
import com.valrimex.flash.util.PreferenceHelper
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.pharmeasy.barcode.BarcodeReader

import kotlinx.android.synthetic.main.activity_bottom_scan.*

import java.util.Date

import javax.inject.Inject

/**
 * Acts as the presenter's view, the adapter's item-click listener, the bottom sheet's communicator
 * (onYesSelected) and the camera torch listener, besides handling clicks.
 */
class BottomScanActivity : ScannerBaseActivity(), View.OnClickListener, PartialScanView,
    FragmentToActivityCommunicator, OnItemCLickListener, DecoratedBarcodeView.TorchListener {

    /**
     * Assigned in initDagger; being lateinit, any use before initDagger runs throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var partialScanPresenter: PartialScanPresenter
    private val TAG = BottomScanActivity::class.java.simpleName


    /**
     * Stays null when the reader's UIView flag is true, so every torch, pause and resume call made
     * through ?. does nothing in that mode.
     */
    private var barcodeView: DecoratedBarcodeView? = null

    private var lastText: String? = null

    private var isCameraReleaseOrNot = true
    private var itemTaskId: String? = null
    private var scanAdapter: ScanMedicineAdapter? = null
    /**
     * Filled by next(), ordered by displayName, and read again by onAmountFetched, so the async
     * amount reply ships the list from the latest next() call.
     */
    private var selItemList: List<Item> = emptyList()
    /**
     * The same ArrayList instance is handed to ScanMedicineAdapter, so it is refreshed in place
     * (clear then addAll) and followed by notifyDataSetChanged; swapping in a new list would leave
     * the adapter showing the old one.
     */
    private val selectedList: ArrayList<Item> = arrayListOf()
    private var taskItem: TaskItem? = null
    private var partialDelivery: Boolean = false
    /**
     * Seconds, not milliseconds: startTimer multiplies it by 1000, so 2 gives a 2000 ms panel.
     */
    private var max_time = 2
    /**
     * Non-null while a status panel is pending; onPause cancels the timer but keeps the reference,
     * which is how onResume knows to show the panel again.
     */
    private var statusTimer: CountDownTimer? = null
    /**
     * Sent to CompletePickupActivity; set to 0.0 or to the fetched amount only in partial-delivery
     * flows.
     */
    private var amount: Double? = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_scan)
        itemTaskId = intent.getStringExtra("taskId")
        partialDelivery = intent.getBooleanExtra("partialDelivery", false)
        // The taskId extra must match a stored TaskItem, because initView calls getSelectedData,
        // which dereferences taskItem!!.
        taskItem =
            RushSearch().whereEqual("taskId", itemTaskId).findSingle(TaskItem::class.java)
        initView()
        initDagger()
        initScanner()
        // Runtime camera permission exists only from Android M; on older versions the manifest
        // grant applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions()
        }
    }

    override fun onResume() {
        super.onResume()
        // UIView selects the scanning mode: false drives the camera through onResume/onPause, and
        // true registers this activity for broadcasts instead. The !! throws if the flag is null.
        if (!FlashApplication.fetchrApplicationClass.barcodeReader.UIView!!) {
            FlashApplication.fetchrApplicationClass.barcodeReader.onResume()
        } else {
            FlashApplication.fetchrApplicationClass.barcodeReader
                .registerBroadcast(this)
        }
        // Restarts the status panel with a full-length timer, because the earlier timer was
        // cancelled in onPause before it could hide the panel.
        if (statusTimer != null) {
            showStatus()
            startTimer()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here keeps onFinish from resuming the camera while the activity is in the
        // background.
        statusTimer?.cancel()
        if (!FlashApplication.fetchrApplicationClass.barcodeReader.UIView!!) {
            FlashApplication.fetchrApplicationClass.barcodeReader.onPause()
        } else {
            FlashApplication.fetchrApplicationClass.barcodeReader
                .unregisterBroadcast(this)
        }
    }

    private fun initView() {
        btn_payment.text = getString(R.string.done)
        btn_payment.setOnClickListener(this)
        close.setOnClickListener(this)
        img_flashlight_on.setOnClickListener(this)
        img_flashlight_off.setOnClickListener(this)

        scan_label.text = getString(R.string.holder_scan_item)

        // Only the on icon is hidden; the off icon keeps its layout visibility until a torch
        // toggle.
        if (!hasFlash()) {
            img_flashlight_on.visibility = View.GONE
        }
        rv_batch.layoutManager = LinearLayoutManager(this)
        scanAdapter = ScanMedicineAdapter(this, selectedList, this)
        rv_batch.adapter = scanAdapter
        // The list is loaded before the first notify; an empty result hides the list and disables
        // the done button.
        getSelectedData()
        if (selectedList.isEmpty()) {
            rv_batch.visibility = View.GONE
        }
        scanAdapter!!.notifyDataSetChanged()
        enableOrDisableBtn(selectedList.isNotEmpty())
    }

    private fun initDagger() {
        DaggerActivityComponent
            .builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        partialScanPresenter.onAttachView(this, this)
    }

    private fun initScanner() {

        FlashApplication.fetchrApplicationClass.barcodeReader.initializeScanner(
            this,
            intent,
            R.id.zxing_scanner_view
        )

        // With UIView true, scan_content is shown instead of the camera preview, and barcodeView
        // is never looked up.
        if (FlashApplication.fetchrApplicationClass.barcodeReader.UIView!!) {
            scan_content.visibility = View.VISIBLE
            scan_content_camera.visibility = View.GONE
        } else {
            scan_content.visibility = View.GONE
            scan_content_camera.visibility = View.VISIBLE
            barcodeView = findViewById(R.id.zxing_scanner_view)
            barcodeView?.setTorchListener(this)
        }
        // The observer is tied to this activity's lifecycle, and only non-null contentIfNotHandled
        // values are passed on as scans.
        BarcodeReader.barcodeData.observe(this, Observer {
            val barcode = it.contentIfNotHandled
            if (barcode != null) {
                onBarcodeScanned(barcode)
            }
        })
    }

    override fun onBarcodeScanned(barcode: String) {
        partialScanPresenter.logEvents(this, LogType.BARCODE_SCANNED.name, desc = barcode)
        // Looks for an item of this task that is already selected and has the same barcode. For
        // example, scanning item A a second time while it is in the list finds that row and shows
        // the error status without calling the presenter.
        val selectedItem = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            taskItem!!.id
        ).and().whereEqual("selected", true).and()
            .whereEqual("barcode", barcode)
            .findSingle(
                Item::class.java
            )
        if (selectedItem != null) {
            failure()
            return
        }
        // The presenter replies asynchronously through onSuccess or onFailure.
        taskItem!!.shipmentId.let { partialScanPresenter.onItemScanned(it, barcode) }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_payment -> next()

            R.id.close -> {
                // Closing goes back to the screen matching the mode, passing taskId and tripId,
                // and finishes this activity.
                val intent = if (partialDelivery) {
                    Intent(this, PartialDeliveryActivity::class.java)
                } else {
                    Intent(this, PickUpActivity::class.java)
                }
                intent.putExtra("taskId", itemTaskId)
                intent.putExtra("tripId", PreferenceHelper.tripId)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down)
            }

            // The same icon swap also happens in onTorchOn/onTorchOff, so the icons stay in sync
            // when the torch changes state from elsewhere.
            R.id.img_flashlight_on -> {
                img_flashlight_on.visibility = View.GONE
                img_flashlight_off.visibility = View.VISIBLE
                barcodeView?.setTorchOn()
            }

            R.id.img_flashlight_off -> {
                img_flashlight_on.visibility = View.VISIBLE
                img_flashlight_off.visibility = View.GONE
                barcodeView?.setTorchOff()
            }

        }
    }

    /**
     * Pauses scanning, shows the ok or error icon, hides the text when it is empty, then times the
     * panel with success_time or failure_time seconds.
     */
    private fun handleStatus(text: String, success: Boolean) {
        showStatus()
        if (success) {
            status_ok.visibility = View.VISIBLE
            status_error.visibility = View.GONE
        } else {
            status_ok.visibility = View.GONE
            status_error.visibility = View.VISIBLE
        }
        if (text.isEmpty()) {
            status_text.visibility = View.GONE
        } else {
            status_text.visibility = View.VISIBLE
            status_text.text = text
        }
        max_time = if (success) success_time else failure_time
        startTimer()
    }

    private fun success() {
        handleStatus("", true)
    }

    private fun failure() {
        handleStatus("", false)
    }

    /**
     * Pausing barcodeView while the panel is visible stops further scans until the timer calls
     * showScanner.
     */
    private fun showStatus() {
        barcodeView?.pause()
        status_panel.visibility = View.VISIBLE
    }

    private fun showScanner() {
        barcodeView?.resume()
        status_panel.visibility = View.INVISIBLE
    }

    /**
     * Any running timer is cancelled first, so only one panel timer exists. Its onFinish clears
     * statusTimer and resumes the camera, and the 100 ms ticks do nothing.
     */
    private fun startTimer() {
        statusTimer?.cancel()
        statusTimer = object : CountDownTimer((max_time * 1000).toLong(), 100) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                statusTimer = null
                showScanner()
            }
        }.start()
    }

    /**
     * Hides the accept banner after 5 s. These timers are neither kept nor cancelled, so with
     * scans at 0 s and 4 s the first timer hides the second banner at 5 s.
     */
    private fun startTimerForAcceptText() {
        val timer = object : CountDownTimer(5000, 100) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                ll_accept.visibility = View.GONE
            }
        }
        timer.start()
    }

    /**
     * Called with the presenter's item. The local row is found again by barcode within this task,
     * and a missing row ends in the error status.
     */
    override fun onSuccess(item: Item) {
        hideProgress()
        val selectedItem = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            taskItem!!.id
        ).and().whereEqual("barcode", item.barcode).findSingle(
            Item::class.java
        )
        if (selectedItem == null) {
            failure()
            return
        }
        // Only an explicit canBeReturned == false blocks a non-partial scan; null passes. The
        // error status and a non-cancelable sheet naming the item are shown.
        if (!partialDelivery && selectedItem?.canBeReturned == false) {
            failure()
            showNonReturnBottomSheet(selectedItem.displayName)
            return
        }
        if (partialDelivery) {
            ll_accept.visibility = View.GONE
        } else {
            ll_accept.visibility = View.VISIBLE
            // The banner turns red with "do not accept" only when returnReason equals this exact
            // text; any other value, null included, gives the green accept banner.
            if (selectedItem?.returnReason == "Damaged item received") {
                ll_accept.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_red
                    )
                )
                iv_accept.setImageResource(R.drawable.ic_close)
                tv_accept.text = getString(R.string.do_not_accept)
                tv_accept.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                ll_accept.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.green
                    )
                )
                iv_accept.setImageResource(R.drawable.ic_tick)
                tv_accept.text = getString(R.string.accept)
                tv_accept.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            startTimerForAcceptText()
        }
        // Setting updatedOn to now puts this item first, because getSelectedData orders by
        // updatedOn descending. selectedQuantity grows by one per accepted scan.
        selectedItem.scanned = true
        selectedItem.selected = true
        selectedItem.selectedQuantity += 1
        selectedItem.updatedOn = Date()
        selectedItem.save()
        enableOrDisableBtn(true)
        rv_batch.visibility = View.VISIBLE
        getSelectedData()
        scanAdapter!!.notifyDataSetChanged()
        success()
    }

    /**
     * Server or network errors go to processError and also show the red status panel.
     */
    override fun onFailure(t: Throwable) {

        hideProgress()
        processError(t)
        failure()
    }

    /**
     * Reads every selected item of the task, sorted by displayName, then branches on the delivery
     * mode.
     */
    private fun next() {
        // check if all items are selected or not.
        selItemList = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            taskItem!!.id
        ).and().whereEqual("selected", true)
            .orderAsc("displayName")
            .find(Item::class.java)
        if (partialDelivery) {
            val selectAllSize = selItemList.size
            // if all items selected case
            if (selectAllSize == taskItem?.items?.size) {
                showBottomsheetCancelledDialog()
            } else {
                // fetch payment amount if payment is COD and check payment is allowed
                if (taskItem?.paymentType == TaskType.COD.name && taskItem?.allowCheckPayment == true) {
                    showProgress()
                    val input = PartialDeliveryAmountRequest(
                        shipmentId = taskItem!!.shipmentId.toString(),
                        tripId = PreferenceHelper.tripId.toString(),
                        taskId = taskItem!!.taskId.toString(),
                        products = partialScanPresenter.getReturnedItems(taskItem!!)
                    )
                    partialScanPresenter.getPartialAmount(input)
                } else {
                    amount = 0.0
                    showCompletePickupActivity(ArrayList(selItemList))
                }
            }
        } else {

            // Non-partial flows skip the amount entirely and send whatever amount holds.
            showCompletePickupActivity(ArrayList(selItemList))
        }

    }

    /**
     * The tapped position goes into the confirm sheet's bundle under "position", and onYesSelected
     * later uses a position as an index into selectedList.
     */
    override fun onItemClick(pos: Int) {
        lastText = ""
        showBottomSheet(pos)
    }

    private fun showBottomSheet(pos: Int) {
        val bottomSheet = BottomSheetConfirmFragment()
        val bundle = Bundle()
        bundle.putString(LABEL, getString(R.string.msg_confirm_cancel))
        bundle.putInt("position", pos)
        bottomSheet.arguments = bundle
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    /**
     * Most recently updated items come first; the shared list is refilled in place so the adapter
     * sees the change.
     */
    private fun getSelectedData() {
        val items = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            taskItem!!.id
        ).and().whereEqual(
            "selected",
            true
        ).orderDesc("updatedOn").find(Item::class.java)
        selectedList.clear()
        selectedList.addAll(items)
    }

    override fun onAmountFetched(amount: PartialAmount) {
        hideProgress()
        // Non-positive amounts are clamped to zero: -50.0 becomes 0.0, while 120.5 is kept.
        this.amount = if (amount.amountToBeCollected > 0) {
            amount.amountToBeCollected
        } else {
            0.0
        }
        showCompletePickupActivity(ArrayList(selItemList))
    }

    private fun showNonReturnBottomSheet(displayName: String) {
        val nonReturnableBottomSheetFragment = NonReturnableBottomSheetFragment()
        val bundle = Bundle()
        bundle.putString("LABEL", getString(R.string.non_returnable_items))
        val sub_message = getString(R.string.item_name_cannot_be_returned)
        // The item's displayName fills the format placeholder of item_name_cannot_be_returned.
        val text = String.format(sub_message, displayName)
        bundle.putString("errorDisplayText", text)
        bundle.putBoolean("subTextVisibility", true)
        nonReturnableBottomSheetFragment.arguments = bundle
        // The sheet cannot be dismissed by back or outside touch.
        nonReturnableBottomSheetFragment.isCancelable = false
        nonReturnableBottomSheetFragment.show(supportFragmentManager, nonReturnableBottomSheetFragment.tag)
    }

    /**
     * Disabling also resets lastText to an empty string.
     */
    private fun enableOrDisableBtn(enabable: Boolean) {
        if (enabable) {
            btn_payment.isEnabled = true
            btn_payment.setBackgroundResource(R.drawable.warm_blue_button)
        } else {
            lastText = ""
            btn_payment.isEnabled = false
            btn_payment.setBackgroundResource(R.drawable.silver_button)
        }
    }

    /**
     * When permission is missing, the request is made and false is returned; the user's answer
     * arrives in onRequestPermissionsResult.
     */
    private fun checkPermissions(): Boolean {
        val Cameraresult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        return if (Cameraresult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA),
                CAMERA_REQ
            )
            false
        } else {
            true
        }
    }

    /**
     * Once the camera is granted, the reader is started the same way onResume does; a denial or an
     * empty result changes nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            CAMERA_REQ -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isCameraReleaseOrNot = false
                    if (!FlashApplication.fetchrApplicationClass.barcodeReader.UIView!!) {
                        FlashApplication.fetchrApplicationClass.barcodeReader.onResume()
                    } else {
                        FlashApplication.fetchrApplicationClass.barcodeReader
                            .registerBroadcast(this@BottomScanActivity)
                    }
                }
            }
        }
    }


    /**
     * Opens the completion screen with the task, trip, selected items, mode and amount, without
     * finishing this activity.
     */
    private fun showCompletePickupActivity(item: ArrayList<Item>) {
        val intent = Intent(this, CompletePickupActivity::class.java)
        intent.putExtra("taskItem", taskItem)
        intent.putExtra("tripId", PreferenceHelper.tripId)
        intent.putExtra("item", item)
        intent.putExtra("partialDelivery", partialDelivery)
        intent.putExtra("amount", amount)
        startActivity(intent)
    }

    /**
     * The cancel sheet is non-cancelable, so the user must act inside it.
     */
    private fun showBottomsheetCancelledDialog() {
        val cancelledBottomSheetFragment = CancelBottomSheetFragment()
        cancelledBottomSheetFragment.isCancelable = false
        cancelledBottomSheetFragment.show(
            supportFragmentManager,
            cancelledBottomSheetFragment.tag
        )
    }

    /*function called after confirmation in bottom sheet
    *for removing a selected item.*/
    override fun onYesSelected(pos: Int) {
        // pos indexes selectedList in its updatedOn-descending order, the same order the adapter
        // shows, and the stored row is found again by barcode.
        ll_accept.visibility = View.GONE
        val selectedItemFromList = selectedList[pos]
        val unScanItem = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            taskItem!!.id
        ).and().whereEqual("barcode", selectedItemFromList.barcode).findSingle(
                Item::class.java
            )
        // selected becomes false while selectedQuantity drops by one only, so an item with
        // quantity 2 leaves the list with quantity 1 stored.
        unScanItem.scanned = false
        unScanItem.selected = false
        unScanItem.selectedQuantity -= 1
        unScanItem.updatedOn = Date()
        unScanItem.save()
        getSelectedData()
        scanAdapter!!.notifyDataSetChanged()
        checkForSelection()
    }

    /**
     * The done button stays enabled only while at least one item remains selected.
     */
    private fun checkForSelection() {
        enableOrDisableBtn(selectedList.isNotEmpty())
    }

    /**
     * Torch callbacks keep the two icons in step with the actual torch state.
     */
    override fun onTorchOn() {
        img_flashlight_on.visibility = View.GONE
        img_flashlight_off.visibility = View.VISIBLE
    }

    override fun onTorchOff() {
        img_flashlight_off.visibility = View.GONE
        img_flashlight_on.visibility = View.VISIBLE
    }

    /**
     * Check if device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private fun hasFlash(): Boolean {
        return applicationContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * The presenter is detached after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        partialScanPresenter.onDetachView()
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun onConnectivityListner(isConnected: Boolean) {

    }
}
