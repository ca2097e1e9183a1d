/*
 * Drives a UPI QR payment screen: it regenerates the QR code, checks payment status by order id
 * and marks the payment complete, each as an interactor request whose result goes to the attached
 * UpiQrView. Every request runs on the io scheduler, is observed on the main thread and is added
 * to one CompositeSubscription, so onDetachView cancels them all together. Errors from all three
 * requests go to the same onFailure callback, so that callback alone does not say which request
 * failed. Event logging is separate and does not depend on an attached view.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.data.UpiRequest
import com.valrimex.flash.data.UpiStatusRequest
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.UpiQrDetails
import com.valrimex.flash.presenter.UpiQrPresenter
import com.valrimex.flash.presenter.presenter_view.UpiQrView
import com.valrimex.flash.util.saveAppEvents

import okhttp3.ResponseBody

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UpiQrPresenterImpl(private val interactor: FlashApiInteractor) : UpiQrPresenter {

    private val TAG = UpiQrPresenterImpl::class.java.simpleName
    private var upiQrView: UpiQrView? = null
    /**
     * Created by onAttachView and nulled by onDetachView. While it is null, the safe calls below
     * skip building and starting the request.
     */
    private var compositeSubscription: CompositeSubscription? = null

    override fun onAttachView(context: Context, view: UpiQrView) {
        this.upiQrView = view
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // Guards against detaching twice, so the subscription is torn down at most once per
        // attach.
        if (upiQrView == null)
            return
        upiQrView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null

    }

    /**
     * taskId goes to the interactor directly, while shipmentId and amount go inside the UpiRequest
     * body, whose first argument is passed as null.
     */
    override fun reGenerateUpiQrCode(taskId: String, shipmentId: String, amount: String) {
        compositeSubscription?.add(
                interactor.reGenerateUpiQrCode(taskId, UpiRequest(null, shipmentId, amount))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<UpiQrDetails> {
                            override fun call(result: UpiQrDetails?) {
                                upiQrView?.onSuccess(result!!)
                            }
                        }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        upiQrView?.onFailure(t)
                    }
                })
        )
    }

    /**
     * Each call starts one independent status request. Repeated calls add more subscriptions to
     * the same container, and they stay there until detach.
     */
    override fun checkStatus(pgOrderId: String) {
        compositeSubscription?.add(
                interactor.checkUpiStatus(pgOrderId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<UpiStatusRequest> {
                            override fun call(result: UpiStatusRequest?) {
                                upiQrView?.onCheckStatus(result!!)
                            }
                        }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        upiQrView?.onFailure(t)
                    }
                })
        )

    }

    override fun markPaymentCompleted(paymentComplete: PaymentComplete) {
        compositeSubscription?.add(
                interactor.markPaymentCompleted(paymentComplete)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<ResponseBody> {
                            override fun call(t: ResponseBody?) {
                                upiQrView?.onPaymentComplete()
                            }
                        }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        upiQrView?.onFailure(t)
                    }
                })
        )
    }

    /**
     * Forwards straight to saveAppEvents with the context given here, since onAttachView keeps no
     * context in this class. Nothing is subscribed, so it works with or without a view.
     */
    override fun logEvents(context: Context, eventType: String, param1: String?, param2: String?, param3: String?) {
        saveAppEvents(context,eventType,param1,param2,param3)
    }
}
