/*
 * Function object returning a TaskItem's isScanned flag, usable as a predicate or sort key.
 */
package com.valrimex.flash.presenter.impl

import com.valrimex.flash.models.TaskItem

internal object PrioritizeTaskPresenterImplFetchTaskListFromLocalClosure : (TaskItem) -> (Boolean) {
    override fun invoke(item: TaskItem): Boolean = item.isScanned
}
