/*
 * Stores the supplied EarningPresenter in the activity's userProfilePresenter field; the field
 * name differs from the presenter type.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.EarningPresenter;

public final class EarningActivity_MembersInjector {
  public static void injectUserProfilePresenter(EarningActivity instance,
      EarningPresenter userProfilePresenter) {
    instance.userProfilePresenter = userProfilePresenter;
  }
}
