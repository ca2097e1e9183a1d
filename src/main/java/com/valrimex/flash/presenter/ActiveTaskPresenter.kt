/*
 * Contract for the active-task screen's presenter. The view is bound with onAttachView and
 * released with onDetachView. In between, it checks a payment's status, reports arrival at a
 * location with coordinates, accuracy and time, logs events, and tells whether a task's barcode is
 * null.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.InitiatePayment
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.presenter_view.ActiveTaskView

interface ActiveTaskPresenter {
    fun onAttachView(context: Context, view: ActiveTaskView)
    fun onDetachView()
    fun checkPaymentStatus(payment: InitiatePayment)
    fun arrivedAtLocation(
        sourceType: String,
        sourceTaskId: String,
        type: String,
        actionLatitude: Double,
        actionLongitude: Double,
        actionAccuracy: Double,
        actionTime: String
    )

    fun logEvents(context: Context, type: String, desc: String?)
    fun logEvents(context: Context, type: String, desc: String?, taskData: String?)
    fun isBarcodeNull(taskItem: TaskItem): Boolean
}
