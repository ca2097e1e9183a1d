/*
 * Builds UpiQrPresenter objects for Dagger by handing ActivityModule.provideUpiQrPresenter a
 * FlashApiInteractor obtained from the stored provider. Construction, through either the
 * constructor or create, only saves the module and provider.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.UpiQrPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideUpiQrPresenterFactory
    implements Factory<UpiQrPresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvideUpiQrPresenterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * Nothing is memoized here, so each call re-reads the provider and re-invokes the module. If the
   * module returns null, checkNotNull throws NullPointerException instead of passing null on to
   * the caller.
   */
  @Override
  public UpiQrPresenter get() {
    return Preconditions.checkNotNull(module.provideUpiQrPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideUpiQrPresenterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvideUpiQrPresenterFactory(module, flashApiInteractorProvider);
  }
}
