/*
 * Reports a task as unfinished and checks the call status for an id through the interactor,
 * passing results to an attached CommonViews. Requests run on the IO scheduler and deliver results
 * on the main thread. Each subscription goes into a composite that onAttachView creates, and
 * before that the composite is null and calls do nothing. The reply to the unfinished-task request
 * is reduced to a total incentive amount before it reaches the view.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import com.valrimex.flash.data.UnfinisedTask
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.DeliveryPresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews
import com.valrimex.flash.util.saveAppEvents
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeliveryPresenterImpl (private val flashApiInteractor: FlashApiInteractor) : DeliveryPresenter{

    private val TAG = CancelOrderPresenterImpl::class.java.simpleName
    private var commonViews: CommonViews?= null
    private var compositeSubscription: CompositeSubscription? = null

    override fun onAttachView(context: Context, view: CommonViews) {
        commonViews = view
        // Until this runs, the safe call on the null composite skips its argument, so
        // onTaskUnfinished and checkFakeCalls start no request.
        compositeSubscription = CompositeSubscription()
    }


    override fun onTaskUnfinished(unfinisedTask: UnfinisedTask) {
        compositeSubscription?.add(
                flashApiInteractor.taskUnfinished(unfinisedTask)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Total of all incentive amounts, 0.0 when there are none
                            val amount: Double = if(it.incentiveDetails != null && it.incentiveDetails!!.isNotEmpty()){
                                // The isNotEmpty guard is required because reduce throws on an
                                // empty list; for example, a single amount of 40 yields 40.0.
                                it.incentiveDetails!!.map {
                                    it.amount.toDouble()
                                }.reduce { acc, i ->
                                    acc + i
                                }
                            }else{
                                0.0
                            }
                            commonViews?.ontaskCompleteSuccess(amount)
                        },{
                            commonViews?.onFailure(it)
                        })
        )
    }

    override fun logEvents(context: Context, eventType: String, log1: String?, log2: String?) {
        saveAppEvents(context, eventType, log1, log2)
    }

    override fun checkFakeCalls(id: Int) {
        compositeSubscription?.add(
                flashApiInteractor.getActionOnCallStatus(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ callStatus ->
                            commonViews?.onCallFinish(callStatus)
                        },{
                            // Errors from the call-status request go to the same onFailure
                            // callback as errors from the unfinished-task request.
                            commonViews?.onFailure(it)
                        })
        )
    }
}
