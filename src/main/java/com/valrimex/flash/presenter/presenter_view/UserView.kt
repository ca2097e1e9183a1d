/*
 * Receives the UserProfile fetched by UserProfilePresenterImpl, or the fetch error.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.UserProfile

interface UserView {
    fun onSuccess(result: UserProfile)
    fun onFailure(t: Throwable?)
}
