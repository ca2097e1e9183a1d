/*
 * Contract for prioritizing pickups. Rows are counted and bound by position, check changes and
 * customer calls go by position, and onOFDClicked acts on the whole list.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.PickupPriorityTaskRow
import com.valrimex.flash.presenter.presenter_view.PrioritizePickupView

interface PrioritizePickupPresenter {
    fun onAttachView(context: Context, view: PrioritizePickupView)
    fun onDetachView()
    fun onCheckChanged(position: Int, isChecked: Boolean)
    /**
     * The row count is a read-only property here, not a getCount() method.
     */
    val count: Int
    fun onBindPriorityTaskRowView(position: Int, holder: PickupPriorityTaskRow)
    fun onOFDClicked()
    fun callCustomer(position: Int)
}
