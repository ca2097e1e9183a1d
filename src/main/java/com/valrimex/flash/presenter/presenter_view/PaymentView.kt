/*
 * Payment screen callbacks: showing and hiding progress, completion, an error message, a
 * PaymentResponse plus mode string after initiation, a timer start, a UPI QR result and fetched
 * payment status.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.models.PaymentResponse
import com.valrimex.flash.models.UpiQrDetails

interface PaymentView {
    fun onShowProgress()
    fun onHideProgress()
    fun onPaymentComplete()
    fun onShowMessage(paymentError: String)
    fun onInitiateSuccess(checksum: PaymentResponse, mode: String)
    fun onFailure(t: Throwable?)
    fun startTimer()
    fun onQrSuccess(result: UpiQrDetails)
    fun onPaymentStatusFetched(response: PartialAmount)

}
