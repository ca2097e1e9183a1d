/*
 * Contract for cancelling a task: attach the view first, then pass the cancellation request to
 * onTaskCancel.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.CommonRequest
import com.valrimex.flash.presenter.presenter_view.CommonViews

interface CancelOrderPresenter {
    fun onAttachView(context: Context, view: CommonViews)
    fun onDetachView()
    fun onTaskCancel(cancelOrderRequest: CommonRequest)
}
