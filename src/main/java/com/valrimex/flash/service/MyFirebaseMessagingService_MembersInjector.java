/*
 * Stores the given NotificationPresenter in the messaging service's notificationPresenter field,
 * replacing any earlier value; no null check is made.
 */
package com.valrimex.flash.service;

import com.valrimex.flash.presenter.NotificationPresenter;

@SuppressWarnings("All")
public final class MyFirebaseMessagingService_MembersInjector {
  public static void injectNotificationPresenter(
      MyFirebaseMessagingService instance, NotificationPresenter notificationPresenter) {
    instance.notificationPresenter = notificationPresenter;
  }
}
