/*
 * Sends an order-cancel request for the attached view and reports back either the summed incentive
 * amount or the error. onAttachView must be called first: it stores the view and creates the
 * CompositeSubscription that onTaskCancel adds its request to. Before attaching, or after
 * onDetachView, that subscription is null and onTaskCancel does nothing. Each request runs on the
 * io scheduler, and its result is handled on the Android main thread.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.data.CommonRequest
import com.valrimex.flash.data.CompleteTaskResponse
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.CancelOrderPresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class CancelOrderPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : CancelOrderPresenter{

    private val TAG: String = CancelOrderPresenterImpl::class.java.simpleName

    private var commonViews: CommonViews?= null
    private var compositeSubscription: CompositeSubscription ?= null

    override fun onAttachView(context: Context, view: CommonViews) {
        commonViews = view
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // Returning early makes a repeated detach harmless; unsubscribing cancels a request still
        // in flight, so no callback reaches a detached view.
        if(commonViews == null) return
        commonViews = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun onTaskCancel(commonRequest: CommonRequest) {
        compositeSubscription?.add(
                flashApiInteractor.orderCancelled(commonRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { response: CompleteTaskResponse ->
                                // Total of all incentive amounts, or 0 when there are none
                                var amount = 0.0
                                // The emptiness guard is needed because reduce throws on an empty
                                // list; for example, incentive amounts 10.5 and 4.5 give 15.0.
                                if(!response.incentiveDetails.isNullOrEmpty()) amount = response.incentiveDetails!!.map { it.amount.toDouble() }.reduce{acc, value -> acc+value }
                                commonViews?.ontaskCompleteSuccess(amount)},
                            {e ->
                                commonViews?.onFailure(e)}
                        )
        )
    }
}
