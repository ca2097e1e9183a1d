/*
 * Function object that yields a TaskItem's isScanned flag, for filtering or sorting.
 */
package com.valrimex.flash.presenter.impl

import com.valrimex.flash.models.TaskItem

internal object PrioritizeTaskPresenterImplOnScannedR2Closure : (TaskItem) -> (Boolean) {
    override fun invoke(item: TaskItem) = item.isScanned
}
