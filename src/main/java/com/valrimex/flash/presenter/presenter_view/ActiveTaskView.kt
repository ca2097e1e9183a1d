/*
 * Task screen callbacks: the MarkPresent result, a blocked-order message, failures and fetched
 * PartialAmount payment status.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.models.MarkPresent

interface ActiveTaskView {

    fun onSuccess(result: MarkPresent?)
    fun showBlockedOrderMessage()
    fun onFailure(t: Throwable?)
    fun onPaymentStatusFetched(response: PartialAmount?)

}
