/*
 * Setters for one prioritised task row. Unlike PickupPriorityTaskRow, it passes a position to
 * setTaskType, adds a priority label with visibility, adds question-mark and tick visibility, and
 * has no checkbox.
 */
package com.valrimex.flash.presenter.presenter_view

interface PriorityTaskRow {
    fun setOrderId(orderId: String)
    fun setTaskType(priority: String, position: Int)
    fun setAddress(address: String)
    fun setOnCLickListeners()
    fun setPriority(priority: String, visible: Boolean)
    fun setLBN(isLBn: Boolean, lbn: String)
    fun setCall()
    fun setQuestionMarkVisibility(visible: Boolean)
    fun setTickVisibility(visible: Boolean)
}
