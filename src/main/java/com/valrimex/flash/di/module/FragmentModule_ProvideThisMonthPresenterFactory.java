/*
 * Gives Dagger ThisMonthPresenter objects from FragmentModule.provideThisMonthPresenter, supplying
 * a FlashApiInteractor taken from the stored provider. Building this class through the constructor
 * or create only records the two references.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.presenter.ThisMonthPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ProvideThisMonthPresenterFactory
    implements Factory<ThisMonthPresenter> {
  private final FragmentModule module;

  private final Provider<FlashApiInteractor> flashApiInteractorProvider;

  public FragmentModule_ProvideThisMonthPresenterFactory(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    this.module = module;
    this.flashApiInteractorProvider = flashApiInteractorProvider;
  }

  /**
   * Both the interactor and the presenter are fetched anew on each call, since nothing is held
   * between calls. A null from the module is refused by checkNotNull, which throws
   * NullPointerException.
   */
  @Override
  public ThisMonthPresenter get() {
    return Preconditions.checkNotNull(module.provideThisMonthPresenter(flashApiInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FragmentModule_ProvideThisMonthPresenterFactory create(
      FragmentModule module, Provider<FlashApiInteractor> flashApiInteractorProvider) {
    return new FragmentModule_ProvideThisMonthPresenterFactory(module, flashApiInteractorProvider);
  }
}
