/*
 * Contract for partial delivery. The presenter is bound to a PartialView, and it can ask for the
 * partial amount from a request and list a task's returned products. getReturnedItems answers
 * synchronously, while getPartialAmount returns Unit.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.data.ReturnedProduct
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.presenter_view.PartialView

interface PartialPresenter {
    fun onAttachView(context: Context, view: PartialView)
    fun onDetachView()
    fun getPartialAmount(request: PartialDeliveryAmountRequest)
    fun getReturnedItems(taskItem: TaskItem): List<ReturnedProduct>
    fun logEvents(context: Context, type: String, desc: String?)
}
