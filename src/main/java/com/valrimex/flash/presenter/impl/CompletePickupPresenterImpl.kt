/*
 * Completes pickup tasks and fetches partial-delivery amounts through FlashApiInteractor. Each
 * request runs on the io scheduler, and results are delivered to the attached CompletePickupView
 * on the main thread. Attaching creates the CompositeSubscription those requests join and
 * immediately sets the scanner from the stored enablePackaging preference; detaching cancels any
 * pending requests. getReturnedItems runs synchronously against the local RushORM store, turning
 * the task's selected Items into ReturnedProduct entries. logEvents hands events to saveAppEvents.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.data.CompleteTaskResponse
import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.data.ReturnedProduct
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.CompletePickupPresenter
import com.valrimex.flash.presenter.presenter_view.CompletePickupView
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.saveAppEvents

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class CompletePickupPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : CompletePickupPresenter{

    private val TAG = CompletePickupPresenterImpl::class.java.simpleName

    private var completeTaskView: CompletePickupView?= null
    private var compositeSubscription: CompositeSubscription ?= null

    override fun onAttachView(context: Context, view: CompletePickupView) {
        completeTaskView = view
        compositeSubscription = CompositeSubscription()
        // The scanner state is re-read from preferences on every attach, so a changed setting
        // takes effect the next time the view attaches.
        enableOrDisableScanner()
    }

    override fun onDetachView() {
        // A repeated detach returns early; unsubscribing stops callbacks from reaching a view that
        // has gone.
        if(completeTaskView == null) return
        completeTaskView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    private fun enableOrDisableScanner(){
        val enablePackaging = PreferenceHelper.enablePackaging
        completeTaskView?.enableOrDisableScanner(enablePackaging)
    }



    override fun completeTask(completeTask: CompletePickupRequest) {
        compositeSubscription?.add(
            flashApiInteractor.completePickupTask(completeTask)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: CompleteTaskResponse ->
                        // Total of all incentive amounts, or 0 when there are none
                        var amount = 0.0
                        // The guard avoids calling reduce on an empty list, which would throw; for
                        // example, incentive amounts 20 and 5 give 25.0.
                        if(!response.incentiveDetails.isNullOrEmpty()) amount = response.incentiveDetails!!.map { it.amount.toDouble() }.reduce{acc, value -> acc+value }
                        completeTaskView?.onSuccessCompleteTask(amount)},
                    {e: Throwable ->
                        completeTaskView?.onFailure(e)}
                )
        )
    }

    /**
     * On success the view receives the PartialAmount exactly as the interactor returned it.
     */
    override fun getPartialAmount(partialDeliveryAmountRequest: PartialDeliveryAmountRequest) {
        compositeSubscription?.add(
            flashApiInteractor.getPartialAmount(partialDeliveryAmountRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { amount: PartialAmount ->
                        completeTaskView?.onSuccess(amount)},
                    { e: Throwable ->
                        completeTaskView?.onFailure(e)})
        )
    }

    override fun getReturnedItems(taskItem: TaskItem): MutableList<ReturnedProduct> {
        var items = mutableListOf<ReturnedProduct>()
        // The stored row is re-read by taskId, which is converted to Int and then to String for
        // the query; a matching row must exist, because its id is used below.
        val task = RushSearch().whereEqual("taskId", taskItem.taskId.toInt().toString())
            .findSingle(TaskItem::class.java)

        val search = RushSearch()
        // The search covers only Items linked to this task through its items relation and marked
        // selected.
        search.whereChildOf(TaskItem::class.java, "items", task.id).and().whereEqual("selected", true)
            .find(Item::class.java)
            .forEach {
                // Every selected item must have a quantity, or this throws NullPointerException.
                val quantity = it.quantity!!
                val productCode = it.productCode
                val ucode = it.ucode
                val itemId = it.itemId
                val batchNumber = it.batchNumber
                items.add(ReturnedProduct(quantity, productCode, ucode, itemId, batchNumber))
            }

        // The list is empty when the task has no selected items.
        return items
    }
    override fun logEvents(context: Context, eventType: String, message: String?) {
        // The message is passed on as the additional detail and may be null.
        saveAppEvents(context, eventType, additionalDetail = message)
    }
}
