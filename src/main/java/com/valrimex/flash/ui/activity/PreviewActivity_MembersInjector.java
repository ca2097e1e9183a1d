/*
 * Stores the given PreviewPresenter in the activity's mPresenter field; a null argument is stored
 * unchanged.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.PreviewPresenter;

public final class PreviewActivity_MembersInjector {
  public static void injectMPresenter(PreviewActivity instance, PreviewPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
