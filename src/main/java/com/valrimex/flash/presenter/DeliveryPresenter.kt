/*
 * Contract for the delivery presenter: attach the view, check fake calls by an Int code, report an
 * unfinished task and log events. No detach method is declared.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.UnfinisedTask
import com.valrimex.flash.presenter.presenter_view.CommonViews

interface DeliveryPresenter {
    fun onAttachView(context: Context, view: CommonViews)
    fun checkFakeCalls(intCheck: Int)
    fun onTaskUnfinished(unfinisedTask: UnfinisedTask)
    fun logEvents(context: Context, type: String, desc: String?, taskData: String?)
}
