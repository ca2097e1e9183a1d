/*
 * Creates PostponePresenter objects for Dagger via FragmentModule.providePostponePresenter,
 * passing in a FlashApiInteractor from the held provider. The constructor and create merely
 * remember the module and provider until get runs.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.PostponePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvidePostponePresenterFactory
    implements Factory<PostponePresenter> {
  private final FragmentModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public FragmentModule_ProvidePostponePresenterFactory(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * Every call performs its own provider lookup and module call, because there is no cached value.
   * A null presenter is turned into a NullPointerException with the message given here.
   */
  @Override
  public PostponePresenter get() {
    return Preconditions.checkNotNull(module.providePostponePresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FragmentModule_ProvidePostponePresenterFactory create(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new FragmentModule_ProvidePostponePresenterFactory(module, flashApiInteractorProvider);
  }
}
