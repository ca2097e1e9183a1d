/*
 * Reports a postponed task to the API and, on success, sums the incentive amounts in the response.
 * The total is passed to the view's ontaskCompleteSuccess on the main thread, and errors go to
 * onFailure. onAttachView must run first to set the view and the CompositeSubscription the request
 * joins, or the request is not started.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.PostponePresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PostponePresenterImpl(private val flashApiInteractor: FlashApiInteractor):PostponePresenter {
    override fun onAttachView(context: Context, view: CommonViews) {
        this.view = view
        this.compositeSubscription = CompositeSubscription()
    }

    private var view:CommonViews?=null
    private var compositeSubscription: CompositeSubscription?=null
    override fun onTaskPostponed(request: CompletePickupRequest) {
        compositeSubscription?.add(flashApiInteractor.
                taskPostponed(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // total incentive of the response, 0 when there is none
                    val incentiveAmount =it.incentiveDetails?.takeIf { it.isNotEmpty() }?.map {
                        // Each amount is converted to Double and added, so amounts 20 and 15.5
                        // give 35.5. The takeIf guard matters because reduce throws on an empty
                        // list.
                        it.amount.toDouble()}?.reduce { acc, d ->  acc + d }?: 0.0
                    view?.ontaskCompleteSuccess(incentiveAmount)
                },{
                    view?.onFailure(it)
                }))
    }
}
