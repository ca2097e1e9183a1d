/*
 * Assigns the given ThisMonthPresenter to the fragment's thisMonthPresenter field, overwriting any
 * presenter the fragment already holds.
 */
package com.valrimex.flash.ui.fragments;

import com.valrimex.flash.presenter.ThisMonthPresenter;

public final class ThisMonthFragment_MembersInjector {
  public static void injectThisMonthPresenter(ThisMonthFragment instance,
      ThisMonthPresenter thisMonthPresenter) {
    instance.thisMonthPresenter = thisMonthPresenter;
  }
}
