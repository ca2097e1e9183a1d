/*
 * Sets the partialPresenter field of a PartialDeliveryActivity to the PartialPresenter that Dagger
 * supplies during injection.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.PartialPresenter;

public final class PartialDeliveryActivity_MembersInjector {
  public static void injectPartialPresenter(PartialDeliveryActivity instance,
      PartialPresenter partialPresenter) {
    instance.partialPresenter = partialPresenter;
  }
}
