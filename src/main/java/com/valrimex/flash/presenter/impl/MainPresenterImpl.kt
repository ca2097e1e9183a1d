/*
 * Connects a MainView to remote API calls and to TaskItem rows kept locally with RushORM. Every
 * network call here runs on the IO scheduler, delivers on the Android main thread, and is added to
 * a CompositeSubscription that onAttachView creates and onDetachView unsubscribes and clears.
 * Before attach or after detach that subscription is null, so the safe call skips building and
 * starting the request. Results and errors go to the view only while one is attached. GPS settings
 * from the server are written into PreferenceHelper rather than passed to the view.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.data.FcmToken
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.TaskList
import com.valrimex.flash.models.Tasks
import com.valrimex.flash.presenter.MainPresenter
import com.valrimex.flash.presenter.presenter_view.MainView
import com.valrimex.flash.type.LocationPriorityType
import com.valrimex.flash.type.PriorityType
import com.valrimex.flash.type.TaskStatus
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.saveAppEvents

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MainPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : MainPresenter {
    private var compositeSubscription: CompositeSubscription? = null
    private var mainView: MainView? = null

    private val TAG = MainPresenterImpl::class.java.simpleName

    override fun onAttachView(context: Context, view: MainView) {
        this.mainView = view
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // Returning when no view is set makes a repeated detach a no-op.
        if (null == mainView) return

        mainView = null
        compositeSubscription?.run {
            unsubscribe()
        }
        compositeSubscription = null
    }

    override fun onMarkPresence() {
        compositeSubscription?.add(flashApiInteractor.markYourPresence()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ present ->
                if (present.code == 200)
                    mainView?.onSuccess()
                else
                    mainView?.onFailure(null)
            }, {
                mainView?.onFailure(it)
            })
        )
    }

    override fun fetchTaskList() {
        compositeSubscription?.add(flashApiInteractor.getAllTasks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tasks ->
				mainView?.onTaskListFetched(tasks)
            }, {
				mainView?.onFailure(it)
			})
        )
	}

	override fun onTokenRefreshUpdate() {
		// The stored user id fills both userId and transporterId.
		val request = FcmToken(userId = PreferenceHelper.userId, value = PreferenceHelper.fcmToken, transporterId = PreferenceHelper.userId)
		compositeSubscription?.add(flashApiInteractor.updateFCMToken(request)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					mainView?.onUpdateToken()
				}, {
					mainView?.onFailure(it)
				})
		)
	}


	override fun updateStatus(task: Tasks) {
		// Loads every stored TaskItem and copies status, priorityType and shipmentValue from each
		// incoming task onto stored rows with the same taskId, saving each one. Incoming tasks
		// with no stored match are skipped, not inserted. The nested loop costs stored rows times
		// incoming tasks.
		var taskItems = RushSearch().find(TaskItem::class.java)
		for (list in task.taskList) {
			list.tasks?.forEach { item ->

				taskItems.forEach {
					if (it.taskId == item.taskId) {
						it.status = item.status
						it.priorityType = item.priorityType
						it.shipmentValue = item.shipmentValue
						it.save()
					}
				}
			}
		}
	}

	override fun getInProgressTasks(): TaskItem? {

		// Picks one row whose status is any of the three listed, with the lowest priority value
		// first. Returns null when none match.
		return RushSearch()
				.whereEqual("status", TaskStatus.PAYMENT_COMPLETED.name).or()
				.whereEqual("status", TaskStatus.PAYMENT_INITIATED.name).or()
				.whereEqual("status", TaskStatus.AT_LOCATION.name)
				.orderAsc("priority")
				.findSingle(TaskItem::class.java)
	}

	override fun getPriorityTask(): TaskItem? {

		// Only a CREATED task marked HIGH qualifies, again taking the lowest priority value first.
		return RushSearch()
				.whereEqual("status", TaskStatus.CREATED.name).and()
				.whereEqual("priorityType", PriorityType.HIGH.name).orderAsc("priority")
				.findSingle(TaskItem::class.java)
	}

	override fun getCompleteTasks(): MutableList<TaskItem> {
		// Matches any of five statuses, with no ordering applied.
		return RushSearch()
				.whereEqual("status", TaskStatus.UNFINISHED.name).or()
				.whereEqual("status", TaskStatus.POSTPONED.name).or()
				.whereEqual("status", TaskStatus.COMPLETED.name).or()
				.whereEqual("status", TaskStatus.CANCELLED.name).or()
				.whereEqual("status", TaskStatus.CANCELLED_BY_CUSTOMER.name).find(TaskItem::class.java)
	}

	override fun logEvents(context: Context, eventType: String, s: String?, s1: String?) {

		saveAppEvents(context, eventType, s, s1)

	}

	override fun logEvents(context: Context, eventType: String, s: String?) {

		// This overload passes s as the fifth argument and leaves the two middle arguments null.
		saveAppEvents(context, eventType, null, null, s)
	}

	override fun getSummary() {
		compositeSubscription?.add(flashApiInteractor.getSummary()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ tasks ->
					mainView?.onSummary(tasks)
				}, {
					mainView?.onFailure(it)
				})
		)
	}

	override fun getGPSConfig() {
		compositeSubscription?.add(flashApiInteractor.getGPSConfig()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ gpsConfig ->

					gpsConfig?.let {

						PreferenceHelper.priorityLevel = (gpsConfig.priorityLevel
								?: LocationPriorityType.PRIORITY_HIGH_ACCURACY.name)
						PreferenceHelper.gpsMandatory = gpsConfig.gpsMandatory?: false
						PreferenceHelper.pingFrequency = gpsConfig.pingFrequency?.toFloat() ?: 1.5f
					}

				}, {
					mainView?.onFailure(it)
				})
		)
	}

	override fun getShipmentDetail(shipmentId: String) {

		compositeSubscription?.add(flashApiInteractor.getShipmentInfo(shipmentId, PreferenceHelper.tripId.toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ taskList ->
					onTaskListFetched(taskList)
				}, {
					mainView?.onFailure(it)
				})
		)
	}

	private fun onTaskListFetched(taskList: TaskList) {
		// A null or empty task list returns without notifying the view.
		if (taskList.tasks == null || taskList.tasks?.size ?: 0 == 0) {
			return
		}


		/**Look for existence of record in local db*/
		val taskItem = RushSearch().whereEqual("taskId", taskList.tasks!![0].taskId).findSingle(TaskItem::class.java)

		// An existing row with that taskId is neither updated nor replaced.
		if (taskItem == null) {
			/**if record does not exist create new record in local db*/
			taskList.tasks!![0].save()
		}
		// The view gets the fetched object, not the stored row.
		mainView?.onShipmentFetched(taskList.tasks!![0])


	}


}
