package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.AdhocPickupPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvidAdhocpickupPresenterFactory
    implements Factory<AdhocPickupPresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvidAdhocpickupPresenterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  @Override
  public AdhocPickupPresenter get() {
    return Preconditions.checkNotNull(module.providAdhocpickupPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvidAdhocpickupPresenterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvidAdhocpickupPresenterFactory(module, flashApiInteractorProvider);
  }
}
