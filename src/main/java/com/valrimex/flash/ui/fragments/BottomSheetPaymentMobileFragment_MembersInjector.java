/*
 * Stores the given PaymentLinkPresenter in the fragment's paymentLinkPresenter field by reference
 * assignment, so the fragment and caller share one object.
 */
package com.valrimex.flash.ui.fragments;

import com.valrimex.flash.presenter.PaymentLinkPresenter;

public final class BottomSheetPaymentMobileFragment_MembersInjector {
  public static void injectPaymentLinkPresenter(BottomSheetPaymentMobileFragment instance,
      PaymentLinkPresenter paymentLinkPresenter) {
    instance.paymentLinkPresenter = paymentLinkPresenter;
  }
}
