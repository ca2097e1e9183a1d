package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.AllTasksPresnter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideAllTasksPresnterFactory
    implements Factory<AllTasksPresnter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvideAllTasksPresnterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  @Override
  public AllTasksPresnter get() {
    return Preconditions.checkNotNull(module.provideAllTasksPresnter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideAllTasksPresnterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvideAllTasksPresnterFactory(module, flashApiInteractorProvider);
  }
}
