/*
 * Runs a two-step phone login: numberLogin asks the interactor to send an OTP, and otpEnter
 * submits the phone and OTP, then hands the returned profile to the view. Requests run on the IO
 * scheduler and deliver results on the main thread, inside a composite that exists only between
 * attach and detach. A counter caps how many OTP submissions are sent between resets, and once the
 * cap is reached the call fails locally without any request.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import com.valrimex.flash.data.Credentials
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.LoginPresenter
import com.valrimex.flash.presenter.presenter_view.LoginView
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class LoginPresenterImpl(private val interactor: FlashApiInteractor) : LoginPresenter {


    private var loginView: LoginView?= null
    private val TAG =  LoginPresenterImpl::class.java.simpleName
    private var compositeSubscription: CompositeSubscription? = null
    /**
     * Counts OTP submissions; it is reset only when the limit is hit, and not on success or on
     * detach.
     */
    private var retry_count = 0


    override fun onAttachView(context: Context, view: LoginView) {
        this.loginView = view
        this.compositeSubscription = CompositeSubscription()
    }

    override fun numberLogin(phone: String?, number: Boolean) {
        loginView?.dispProgress()
        compositeSubscription?.add(
                interactor.getOtpLogin(Credentials(phone = phone,number = number))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loginView?.onSuccessOtp()
                    },{
                            loginView?.onFailure(it)
                    })
        )

    }

    override fun otpEnter(phone: String?, otp: String?) {
        loginView?.dispProgress()
        // Up to three OTP attempts, then the counter resets and the number view is shown again
        if (retry_count < 3) {
            // The counter is incremented before sending, so the fourth call, made with the counter
            // at 3, takes the else branch: it resets the counter to 0, reports a failure and calls
            // setNumberView(false).
            retry_count++
            compositeSubscription?.add(
                    interactor.otpLogin(Credentials(phone = phone,otp = otp))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ profile ->
                                loginView?.onSuccess(profile)
                            },{
                                loginView?.onFailure(it)
                            })
            )
        }else{
            retry_count=0
            loginView?.onFailure(Throwable("Maximum Number of attempts exceeded"))
            loginView?.setNumberView(false)
        }

    }

    override fun onDetachView() {
        if (this.loginView == null) {
            return
        }
        this.loginView = null
        this.compositeSubscription?.unsubscribe()
        this.compositeSubscription = null
    }
}
