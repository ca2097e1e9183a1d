/*
 * Writes the supplied PartialScanPresenter into the scan activity's partialScanPresenter field;
 * nothing else is touched and no check is made.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.PartialScanPresenter;

public final class BottomScanActivity_MembersInjector {
  public static void injectPartialScanPresenter(BottomScanActivity instance,
      PartialScanPresenter partialScanPresenter) {
    instance.partialScanPresenter = partialScanPresenter;
  }
}
