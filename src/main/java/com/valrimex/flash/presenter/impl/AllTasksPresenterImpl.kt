/*
 * Presents the list of all tasks for the current trip and lets the user end that trip. Attaching a
 * view creates a CompositeSubscription and immediately fetches every task through the API
 * interactor. Results come back on the main thread to the attached view. Detaching cancels all
 * pending requests so no callback reaches a released view.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.AllTasksPresnter
import com.valrimex.flash.presenter.presenter_view.AllTaskView
import com.valrimex.flash.util.saveAppEvents

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class AllTasksPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : AllTasksPresnter {

    /**
     * Exists only between attach and detach; requests made outside that window are never started
     * because of the safe call.
     */
    private var compositeSubscription: CompositeSubscription? = null
    private val TAG = LoginPresenterImpl::class.java.simpleName
    private var allTaskView: AllTaskView? = null

    override fun onAttachView(context: Context, view: AllTaskView) {
        allTaskView = view
        compositeSubscription = CompositeSubscription()
        // The fetch starts on attach, so the view gets onSuccess or onFailure without asking for
        // data.
        fetchAllTasks()
    }

    private fun fetchAllTasks() {
        compositeSubscription?.add(flashApiInteractor.getAllTasks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    allTaskView?.onSuccess(it)
                }, {
                    allTaskView?.onFailure(it)
                }))
    }

    override fun onDetachView() {
        // Returns early so repeated detaches are harmless.
        if (allTaskView == null) return
        allTaskView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun endTrip(tripId: String) {
        compositeSubscription?.add(flashApiInteractor.endCurrentTrip(tripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The value emitted by endCurrentTrip is ignored; the view is only told the
                    // trip ended.
                    allTaskView?.onEndTripSuccess()
                }, {
                    allTaskView?.onFailure(it)
                }))
    }

    override fun logEvents(context: Context, eventType: String, eventParam: String?) {
        // The parameter is passed by name as additionalDetail to saveAppEvents.
        saveAppEvents(context, eventType, additionalDetail = eventParam)
    }
}
