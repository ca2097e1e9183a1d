/*
 * Assigns the given PostponePresenter to the fragment's field named presenter; a null fragment
 * argument throws NullPointerException.
 */
package com.valrimex.flash.ui.fragments;

import com.valrimex.flash.presenter.PostponePresenter;

public final class BottomSheetPostponeFragment_MembersInjector {
  public static void injectPresenter(BottomSheetPostponeFragment instance,
      PostponePresenter presenter) {
    instance.presenter = presenter;
  }
}
