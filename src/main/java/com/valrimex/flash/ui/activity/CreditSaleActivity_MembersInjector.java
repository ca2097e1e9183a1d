/*
 * Assigns the given TransactionPresenter to the credit sale activity's transactionPresenter field,
 * replacing any previous value.
 */
package com.valrimex.flash.ui.activity;

import com.valrimex.flash.presenter.TransactionPresenter;

public final class CreditSaleActivity_MembersInjector {
  public static void injectTransactionPresenter(CreditSaleActivity instance,
      TransactionPresenter transactionPresenter) {
    instance.transactionPresenter = transactionPresenter;
  }
}
