package com.valrimex.flash.di.interactor;

import com.valrimex.flash.api_services.FlashServices;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FlashApiInteractor_Factory implements Factory<FlashApiInteractor> {
  private final Provider<FlashServices> flashServicesProvider;

  public FlashApiInteractor_Factory(Provider<FlashServices> flashServicesProvider) {
    this.flashServicesProvider = flashServicesProvider;
  }

  @Override
  public FlashApiInteractor get() {
    return new FlashApiInteractor(flashServicesProvider.get());
  }

  public static FlashApiInteractor_Factory create(Provider<FlashServices> flashServicesProvider) {
    return new FlashApiInteractor_Factory(flashServicesProvider);
  }
}
