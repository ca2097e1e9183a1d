/*
 * Drives the screen where shipments for a trip are scanned and put in delivery order before the
 * trip is marked out for delivery. listOfTaskWithDefaultPriority is the in-memory, ordered copy of
 * the stored TaskItem rows. It is rebuilt by fetchTaskListFromLocal and onScannedR2, and row
 * binding, counts, priority moves and the out-for-delivery request all read from it. Server
 * results from the interactor are observed on the main thread, merged into the local store, and
 * then the list is reloaded. onAttachView must run first because it sets the context and the
 * subscription container, and onDetachView clears both.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import co.uk.rushorm.core.RushCore
import co.uk.rushorm.core.RushSearch
import com.crashlytics.android.Crashlytics
import com.valrimex.flash.R
import com.valrimex.flash.constants.CURRENT_PRIORITY
import com.valrimex.flash.constants.SELECTED_PRIORITY
import com.valrimex.flash.constants.TOTAL_ORDER
import com.valrimex.flash.data.OutForDelivery
import com.valrimex.flash.data.Priority
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.TaskList
import com.valrimex.flash.models.Tasks
import com.valrimex.flash.presenter.PrioritizeTaskPresenter
import com.valrimex.flash.presenter.presenter_view.PrioritizeTaskView
import com.valrimex.flash.presenter.presenter_view.PriorityTaskRow
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.TaskStatus
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.clearDatabase
import com.valrimex.flash.util.saveAppEvents
import okhttp3.ResponseBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import kotlin.comparisons.compareBy

class PrioritizeTaskPresenterImpl(private val interactor: FlashApiInteractor) : PrioritizeTaskPresenter {

    /**
     * Set only in onAttachView; any string, colour or event-log call made before attaching throws
     * because the property is lateinit.
     */
    private lateinit var context: Context
    private val TAG = PrioritizeTaskPresenterImpl::class.java.simpleName
    /**
     * Most calls go through ?. so they become no-ops once the view is detached; callCustomer is
     * the exception.
     */
    internal var prioritizeTaskView: PrioritizeTaskView? = null
    /**
     * While this is null, every compositeSubscription?.add(...) call skips its argument, so no
     * request is even started after detach.
     */
    private var compositeSubscription: CompositeSubscription? = null
    /**
     * Next number handed to a task when no stored task has a priority yet; when some do,
     * fetchTaskListFromLocal sets it to the task count plus one instead.
     */
    internal var priority = 1
    /**
     * Positions passed in from the view index straight into this list, so its order is the
     * on-screen order.
     */
    internal val listOfTaskWithDefaultPriority = mutableListOf<TaskItem>()
    private var taskItem: TaskItem? = null
    /**
     * Resolved on the first row bind and then cached, so the context must already be set.
     */
    private val green by lazy {
        ContextCompat.getColor(context, R.color.green)
    }
    private val orange by lazy {
        ContextCompat.getColor(context, R.color.orange)
    }
    /**
     * Filled by getIcePackOrderCount and only shown by getIcePackOrders, so the count call must
     * come first for the sheet to match the store.
     */
    private val icePackList = arrayListOf<String>()

    override fun onAttachView(context: Context, view: PrioritizeTaskView) {
        this.context = context
        this.prioritizeTaskView = view
        compositeSubscription = CompositeSubscription()
    }

    /**
     * The early return makes a second detach harmless; unsubscribing stops pending callbacks from
     * reaching a view that is gone.
     */
    override fun onDetachView() {
        if (prioritizeTaskView == null) return
        prioritizeTaskView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    /**
     * With packaging on and at least one pickup task in the list, the pickup screen comes first;
     * otherwise the confirmation alert is shown.
     */
    override fun onOFDClicked() {
        if (PreferenceHelper.enablePackaging && isPickupTaskPresent())
            prioritizeTaskView?.takeToPickUpTaskScreen()
        else
            prioritizeTaskView?.showAlertComplete()
    }

    /**
     * Reads only the in-memory list, so it reflects the last reload, not the store.
     */
    private fun isPickupTaskPresent() =
            listOfTaskWithDefaultPriority.any { it.type == TaskType.PICKUP.name }

    /**
     * Sends the trip id with the current ordering; on success the local data is cleared before the
     * view is told, so the screen should not read tasks afterwards.
     */
    private fun markOutForDelivery() {
        compositeSubscription?.add(interactor.outForDelivery(OutForDelivery(PreferenceHelper.tripId.toString(), getPriorityList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resposneBody ->
                    clearDatabase()
                    prioritizeTaskView?.onSuccessAfterOutForDelivery()
                }, { throwable ->
                    prioritizeTaskView?.onFailure(throwable)
                }))
    }

    /**
     * The flag picks the handler: true is the final check before going out for delivery, false is
     * a plain sync with the server.
     */
    override fun fetchTaskList(outForDelivery: Boolean) {
        compositeSubscription?.add(interactor.getAllTasks().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ taskItemList ->
                    if (outForDelivery)
                        checkIfShipmentIsAdded(taskItemList)
                    else
                        checkIfDataisChanged(taskItemList)
                }, { throwable ->
                    prioritizeTaskView?.onFailure(throwable)
                }))
    }

    /**
     * Example: three stored tasks, none with a priority, counter at 1: after sorting they get 1,
     * 2, 3, each is saved, and the counter ends at 4. If any one has a priority, the counter
     * becomes 4 and nothing is renumbered.
     */
    override fun fetchTaskListFromLocal() {

        val list = RushSearch().find(TaskItem::class.java)
        var containsPriority = list.find { it.priority != null } != null

        // compareBy puts unscanned before scanned, and within each group null priorities come
        // before numbers; the sort is stable, so ties keep store order.
        list.sortWith(compareBy({ it.isScanned }, { it.priority }))
        if (list.count() > 0) {
            if (containsPriority) {
                priority = list.count() + 1
            } else {
                list.forEach {
                    it.priority = priority++
                    it.save()
                }
            }
        }
        listOfTaskWithDefaultPriority.clear()
        listOfTaskWithDefaultPriority.addAll(list)
        // Shared total used elsewhere; it becomes 0 when the store is empty.
        TOTAL_ORDER = listOfTaskWithDefaultPriority.size
        // Passes true only for a non-empty list in which every task is both scanned and
        // prioritised.
        prioritizeTaskView?.updateDataToView((list.count() > 0 && list.all { it.isScanned && it.priority != null }))
        getShipmentCount()
    }

    override fun onBarcodeScanned(barCode: String) {
        logEvents(context, LogType.BARCODE_SCANNED_BEFORE_OFD.name, value = barCode)
        onScannedR2(barCode)
    }

    /**
     * The barcode may match packageId, lbn or referenceId. With packaging on, only DELIVERY tasks
     * can be ticked. All stored tasks are returned whatever the outcome, so the caller can rebuild
     * its list.
     */
    override fun onTaskItemScanned(barCode: String): MutableList<TaskItem> {
        val taskItem = RushSearch()
                .whereEqual("packageId", barCode)
                .or()
                .whereEqual("lbn", barCode)
                .or()
                .whereEqual("referenceId", barCode)
                .findSingle(TaskItem::class.java)
        if (taskItem != null) {
            if (PreferenceHelper.enablePackaging) {
                if (taskItem.type == TaskType.DELIVERY.name) {
                    if (taskItem.isScanned) {
                        prioritizeTaskView?.showAlert("Shipment already scanned")
                    } else {
                        // Saved before success is reported, so the reload in onScannedR2 already
                        // sees the tick.
                        taskItem.isScanned = true
                        taskItem.save()
                        prioritizeTaskView?.success(taskItem.priority, getRefrigeratedItem(taskItem))
                    }
                } else {
                    prioritizeTaskView?.showAlert("Order ($barCode) is a Pickup Task")
                }
            } else {
                if (taskItem.isScanned) {
                    prioritizeTaskView?.showAlert("Shipment already scanned")
                } else {
                    taskItem.isScanned = true
                    taskItem.save()
                    prioritizeTaskView?.success(taskItem.priority, getRefrigeratedItem(taskItem))
                }
            }
        } else {
            prioritizeTaskView?.showAlert("Order ($barCode) not assigned to you")
        }
        return RushSearch().find(TaskItem::class.java)
    }

    /**
     * Queries Items stored as children of this task's "items" field; the result tells the view
     * whether the scanned task needs refrigeration.
     */
    private fun getRefrigeratedItem(taskItem: TaskItem): Boolean {
        val taskItemId = taskItem.id
        val itemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItemId).find(Item::class.java)
        return itemList != null && itemList.any { it.refrigerated == true }
    }

    /**
     * The returned task list is merged by onTaskListFetched, which saves only tasks not already in
     * memory.
     */
    override fun getShipmentInfo(shipmentId: String, tripId: String) {
        compositeSubscription?.add(interactor.getShipmentInfo(shipmentId, tripId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tasklist ->
                    onTaskListFetched(tasklist)
                }, { throwable -> prioritizeTaskView?.onFailure(throwable) }))

    }

    /**
     * index is -1 when the task is not in memory; then only the store is changed. The memory list
     * is trimmed first, then deleteLocalAndUpdateBeforeUpadtingPriority runs, and only then is the
     * stored row for shipmentId deleted.
     */
    private fun onSuccessAfterItemRemoved(index: Int, shipmentId: String) {
        Crashlytics.log("onSuccessAfterItemRemoved $listOfTaskWithDefaultPriority --- $index ---  $shipmentId")
        if (index != -1) listOfTaskWithDefaultPriority.removeAt(index)

        deleteLocalAndUpdateBeforeUpadtingPriority()
        RushCore.getInstance().delete(RushSearch().whereEqual("shipmentId", shipmentId).findSingle(TaskItem::class.java))

    }

    /**
     * Output follows list order; the !! throws if any task still has no priority, so every task
     * must be prioritised before this runs.
     */
    private fun getPriorityList(): MutableList<Priority> {
        val list = mutableListOf<Priority>()
        listOfTaskWithDefaultPriority.forEach {
            list.add(Priority(it.shipmentId, it.priority!!, it.taskId))
        }
        return list
    }

    /**
     * A null CURRENT_PRIORITY means the tapped task had no number, so it is moved by position.
     * Otherwise the negated check is true only when CURRENT_PRIORITY differs from
     * SELECTED_PRIORITY; equal values move nothing.
     */
    override fun onPriorityChange(position: Int?) {
        if (CURRENT_PRIORITY == null) {
            if (position != null) {
                changeWhenPriorityIsNull(position)
            }
        } else if (!(CURRENT_PRIORITY!! >= SELECTED_PRIORITY && CURRENT_PRIORITY!! <= SELECTED_PRIORITY)) {
            changeWhenCurrentIsLessOrGraterThanSelectedPriority()
        }
    }

    /**
     * Tasks from all task lists are flattened, and those already in memory are removed, which
     * relies on TaskItem equality. Anything left is new: it is saved, the list is reloaded, and
     * the view is warned instead of the trip going out.
     */
    private fun checkIfShipmentIsAdded(taskItemList: Tasks) {
        prioritizeTaskView?.onHideProgress()
        PreferenceHelper.tripId = taskItemList.tripId
        val list = mutableListOf<TaskItem>()
        taskItemList.taskList.forEach {
            it.tasks?.let { tasks -> list.addAll(tasks) }
        }

        list.removeAll(listOfTaskWithDefaultPriority)
        if (list.count() > 0) {
            list.forEach {
                it.save()
            }
            fetchTaskListFromLocal()
            prioritizeTaskView?.showAlertShipmentAdded()

        } else {
            markOutForDelivery()
        }
    }

    /**
     * A null trip status with no task lists counts as no trip: the task tables are cleared and the
     * view gets the same callback as after going out for delivery.
     */
    private fun checkIfDataisChanged(taskItemList: Tasks) {
        prioritizeTaskView?.onHideProgress()
        PreferenceHelper.tripId = taskItemList.tripId
        val list = mutableListOf<TaskItem>()
        if (taskItemList.tripStatus == null && taskItemList.taskList.isEmpty()) {
            clearTaskTables()
            prioritizeTaskView?.onSuccessAfterOutForDelivery()
            return
        }
        taskItemList.taskList.forEach {
            it.tasks?.let { tasks -> list.addAll(tasks) }
        }
        // Example: memory [A, B] and server [B, C]. C is saved, A is deleted from the store, and
        // the list is reloaded as [B, C].
        if (list != listOfTaskWithDefaultPriority) {
            // Copy taken because the next removeAll shrinks list to the new tasks only, while the
            // full server list is still needed to find local tasks that vanished.
            val newList = mutableListOf<TaskItem>()
            newList.addAll(list)
            list.removeAll(listOfTaskWithDefaultPriority)
            if (list.count() > 0) {
                list.forEach {
                    it.save()
                }
            }
            // Leaves only tasks the server no longer has; the reload below rebuilds the list
            // afterwards.
            listOfTaskWithDefaultPriority.removeAll(newList)
            if (listOfTaskWithDefaultPriority.count() > 0) {
                RushCore.getInstance().delete(listOfTaskWithDefaultPriority)
            }

            fetchTaskListFromLocal()
        }
        // Runs even when nothing changed, so the button state always follows the store.
        checkForCompletion()
    }

    /**
     * SELECTED_PRIORITY is 1-based. Example: [A, B, C, D], position 3, SELECTED 2: B is removed,
     * then D, leaving [A, C]; D goes to index 1 and B to index 2, giving [A, D, B, C]. Only D's
     * priority field changes here.
     */
    private fun changeWhenPriorityIsNull(position: Int) {
        val taskItemUpdated = listOfTaskWithDefaultPriority[position]
        taskItemUpdated.priority = SELECTED_PRIORITY
        if (position != SELECTED_PRIORITY.minus(1)) {
            val temp = listOfTaskWithDefaultPriority.removeAt(SELECTED_PRIORITY.minus(1))
            listOfTaskWithDefaultPriority.remove(taskItemUpdated)
            // When the target index is past the shrunk list, both tasks are appended, the moved
            // one last.
            if (SELECTED_PRIORITY.minus(1) > listOfTaskWithDefaultPriority.size) {
                listOfTaskWithDefaultPriority.add(temp)
                listOfTaskWithDefaultPriority.add(taskItemUpdated)
            } else {
                listOfTaskWithDefaultPriority.add(SELECTED_PRIORITY.minus(1), taskItemUpdated)
                listOfTaskWithDefaultPriority.add(SELECTED_PRIORITY, temp)
            }
        }
        deleteLocalAndUpdateBeforeUpadtingPriority()
    }

    /**
     * A SELECTED_PRIORITY of 0 is ignored. Sorting first puts the list in priority order; single
     * throws unless exactly one task holds CURRENT_PRIORITY. Example: priorities 1 to 4, moving 4
     * to 2 inserts that task at index 1. Other tasks keep their old numbers here.
     */
    private fun changeWhenCurrentIsLessOrGraterThanSelectedPriority() {
        if (SELECTED_PRIORITY != 0) {
            if (listOfTaskWithDefaultPriority.count() > 1)
                listOfTaskWithDefaultPriority.sortBy { it.priority }
            val taskItemUpdated = listOfTaskWithDefaultPriority.single { it.priority == CURRENT_PRIORITY }
            listOfTaskWithDefaultPriority.remove(taskItemUpdated)
            taskItemUpdated.priority = SELECTED_PRIORITY
            listOfTaskWithDefaultPriority.add(SELECTED_PRIORITY.minus(1), taskItemUpdated)
            deleteLocalAndUpdateBeforeUpadtingPriority()
            logEvents(context, LogType.PRIORITY_CHANGED.name, taskItemUpdated.referenceId, taskItemUpdated.shipmentId, SELECTED_PRIORITY.toString())
        }
    }


    private fun deleteLocalAndUpdateBeforeUpadtingPriority() {
        RushSearch().find(TaskList::class.java, PrioritizeTaskPresenterImplDeleteLocalAndUpdateBeforeUpadtingPriorityClosure<TaskList>(this))
    }

    /**
     * With packaging on, progress counts only delivery tasks, and the label depends on whether a
     * pickup task is present; otherwise every task counts.
     */
    internal fun getShipmentCount() {
        if (PreferenceHelper.enablePackaging) {
            val deliveryList = listOfTaskWithDefaultPriority.filter { it.type == TaskType.DELIVERY.name }
            val listCompleted = deliveryList.filter { it.isScanned }
            prioritizeTaskView?.setToolBarText(listCompleted.size, deliveryList.size, listOfTaskWithDefaultPriority.size, context.getString(if (isPickupTaskPresent()) R.string.oFD else R.string.out_for_delivery))
        } else {
            val listCompleted = listOfTaskWithDefaultPriority.filter { it.isScanned }
            prioritizeTaskView?.setShipmentCount(listCompleted.size, listOfTaskWithDefaultPriority.size)
        }
    }

    /**
     * Rebuilds the list in the same sort order as fetchTaskListFromLocal but without renumbering,
     * then refreshes the counts, the button and the rows.
     */
    private fun onScannedR2(packageId: String) {
        val list = onTaskItemScanned(packageId)
        list.sortWith(compareBy({ it.isScanned }, { it.priority }))
        listOfTaskWithDefaultPriority.clear()
        listOfTaskWithDefaultPriority.addAll(list)
        getShipmentCount()
        checkForCompletion()
        prioritizeTaskView?.refreshList()
    }

    override fun onBindPriorityTaskRowView(position: Int, priorityTaskRow: PriorityTaskRow) {
        val taskItem = listOfTaskWithDefaultPriority[position]
        // Delivery rows are green; every other type is orange.
        priorityTaskRow.setTaskType(taskItem.type, if (taskItem.type == TaskType.DELIVERY.name) green else orange)
        if (PreferenceHelper.enablePackaging) {
            val packageId = taskItem.packageId
            // A non-empty package id is preferred; otherwise the reference id is shown.
            if (packageId != null && (packageId.isNotEmpty())) {
                priorityTaskRow.setOrderId(String.format(context.getString(R.string.package_id_label), taskItem.packageId))
            } else {
                priorityTaskRow.setOrderId(String.format(context.getString(R.string.order_id_label), taskItem.referenceId))
            }
            priorityTaskRow.setLBN(true, String.format(context.getString(R.string.lbn_id_label), taskItem.lbn))
        } else {
            priorityTaskRow.setOrderId(String.format(context.getString(R.string.order_id_label), taskItem.referenceId))
            priorityTaskRow.setLBN(false, "")
        }
        priorityTaskRow.setAddress("${taskItem.name}" + ", ${taskItem.flatNumber}," + "${taskItem.streetName}," + "${taskItem.landmark} ${taskItem.city} ${taskItem.state} ${taskItem.pincode}")
        priorityTaskRow.setPriority(taskItem.priority?.toString() ?: "", taskItem.priority != null)
        priorityTaskRow.setOnCLickListeners()
        // The question mark marks a task that still needs a priority.
        priorityTaskRow.setQuestionMarkVisibility(taskItem.priority == null)
        priorityTaskRow.setTickVisibility(taskItem.isScanned)
        priorityTaskRow.setCall()
    }

    override fun getCount(): Int {
        return listOfTaskWithDefaultPriority.count()
    }


    /**
     * Remembers the tapped task's priority, possibly null, for the later onPriorityChange.
     */
    override fun onPriorityClicked(position: Int) {
        CURRENT_PRIORITY = listOfTaskWithDefaultPriority[position].priority
        prioritizeTaskView?.onItemSelectedForPrioritySuffle(position)
    }

    /**
     * With packaging on, the button is disabled only if some delivery task is unscanned or
     * unprioritised, so having no delivery tasks enables it. Without packaging, an empty store
     * disables it and every task must be scanned and prioritised.
     */
    internal fun checkForCompletion() {
        if (PreferenceHelper.enablePackaging) {
            val notScannedItemList = RushSearch()
                    .whereEqual("type", TaskType.DELIVERY.name)
                    .find(TaskItem::class.java)
            if (notScannedItemList.count() != 0 && notScannedItemList.find { !(it.isScanned && it.priority != null) } != null) {
                prioritizeTaskView?.isEnabled(false)
            } else {
                prioritizeTaskView?.isEnabled(true)
            }
        } else {
            val notScannedItemList = RushSearch()
                    .find(TaskItem::class.java)
            if (notScannedItemList.count() != 0 && notScannedItemList.find { !(it.isScanned && it.priority != null) } == null)
                prioritizeTaskView?.isEnabled(true)
            else
                prioritizeTaskView?.isEnabled(false)
        }

    }

    /**
     * A null or empty task list does nothing; otherwise new tasks are saved and the list is
     * reloaded.
     */
    fun onTaskListFetched(taskItemList: TaskList) {
        if (taskItemList.tasks != null && taskItemList.tasks!!.size != 0) {
            taskItemList.tasks!!.forEach {
                if (!listOfTaskWithDefaultPriority.contains(it)) {
                    it.save()
                }
            }
            fetchTaskListFromLocal()
        }
    }

    /**
     * Dispatches on the "title" extra; for add and remove, "data" must hold the shipment id as an
     * integer string, or toInt throws.
     */
    override fun onNotificationReceived(intent: Intent) {
        val title = intent.getStringExtra("title")
        if (title == TaskStatus.SHIPMENT_ADDED.name) {
            updateList(intent.getStringExtra("data").toInt(), true)
        } else if (title == TaskStatus.SHIPMENT_REMOVED.name) {
            updateList(intent.getStringExtra("data").toInt(), false)
        } else if (title == TaskStatus.TRIP_ASSIGNED.name) {
            fetchTaskList(false)
        } else if (title == TaskStatus.TRIP_REMOVED.name) {
            onTripRemoved()
        } else if (title == TaskStatus.ALL_SHIPMENT_REMOVED.name) {
            clearTaskTables()
        }
    }

    /**
     * An added shipment is fetched from the server; a removed one is handled only if it is still
     * in the store.
     */
    private fun updateList(shipmentId: Int, shipmentIsAdded: Boolean) {
        if (shipmentIsAdded) {
            getShipmentInfo(shipmentId.toString(), PreferenceHelper.tripId.toString())
        } else {
            val taskItem = getTaskItem(shipmentId)
            Crashlytics.log("TaskItem --- $taskItem")
            if (taskItem != null) {
                val index = listOfTaskWithDefaultPriority.indexOf(taskItem)
                val shipmentId_t = taskItem.shipmentId
                onSuccessAfterItemRemoved(index, shipmentId_t)
            }
        }
    }

    private fun getTaskItem(shipmentId: Int): TaskItem? {
        return RushSearch()
                .whereEqual("shipmentId", shipmentId)
                .findSingle(TaskItem::class.java)
    }

    /**
     * Uses the wider clearDatabase, while ALL_SHIPMENT_REMOVED only empties the three task tables.
     */
    private fun onTripRemoved() {
        clearDatabase()
        prioritizeTaskView?.onSuccessAfterOutForDelivery()
    }

    private fun clearTaskTables() {

        RushCore.getInstance().deleteAll(TaskList::class.java)
        RushCore.getInstance().deleteAll(TaskItem::class.java)
        RushCore.getInstance().deleteAll(Item::class.java)
        // Reloading after the deletes empties the list and sets TOTAL_ORDER to 0.
        fetchTaskListFromLocal()
    }

    override fun logEvents(context: Context, eventType: String, referenceId: String?, shipmentId: String?, value: String?) {
        saveAppEvents(context, eventType, referenceId, shipmentId, value)
    }

    /**
     * The chosen task is kept in the field. The !! on the view throws if this runs after detach. A
     * masked number and pin are dialled as "number,pin"; if either is missing, the raw contact is
     * used.
     */
    override fun callCustomer(position: Int) {
        taskItem = listOfTaskWithDefaultPriority[position]
        if (taskItem == null) {
            return
        }
        when {
            !prioritizeTaskView!!.checkPermission() -> prioritizeTaskView?.requestPermission()
            else -> {
                val maskedInfo = taskItem!!.maskedInfo
                maskedInfo?.let {
                    val number = maskedInfo.number
                    val pin = maskedInfo.pin
                    if (!number.isNullOrEmpty() && !pin.isNullOrEmpty()) {
                        prioritizeTaskView?.makeCallToCustomer("$number,$pin")
                        return
                    }
                }
                prioritizeTaskView?.makeCallToCustomer(taskItem!!.contact)
            }
        }
    }

    override fun getIcePackOrders() {
        prioritizeTaskView?.showBottomSheetForIcePackOrders(icePackList)
    }

    /**
     * Uses each task's loaded items, not a child query as getRefrigeratedItem does, and records
     * the package id, or the reference id when the package id is null or empty.
     */
    override fun getIcePackOrderCount() {
        icePackList.clear()
        RushSearch().find(TaskItem::class.java).forEach { task ->
            val items = task.items
            items?.let {
                if (items.any { it.refrigerated == true }) {
                    val packageId = if (task.packageId != null && task.packageId!!.isNotEmpty()) task.packageId else task.referenceId
                    icePackList.add(packageId)
                }
            }
        }
        prioritizeTaskView?.onIcePackOrdersFetched(icePackList.size)
    }
}
