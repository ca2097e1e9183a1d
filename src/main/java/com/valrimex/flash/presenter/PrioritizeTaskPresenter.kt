/*
 * Contract for the task-prioritization screen. It fetches tasks remotely or from local storage,
 * and rows are counted and bound by position. Priority changes, barcode scans, ice-pack order
 * queries, shipment lookups and incoming notification Intents are handled with the view attached.
 */
package com.valrimex.flash.presenter

import android.content.Context
import android.content.Intent
import com.valrimex.flash.presenter.presenter_view.PrioritizeTaskView
import com.valrimex.flash.presenter.presenter_view.PriorityTaskRow
import com.valrimex.flash.models.TaskItem

interface PrioritizeTaskPresenter {
    fun onAttachView(context: Context, view: PrioritizeTaskView)
    fun onDetachView()
    fun onPriorityChange(priority: Int?)
    fun fetchTaskList(fromFcm: Boolean)
    fun getCount(): Int
    fun onBindPriorityTaskRowView(position: Int, holder: PriorityTaskRow)
    fun fetchTaskListFromLocal()
    fun onPriorityClicked(position: Int)
    fun callCustomer(position: Int)
    fun onOFDClicked()
    fun onBarcodeScanned(barcode: String)
    fun getIcePackOrders()
    fun getIcePackOrderCount()
    /**
     * Unlike onBarcodeScanned, which returns Unit, this returns a MutableList of TaskItem for the
     * scanned code directly.
     */
    fun onTaskItemScanned(barCode: String): MutableList<TaskItem>
    fun getShipmentInfo(shipmentId: String, tripId: String)
    fun onNotificationReceived(intent: Intent)
    /**
     * Only context and type are required; desc, action and taskData default to null.
     */
    fun logEvents(context: Context, type: String, desc: String? = null, action: String? = null, taskData: String? = null)
}
