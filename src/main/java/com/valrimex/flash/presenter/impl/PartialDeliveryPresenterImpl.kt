/*
 * Fetches a partial-delivery amount from the API and reads the selected items of a task from the
 * local RushOrm store. onAttachView must run first, because it stores the view and creates the
 * CompositeSubscription that getPartialAmount adds its request to. While that subscription is
 * null, the safe call skips the request entirely. onDetachView drops the view and unsubscribes, so
 * pending results no longer reach it, and results and errors arrive on the Android main thread.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import co.uk.rushorm.core.RushSearch
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.data.ReturnedProduct
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PartialPresenter
import com.valrimex.flash.presenter.presenter_view.PartialView
import com.valrimex.flash.util.saveAppEvents
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PartialDeliveryPresenterImpl(private val flashApiInteractor: FlashApiInteractor):PartialPresenter{
    private val TAG = PartialDeliveryPresenterImpl::class.java.simpleName
    private var compositeSubscription:CompositeSubscription?=null
    private var completeTaskView:PartialView?=null

    override fun onAttachView(context: Context, view: PartialView) {
        this.completeTaskView = view
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // Returns early when no view is attached, so detaching twice, or before any attach, does
        // nothing.
        if(completeTaskView==null){
            return
        }
        completeTaskView=null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun getPartialAmount(partialDeliveryAmountRequest: PartialDeliveryAmountRequest) {
        compositeSubscription?.add(flashApiInteractor.getPartialAmount(partialDeliveryAmountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({completeTaskView?.onSuccess(it)},{completeTaskView?.onFailure(it)}))
    }

    /**
     * Finds the stored TaskItem with the same taskId, then its child Item rows flagged selected,
     * and maps each to a ReturnedProduct built from quantity, product code, ucode, item id and
     * batch number. The result is empty when no child item is selected.
     */
    override fun getReturnedItems(taskItem: TaskItem): List<ReturnedProduct> {

        var taskItems =  arrayListOf<ReturnedProduct>()
        // The taskId is converted to Int and then to its string form before it is matched against
        // the stored column.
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

    /**
     * Only data is recorded, as the last of saveAppEvents's three optional values, and the other
     * two are passed as null.
     */
    override fun logEvents(context: Context, eventType: String, data: String?) {
        saveAppEvents(context,eventType,null,null,data)
    }

}
