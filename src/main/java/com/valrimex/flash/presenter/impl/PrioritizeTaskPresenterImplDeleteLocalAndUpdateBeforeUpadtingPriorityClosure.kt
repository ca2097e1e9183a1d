/*
 * When a RushORM search finishes, this callback deletes the TaskList rows it found. It then posts
 * work to the main thread that saves the presenter's current task order as priorities 1..n and
 * reloads every TaskItem. It also resets the shared SELECTED_PRIORITY and TOTAL_ORDER globals and
 * refreshes the view.
 */
package com.valrimex.flash.presenter.impl

import android.os.Handler
import android.os.Looper

import co.uk.rushorm.core.RushCore
import co.uk.rushorm.core.RushSearch
import co.uk.rushorm.core.RushSearchCallback

import com.valrimex.flash.constants.SELECTED_PRIORITY
import com.valrimex.flash.constants.TOTAL_ORDER
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.TaskList

internal class PrioritizeTaskPresenterImplDeleteLocalAndUpdateBeforeUpadtingPriorityClosure<T>(private val presenter: PrioritizeTaskPresenterImpl) : RushSearchCallback<TaskList> {

    override fun complete(list: List<TaskList>?) {
        RushCore.getInstance().delete(list)
        // Posting to the main looper runs the rewrite and the view refresh on the UI thread, after
        // this callback returns.
        val mainHandler = Handler(Looper.getMainLooper())
        val mRunnable = Runnable {
            // Persist the current order as priorities 1..n before reloading from the database
            presenter.listOfTaskWithDefaultPriority.forEachIndexed { i, _ ->
                run {
                    with(presenter.listOfTaskWithDefaultPriority[i]) {
                        priority = i + 1
                        save()
                    }
                }
            }
            SELECTED_PRIORITY = 0
            presenter.listOfTaskWithDefaultPriority.clear()
            // Sorting on isScanned first puts unscanned tasks (false) before scanned ones, and
            // each group is then ordered by priority; for example, an unscanned task with priority
            // 2 comes before a scanned task with priority 1.
            presenter.listOfTaskWithDefaultPriority.addAll(
                    RushSearch().find(TaskItem::class.java)
                            .sortedWith(compareBy({ it.isScanned }, { it.priority })))
            // This runs after the reload, so the next priority to hand out is one past the
            // reloaded count; for example, 5 tasks give 6.
            presenter.priority = presenter.listOfTaskWithDefaultPriority.size + 1
            TOTAL_ORDER = presenter.listOfTaskWithDefaultPriority.size
            presenter.checkForCompletion()
            presenter.prioritizeTaskView?.refreshList()
            presenter.getShipmentCount()
        }
        mainHandler.post(mRunnable)
    }
}
