/*
 * Contract for the payment presenter. After the view is attached, a payment is started for a task
 * and amount, and a UPI QR code can be made from an amount and order ids. The transaction is then
 * verified by pgOrderId or checked through an InitiatePayment.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.InitiatePayment
import com.valrimex.flash.data.PaymentStatus
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.presenter_view.PaymentView

interface MswipePaymentPresenter {
    fun onAttachView(context: Context, view: PaymentView)
    fun onDetachView()
    /**
     * The amount is a Double here but a String in generateUpiQrCode, so callers convert between
     * the two forms.
     */
    fun paymentInitiated(taskItem: TaskItem, amount: Double)
    fun generateUpiQrCode(amount: String, pgOrderId: String, orderId: String)
    fun verifyTrxByOrderId(
        taskItem: TaskItem,
        pgOrderId: String,
        status: PaymentStatus,
        checkInState: Boolean
    )

    fun checkPaymentStatus(payment: InitiatePayment)
    /**
     * desc, action and taskData default to null and may be left out.
     */
    fun logEvents(context: Context, type: String, desc: String? = null, action: String? = null, taskData: String? = null)

}
