/*
 * Assigns the given DeliveryPresenter to the fragment's deliveryPresenter field; calling it again
 * simply replaces the earlier presenter.
 */
package com.valrimex.flash.ui.fragments;

import com.valrimex.flash.presenter.DeliveryPresenter;

public final class BottomSheetDeliveryFragment_MembersInjector {
  public static void injectDeliveryPresenter(BottomSheetDeliveryFragment instance,
      DeliveryPresenter deliveryPresenter) {
    instance.deliveryPresenter = deliveryPresenter;
  }
}
