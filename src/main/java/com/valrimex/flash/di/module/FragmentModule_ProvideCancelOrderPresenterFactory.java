/*
 * Supplies CancelOrderPresenter objects to Dagger from FragmentModule.provideCancelOrderPresenter,
 * feeding it a FlashApiInteractor fetched through the provider. The constructor and create only
 * hold the module and provider, so the work happens lazily inside get.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.CancelOrderPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvideCancelOrderPresenterFactory
    implements Factory<CancelOrderPresenter> {
  private final FragmentModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public FragmentModule_ProvideCancelOrderPresenterFactory(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * A new interactor lookup and a new module call happen on every invocation, because this class
   * keeps no instance. A null presenter from the module triggers a NullPointerException carrying
   * the message shown.
   */
  @Override
  public CancelOrderPresenter get() {
    return Preconditions.checkNotNull(module.provideCancelOrderPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FragmentModule_ProvideCancelOrderPresenterFactory create(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new FragmentModule_ProvideCancelOrderPresenterFactory(module, flashApiInteractorProvider);
  }
}
