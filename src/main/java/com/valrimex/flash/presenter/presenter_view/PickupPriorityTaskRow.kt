/*
 * Setters for one pickup row: order id, task type, address, LBN with its flag, call action, click
 * listeners and checkbox visibility.
 */
package com.valrimex.flash.presenter.presenter_view

interface PickupPriorityTaskRow {
    fun setOrderId(orderId: String)
    fun setTaskType(priority: String)
    fun setAddress(address: String)
    fun setOnCLickListeners()
    fun setLBN(isLBn: Boolean, lbn: String)
    fun setCall()
    fun setCheckBox(checkBoxVisible: Boolean)
}
