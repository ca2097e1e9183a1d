/*
 * Main screen callbacks for plain success, token update, failures, a nullable task list, a single
 * TaskItem shipment and a task summary.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.Tasks

interface MainView {

    fun onSuccess()
    fun onUpdateToken()
    fun onFailure(t: Throwable?)
    fun onTaskListFetched(taskList: Tasks?)
    fun onShipmentFetched(shipmentItem: TaskItem)
    fun onSummary(taskList: Tasks?)
}
