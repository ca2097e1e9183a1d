package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.UserProfilePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProcessUserProfilePresenterFactory
    implements Factory<UserProfilePresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProcessUserProfilePresenterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  @Override
  public UserProfilePresenter get() {
    return Preconditions.checkNotNull(module.processUserProfilePresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProcessUserProfilePresenterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProcessUserProfilePresenterFactory(module, flashApiInteractorProvider);
  }
}
