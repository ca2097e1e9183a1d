/*
 * Assigns the given PrioritizeTaskPresenter straight to the activity's prioritizeTaskPresenter
 * field, replacing any presenter already held there.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.PrioritizeTaskPresenter;

public final class PrioritizeTaskActivity_MembersInjector {
  public static void injectPrioritizeTaskPresenter(PrioritizeTaskActivity instance,
      PrioritizeTaskPresenter prioritizeTaskPresenter) {
    instance.prioritizeTaskPresenter = prioritizeTaskPresenter;
  }
}
