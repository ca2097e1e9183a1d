/*
 * Contract for the main screen's presenter, bound with onAttachView and released with
 * onDetachView. It covers fetching tasks and shipment details, status updates, summaries, GPS
 * configuration, event logging, token refresh and marking presence.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.Tasks
import com.valrimex.flash.presenter.presenter_view.MainView

interface MainPresenter {
    fun onAttachView(context: Context, view: MainView)
    fun onDetachView()
    fun getShipmentDetail(awbNumber: String)
    fun updateStatus(tasks: Tasks)
    fun fetchTaskList()
    fun getCompleteTasks(): List<TaskItem>
    /**
     * The in-progress and priority getters return a nullable TaskItem, unlike getCompleteTasks'
     * list, so callers must handle null.
     */
    fun getInProgressTasks(): TaskItem?
    fun getPriorityTask(): TaskItem?
    fun getSummary()
    fun getGPSConfig()
    fun logEvents(context: Context, type: String, desc: String?)
    fun logEvents(context: Context, type: String, desc: String?, taskData: String?)
    fun onTokenRefreshUpdate()
    fun onMarkPresence()
}
