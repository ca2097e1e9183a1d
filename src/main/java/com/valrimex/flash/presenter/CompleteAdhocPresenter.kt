/*
 * Contract for completing an adhoc task by scanning. Each scan goes to onBarcodeScanned, and rows
 * are counted, bound and deleted by position. completeTask finishes the task, and sendIntent takes
 * an incoming Intent.
 */
package com.valrimex.flash.presenter

import android.content.Context
import android.content.Intent
import com.valrimex.flash.presenter.presenter_view.CompleteAdhocView
import com.valrimex.flash.presenter.presenter_view.ScannedItemRow

interface CompleteAdhocPresenter {
    fun onAttachView(context: Context, view: CompleteAdhocView)
    fun onDetachView()
    fun onBarcodeScanned(barcode: String)
    fun getCount(): Int
    fun onBindScannedItemRow(position: Int, row: ScannedItemRow)
    fun onItemDelete(position: Int)
    fun completeTask()
    fun sendIntent(intent: Intent)
}
