/*
 * Sets the activity's activeTaskPresenter field to the supplied presenter, overwriting any earlier
 * value without checks.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.ActiveTaskPresenter;

public final class ActiveTaskActivity_MembersInjector {
  public static void injectActiveTaskPresenter(ActiveTaskActivity instance,
      ActiveTaskPresenter activeTaskPresenter) {
    instance.activeTaskPresenter = activeTaskPresenter;
  }
}
