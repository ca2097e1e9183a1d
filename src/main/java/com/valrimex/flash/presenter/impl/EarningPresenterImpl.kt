/*
 * Holds only the attach and detach lifecycle for its EarningView: attaching stores the view and
 * creates a fresh subscription composite, and detaching clears the view and cancels that
 * composite.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.EarningPresenter
import com.valrimex.flash.presenter.presenter_view.EarningView
import rx.subscriptions.CompositeSubscription

class EarningPresenterImpl (private val interactor: FlashApiInteractor) : EarningPresenter{


    private var userView: EarningView? = null
    private val TAG =  EarningPresenterImpl::class.java.simpleName
    private var compositeSubscription: CompositeSubscription? = null

    override fun onAttachView(context: Context, view: EarningView) {
        this.userView = view
        this.compositeSubscription = CompositeSubscription()

    }

    override fun onDetachView() {
        // A detach without a prior attach, or a second detach, returns here and changes nothing.
        if (this.userView == null) {
            return
        }
        this.userView = null
        this.compositeSubscription?.unsubscribe()
        this.compositeSubscription = null
    }
}
