/*
 * Function object returning a TaskItem's nullable priority, usable as a sort key.
 */
package com.valrimex.flash.presenter.impl

import com.valrimex.flash.models.TaskItem

internal object PrioritizeTaskPresenterImplFetchTaskListFromLocalClosure2 : (TaskItem) -> (Int?) {
    override fun invoke(item: TaskItem): Int? = item.priority
}
