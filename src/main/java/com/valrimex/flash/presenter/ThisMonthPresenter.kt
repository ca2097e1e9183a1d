/*
 * Contract for this month's payouts, fetched by a year-month string, with view attach and detach.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.ThisMonthView

interface ThisMonthPresenter {
    fun fetchPayoutDetails(yearMonth: String)
    fun onAttachView(context: Context, view: ThisMonthView)
    fun onDetachView()
}
