/*
 * Contract for sending a payment link: taskId is an Int and phone a String. logEvents has no
 * defaults, so all five arguments are passed.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.CommonViews

interface PaymentLinkPresenter {

    fun onAttachView(context: Context,view: CommonViews)
    fun onSendPaymentLink(taskId:Int, phone: String)
    fun logEvents(context: Context, type: String, desc: String?, taskData: String?, action: String?)

}
