/*
 * Contract for the transaction presenter: attach the view, then report a finished payment through
 * paymentComplete.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.presenter.presenter_view.TransactionView

interface TransactionPresenter {
    fun onAttachView(context: Context, view: TransactionView)
    fun onDetachView()
    fun paymentComplete(paymentComplete: PaymentComplete)
}
