/*
 * Sets MainActivity's mainPresenter field to the MainPresenter that Dagger supplies during
 * injection.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.MainPresenter;

public final class MainActivity_MembersInjector {
  public static void injectMainPresenter(MainActivity instance, MainPresenter mainPresenter) {
    instance.mainPresenter = mainPresenter;
  }
}
