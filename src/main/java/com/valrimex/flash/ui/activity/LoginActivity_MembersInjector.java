/*
 * Sets the login activity's presenter field to the given LoginPresenter, overwriting any earlier
 * value.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.LoginPresenter;

public final class LoginActivity_MembersInjector {
  public static void injectPresenter(LoginActivity instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
