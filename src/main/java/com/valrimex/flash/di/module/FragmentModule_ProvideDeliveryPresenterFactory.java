/*
 * Produces DeliveryPresenter objects for Dagger through FragmentModule.provideDeliveryPresenter,
 * giving it a FlashApiInteractor from the stored provider. Neither the constructor nor create does
 * anything beyond keeping these two references.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.DeliveryPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvideDeliveryPresenterFactory
    implements Factory<DeliveryPresenter> {
  private final FragmentModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public FragmentModule_ProvideDeliveryPresenterFactory(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * Each get repeats the provider lookup and the module call, with no caching in this class. A
   * null return from the module fails fast with NullPointerException rather than being injected.
   */
  @Override
  public DeliveryPresenter get() {
    return Preconditions.checkNotNull(module.provideDeliveryPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FragmentModule_ProvideDeliveryPresenterFactory create(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new FragmentModule_ProvideDeliveryPresenterFactory(module, flashApiInteractorProvider);
  }
}
