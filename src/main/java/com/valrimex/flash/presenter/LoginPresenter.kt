package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.LoginView

interface LoginPresenter {
    fun onAttachView(context: Context, view: LoginView)
    fun onDetachView()
    fun numberLogin(number: String, fromResend: Boolean)
    fun otpEnter(otpNumber: String, number: String?)
}
