/*
 * Reads TaskItems from the local RushORM store and reports them to the attached SummaryView. The
 * tasks go out either as completed and incomplete maps or as the rounded cash total from completed
 * COD tasks. Call onAttachView first, because while no view is attached the work still runs but
 * nobody is notified. The two result maps are fields that last across calls.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import co.uk.rushorm.core.RushSearch

import com.crashlytics.android.Crashlytics
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.SummaryPresenter
import com.valrimex.flash.presenter.presenter_view.SummaryView
import com.valrimex.flash.type.TaskStatus
import com.valrimex.flash.type.TaskType

import kotlin.math.roundToInt

import rx.subscriptions.CompositeSubscription

class SummaryPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : SummaryPresenter {

    private var summaryView: SummaryView? = null
    private var compositeSubscription: CompositeSubscription? = null
    /**
     * Completed tasks keyed by type; LinkedHashMap keeps keys in the order they first appear in
     * the priority-sorted list.
     */
    private val completeTasks = LinkedHashMap<String, List<TaskItem>>()
    /**
     * Incomplete tasks keyed by status, in first-seen order.
     */
    private val inCompleteTasks = LinkedHashMap<String, List<TaskItem>>()

    override fun onAttachView(context: Context, summaryView: SummaryView) {
        this.summaryView = summaryView
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        summaryView ?: return
        summaryView = null
    }

     override  fun getTasksByStatus() {
        val result = RushSearch().find(TaskItem::class.java)
        // A null or empty query result reports a failure instead of empty maps.
        if (result != null && result.size > 0) {
            // Sorting before grouping keeps each group's list in priority order, since groupBy
            // preserves element order; for example, priorities 3 and 1 become [1, 3].
            val completedJob = result
                    .sortedBy { (it.priority) }
                    .filter { it.status == TaskStatus.COMPLETED.name }
                    .groupBy { it.status }
            // Grouping by status can only yield the COMPLETED key here, so that list is regrouped
            // by type.
            completedJob[TaskStatus.COMPLETED.name]?.groupBy { it.type }
                    ?.let {
                        completeTasks.putAll(it)
                    }
            val incompleteJob = result
                    .sortedBy { (it.priority) }
                    .filter { it.status != TaskStatus.COMPLETED.name }
                    .groupBy { it.status }
            // The maps are never cleared, so a repeat call replaces lists under existing keys
            // while keys missing from the new data remain.
            inCompleteTasks.putAll(incompleteJob)
            summaryView?.onTasksFetched(
                    completeTasks,
                    inCompleteTasks)
        } else
            summaryView?.onFailure(Throwable("No Tasks Found"))
    }

     override  fun getCashInHand(){
        val result = RushSearch()
                .whereEqual("status", TaskStatus.COMPLETED.name)
                .and()
                .whereEqual("actualPaymentType", TaskType.COD.name)
                .find(TaskItem::class.java)
        Crashlytics.log("Name:- " + result)
        // An empty result sums to 0.0, so the view gets 0; roundToInt rounds halves upward, so
        // 12.5 becomes 13.
        val cashInHand = result.sumByDouble { it.shipmentValue }
        summaryView?.onCashFetched(cashInHand.roundToInt())
    }

}
