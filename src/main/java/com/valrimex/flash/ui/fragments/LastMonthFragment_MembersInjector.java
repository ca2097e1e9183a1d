/*
 * Stores the given ThisMonthPresenter, not a separate type, in the fragment's lastMonthPresenter
 * field by direct assignment.
 */
package com.valrimex.flash.ui.fragments;

import com.valrimex.flash.presenter.ThisMonthPresenter;

public final class LastMonthFragment_MembersInjector {
  public static void injectLastMonthPresenter(LastMonthFragment instance,
      ThisMonthPresenter lastMonthPresenter) {
    instance.lastMonthPresenter = lastMonthPresenter;
  }
}
