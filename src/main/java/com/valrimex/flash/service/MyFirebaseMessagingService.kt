package com.valrimex.flash.service

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.data.FcmToken
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.NotificationPresenter
import com.valrimex.flash.presenter.presenter_view.NotificationView
import com.valrimex.flash.util.PreferenceHelper

// push token and messages: the token goes to the backend, each message to the open screens as a "data" broadcast
class MyFirebaseMessagingService : FirebaseMessagingService(), NotificationView {

    lateinit var notificationPresenter: NotificationPresenter

    override fun onCreate() {
        super.onCreate()
        PreferenceHelper.init(this)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        notificationPresenter.onAttachView(this, this)
    }

    override fun onNewToken(token: String) {
        PreferenceHelper.fcmToken = token
        if (PreferenceHelper.token.isNotEmpty())
            notificationPresenter.onTokenRefreshUpdate(FcmToken(PreferenceHelper.userId, token, PreferenceHelper.userId))
    }

    override fun onMessageReceived(message: RemoteMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(FIREBASE_MSG)
            .putExtra("title", message.data["title"]).putExtra("data", message.data["data"]))
    }

    override fun onSuccess() {}

    override fun onFailure(t: Throwable?) {}
}
