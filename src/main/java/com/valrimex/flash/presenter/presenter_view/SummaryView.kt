/*
 * Delivers pending and completed tasks as insertion-ordered maps from a String key to TaskItem
 * lists, plus an Int cash value.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.TaskItem

import java.util.LinkedHashMap

interface SummaryView {
    fun onTasksFetched(pendingTasks: LinkedHashMap<String, List<TaskItem>>,
                            completedTasks: LinkedHashMap<String, List<TaskItem>>)
    fun onFailure(t: Throwable?)
    fun onCashFetched(result: Int)

}
