/*
 * Displays a payment QR image that arrives as a Base64 string for one task, and lets the user
 * check payment status or request a new QR through UpiQrPresenter. Presenter callbacks and a local
 * broadcast, registered only between onStart and onStop, both lead to the same confirmation dialog
 * in message. Confirming a success asks the presenter to mark the payment complete, and its
 * onPaymentComplete callback opens CompleteTaskActivity. Confirming a failure resets the screen
 * state and finishes. A retry count kept in PreferenceHelper limits how many wait timers a pending
 * status can start, and back navigation and QR regeneration are locked while a timer runs.
 */
package com.valrimex.flash.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.Constant
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.constants.MAX_TIME
import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.data.UpiStatusRequest
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.UpiQrDetails
import com.valrimex.flash.presenter.UpiQrPresenter
import com.valrimex.flash.presenter.presenter_view.UpiQrView
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.PaymentType
import com.valrimex.flash.type.StatusType
import com.valrimex.flash.type.TaskStatus
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.notification
import com.valrimex.flash.util.roundOff

import kotlinx.android.synthetic.main.activity_upi_qr.*

class UpiQrActivity : BaseActivity(), View.OnClickListener, UpiQrView {

    // Injected in initDagger, which onCreate runs before initViews, so the presenter exists before
    // any click listener is set.
    lateinit var upiQrPresenter: UpiQrPresenter
    val TAG = UpiQrActivity::class.java.simpleName

    // Holds the integer extra as text, so a missing extra becomes "0". It is the key for the
    // TaskItem lookup in onCreate.
    private var taskId: String? = null
    private var tripId: Int? = 0
    private var partialDelivery: Boolean? = false
    private var amount: String? = null
    private var upiQr: String? = null
    private var packageId: String? = null
    private var itemTasks: TaskItem? = null
    // False while a countdown is running, which makes onBackPressed show a toast instead of
    // leaving.
    private var onBack = true
    // Lazy, because the colors need the activity context, which is only usable after construction.
    private val grey by lazy { ContextCompat.getColor(this, R.color.colorGreyDisabled) }
    private val color005fb2 by lazy { ContextCompat.getColor(this, R.color.color005fb2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upi_qr)
        taskId = intent.getIntExtra("taskId", 0).toString()
        tripId = intent.getIntExtra("tripId", 0)
        partialDelivery = intent?.getBooleanExtra("partialDelivery", false)
        amount = intent?.getStringExtra("amount")
        upiQr = intent.getStringExtra("uiqr")
        packageId = intent.getStringExtra("packageId")
        // The result is null when no stored TaskItem has this taskId.
        itemTasks = RushSearch().whereEqual("taskId", taskId).findSingle(TaskItem::class.java)
        initDagger()
        initViews()
    }

    private fun initViews() {
        tvTitle.text = getString(R.string.generate_pay_qr)
        tvAmountToBeCollected.text = roundOff(amount!!.toDouble()).toString()
        tvName.text = itemTasks?.name
        // The order id shows packageId only when packaging is enabled and the id is non-empty. For
        // example, packageId "" with packaging on falls back to referenceId.
        if (PreferenceHelper.enablePackaging
            && (itemTasks?.packageId != null)
            && (itemTasks?.packageId?.length!! > 0)
        ) {
            tvOrderId.text = itemTasks?.packageId
        } else {
            tvOrderId.text = itemTasks?.referenceId
        }
        btn_payment_status.setOnClickListener(this)
        tvRegenerateQr.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        showUpiQrCode()
    }

    private fun initDagger() {
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)

        // Attaching routes the presenter's callbacks to this activity until onDestroy detaches it.
        upiQrPresenter.onAttachView(this, this)
    }

    private fun showUpiQrCode() {
        try {
            // Flag 0 is Base64.DEFAULT. Any exception thrown while decoding is caught and printed,
            // so a bad string does not close the screen.
            val imageBytes = Base64.decode(upiQr, 0)
            val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            ivGenerateQrCode.setImageBitmap(decodedImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        if (onBack)
            super.onBackPressed()
        else
            Constant.showToast(this, resources.getString(R.string.wait_for_timer_to_end))
    }

    override fun onStart() {
        super.onStart()
        // Push results are handled only while the activity is started. The receiver is removed
        // again in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadCastReceiver,
            IntentFilter(
                FIREBASE_MSG
            )
        )
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_payment_status -> {
                upiQrPresenter.logEvents(
                    this,
                    LogType.CHECK_QR_STATUS.name,
                    itemTasks!!.referenceId,
                    itemTasks!!.shipmentId
                )
                // The progress indicator is hidden again in onCheckStatus or in onFailure,
                // whichever callback arrives.
                showProgress()
                upiQrPresenter.checkStatus(itemTasks?.taskId.toString())
            }
            R.id.tvRegenerateQr -> {
                upiQrPresenter.logEvents(
                    this,
                    LogType.REGENERATE_UPI_QR.name,
                    itemTasks!!.referenceId,
                    itemTasks!!.shipmentId
                )
                showProgress()
                upiQrPresenter.reGenerateUpiQrCode(
                    itemTasks!!.taskId!!.toString(),
                    itemTasks?.shipmentId.toString(), amount.toString()
                )
            }

            R.id.ivBack -> {
                upiQrPresenter.logEvents(
                    this,
                    LogType.BACK.name,
                    null,
                    null,UpiQrActivity::class.java.name
                )
                // Goes through onBackPressed, so the timer lock also applies to the back icon.
                onBackPressed()
            }

        }
    }

    override fun onSuccess(upiQrDetails: UpiQrDetails) {
        hideProgress()
        // A fresh QR resets the retry count, which gives the new code a full set of wait timers.
        PreferenceHelper.upi_retry_count = 0
        upiQr = upiQrDetails.qrImage
        showUpiQrCode()
    }

    override fun onCheckStatus(upiStatusRequest: UpiStatusRequest) {
        hideProgress()
        // The count rises on every status response, including SUCCESS and FAILED ones.
        PreferenceHelper.upi_retry_count = PreferenceHelper.upi_retry_count + 1
        if (upiStatusRequest.status == StatusType.SUCCESS.name) {
            val message = resources.getString(R.string.payment_successful)
            message(message, true)
        } else if (upiStatusRequest.status == StatusType.FAILED.name) {
            val message = resources.getString(R.string.payment_failed)
            message(message, false)
        } else {
            Constant.showToast(this, resources.getString(R.string.try_again_after_10_seconds))
            // With counts 1, 2 and 3 a timer starts; from the fourth pending response on, only the
            // toast appears.
            if (PreferenceHelper.upi_retry_count < 4)
                startTimer()
        }
    }

    // Called after the presenter's markPaymentCompleted request succeeds.
    override fun onPaymentComplete() {
        showCompleteTaskActivity()
    }

    // Restores the unlocked state before finishing. It is reached only from the OK button of a
    // failure dialog.
    private fun updateScreen() {
        PreferenceHelper.upi_retry_count = 0
        tvRegenerateQr.isEnabled = true
        tvRegenerateQr.setTextColor(color005fb2)
        onBack = true
        finish()
    }


    override fun onFailure(t: Throwable?) {
        hideProgress()
        processError(t)
    }

    // Resets the count, logs QR_SUCCESS and forwards the task, trip, partial flag and amount, with
    // paidByCash false and type QR_CODE. finish keeps back navigation from returning to this QR.
    private fun showCompleteTaskActivity() {
        PreferenceHelper.upi_retry_count = 0
        upiQrPresenter.logEvents(
            this,
            LogType.QR_SUCCESS.name,
            itemTasks!!.referenceId,
            itemTasks!!.shipmentId
        )
        val intent = Intent(this, CompleteTaskActivity::class.java)
        intent.putExtra("taskId", itemTasks!!.taskId!!)
        intent.putExtra("tripId", tripId)
        intent.putExtra("partialDelivery", partialDelivery)
        intent.putExtra("paidByCash", false)
        intent.putExtra("paymentType", PaymentType.QR_CODE.name)
        intent.putExtra("amount", amount)
        startActivity(intent)
        finish()
    }

    // A notification is shown for every message. A dialog appears only when the "data" extra
    // equals this task's shipmentId. For that shipment, a title of QR_SUCCESS gives the success
    // dialog and any other title gives the failure dialog.
    private var broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "qr message received")
            notification(this@UpiQrActivity, intent.getStringExtra("title"), intent.getStringExtra("data"))
            if (intent.extras != null) {
                if (itemTasks?.shipmentId == intent.getStringExtra("data")) {
                    if (intent.getStringExtra("title") == TaskStatus.QR_SUCCESS.name) {
                        val message = context.getString(R.string.payment_successful)
                        message(message, true)
                    } else {
                        val message = context.getString(R.string.payment_fail)
                        message(message, false)
                    }
                }
            }
        }
    }

    private fun startTimer() {
        val timer: CountDownTimer =
            object : CountDownTimer((MAX_TIME * 1000).toLong(), 100) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each tick reapplies the locked state: the status button is hidden,
                    // regenerate is greyed and disabled, and back is blocked.
                    onBack = false
                    btn_payment_status.visibility = View.GONE
                    countDownTimer.visibility = View.VISIBLE
                    txt_wait.visibility = View.VISIBLE
                    tvRegenerateQr.isEnabled = false
                    tvRegenerateQr.setTextColor(grey)
                    countDownTimer.text = (millisUntilFinished / 1000).toString()
                }

                // The countdown views are hidden and the status button comes back on every finish.
                override fun onFinish() {
                    countDownTimer.visibility = View.GONE
                    txt_wait.visibility = View.GONE
                    btn_payment_status.visibility = View.VISIBLE
                    // Regenerate and back unlock only when the count is exactly 3. After the first
                    // and second timers they stay locked, and the user can only check status
                    // again.
                    if (PreferenceHelper.upi_retry_count == 3) {
                        tvRegenerateQr.isEnabled = true
                        tvRegenerateQr.setTextColor(color005fb2)
                        onBack = true
                    }
                }
            }
        timer.start()
    }

    // The dialog cannot be cancelled, so OK is the only way out. On success it sends a
    // PaymentComplete built with PreferenceHelper.tripId, not the tripId from the intent. On
    // failure it calls updateScreen.
    private fun message(text: String, success: Boolean) {
        AlertDialog.Builder(this@UpiQrActivity)
            .setMessage(text).setCancelable(false).setPositiveButton(R.string.ok,
                { dialog, _ ->
                    if (success)
                        upiQrPresenter.markPaymentCompleted(
                            PaymentComplete(
                                itemTasks!!.shipmentId,
                                itemTasks!!.taskId!!.toString(),
                                PreferenceHelper.tripId.toString(),
                                PaymentType.QR_CODE.name,
                                amount?.toDouble(),
                                partialDelivery,
                                getReturnedItems(),
                                null,
                                packageId
                            )
                        )
                    else
                        updateScreen()
                }).create().show()

    }

    // Returns null unless this is a partial delivery. Otherwise it returns every stored Item with
    // selected true, with quantity set to selectedQuantity on the loaded objects. That change is
    // not saved here.
    private fun getReturnedItems(): List<Item>? {
        var items: MutableList<Item>? = null
        if (partialDelivery!!) {
            items = RushSearch().whereEqual("selected", true).find(Item::class.java)
            for (item in items) {
                item.quantity = item.selectedQuantity
            }
        }
        return items
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy stops presenter callbacks from reaching this destroyed
        // activity.
        upiQrPresenter.onDetachView()
    }

}
