/*
 * Callbacks shared across screens. Here onFailure takes a non-null Throwable, and task completion
 * carries a Double amount.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.CallStatus
import com.valrimex.flash.models.SuccessPaymentLink

interface CommonViews {
    fun onFailure(t: Throwable)
    fun onCallFinish(result: CallStatus)
    fun ontaskCompleteSuccess(amount: Double)
    fun onPaymentSuccess(result: SuccessPaymentLink)
}
