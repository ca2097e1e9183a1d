/*
 * Reports a PartialAmount result, a completed task's Double amount or a failure, and switches the
 * scanner on or off.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.data.PartialAmount

interface CompletePickupView {
    fun onSuccess(result: PartialAmount)
    fun onSuccessCompleteTask(amount: Double)
    fun enableOrDisableScanner(enable: Boolean)
    fun onFailure(t: Throwable?)
}
