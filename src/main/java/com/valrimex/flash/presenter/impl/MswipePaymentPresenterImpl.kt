/*
 * Runs the payment steps for a delivery task. Backend calls run on the IO scheduler and report to
 * the attached PaymentView on the main thread, and the card-reader controller is asked to verify a
 * transaction by reference number. onAttachView must run first: it creates the subscription
 * container and the controller, without which requests are dropped or the lateinit controller
 * throws. verifyTrxByOrderId stores the task, status and partial flag in fields that the inner
 * listener reads when the controller answers. On an "approved" answer, the listener builds a
 * PaymentComplete and passes it to markPaymentCompleted, and onDetachView cancels all pending
 * calls.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import android.util.Log

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.constants.Constant
import com.valrimex.flash.data.InitiatePayment
import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.data.PaymentStatus
import com.valrimex.flash.data.UpiRequest
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.payment.mswipe.MSGatewayConncetionObserver
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences
import com.valrimex.flash.presenter.MswipePaymentPresenter
import com.valrimex.flash.presenter.presenter_view.PaymentView
import com.valrimex.flash.type.PaymentType
import com.valrimex.flash.util.saveAppEvents
import com.valrimex.flash.util.PreferenceHelper
import com.mivanor.wisepad.sdk.MSWisepadController
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData
import com.mivanor.wisepad.sdk.data.MSDataStore
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MswipePaymentPresenterImpl(private val flashApiInteractor: FlashApiInteractor) :
    MswipePaymentPresenter {
    private val TAG: String =
        MswipePaymentPresenterImpl::class.java.getSimpleName()
    private var paymentView: PaymentView? = null
    private var compositeSubscription: CompositeSubscription? = null
    private var context: Context? = null
    /**
     * Set by verifyTrxByOrderId and read later by the response listener, so they describe
     * whichever verification was started last.
     */
    private var itemTasks: TaskItem? = null
    private var paymentStatus: PaymentStatus? = null
    private var partialDelivery: Boolean? = false
    /**
     * Holds the last invoice response from the controller; it is assigned inside the listener
     * before any read, so the lateinit is never read unset there.
     */
    lateinit var mCardSaleResponseData: InvoiceTransactionDetailsResponseData

    override fun onAttachView(context: Context, view: PaymentView) {
        paymentView = view
        // A fresh container per attach, because the previous one is unsubscribed on detach and
        // cannot take new subscriptions.
        compositeSubscription = CompositeSubscription()
        this.context = context

        // The gateway environment and network source are read from shared preferences at attach
        // time; verifyTrxByOrderId depends on this controller being set.
        msWisepadController = MSWisepadController.getSharedMSWisepadController(context,
            AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(),
            AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(),
            MSGatewayConncetionObserver())
    }

    override fun onDetachView() {
        // A second detach, or a detach without a view, returns here without touching the
        // subscriptions.
        if (paymentView == null) return
        paymentView = null

        // Unsubscribing stops pending requests from calling back into a view that is gone.
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun paymentInitiated(
        itemTask: TaskItem,
        amount: Double
    ) {
        // The task id is sent as a string and the gateway is tagged "mswipe" in the request body.
        val initiatePayment: InitiatePayment =
            InitiatePayment(itemTask.shipmentId, itemTask.taskId.toString(), amount, "mswipe")

        // While not attached, compositeSubscription is null and the request is never subscribed.
        compositeSubscription?.add(
            flashApiInteractor.initiatePayment(initiatePayment)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Action1 { data ->
                    paymentView!!.onInitiateSuccess(data,"mSwipe")
                }, Action1 { error ->
                    paymentView?.onFailure(error)
                })
        )

    }

    override fun checkPaymentStatus(initiatePayment: InitiatePayment) {
        compositeSubscription?.add(
            flashApiInteractor.getPaymentStatus(initiatePayment)?.subscribeOn(Schedulers.io())
                ?.observeOn(
                    AndroidSchedulers.mainThread()
                )
                ?.subscribe(Action1 { data ->
                    paymentView?.onPaymentStatusFetched(data)
                }, Action1 { error ->
                    paymentView?.onFailure(error)
                })
        )
    }

    override fun generateUpiQrCode(
        taskId: String,
        shipmentId: String,
        amount: String
    ) {
        // Only shipmentId and amount go in the request body; taskId is passed to the interactor
        // separately.
        compositeSubscription?.add(
            flashApiInteractor.generateUpiQrCode(taskId, UpiRequest(null, shipmentId, amount))?.subscribeOn(
                Schedulers.io()
            )
                ?.observeOn(
                    AndroidSchedulers.mainThread()
                )
                ?.subscribe(Action1 { data ->
                    paymentView?.onQrSuccess(data)
                }, Action1 { error ->
                    paymentView?.onFailure(error)
                })
        )
    }

    /**
     * Not part of the presenter interface; it is called from the listener once the controller
     * reports an approved payment.
     */
    fun markPaymentCompleted(paymentComplete: PaymentComplete) {
        compositeSubscription?.add(
            flashApiInteractor.markPaymentCompleted(paymentComplete)?.subscribeOn(Schedulers.io())
                ?.observeOn(
                    AndroidSchedulers.mainThread()
                )
                ?.subscribe(Action1 { data ->
                    paymentView?.onPaymentComplete()
                }, Action1 { error ->
                    paymentView?.onFailure(error)
                })
        )
    }

    lateinit var msWisepadController: MSWisepadController;

    /****
     * This method is used to verify the transaction by order id
     */
    override fun verifyTrxByOrderId(
        itemTask: TaskItem,
        amount: String,
        paymentStatus: PaymentStatus,
        isPartialDelivery: Boolean
    ) {
        this.itemTasks = itemTask
        this.paymentStatus = paymentStatus
        this.partialDelivery = isPartialDelivery

        try {
            // The network source is set on the controller class again before every verify, so a
            // preference change made since attach is picked up.
            MSWisepadController.setNetworkSource(AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource())
            if ((System.currentTimeMillis() - Constant.lastRequestTime) >= 2000) {
                msWisepadController.verifyTransactionStatus(
                    Constant.mSwipeClientCode, Constant.mSwipeTraxUserName,
                    Constant.mSwipeTraxPassword, paymentStatus.refNo,
                    MSWisepadControllerResponseListenerObserver()
                );
                // Progress is shown only when a request was really sent; onReponseData hides it.
                paymentView?.onShowProgress()
            }
            // Updated on every call, sent or skipped.
            Constant.lastRequestTime = System.currentTimeMillis()
        } catch (xx: Exception) {

            // Exceptions are only printed; the view gets no failure callback from this path.
            xx.printStackTrace()
        }

    }

    /**
     * Items marked selected are loaded from the local store, and each item's quantity is replaced
     * by its selectedQuantity on the loaded objects; nothing is saved here. Returns null for full
     * delivery.
     */
    private fun getReturnedItems(): List<Item>? {
        // partialDelivery starts as false and is only set from a non-null Boolean, so the !!
        // holds.
        if (partialDelivery!!) {
            val returnedItems: List<Item> = RushSearch().whereEqual("selected", true)
                .find(Item::class.java)
            for (item: Item in returnedItems) item.quantity = item.selectedQuantity
            return returnedItems
        }
        return null
    }

    override fun logEvents(
        context: Context,
        eventType: String,
        value1: String?,
        value2: String?,
        value3: String?
    ) {
        saveAppEvents(context, eventType, value1, value2, value3)
    }

    /**
     * Inner class so it can read the presenter's stored task, status and partial flag and call
     * markPaymentCompleted.
     */
    inner class MSWisepadControllerResponseListenerObserver :
        MSWisepadControllerResponseListener {
        override fun onReponseData(data: MSDataStore) {
            // Here data is mswipe transaction response object
            paymentView?.onHideProgress()
            // Responses of any other type only hide the progress indicator.
            if (data is InvoiceTransactionDetailsResponseData) {
                mCardSaleResponseData = data
                // On failure, the view restarts its timer and shows the controller's failure
                // reason.
                if (!mCardSaleResponseData.getResponseStatus()) {
                    Log.v("com.valrimex.flash", " FAILED " + mCardSaleResponseData.getResponseCode())
                    paymentView?.startTimer()
                    paymentView?.onShowMessage(mCardSaleResponseData.getResponseFailureReason())
                } else {
                    Log.v(
                        "com.valrimex.flash",
                        " SUCCESS " + mCardSaleResponseData.getResponseSuccessMessage()
                    )
                    // Combines the gateway's transaction details with the stored paymentId, task
                    // id and shipment id; it is used only if the payment is approved.
                    val paymentStatusTemp = PaymentStatus(
                        amount = mCardSaleResponseData.getAmount(),
                        paymentId = paymentStatus?.paymentId,
                        taskId = itemTasks?.taskId!!.toString(),
                        shipmentId = itemTasks?.shipmentId,
                        batchNo = mCardSaleResponseData.getBatchNo(),
                        refNo = mCardSaleResponseData.getReferenceNo(),
                        voucherNo = mCardSaleResponseData.getTransactionNo(),
                        authCode = mCardSaleResponseData.getAuthCode(),
                        rrNo = mCardSaleResponseData.getRRNO(),
                        invoiceNo = mCardSaleResponseData.getInvoiceNO(),
                        trxDate = mCardSaleResponseData.getTxnDate(),
                        responseStatus = mCardSaleResponseData.getResponseSuccessMessage(),
                        responseCode = mCardSaleResponseData.getResponseCode()
                    )

                    // Only the exact, case-sensitive message "approved" completes the payment; any
                    // other success message is logged and nothing more.
                    if (mCardSaleResponseData.getResponseSuccessMessage() == "approved") {
                        // The amount is the gateway's string parsed to Double, and the trip id
                        // comes from PreferenceHelper.
                        markPaymentCompleted(
                            PaymentComplete(
                                shipmentId = itemTasks!!.shipmentId,
                                taskId = itemTasks!!.taskId.toString(),
                                tripId = PreferenceHelper.tripId.toString(),
                                actualPaymentType = PaymentType.CAD.name,
                                actualAmountCollected = mCardSaleResponseData.getAmount()?.toDouble(),
                                partialDelivery = partialDelivery,
                                returnedItems = getReturnedItems(),
                                paymentStatus = paymentStatusTemp
                            )
                        )
                    }

                }

            }
        }

    }

}
