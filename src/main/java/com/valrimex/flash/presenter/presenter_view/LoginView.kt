/*
 * Login callbacks: the Profile on success, OTP success, failures, a progress display and a
 * number-view toggle with a loader flag.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.Profile

interface LoginView {
    fun onSuccess(result: Profile)
    fun onSuccessOtp()
    fun onFailure(t: Throwable)
    fun dispProgress()
    fun setNumberView(loader: Boolean)
}
