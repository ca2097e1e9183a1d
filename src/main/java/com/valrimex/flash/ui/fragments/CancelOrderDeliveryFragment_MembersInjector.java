/*
 * Stores the given CancelOrderPresenter in the fragment's cancelOrderPresenter field, replacing
 * whatever the fragment held before, null included.
 */
package com.valrimex.flash.ui.fragments;

import com.valrimex.flash.presenter.CancelOrderPresenter;

public final class CancelOrderDeliveryFragment_MembersInjector {
  public static void injectCancelOrderPresenter(CancelOrderDeliveryFragment instance,
      CancelOrderPresenter cancelOrderPresenter) {
    instance.cancelOrderPresenter = cancelOrderPresenter;
  }
}
