/*
 * Hands Dagger TransactionPresenter objects built by ActivityModule.provideTransactionPresenter
 * from a FlashApiInteractor pulled out of the stored provider. create and the constructor only
 * keep the two references, so no presenter exists until get is called.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.TransactionPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideTransactionPresenterFactory
    implements Factory<TransactionPresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvideTransactionPresenterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * The provider is queried on every call, and the module method runs every time, so two calls can
   * yield different presenters. A null result from the module is rejected with a
   * NullPointerException.
   */
  @Override
  public TransactionPresenter get() {
    return Preconditions.checkNotNull(module.provideTransactionPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideTransactionPresenterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvideTransactionPresenterFactory(module, flashApiInteractorProvider);
  }
}
