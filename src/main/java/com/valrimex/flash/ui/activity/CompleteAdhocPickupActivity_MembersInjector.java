/*
 * Assigns the given CompleteAdhocPresenter to the activity's presenter field, overwriting any
 * earlier value without checks.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.CompleteAdhocPresenter;

public final class CompleteAdhocPickupActivity_MembersInjector {
  public static void injectPresenter(CompleteAdhocPickupActivity instance,
      CompleteAdhocPresenter presenter) {
    instance.presenter = presenter;
  }
}
