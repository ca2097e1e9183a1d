/*
 * Receives UpiQrPresenterImpl's results: a new QR, a status check result, payment completion, and
 * one failure callback shared by all requests.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.data.UpiStatusRequest
import com.valrimex.flash.models.UpiQrDetails

interface UpiQrView {
    fun onSuccess(result: UpiQrDetails)
    fun onFailure(t: Throwable?)
    fun onCheckStatus(result: UpiStatusRequest)
    fun onPaymentComplete()
}
