/*
 * Sets the mswipePresenter field of a PaymentActivity to the MswipePaymentPresenter that Dagger
 * supplies during injection.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.MswipePaymentPresenter;

public final class PaymentActivity_MembersInjector {
  public static void injectMswipePresenter(PaymentActivity instance,
      MswipePaymentPresenter mswipePresenter) {
    instance.mswipePresenter = mswipePresenter;
  }
}
