/*
 * Sends a payment link for a task to a mobile number through the API, reports the outcome to a
 * CommonViews screen on the main thread, and records app events. onAttachView must come first,
 * since it sets the view and the CompositeSubscription the request is added to. Before that,
 * onSendPaymentLink starts nothing.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import com.valrimex.flash.data.PaymentLink
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.PaymentLinkPresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews
import com.valrimex.flash.util.saveAppEvents
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PaymentLinkPresenterImpl(private val flashApiInteractor: FlashApiInteractor):PaymentLinkPresenter {

    override fun onAttachView(context: Context, view: CommonViews) {
        this.commonViews = view
        this.compositeSubscription = CompositeSubscription()
    }

    private val TAG = CancelOrderPresenterImpl::class.java.simpleName
    private var commonViews: CommonViews?=null
    private var compositeSubscription: CompositeSubscription?=null

    /**
     * On success the API response goes to onPaymentSuccess and errors go to onFailure. Both
     * callbacks are skipped once the view is null.
     */
    override fun onSendPaymentLink(taskId: Int, mobileNumber: String) {
        compositeSubscription?.add(
                flashApiInteractor.sendPaymentLink(PaymentLink(taskId,mobileNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({commonViews?.onPaymentSuccess(it)},{commonViews?.onFailure(it)})
        )
    }

    /**
     * Passes the three optional values to saveAppEvents in the order received.
     */
    override fun logEvents(context: Context, eventType: String, data1: String?, data2: String?, data3: String?) {
        saveAppEvents(context,eventType,data1,data2,data3)
    }
}
