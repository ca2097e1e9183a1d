/*
 * Fetches the user profile through the interactor off the main thread and hands it, or the error,
 * to the attached UserView. The request is tracked in a CompositeSubscription that exists only
 * between onAttachView and onDetachView. A getUserDetails call outside that window therefore does
 * nothing, and a detach cancels any pending fetch.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.UserProfile
import com.valrimex.flash.presenter.UserProfilePresenter
import com.valrimex.flash.presenter.presenter_view.UserView

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UserProfilePresenterImpl(private val interactor: FlashApiInteractor) : UserProfilePresenter {
    private val TAG = UserProfilePresenterImpl::class.java.simpleName
    private var userView : UserView? = null
    private var compositeSubscription: CompositeSubscription? = null
    override fun onAttachView(context: Context, view: UserView) {
        this.userView = view
        compositeSubscription = CompositeSubscription()
    }

    /**
     * Returns early when no view is attached, which makes repeated detaches harmless.
     */
    override fun onDetachView() {
        if(userView == null)
            return
        userView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    /**
     * The profile arrives on the Android main thread, and errors go to onFailure.
     */
    override fun getUserDetails() {
        compositeSubscription?.add(
                interactor.getUserDetails()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<UserProfile> {
                            override fun call(profile: UserProfile?) {
                                userView?.onSuccess(profile!!)
                            }
                        }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        userView?.onFailure(t)
                    }
                })
        )
    }
}
