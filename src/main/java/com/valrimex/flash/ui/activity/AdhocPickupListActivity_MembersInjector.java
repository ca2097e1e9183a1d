/*
 * Puts the given AdhocPickupPresenter into the list activity's adhocPresenter field, overwriting
 * whatever it held before.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.AdhocPickupPresenter;

public final class AdhocPickupListActivity_MembersInjector {
  public static void injectAdhocPresenter(AdhocPickupListActivity instance,
      AdhocPickupPresenter adhocPresenter) {
    instance.adhocPresenter = adhocPresenter;
  }
}
