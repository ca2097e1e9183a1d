/*
 * Stores the given UserProfilePresenter in the activity's userProfilePresenter field, replacing
 * whatever presenter the activity held before, null included.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.UserProfilePresenter;

public final class UserProfileActivity_MembersInjector {
  public static void injectUserProfilePresenter(UserProfileActivity instance,
      UserProfilePresenter userProfilePresenter) {
    instance.userProfilePresenter = userProfilePresenter;
  }
}
