/*
 * Presents an active delivery task: it sends arrival and payment-status requests through the API
 * interactor and hands the results to the attached view. Each request subscribes on the IO
 * scheduler and delivers on the Android main thread. Subscriptions are collected in a
 * CompositeSubscription that exists only between onAttachView and onDetachView. An HTTP 422 reply
 * whose body has status BLOCKED is turned into a blocked-order message instead of a generic
 * failure.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.valrimex.flash.data.CommonRequest
import com.valrimex.flash.data.Error
import com.valrimex.flash.data.InitiatePayment
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.ActiveTaskPresenter
import com.valrimex.flash.presenter.presenter_view.ActiveTaskView
import com.valrimex.flash.util.gson
import com.valrimex.flash.util.saveAppEvents

import retrofit2.adapter.rxjava.HttpException

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ActiveTaskPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : ActiveTaskPresenter {

    /**
     * Returns true as soon as one item has a null or empty barcode, and false when every barcode
     * is non-empty or the list is empty. For example, barcodes "A1", "", "B2" give true at the
     * second item, and the third is never checked.
     */
    override fun isBarcodeNull(itemTasks: TaskItem): Boolean {
        var isBarcodeNull = false
        itemTasks.items.forEach {
            if (it.barcode == null || it.barcode!!.isEmpty()) {
                isBarcodeNull = true
                return isBarcodeNull
            } else
                isBarcodeNull = false
        }
        return isBarcodeNull
    }

    /**
     * Non-null only while a view is attached; because requests use a safe call on it, a request
     * made before attach or after detach is never built or sent.
     */
    private var compositeSubscription: CompositeSubscription? = null
    private val TAG = ActiveTaskPresenterImpl::class.java.simpleName
    private var activeTaskView: ActiveTaskView? = null

    override fun onAttachView(context: Context, view: ActiveTaskView) {
        activeTaskView = view
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        // Returns early so a second detach does nothing.
        if (activeTaskView == null) return
        activeTaskView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun arrivedAtLocation(shipmentId: String, tripId: String, taskId: String, latitude: Double, longitude: Double, accuracy: Double, locationPriorityLevel: String) {

        val commonRequest = CommonRequest(shipmentId, tripId, taskId, latitude, longitude, accuracy, locationPriorityLevel)

        // Work runs on the IO scheduler and results reach the view on the main thread; adding the
        // subscription lets onDetachView cancel it.
        this.compositeSubscription?.add(flashApiInteractor.arrivedAtLocation(
                commonRequest = commonRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    activeTaskView?.onSuccess(it)
                }, {
                    // Errors go through checkIfOrderBlocked so a blocked order can be told apart
                    // from other failures.
                    checkIfOrderBlocked(it)
                }))
    }

    private fun checkIfOrderBlocked(it: Throwable?) {
        if (it == null) return
        // Only HTTP errors are inspected further; any other throwable is reported to the view as
        // is.
        if (it is HttpException)
            httpErrorMessage(it)
        else activeTaskView?.onFailure(it)
    }

    private fun httpErrorMessage(t: Throwable) {
        val error: String?
        val httpException = t as HttpException
        val response = httpException.response()!!
        // Only status 422 is parsed; other HTTP codes go to onFailure. A 422 with no body, or with
        // a status other than BLOCKED, leads to no view callback.
        if (response.code() == 422) {
            error = response.errorBody()?.string()
            if (error != null) {
                Crashlytics.log("httpError:- " + error)
                // The error body is parsed with the shared gson instance into Error, and only its
                // status field is compared.
                val apiError = gson.fromJson(error, Error::class.java)
                val errorText = apiError.status
                if (errorText == "BLOCKED")
                    activeTaskView?.showBlockedOrderMessage()
            }
        } else activeTaskView?.onFailure(t)
    }

    /**
     * Failures here go straight to onFailure without the blocked-order check used for arrival.
     */
    override fun checkPaymentStatus(initiatePayment: InitiatePayment) {
        this.compositeSubscription?.add(flashApiInteractor.getPaymentStatus(initiatePayment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    activeTaskView?.onPaymentStatusFetched(it)
                }, {
                    activeTaskView?.onFailure(it)
                }))
    }

    /**
     * Forwards up to two event parameters to saveAppEvents by position.
     */
    override fun logEvents(context: Context, eventType: String, eventParam: String?, eventParam2: String?) {
        saveAppEvents(context, eventType, eventParam, eventParam2)
    }

    override fun logEvents(context: Context, eventType: String, eventParam: String?) {
        // The single parameter is passed by name as additionalDetail.
        saveAppEvents(context, eventType, additionalDetail = eventParam)
    }
}
