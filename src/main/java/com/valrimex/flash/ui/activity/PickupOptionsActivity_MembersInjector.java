/*
 * Sets the pickupPresenter field of a PickupOptionsActivity to the PickupOptionsPresenter that
 * Dagger supplies during injection.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.PickupOptionsPresenter;

public final class PickupOptionsActivity_MembersInjector {
  public static void injectPickupPresenter(PickupOptionsActivity instance,
      PickupOptionsPresenter pickupPresenter) {
    instance.pickupPresenter = pickupPresenter;
  }
}
