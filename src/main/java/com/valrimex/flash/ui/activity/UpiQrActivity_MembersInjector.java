/*
 * Writes the given UpiQrPresenter into the activity's upiQrPresenter field; a null activity
 * argument throws NullPointerException.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.UpiQrPresenter;

public final class UpiQrActivity_MembersInjector {
  public static void injectUpiQrPresenter(UpiQrActivity instance, UpiQrPresenter upiQrPresenter) {
    instance.upiQrPresenter = upiQrPresenter;
  }
}
