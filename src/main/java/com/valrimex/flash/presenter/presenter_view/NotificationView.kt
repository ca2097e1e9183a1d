/*
 * Plain success and nullable failure callbacks for a notification request.
 */
package com.valrimex.flash.presenter.presenter_view

interface NotificationView {
    fun onSuccess()
    fun onFailure(t: Throwable?)
}
