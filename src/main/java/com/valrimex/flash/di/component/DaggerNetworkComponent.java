package com.valrimex.flash.di.component;

import com.valrimex.flash.api_services.FlashServices;
import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.di.interactor.FlashApiInteractor_Factory;
import com.valrimex.flash.di.module.NetworkModule;
import com.valrimex.flash.di.module.NetworkModule_ProvideBoltApiServiceFactory;
import com.valrimex.flash.di.module.NetworkModule_ProvideGsonFactory;
import com.valrimex.flash.di.module.NetworkModule_ProvideHttpClientFactory;
import com.valrimex.flash.di.module.NetworkModule_ProvideRetrofitFactory;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class DaggerNetworkComponent implements NetworkComponent {
  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<FlashServices> provideBoltApiServiceProvider;

  private Provider<FlashApiInteractor> flashApiInteractorProvider;

  private DaggerNetworkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.provideGsonProvider =
        DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(builder.networkModule));
    this.provideHttpClientProvider =
        DoubleCheck.provider(NetworkModule_ProvideHttpClientFactory.create(builder.networkModule));
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(
                builder.networkModule, provideGsonProvider, provideHttpClientProvider));
    this.provideBoltApiServiceProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideBoltApiServiceFactory.create(
                builder.networkModule, provideRetrofitProvider));
    this.flashApiInteractorProvider =
        DoubleCheck.provider(FlashApiInteractor_Factory.create(provideBoltApiServiceProvider));
  }

  @Override
  public FlashApiInteractor flashApiInteractor() {
    return flashApiInteractorProvider.get();
  }

  public static final class Builder {
    private NetworkModule networkModule;

    private Builder() {
    }

    public NetworkComponent build() {
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNetworkComponent(this);
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
