/*
 * Function object that yields a TaskItem's nullable priority, for sorting.
 */
package com.valrimex.flash.presenter.impl

import com.valrimex.flash.models.TaskItem

internal object PrioritizeTaskPresenterImplOnScannedR2Closure2 : (TaskItem) -> (Int?) {
    override fun invoke(item: TaskItem) = item.priority
}
