/*
 * Contract for an adhoc-pickup list: search and clearFilter change what is listed, while getCount
 * and onBindAdhocPickupRowView supply rows to the view by position.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.AdhocPickupRowView
import com.valrimex.flash.presenter.presenter_view.AdhocPickupView

interface AdhocPickupPresenter {
    fun onAttachView(context: Context, view: AdhocPickupView)
    fun onDetachView()
    fun search(value: String)
    fun onItemClicked(position: Int)
    fun getCount(): Int
    fun onBindAdhocPickupRowView(position: Int, view: AdhocPickupRowView)
    fun clearFilter()
}
