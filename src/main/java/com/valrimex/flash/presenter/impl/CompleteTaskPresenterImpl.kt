/*
 * Drives the task-completion screen by sending a completion request and a captured signature
 * upload through the interactor, then reporting each outcome to the attached view. Each request
 * runs on the IO scheduler and delivers its result on the Android main thread. Every subscription
 * is added to a composite that onAttachView creates and onDetachView cancels. Both the view and
 * the composite are nullable, so calls made before attach or after detach do nothing, and results
 * that arrive after detach are dropped.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import com.valrimex.flash.data.CompleteTaskRequest
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.CompleteTaskPresenter
import com.valrimex.flash.presenter.presenter_view.CompleteTaskView
import com.valrimex.flash.util.saveAppEvents
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class CompleteTaskPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : CompleteTaskPresenter{

    private val TAG = CompleteTaskPresenterImpl::class.java.simpleName
    private var completeTaskView:CompleteTaskView?= null
    private var compositeSubscription: CompositeSubscription? = null

    override fun onAttachView(context: Context, view: CompleteTaskView) {
        this.completeTaskView = view
        // This must run before completeTask or onSignatureCaptured: while the composite is null,
        // the safe call skips its argument, so no request is ever started.
        this.compositeSubscription = CompositeSubscription()

    }

    override fun onDetachView() {
        // Returning early when no view is attached makes a repeated detach a no-op.
        if (this.completeTaskView == null) {
            return
        }
        this.completeTaskView = null
        // Unsubscribing cancels in-flight requests so their callbacks no longer reach the released
        // view.
        this.compositeSubscription?.unsubscribe()
        this.compositeSubscription = null
    }

    override fun completeTask(completeTask: CompleteTaskRequest) {
        compositeSubscription?.add(
                flashApiInteractor.completeTask(completeTask)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Total of all incentive amounts, 0.0 when there are none
                            val amount: Double = if(it.incentiveDetails != null && it.incentiveDetails!!.isNotEmpty()) {
                                // The isNotEmpty guard is needed because reduce throws on an empty
                                // list; for example, amounts 10 and 2.5 sum to 12.5.
                                it.incentiveDetails!!.map {
                                    it.amount.toDouble()
                                }.reduce { acc, i ->
                                    acc + i
                                }
                            }else{
                                0.0
                            }
                            completeTaskView?.onSuccessCompleteTask(amount)
                        }, {
                            completeTaskView?.onFailure(it)
                        }))
    }

    override fun onSignatureCaptured(signature: MultipartBody.Part, taskId: RequestBody, shipmentId: RequestBody, tripId: RequestBody) {
        compositeSubscription?.add(
                flashApiInteractor.uploadSignature(signature, taskId, shipmentId, tripId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            completeTaskView?.onSuccessSignatureUpload()
                        }, {
                            completeTaskView?.onFailure(it)
                        })
        )
    }

    override fun logEvents(context:Context, eventType:String, log1:String?, log2:String?, log3:String?) {
        saveAppEvents(context, eventType, log1, log2, log3)
    }
}
