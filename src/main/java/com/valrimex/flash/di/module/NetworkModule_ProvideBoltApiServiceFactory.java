/*
 * Supplies FlashServices to Dagger by passing a Retrofit instance from the injected provider to
 * NetworkModule.provideBoltApiService. The constructor and create only store the module and
 * provider, so get does the actual work.
 */
package com.valrimex.flash.di.module;

import com.valrimex.flash.api_services.FlashServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideBoltApiServiceFactory
    implements Factory<FlashServices> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBoltApiServiceFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Each call reads the Retrofit provider and calls the module again, with no caching in this
   * class. A null service causes checkNotNull to throw NullPointerException.
   */
  @Override
  public FlashServices get() {
    return Preconditions.checkNotNull(module.provideBoltApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideBoltApiServiceFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBoltApiServiceFactory(module, retrofitProvider);
  }
}
