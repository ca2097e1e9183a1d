/*
 * Stores the passed CompletePickupPresenter in the activity's completePickupPresenter field; the
 * argument is assigned directly, null included.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.CompletePickupPresenter;

public final class CompletePickupActivity_MembersInjector {
  public static void injectCompletePickupPresenter(CompletePickupActivity instance,
      CompletePickupPresenter completePickupPresenter) {
    instance.completePickupPresenter = completePickupPresenter;
  }
}
