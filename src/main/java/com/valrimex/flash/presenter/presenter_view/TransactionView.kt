/*
 * Receives TransactionPresenterImpl's outcome: onSuccess after marking payment complete succeeds,
 * onFailure with the error.
 */
package com.valrimex.flash.presenter.presenter_view

interface TransactionView {
    fun onSuccess()
    fun onFailure(t: Throwable?)
}
