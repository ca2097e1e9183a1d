/*
 * Assigns the given SummaryPresenter to the activity's summaryPresenter field, overwriting any
 * earlier value, null included.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.SummaryPresenter;

public final class SummaryActivity_MembersInjector {
  public static void injectSummaryPresenter(SummaryActivity instance,
      SummaryPresenter summaryPresenter) {
    instance.summaryPresenter = summaryPresenter;
  }
}
