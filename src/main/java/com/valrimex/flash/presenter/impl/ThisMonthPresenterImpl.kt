/*
 * Fetches the payout details for a chosen month through the interactor on the IO scheduler and
 * delivers the earnings or the error to the attached view on the main thread. Each request joins a
 * CompositeSubscription created on attach and cancelled on detach. Call onAttachView before
 * fetchPayoutDetails, because the lateinit composite otherwise throws.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.data.PayoutRequest
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.ThisMonthPresenter
import com.valrimex.flash.presenter.presenter_view.ThisMonthView

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ThisMonthPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : ThisMonthPresenter {

    private var thisMonthView: ThisMonthView? = null
    lateinit var compositeSubscription: CompositeSubscription

    override fun onAttachView(context: Context, view: ThisMonthView) {
        thisMonthView = view
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // A second detach returns here, so the composite is not unsubscribed twice.
        thisMonthView ?: return
        thisMonthView = null
        // In RxJava 1, any subscription added to an unsubscribed composite is cancelled at once,
        // until the next attach creates a new composite.
        compositeSubscription.unsubscribe()
    }

    override fun fetchPayoutDetails(selectedMonth: String) {
        compositeSubscription.add(
                flashApiInteractor.getPayoutDetails(PayoutRequest(selectedMonth))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ earningList ->
                            thisMonthView?.onSuccess(earningList)
                        }, { error ->
                            thisMonthView?.onFailure(error)
                        })
        )
    }
}
