/*
 * Drives a partial-scan screen. It sends each scanned barcode with its shipment id to the API,
 * fetches a partial-delivery amount, logs app events and reads a task's selected items from the
 * local RushOrm store. Both network calls are added to the CompositeSubscription created in
 * onAttachView, so they start only between attach and detach. Scan and amount results go to
 * separate view callbacks, onSuccess and onAmountFetched, while both share onFailure, all on the
 * main thread. onDetachView nulls the view and unsubscribes everything still pending.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import co.uk.rushorm.core.RushSearch
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.data.PickupScanRequest
import com.valrimex.flash.data.ReturnedProduct
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PartialScanPresenter
import com.valrimex.flash.presenter.presenter_view.PartialScanView
import com.valrimex.flash.util.saveAppEvents
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PartialScanPresenterImpl(private val interactor: FlashApiInteractor) : PartialScanPresenter {
    private val TAG = PartialScanPresenterImpl::class.java.simpleName
    private var partialScanView: PartialScanView? = null
    private var compositeSubscription: CompositeSubscription? = null
    private val selectedList:ArrayList<Item> = arrayListOf()
    override fun onAttachView(context: Context, view: PartialScanView) {
        this.partialScanView = view
        this.compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // A detach with no attached view is ignored, so the subscription is only cleared once.
        if (partialScanView == null)
            return
        partialScanView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    /**
     * Each scan starts its own request and nothing cancels earlier ones, so several quick scans
     * can be in flight together, each reporting back separately.
     */
    override fun onItemScanned(shipmentId: String, barCode: String) {
        compositeSubscription?.add(
                interactor.scanMedicine(PickupScanRequest(shipmentId, barCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({partialScanView?.onSuccess(it)},{partialScanView?.onFailure(it)})
        )
    }



    /**
     * All three optional values go to saveAppEvents unchanged and in the same order.
     */
    override fun logEvents(context: Context, eventType: String, data: String?, data1: String?, data2: String?) {
        saveAppEvents(context,eventType,data,data1,data2)
    }

    /**
     * Success is routed to onAmountFetched rather than onSuccess, which keeps amount responses
     * apart from scan responses in the view.
     */
    override fun getPartialAmount(partialDeliveryAmountRequest: PartialDeliveryAmountRequest) {
        compositeSubscription?.add(interactor.getPartialAmount(partialDeliveryAmountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({partialScanView?.onAmountFetched(it)},{partialScanView?.onFailure(it)}))
    }

    /**
     * Looks up the TaskItem by its taskId, converted to Int and then to a string. Its child items
     * flagged selected are then each turned into one ReturnedProduct, giving an empty list when
     * none are selected.
     */
    override fun getReturnedItems(taskItem: TaskItem):List<ReturnedProduct> {
        var taskItems =  arrayListOf<ReturnedProduct>()
       val it = RushSearch().whereEqual("taskId",taskItem.taskId.toInt().toString()).findSingle(TaskItem::class.java)
        for (item in RushSearch().whereChildOf(TaskItem::class.java,"items",it.id)
                .and()
                .whereEqual("selected",true)
                .find(Item::class.java)){
            ReturnedProduct(item.quantity!!,item.productCode,item.ucode,item.itemId,item.batchNumber)
                    .let { taskItems.add(it) }
        }
        return taskItems
    }

}
