/*
 * Sends a payment-completed notice through the injected interactor and reports the outcome to an
 * attached TransactionView. onAttachView must come first, because it creates the
 * CompositeSubscription that every request is added to. onDetachView unsubscribes that container,
 * so no callback reaches a detached view.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.TransactionPresenter
import com.valrimex.flash.presenter.presenter_view.TransactionView

import okhttp3.ResponseBody

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class TransactionPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : TransactionPresenter {
    private val TAG = TransactionPresenterImpl::class.java.simpleName
    private var transactionView: TransactionView? = null

    /**
     * Null before attach and after detach. Since paymentComplete uses a safe call on it, the
     * request expression is not evaluated at those times and no network call starts.
     */
    private var compositeSubscription: CompositeSubscription? = null
    private var context: Context? = null

    override fun onAttachView(context: Context, view: TransactionView) {
        this.context = context
        this.transactionView = view
        this.compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // A second detach, or a detach without an attach, returns here and leaves state untouched.
        if (this.transactionView == null)
            return
        this.transactionView = null
        if (compositeSubscription != null)
            compositeSubscription!!.unsubscribe()
        this.compositeSubscription = null;
    }

    override fun paymentComplete(paymentComplete: PaymentComplete) {
        // The request runs on the io scheduler and delivers on the Android main thread, so both
        // callbacks may touch the UI. The returned ResponseBody is ignored.
        compositeSubscription?.add(
                flashApiInteractor.markPaymentCompleted(paymentComplete).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(object : Action1<ResponseBody> {
                            override fun call(t: ResponseBody?) {
                                transactionView?.onSuccess()
                            }
                        }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        transactionView?.onFailure(t)
                    }
                })
        )
    }

}
