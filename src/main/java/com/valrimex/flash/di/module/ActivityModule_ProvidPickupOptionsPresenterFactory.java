package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.PickupOptionsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvidPickupOptionsPresenterFactory
    implements Factory<PickupOptionsPresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvidPickupOptionsPresenterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  @Override
  public PickupOptionsPresenter get() {
    return Preconditions.checkNotNull(module.providPickupOptionsPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvidPickupOptionsPresenterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvidPickupOptionsPresenterFactory(module, flashApiInteractorProvider);
  }
}
