/*
 * Yields PaymentLinkPresenter objects to Dagger by calling
 * FragmentModule.providePaymentLinkPresenter with a FlashApiInteractor read from the provider. The
 * static create is a plain shortcut for the constructor, and both just store their arguments.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.PaymentLinkPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvidePaymentLinkPresenterFactory
    implements Factory<PaymentLinkPresenter> {
  private final FragmentModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public FragmentModule_ProvidePaymentLinkPresenterFactory(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * Because the provider is consulted and the module invoked afresh on every call, no presenter is
   * shared by this class itself. When the module returns null, checkNotNull raises
   * NullPointerException with this text.
   */
  @Override
  public PaymentLinkPresenter get() {
    return Preconditions.checkNotNull(module.providePaymentLinkPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FragmentModule_ProvidePaymentLinkPresenterFactory create(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new FragmentModule_ProvidePaymentLinkPresenterFactory(module, flashApiInteractorProvider);
  }
}
