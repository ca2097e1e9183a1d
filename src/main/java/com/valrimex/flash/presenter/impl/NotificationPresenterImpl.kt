/*
 * Sends a refreshed FCM token to the backend and tells the attached NotificationView whether it
 * worked. onAttachView must run first, because it creates the subscription container; before that,
 * onTokenRefreshUpdate subscribes nothing.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.data.FcmToken
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.NotificationPresenter
import com.valrimex.flash.presenter.presenter_view.NotificationView

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NotificationPresenterImpl(private val flashApiInteractor: FlashApiInteractor) :
    NotificationPresenter {
    private val TAG: String = NotificationPresenterImpl::class.java.simpleName
    private var notificationView: NotificationView? = null
    private var compositeSubscription: CompositeSubscription? = null

    override fun onAttachView(context: Context, view: NotificationView) {
        notificationView = view
        compositeSubscription = CompositeSubscription()
    }

    /**
     * The call runs on the IO scheduler with callbacks on the main thread; the response body is
     * ignored and only onSuccess or onFailure is reported.
     */
    override fun onTokenRefreshUpdate(fcmToken: FcmToken) {
        compositeSubscription?.add(
            flashApiInteractor.updateFCMToken(fcmToken)?.subscribeOn(Schedulers.io())
                ?.observeOn(
                    AndroidSchedulers.mainThread()
                )
                ?.subscribe({ data ->
                    notificationView?.onSuccess();
                }) { error ->
                    notificationView?.onFailure(error)
                }
        )
    }
}
