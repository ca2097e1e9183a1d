/*
 * Presenter contract for the user profile screen: attach a view, fetch user details, then detach.
 */
package com.valrimex.flash.presenter

import android.content.Context

import com.valrimex.flash.presenter.presenter_view.UserView

interface UserProfilePresenter {
    fun onAttachView(context: Context, fragmentView: UserView)
    fun onDetachView()
    fun getUserDetails()
}
