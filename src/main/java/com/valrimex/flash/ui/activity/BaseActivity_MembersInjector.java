/*
 * Sets the base activity's interactor field to the given FlashApiInteractor, replacing any prior
 * value.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.di.interactor.FlashApiInteractor;

public final class BaseActivity_MembersInjector {
  public static void injectInteractor(BaseActivity instance, FlashApiInteractor interactor) {
    instance.interactor = interactor;
  }
}
