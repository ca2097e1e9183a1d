/*
 * Presenter contract for the UPI QR payment screen: attach a view with a context, request status
 * checks, completion, QR regeneration and event logging, then detach.
 */
package com.valrimex.flash.presenter

import android.content.Context

import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.presenter.presenter_view.UpiQrView

interface UpiQrPresenter {
    fun onAttachView(context: Context, fragmentView: UpiQrView)
    fun onDetachView()
    fun checkStatus(id: String)
    fun markPaymentCompleted(paymentComplete: PaymentComplete)
    fun reGenerateUpiQrCode(amount: String, id: String, upiId: String)
    /**
     * The three extra event parameters default to null, so callers may pass only the event type.
     */
    fun logEvents(context: Context, eventType: String, eventParam: String? = null, eventParam2: String? = null, eventParam3: String? = null)
}
