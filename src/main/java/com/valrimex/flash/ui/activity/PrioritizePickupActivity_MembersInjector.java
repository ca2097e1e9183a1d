/*
 * Stores the given PrioritizePickupPresenter in the activity's field named prioritizeTaskPresenter
 * by plain assignment, with no null check.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.PrioritizePickupPresenter;

public final class PrioritizePickupActivity_MembersInjector {
  public static void injectPrioritizeTaskPresenter(PrioritizePickupActivity instance,
      PrioritizePickupPresenter prioritizeTaskPresenter) {
    instance.prioritizeTaskPresenter = prioritizeTaskPresenter;
  }
}
