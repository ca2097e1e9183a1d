/*
 * Contract for login: attach the view, request login with a phone and a flag, then submit the OTP
 * with that phone.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.LoginView

interface LoginPresenter {
    fun onAttachView(context: Context, view: LoginView)
    fun onDetachView()
    fun numberLogin(phone: String?, number: Boolean)
    fun otpEnter(phone: String?, otp: String?)
}
