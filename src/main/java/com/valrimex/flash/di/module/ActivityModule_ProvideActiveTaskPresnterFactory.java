package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.ActiveTaskPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideActiveTaskPresnterFactory
    implements Factory<ActiveTaskPresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvideActiveTaskPresnterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  @Override
  public ActiveTaskPresenter get() {
    return Preconditions.checkNotNull(module.provideActiveTaskPresnter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideActiveTaskPresnterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvideActiveTaskPresnterFactory(module, flashApiInteractorProvider);
  }
}
