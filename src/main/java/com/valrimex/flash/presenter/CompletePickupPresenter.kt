/*
 * Contract for the complete-pickup presenter. After the view is attached, it can fetch a
 * partial-delivery amount, list a task's returned products and submit the completion request.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.data.ReturnedProduct
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.presenter_view.CompletePickupView

interface CompletePickupPresenter {
    fun onAttachView(context: Context, view: CompletePickupView)
    fun onDetachView()
    /**
     * Returns the list directly, while the other calls return Unit, so their outcome must reach
     * the caller another way.
     */
    fun getReturnedItems(taskItem: TaskItem): List<ReturnedProduct>
    fun getPartialAmount(request: PartialDeliveryAmountRequest)
    fun completeTask(request: CompletePickupRequest)
    fun logEvents(context: Context, type: String, desc: String?)
}
