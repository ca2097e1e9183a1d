/*
 * Shows the pickup tasks stored in the local Rush database and lets the user mark each one as
 * scanned. The out-for-delivery action is enabled only once every listed task is scanned and has a
 * priority. Attaching loads the list right away, and each check change saves the record and then
 * reloads and re-sorts the whole list. The onBind flag is shared between row binding and
 * onCheckChanged, so checkbox states set while binding a row are not written back. On a successful
 * out-for-delivery call the local database is cleared.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.R
import com.valrimex.flash.data.OutForDelivery
import com.valrimex.flash.data.Priority
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PrioritizePickupPresenter
import com.valrimex.flash.presenter.presenter_view.PickupPriorityTaskRow
import com.valrimex.flash.presenter.presenter_view.PrioritizePickupView
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.util.clearDatabase
import com.valrimex.flash.util.PreferenceHelper

import okhttp3.ResponseBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PrioritizePickupPresenterImpl( private val flashApiInteractor: FlashApiInteractor) : PrioritizePickupPresenter {

    /**
     * An in-memory copy of the stored pickup tasks, sorted by priority, that adapter positions
     * index into.
     */
    private val listOfTaskWithDefaultPriority = mutableListOf<TaskItem>()
    private var prioritizeTaskView: PrioritizePickupView? = null
    private var compositeSubscription: CompositeSubscription? = null
    private val TAG = PrioritizeTaskPresenterImpl::class.java.simpleName
    private lateinit var context: Context
    /**
     * True only while onBindPriorityTaskRowView is filling a row.
     */
    private var onBind = false


    override fun onAttachView(context: Context, view: PrioritizePickupView) {
        this.context = context
        prioritizeTaskView = view
        compositeSubscription = CompositeSubscription()
        // Loading appends to the existing list rather than replacing it.
        fetchTaskListFromLocal()
    }

    override fun onDetachView() {
        // Returning early makes a repeated detach a no-op.
        if (prioritizeTaskView == null) return
        prioritizeTaskView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun onOFDClicked() {
        // The priority list is built from the database at click time, and the trip id comes from
        // preferences.
        compositeSubscription?.add(flashApiInteractor.outForDelivery(OutForDelivery(PreferenceHelper.tripId.toString(), getPriorityList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t: ResponseBody? ->
                            clearDatabase()
                            // Runs after clearDatabase, so the local task records are already gone
                            // when the view is notified.
                            prioritizeTaskView?.onSuccessAfterOutForDelivery()
                        },

                        { t -> prioritizeTaskView?.onFailure(t) }
                )
        )
    }


    fun fetchTaskListFromLocal() {
        listOfTaskWithDefaultPriority.addAll(RushSearch()
                .whereEqual("type", TaskType.PICKUP.name)
                .find(TaskItem::class.java))
        // sortBy puts tasks with a null priority before all others, since Kotlin orders null below
        // any value.
        listOfTaskWithDefaultPriority.apply { if (size > 1) sortBy { it.priority } }
        // The enabled state is set before the count and refresh reach the view.
        checkForCompletion()
        prioritizeTaskView?.setTotalCount(listOfTaskWithDefaultPriority.size)
        prioritizeTaskView?.refreshList()

    }

    override fun onBindPriorityTaskRowView(position: Int, priorityTaskRow: PickupPriorityTaskRow) {
        // Any checkbox callback fired by setCheckBox below is ignored while this is true.
        onBind = true
        val taskItem = listOfTaskWithDefaultPriority[position]
        priorityTaskRow.setTaskType(taskItem.type)
        /* show order and barcode */
        if (PreferenceHelper.enablePackaging) {
            // Order id and LBN labels are shown only when packaging is enabled in preferences.
            priorityTaskRow.setOrderId(String.format(context.getString(R.string.order_id_label), taskItem.referenceId))
            priorityTaskRow.setLBN(true, String.format(context.getString(R.string.lbn_id_label), taskItem.lbn))
        }
        priorityTaskRow.setAddress(taskItem.name + ", " + taskItem.flatNumber + "," +
                taskItem.streetName + "," + taskItem.landmark + " " + taskItem.city + " " + taskItem.state + " " + taskItem.pincode)

        // Shows the stored scanned state, and the onBind flag keeps it from being saved again.
        priorityTaskRow.setCheckBox(taskItem.isScanned)
        priorityTaskRow.setCall()
        priorityTaskRow.setOnCLickListeners()
        onBind = false

    }

    override val count: Int
        get() = listOfTaskWithDefaultPriority.size

    override fun onCheckChanged(position: Int, isChecked: Boolean) {
        if (!onBind) {
            // The record is looked up again by its task id converted to Int, so the saved object
            // is the stored one rather than the list copy.
            val taskItem = RushSearch()
                    .whereEqual("taskId", listOfTaskWithDefaultPriority[position].taskId.toInt())
                    .findSingle(TaskItem::class.java)
            when {
                isChecked -> {
                    taskItem.isScanned = true
                    taskItem.save()
                }
                else -> {
                    taskItem.isScanned = false
                    taskItem.save()
                }

            }
            // Reloading from the database keeps the list order and positions in line with the
            // saved state.
            listOfTaskWithDefaultPriority.clear()
            listOfTaskWithDefaultPriority.addAll(RushSearch()
                    .whereEqual("type", TaskType.PICKUP.name)
                    .find(TaskItem::class.java))
            listOfTaskWithDefaultPriority.apply { if (size > 1) sortBy { it.priority } }
            prioritizeTaskView?.refreshList()
            checkForCompletion()

        }
    }

    private fun checkForCompletion() {
        when {
            // An empty list keeps the action disabled, because all() on an empty list would be
            // true.
            listOfTaskWithDefaultPriority.size == 0 ->
                prioritizeTaskView?.isEnabled(false)
            else ->
                when {
                    // For example, with three tasks that are all scanned but one has no priority,
                    // the action stays disabled.
                    listOfTaskWithDefaultPriority.all { it.isScanned && it.priority != null }
                    -> prioritizeTaskView?.isEnabled(true)
                    else -> prioritizeTaskView?.isEnabled(false)
                }
        }
    }

    private fun getPriorityList(): List<Priority> {
        // Every stored TaskItem is included, not just pickups, and each priority is asserted
        // non-null.
        val list = RushSearch().find(TaskItem::class.java).map {
            Priority(it.shipmentId, it.priority!!, it.taskId)
        }
        return list

    }

    override fun callCustomer(position: Int) {
        val taskItem = listOfTaskWithDefaultPriority[position]
        /* Check for permission */
        when {
            // When permission is missing, it is only requested, and no call is made on this tap.
            !prioritizeTaskView!!.checkPermission() ->
                prioritizeTaskView?.requestPermission()

            else -> {
                // Yields the masked number when both maskedInfo and its number exist, otherwise
                // null.
                val number = taskItem.maskedInfo?.let { maskedNumberInfo ->
                    maskedNumberInfo.number?.let { maskedNumberInfo.number }
                }
                val pin = taskItem.maskedInfo?.let { maskedNumberInfo ->
                    maskedNumberInfo.pin?.let { maskedNumberInfo.pin }
                }
                when {
                    // The masked number and pin must both be non-empty; they are dialled as one
                    // string joined by a comma.
                    number != null &&
                            pin != null &&
                            number.isNotEmpty() &&
                            pin.isNotEmpty() ->
                        /* make masked call */
                        prioritizeTaskView?.makeCallToCustomer(number + "," + pin)
                    /* make normal call */
                    else -> {
                        // Falls back to the task's plain contact number.
                        prioritizeTaskView?.makeCallToCustomer(taskItem.contact)
                    }
                }
            }
        }
    }


}
