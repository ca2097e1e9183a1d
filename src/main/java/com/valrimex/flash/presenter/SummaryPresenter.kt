/*
 * Contract for the summary screen: after the view is attached, fetch tasks grouped by status and
 * the cash-in-hand figure.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.SummaryView

interface SummaryPresenter {
    fun onAttachView(context: Context, view: SummaryView)
    fun onDetachView()
    fun getTasksByStatus()
    fun getCashInHand()
}
