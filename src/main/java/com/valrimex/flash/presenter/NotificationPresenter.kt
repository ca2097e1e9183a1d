/*
 * Contract that attaches a notification view and forwards a refreshed FCM token; no detach step is
 * declared.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.FcmToken
import com.valrimex.flash.presenter.presenter_view.NotificationView

interface NotificationPresenter {
    fun onAttachView(context: Context, view: NotificationView)
    fun onTokenRefreshUpdate(fcmToken: FcmToken)
}
