/*
 * Sets completeTaskPresenter on the given activity to the supplied presenter, replacing whatever
 * was there before.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.CompleteTaskPresenter;

public final class CompleteTaskActivity_MembersInjector {
  public static void injectCompleteTaskPresenter(CompleteTaskActivity instance,
      CompleteTaskPresenter completeTaskPresenter) {
    instance.completeTaskPresenter = completeTaskPresenter;
  }
}
