/*
 * Runs the payment step for one delivery task. The task, amount and flags are read from the
 * launching Intent, and the payment options are filtered by the modes the task allows. Each choice
 * is handed to mswipePresenter, and its PaymentView callbacks decide the next screen. Card
 * payments go to CreditSaleActivity for a result, and UPI payments show a QR screen in
 * UpiQrActivity. Completed payments update the local TaskItem row and end in CompleteTaskActivity,
 * which finishes this screen. A stored PaymentStatus row marks a card payment awaiting
 * verification: onResume reads it to lock the options, and the status button and push receiver
 * pass it on for verification.
 */
package com.valrimex.flash.ui.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.uk.rushorm.core.RushCore
import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.Constant
import com.valrimex.flash.constants.Constant.onMessage
import com.valrimex.flash.constants.CAMERA_REQ
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.constants.MAX_TIME
import com.valrimex.flash.constants.MSWIPE_SUCCESS_CODE
import com.valrimex.flash.constants.REQUEST_CODE_PERMISSION
import com.valrimex.flash.data.InitiatePayment
import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.data.PaymentStatus
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.PaymentResponse
import com.valrimex.flash.models.SuccessPaymentLink
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.UpiQrDetails
import com.valrimex.flash.presenter.ActivityToFragment
import com.valrimex.flash.presenter.FragmentToActivity
import com.valrimex.flash.presenter.MswipePaymentPresenter
import com.valrimex.flash.presenter.presenter_view.PaymentView
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.PaymentModeType
import com.valrimex.flash.type.PaymentType
import com.valrimex.flash.type.StatusType
import com.valrimex.flash.type.TaskStatus
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.ui.fragments.BottomSheetPaymentMobileFragment
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.formatNumbersAsCode
import com.valrimex.flash.util.makeLinks
import com.valrimex.flash.util.notification
import com.valrimex.flash.util.roundOff

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_payment.*

class PaymentActivity : BaseActivity(), View.OnClickListener, FragmentToActivity, PaymentView {

    // Tag passed to every Log call in this screen.
    val TAG = PaymentActivity::class.java.simpleName

    // Stays null when the launching Intent carries no "item" extra.
    private var items: ArrayList<Item>? = null

    // The task being paid for. Most handlers force-unwrap it, so they expect the "taskItem" extra
    // to have been present.
    private var itemTasks: TaskItem? = null
    // Forwarded to every next screen and saved on the TaskItem row. When true, initViews hides the
    // payment link section.
    private var partialDelivery: Boolean? = false
    // Set by initDagger in onCreate. Listeners that use it are only registered earlier, and they
    // only run later, on user action.
    @Inject
    lateinit var mswipePresenter: MswipePaymentPresenter
    var activityToFragment: ActivityToFragment? = null
    // Holds the number the payment link was last sent to, as reported to onPyamentLinkSuccess.
    private var mobileNumber: String? = null
    private var amount: String? = null
    // True for the rbMswipe option and false for rbMosambee. The card button only starts a payment
    // when it is true, and it is forwarded as "typeOfPayment".
    var mSwipe = true
    private var packageId: String? = null

    // Falls back to 0 when the Intent has no "tripId" extra.
    private var tripId: Int? = 0
    // When true, onBackPressed shows a toast instead of leaving. Each startTimer tick sets it, and
    // retryPayment clears it.
    private var onBack = false
    private var paymentId: String? = null
    // Set true only by the cash button. showCompleteTaskActivity forwards it as the "paidByCash"
    // extra.
    private var onBackPressed: Boolean? = false
    // Chosen just before showCompleteTaskActivity. Cash uses the task's own type; the other paths
    // use CHEQUE, QR_CODE, CAD or PREPAID.
    private var paymentType: String? = null
    // Reloaded from the local database on every onResume. A non-null value locks the payment
    // options and is required by both verification calls.
    private var paymentStatus: PaymentStatus? = null

    // checkPermissions reads this array by index 0 to 5, so adding or removing an entry means
    // changing that check too.
    private val mPermission = arrayOf(READ_PHONE_STATE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            ACCESS_NETWORK_STATE,
            BLUETOOTH,
            BLUETOOTH_ADMIN
    )


    // Handles FIREBASE_MSG local broadcasts while the screen is started. It notifies for every
    // message but acts only when the "data" extra equals this task's shipmentId.
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "message received")
            // The notification is posted before the extras and shipment checks, so messages for
            // other shipments still notify.
            notification(this@PaymentActivity, intent.getStringExtra("title"), intent.getStringExtra("data"))
            if (intent.extras != null) {
                //check whether shipment id in the broadcast is the same as the shipment id in task
                if (itemTasks?.shipmentId == intent.getStringExtra("data")) {
                    // The title picks the outcome: QR_SUCCESS opens the success dialog as a QR
                    // payment, QR_FAILED shows a failure message, and any other title verifies the
                    // payment through the presenter.
                    if (intent.getStringExtra("title") == TaskStatus.QR_SUCCESS.name) {
                        message(context.getString(R.string.payment_successful), true)
                    } else if (intent.getStringExtra("title") == TaskStatus.QR_FAILED.name) {
                        onMessage(this@PaymentActivity, context.getString(R.string.payment_fail))
                    } else {
                        //verify payment success by calling api
                        showProgress()
                        // All four arguments are force-unwrapped, so this branch expects the task,
                        // the amount, a PaymentStatus loaded by onResume and partialDelivery to be
                        // set.
                        mswipePresenter.verifyTrxByOrderId(itemTasks!!, amount!!, paymentStatus!!, partialDelivery!!)
                    }
                }
            }
        }
    }

    /**
     * What this function do is: if we need to disable back button or not even on system back button
     * */
    fun setOnBack(bool: Boolean) {
        // startTimer sets this on every countdown tick and retryPayment resets it, so back
        // navigation stays blocked while a status check is pending.
        this.onBack = bool
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // The extras must be read before initViews, because initViews force-unwraps amount and
        // builds the order label from itemTasks. Without extras, amount stays null and initViews
        // throws.
        if (intent.extras != null) {
            itemTasks = intent.getSerializableExtra("taskItem") as TaskItem
            tripId = intent.getIntExtra("tripId", 0)
            partialDelivery = intent?.getBooleanExtra("partialDelivery", false)
            amount = intent?.getStringExtra("amount")
            packageId = intent?.getStringExtra("packageId")
            if (intent.getSerializableExtra("item") != null) {
                items = intent?.getSerializableExtra("item") as ArrayList<Item>
            }
        }

        // initViews only registers listeners that touch mswipePresenter, and those cannot fire
        // before initDagger injects it on the next line.
        initViews()
        initDagger()
        checkPermissions()
    }

    private fun initDagger() {
        DaggerActivityComponent.builder()
                .networkComponent((application as FlashApplication).networkComponent).build()
                .inject(this)
        // Registers this screen as the presenter's view. onDestroy detaches it again.
        mswipePresenter.onAttachView(this, this)
    }

    private fun initViews() {
        ivBack.setOnClickListener(this)
        payByCredit.setOnClickListener(this)
        payByCash.setOnClickListener(this)
        payByCheque.setOnClickListener(this)
        txSendPaymentLink.setOnClickListener(this)
        btn_payment_status_link.setOnClickListener(this)
        payByUpi.setOnClickListener(this)

        //Set Views for tvView, orderId and the amount to be collected
        tvViewText.text = getString(R.string.pay_using)
        val enablePackaging = PreferenceHelper.enablePackaging
        // This local copy comes from the task and shadows the packageId field, which came from the
        // Intent. The order label always uses the task's value.
        val packageId = itemTasks?.packageId
        // The package id is shown only when packaging is enabled and the task's id is non-empty.
        // For example, with packaging on and an id of "", the referenceId is shown instead.
        if (enablePackaging && packageId != null && packageId.isNotEmpty()) {
            tvOrderId.text = "${getString(R.string.order_id)}${itemTasks?.packageId}"
        } else {
            tvOrderId.text = "${getString(R.string.order_id)}${itemTasks?.referenceId}"
        }
        // Parses the amount string and shows the value returned by roundOff.
        tvAmountToBeCollected.text = roundOff(amount!!.toDouble()).toString()

        // Partial deliveries cannot be paid by link, so that section is hidden but keeps its
        // layout space.
        if (partialDelivery!!) {
            inl_payment_link.visibility = View.INVISIBLE
        }

        //On Button Status Retry clicked
        btn_payment_status.setOnClickListener(this)

        //show the action matching the selected payment option
        rgPaymentOptions.setOnCheckedChangeListener { _, i ->
            when (i) {
                // Each branch shows one action view and hides the others. Only the credit/debit
                // branch also reveals the card terminal choice in rgPaymentCardOptions.
                R.id.rbPayViaCash -> {
                    payByCash.visibility = View.VISIBLE
                    payByCheque.visibility = View.GONE
                    payByCredit.visibility = View.GONE
                    rgPaymentCardOptions.visibility = View.GONE
                    payByUpi.visibility = View.GONE
                }
                R.id.rbPayViaCheque -> {
                    payByCheque.visibility = View.VISIBLE
                    payByCash.visibility = View.GONE
                    payByCredit.visibility = View.GONE
                    rgPaymentCardOptions.visibility = View.GONE
                    payByUpi.visibility = View.GONE
                }
                R.id.rbPayViaCreditDebit -> {
                    rgPaymentCardOptions.visibility = View.VISIBLE
                    payByCash.visibility = View.GONE
                    payByCheque.visibility = View.GONE
                    payByCredit.visibility = View.VISIBLE
                    payByUpi.visibility = View.GONE
                }
                R.id.rbPayViaUpi -> {
                    payByCash.visibility = View.GONE
                    payByCheque.visibility = View.GONE
                    payByCredit.visibility = View.GONE
                    rgPaymentCardOptions.visibility = View.GONE
                    payByUpi.visibility = View.VISIBLE
                }
            }
        }

        //default is mswipe terminal
        mSwipe = true

        // Only flips mSwipe. Choosing rbMosambee makes the card button do nothing in onClick.
        rgPaymentCardOptions.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rbMswipe -> {
                    mSwipe = true
                }
                R.id.rbMosambee -> {
                    mSwipe = false
                }
            }
        }

        //enable only the payment modes allowed for this task
        getNotAllowedPaymentModes()

        // makeLinks receives the "Resend" text with a listener. A tap logs RESEND_PAYMENT_LINK and
        // reopens the same bottom sheet as txSendPaymentLink.
        val txView = findViewById<TextView>(R.id.tvResend)
        txView.makeLinks(Pair("Resend", View.OnClickListener {
            mswipePresenter.logEvents(this, LogType.RESEND_PAYMENT_LINK.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)
            //show Bottom sheet Payment Link Dialog
            showBottomsheetPaymentLinkDialog()
        }))
    }

    // Status "SUCCESS" switches the section to its sent state with resend and status-check
    // controls. Any other status shows the failure text and keeps the send button visible, so the
    // user can try again. Progress is hidden either way.
    override fun onPyamentLinkSuccess(paymentLink: SuccessPaymentLink, mobile: String) {
        this.mobileNumber = mobile
        if (paymentLink.status == "SUCCESS") {
            tvViewText.text = String.format(String.format(getString(R.string.sent_to_mobile), formatNumbersAsCode(mobile)))
            txStatusSuccess.visibility = View.VISIBLE
            tvResend.visibility = View.VISIBLE
            txSendPaymentLink.visibility = View.GONE
            btn_payment_status_link.visibility = View.VISIBLE
        } else {
            txSendPaymentLink.text = getString(R.string.status_fail)
            txStatusFail.visibility = View.VISIBLE
            txSendPaymentLink.visibility = View.VISIBLE
            tvViewText.visibility = View.GONE
            tvResend.visibility = View.GONE
            txStatusSuccess.visibility = View.GONE
            txSendPaymentLink.visibility = View.VISIBLE

        }
        hideProgress()
    }

    // Runs on first display and each time the user returns, for example from CreditSaleActivity or
    // UpiQrActivity, so a payment stored meanwhile relocks the options.
    override fun onResume() {
        super.onResume()
        paymentStatus = RushSearch().findSingle(PaymentStatus::class.java)
        Log.d(TAG, paymentStatus.toString())

        // A pending payment disables every child of rgPaymentOptions, greys the card button and
        // offers the status retry button.
        if (paymentStatus != null) {
            btn_payment_status.visibility = View.VISIBLE
            payByCredit.setBackgroundResource(R.drawable.gray_button)
            for (i in 0 until rgPaymentOptions.childCount) {
                val view = rgPaymentOptions.getChildAt(i)
                view.isEnabled = false
            }
        }
        //when the upi retry count is between 1 and 2, disable the other payment modes
        val retryCount = PreferenceHelper.upi_retry_count

        // Allowed modes are re-applied only when nothing is pending and the UPI retry count is
        // outside 1..2. For example, a count of 0 or 3 with no status re-applies them. A count of
        // 1 disables cash, cheque, card and the link but leaves the UPI radio as it was.
        if (paymentStatus == null && (1 > retryCount || 2 < retryCount)) {
            getNotAllowedPaymentModes()
        } else {
            rbPayViaCash.isEnabled = false
            rbPayViaCheque.isEnabled = false
            rbPayViaCreditDebit.isEnabled = false
            txSendPaymentLink.isEnabled = false
            txSendPaymentLink.setBackgroundResource(R.drawable.gray_button)
        }
    }

    // Blocks system back and the toolbar back icon alike, since ivBack routes through here.
    override fun onBackPressed() {
        if (!onBack) {
            super.onBackPressed()
        } else {
            Constant.showToast(this, resources.getString(R.string.cannot_go_back_message))
        }
    }

    // Every branch first logs its event type, mostly with the task's referenceId and shipmentId,
    // and then acts.
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ivBack -> {
                mswipePresenter.logEvents(this, LogType.BACK.name, null, null, PaymentActivity::class.java.name)
                onBackPressed()
            }

            // The card payment starts only for the rbMswipe terminal. Resetting
            // payment_retry_count to 0 gives the status button a fresh budget of four checks.
            R.id.payByCredit -> {
                if (mSwipe) {
                    mswipePresenter.logEvents(this, LogType.PAYMENT_CARD.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)

                    showProgress()
                    //initiate the card payment
                    mswipePresenter.paymentInitiated(itemTasks!!, amount!!.toDouble())
                    PreferenceHelper.payment_retry_count = 0
                }
            }

            // Cash calls no presenter method. It keeps the task's payment type, flags paidByCash
            // and goes straight to completion.
            R.id.payByCash -> {
                mswipePresenter.logEvents(this, LogType.PAYMENT_CASH.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)
                paymentType = itemTasks!!.paymentType
                onBackPressed = true
                showCompleteTaskActivity()
            }

            // Cheque also completes at once, with paymentType CHEQUE and paidByCash left false.
            R.id.payByCheque -> {
                mswipePresenter.logEvents(this, LogType.PAYMENT_CHEQUE.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)
                paymentType = PaymentType.CHEQUE.name
                showCompleteTaskActivity()
            }

            R.id.payByUpi -> {
                mswipePresenter.logEvents(this, LogType.PAYMENT_UPI.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)
                showProgress()
                // toString on the nullable ids turns a null into the text "null" rather than
                // throwing. amount is still force-unwrapped.
                mswipePresenter.generateUpiQrCode(itemTasks?.taskId.toString(), itemTasks?.shipmentId.toString(), amount!!)
            }

            R.id.txSendPaymentLink -> {
                mswipePresenter.logEvents(this, LogType.SEND_PAYMENT_LINK.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)
                //show Bottom sheet Payment Link Dialog
                showBottomsheetPaymentLinkDialog()
            }
            // At most four verification calls are made. With a counter of 3, the tap raises it to
            // 4 and sends a request; later taps only log. The counter is also read by startTimer's
            // onFinish.
            R.id.btn_payment_status -> {
                mswipePresenter.logEvents(this, LogType.PAYMENT_STATUS_CHECK.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)

                //call payment status api
                if (PreferenceHelper.payment_retry_count < 4) {
                    PreferenceHelper.payment_retry_count++
                    showProgress()
                    mswipePresenter.verifyTrxByOrderId(itemTasks!!, amount!!, paymentStatus!!, partialDelivery!!)
                }
            }
            R.id.btn_payment_status_link -> {
                mswipePresenter.logEvents(this, LogType.CHECK_PAYMENT_STATUS.name, itemTasks!!.referenceId, itemTasks!!.shipmentId)
                showProgress()
                // Asks for the payment link status by shipmentId and taskId. The other two
                // InitiatePayment fields are passed as null.
                mswipePresenter.checkPaymentStatus(InitiatePayment(itemTasks?.shipmentId, itemTasks?.taskId!!.toString(), null, null))
            }
        }
    }

    // Undoes the lock applied by onResume and startTimer. It also deletes the stored
    // PaymentStatus, so the next onResume does not lock the options again.
    private fun retryPayment() {
        btn_payment_status.visibility = View.GONE
        payByCredit?.setBackgroundResource(R.drawable.circle_green)

        onBack = false

        for (i in 0 until rgPaymentOptions.childCount) {
            val view = rgPaymentOptions.getChildAt(i)
            view.isEnabled = true
        }
        clearPaymentDatabase()
    }

    /**
     * This function marks the task's payment (card or QR) as completed
     * and opens the complete task screen
     * **/
    private fun setCardAtDelivery(paidByQR: Boolean) {
        //change status to payment completed
        val item: TaskItem = RushSearch().whereEqual("taskId", itemTasks?.taskId!!.toString()).findSingle(TaskItem::class.java)
        // Looks up the local row by the taskId string. Assigning the result to a non-null TaskItem
        // throws if no row matches.
        item.status = TaskStatus.PAYMENT_COMPLETED.name
        // A null partialDelivery is saved as false.
        item.partialDelivered = partialDelivery ?: false
        item.save()

        // The success dialog passes true for QR payments (push receiver and onQrSuccess) and false
        // from onPaymentComplete.
        if (paidByQR) {
            paymentType = PaymentType.QR_CODE.name
        } else {
            paymentType = PaymentType.CAD.name
        }
        showCompleteTaskActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with onAttachView in initDagger, so the presenter stops calling back into a
        // destroyed screen.
        mswipePresenter.onDetachView()
    }

    // A SUCCESS status means the UPI payment already went through, so the completion dialog opens.
    // Any other status shows the QR image in UpiQrActivity, which opens on top of this screen.
    override fun onQrSuccess(upiQrDetails: UpiQrDetails) {
        hideProgress()
        if (upiQrDetails.status == StatusType.SUCCESS.name) {
            message(resources.getString(R.string.payment_successful), true)
        } else {
            showUpiQrActivity(upiQrDetails.qrImage)
        }
    }

    // Clears the stored PaymentStatus before the dialog, so coming back here does not relock the
    // options. The payment is then completed as a card payment.
    override fun onPaymentComplete() {
        hideProgress()
        clearPaymentDatabase()
        message(resources.getString(R.string.payment_successful), false)
    }

    override fun onFailure(throwable: Throwable?) {
        hideProgress()
        // With a null throwable, only the progress indicator is hidden.
        if (throwable == null) return
        processError(throwable)
    }

    override fun onInitiateSuccess(paymentResponse: PaymentResponse, type: String) {
        hideProgress()
        //update the payment status in local db
        val item: TaskItem = RushSearch().whereEqual("taskId", itemTasks!!.taskId).findSingle(TaskItem::class.java)
        item.status = TaskStatus.PAYMENT_INITIATED.name
        item.save()

        paymentId = paymentResponse.paymentId

        // Only the "mSwipe" type opens CreditSaleActivity. Any other type only stores the status
        // and the paymentId.
        if (type == "mSwipe") {
            takeMeToMSwipePaymentActivity(paymentResponse)
        }


    }

    override fun onPaymentStatusFetched(partialAmount: PartialAmount) {
        hideProgress()
        // Only an exact 0.0 left to collect completes the task as PREPAID. For example, 50.0 just
        // hides progress and leaves the screen as it is.
        if (partialAmount.amountToBeCollected == 0.0) {
            //update in the local db as Payment Completed
            val item: TaskItem = RushSearch().whereEqual("taskId", itemTasks?.taskId!!.toString()).findSingle(TaskItem::class.java)
            item.status = TaskStatus.PAYMENT_COMPLETED.name
            item.paymentType = TaskType.PREPAID.name
            item.partialDelivered = partialDelivery ?: false
            item.save()

            paymentType = TaskType.PREPAID.name
            showCompleteTaskActivity()
        }
    }

    // Shared exit for every payment path. finish removes this screen, so back from
    // CompleteTaskActivity does not return here.
    private fun showCompleteTaskActivity() {
        val intent = Intent(this, CompleteTaskActivity::class.java)
        intent.putExtra("taskId", itemTasks!!.taskId!!)
        intent.putExtra("tripId", tripId)
        intent.putExtra("partialDelivery", partialDelivery)
        intent.putExtra("paymentType", paymentType)
        intent.putExtra("amount", amount)
        intent.putExtra("packageId", packageId)
        intent.putExtra("paidByCash", onBackPressed)
        startActivity(intent)
        finish()
    }

    // Started for a result with MSWIPE_SUCCESS_CODE. onActivityResult completes the task as CAD
    // when RESULT_OK comes back.
    private fun takeMeToMSwipePaymentActivity(paymentResponse: PaymentResponse) {
        val intent = Intent(this, CreditSaleActivity::class.java)
        intent.putExtra("typeOfPayment", mSwipe)
        intent.putExtra("taskItem", itemTasks)
        intent.putExtra("paymentResponse", paymentResponse)
        intent.putExtra("partialDelivery", partialDelivery)
        intent.putExtra("amount", amount)
        intent.putExtra("packageId", packageId)
        startActivityForResult(intent, MSWIPE_SUCCESS_CODE)
    }

    /**
     * This function called bottom sheet for sending payment link by sending to customers phone number
     **/
    private fun showBottomsheetPaymentLinkDialog() {
        val bottomSheetFragment = BottomSheetPaymentMobileFragment()
        val bundle = Bundle()
        bundle.putSerializable("taskItem", itemTasks)
        bottomSheetFragment.arguments = bundle
        // Not cancelable, so the sheet can only close through its own controls.
        bottomSheetFragment.isCancelable = false
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    // Started without finish, so this screen stays underneath the QR screen.
    private fun showUpiQrActivity(qrImage: String?) {
        val intent = Intent(this, UpiQrActivity::class.java)
        intent.putExtra("taskId", itemTasks!!.taskId!!)
        intent.putExtra("tripId", tripId)
        intent.putExtra("partialDelivery", partialDelivery)
        intent.putExtra("amount", amount)
        intent.putExtra("uiqr", qrImage)
        intent.putExtra("packageId", packageId)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for MSWIPE_SUCCESS_CODE moves on. A cancelled card screen or any other
        // request code leaves this screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MSWIPE_SUCCESS_CODE) {
                paymentType = PaymentType.CAD.name
                showCompleteTaskActivity()

            }
        }
    }

    // If any one of the six permissions is missing, all six are requested together under
    // REQUEST_CODE_PERMISSION.
    private fun checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, mPermission[0]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, mPermission[1]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, mPermission[2]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, mPermission[3]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, mPermission[4]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, mPermission[5]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            CAMERA_REQ -> {
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED
                        && grantResults[5] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so push messages are only handled while the
        // screen is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver,
                IntentFilter(FIREBASE_MSG)
        )
    }

    override fun onConnectivityListner(isNetworkAvailable: Boolean) {
        // The snack bar shows the connectivity state on the root layout view.
        showSnackBar(isNetworkAvailable, layout)
    }

    // Runs for MAX_TIME seconds and ticks every 100 ms. The display uses whole seconds by integer
    // division, so 4950 ms remaining shows "4".
    override fun startTimer() {
        //lock back navigation and show a countdown until the payment status can be checked
        object : CountDownTimer(MAX_TIME * 1000L, 100) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick re-applies the back lock and hides the status button, so no status
                // check can be started during the countdown.
                setOnBack(true)
                btn_payment_status.visibility = View.GONE
                countDownTimer.visibility = View.VISIBLE
                txt_wait.visibility = View.VISIBLE
                countDownTimer.text = (millisUntilFinished / 1000).toString()
            }

            /**
             * When the countdown ends, a counter under 4 offers the status button again. At 4 or
             * more, the options are reset through retryPayment and the user is asked to start
             * over.
             */
            override fun onFinish() {

                countDownTimer.visibility = View.GONE
                txt_wait.visibility = View.GONE
                //if retry count is less then 4
                if (PreferenceHelper.payment_retry_count < 4) {
                    btn_payment_status.visibility = View.VISIBLE
                } else {
                    //otherwise reset the payment options and clear the stored payment data
                    retryPayment()
                    onMessage(this@PaymentActivity, resources.getString(R.string.please_reinitiate_transaction))
                }
            }
        }.start()
    }

    // These three overrides forward presenter requests to BaseActivity's progress helpers and
    // Constant's message helper.
    override fun onHideProgress() {
        hideProgress()
    }

    override fun onShowProgress() {
        showProgress()
    }

    override fun onShowMessage(msg: String) {
        onMessage(this, msg)
    }

    /**Dialog with the payment result; on confirmation marks the payment completed**/
    private fun message(msg: String, paidByQR: Boolean) {
        // The dialog cannot be dismissed without pressing OK, and OK always marks the payment
        // completed and leaves the screen.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, id ->
                    // continue with next button click.
                    setCardAtDelivery(paidByQR)
                }

        //Creating dialog box
        val alert = builder.create()
        alert.show()
    }

    /**Database operation payment**/
    private fun clearPaymentDatabase() {
        // Deletes the single stored PaymentStatus row, the same row onResume loads.
        RushCore.getInstance().delete(RushSearch().findSingle(PaymentStatus::class.java))
    }

    /**enable only the payment modes the task allows**/
    private fun getNotAllowedPaymentModes() {
        // Prepaid tasks skip this entirely and keep the current control states.
        if (itemTasks?.paymentType != TaskType.PREPAID.name) {
            // A null allowPaymentMode list throws here. An empty list leaves every control
            // unchanged.
            val paymentModes = itemTasks?.allowPaymentMode!!.toMutableList()
            if (paymentModes.isNotEmpty()) {
                // The disallowed modes are every listed mode minus the allowed ones. For example,
                // if COD and QR_CODE are allowed, only the cash and UPI radios stay enabled and
                // the link button turns grey.
                val allModes = PaymentModeType.toStringList().toMutableList()
                allModes.removeAll(paymentModes)
                if (allModes.isNotEmpty()) {
                    rbPayViaCash.isEnabled = !allModes.contains(PaymentModeType.COD.name)
                    rbPayViaCheque.isEnabled = !allModes.contains(PaymentModeType.CHEQUE.name)
                    rbPayViaCreditDebit.isEnabled = !allModes.contains(PaymentModeType.CAD.name)
                    if (allModes.contains(PaymentModeType.PAYMENT_LINK.name)) {
                        txSendPaymentLink.isEnabled = false
                        txSendPaymentLink.setBackgroundResource(R.drawable.gray_button)
                    } else {
                        txSendPaymentLink.isEnabled = true
                        txSendPaymentLink.setBackgroundResource(R.drawable.circle_button_green)
                    }
                    rbPayViaUpi.isEnabled = !allModes.contains(PaymentModeType.QR_CODE.name)
                } else {
                    rbPayViaCash.isEnabled = true
                    rbPayViaCheque.isEnabled = true
                    rbPayViaCreditDebit.isEnabled = true
                    txSendPaymentLink.isEnabled = true
                    txSendPaymentLink.setBackgroundResource(R.drawable.circle_button_green)
                    rbPayViaUpi.isEnabled = true
                }
            }
        }
    }
}
