/*
 * Declares what a task prioritisation screen exposes: list and toolbar updates, shipment counts,
 * call permission handling, alerts, the ice pack order count and bottom sheet, navigation to
 * pickup tasks, and item selection for reordering.
 */
package com.valrimex.flash.presenter.presenter_view

import java.util.ArrayList

interface PrioritizeTaskView {
    fun refreshList()
    fun makeCallToCustomer(phone: String)
    /**
     * The only member here that returns a value.
     */
    fun checkPermission(): Boolean
    fun requestPermission()
    fun onSuccessAfterOutForDelivery()
    fun onFailure(t: Throwable?)
    fun onHideProgress()
    fun success(position: Int, isChecked:Boolean)
    fun isEnabled(enable: Boolean)
    fun setToolBarText(delivered: Int, notDelivered: Int, undelivered: Int, tag: String)
    fun updateDataToView(shuffleAllow:Boolean)
    fun setShipmentCount(delivered: Int, undelivered: Int)
    fun showAlert(message:String)
    fun showAlertComplete()
    fun showAlertShipmentAdded()
    fun onIcePackOrdersFetched(size: Int)
    fun takeToPickUpTaskScreen()
    fun onItemSelectedForPrioritySuffle(position: Int)
    /**
     * The list argument may be null.
     */
    fun showBottomSheetForIcePackOrders(data:ArrayList<String>?)
}
