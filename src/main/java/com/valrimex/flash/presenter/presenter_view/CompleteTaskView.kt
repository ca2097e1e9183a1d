/*
 * Reports task completion with a Double amount, a finished signature upload, or a non-null
 * failure.
 */
package com.valrimex.flash.presenter.presenter_view

interface CompleteTaskView {
    fun onFailure(t: Throwable)
    fun onSuccessCompleteTask(amount: Double)
    fun onSuccessSignatureUpload()
}
