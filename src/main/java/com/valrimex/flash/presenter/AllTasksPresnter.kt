/*
 * Contract for the all-tasks presenter; desc in logEvents defaults to null, so callers may pass
 * only context and type.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.AllTaskView

interface AllTasksPresnter {
    fun onAttachView(context: Context, view: AllTaskView)
    fun onDetachView()
    fun endTrip(taskId: String)
    fun logEvents(context: Context, type: String, desc: String? = null)
}
