/*
 * Supplies SummaryPresenter objects to Dagger by passing a FlashApiInteractor, taken from the
 * injected provider, to ActivityModule.provideSummaryPresenter. The constructor and the static
 * create method only store the module and provider, and get does all the work.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.SummaryPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideSummaryPresenterFactory
    implements Factory<SummaryPresenter> {
  private final ActivityModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public ActivityModule_ProvideSummaryPresenterFactory(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * Each call draws a fresh interactor from the provider and calls the module again, because
   * nothing is cached here. A null result makes checkNotNull throw NullPointerException with this
   * message.
   */
  @Override
  public SummaryPresenter get() {
    return Preconditions.checkNotNull(module.provideSummaryPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideSummaryPresenterFactory create(
      ActivityModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new ActivityModule_ProvideSummaryPresenterFactory(module, flashApiInteractorProvider);
  }
}
