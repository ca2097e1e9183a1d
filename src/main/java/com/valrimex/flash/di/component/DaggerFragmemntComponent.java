package com.valrimex.flash.di.component;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.di.module.FragmentModule;
import com.valrimex.flash.di.module.FragmentModule_ProvideCancelOrderPresenterFactory;
import com.valrimex.flash.di.module.FragmentModule_ProvideDeliveryPresenterFactory;
import com.valrimex.flash.di.module.FragmentModule_ProvidePaymentLinkPresenterFactory;
import com.valrimex.flash.di.module.FragmentModule_ProvidePostponePresenterFactory;
import com.valrimex.flash.di.module.FragmentModule_ProvideThisMonthPresenterFactory;
import com.valrimex.flash.presenter.CancelOrderPresenter;
import com.valrimex.flash.presenter.DeliveryPresenter;
import com.valrimex.flash.presenter.PaymentLinkPresenter;
import com.valrimex.flash.presenter.PostponePresenter;
import com.valrimex.flash.presenter.ThisMonthPresenter;
import com.valrimex.flash.ui.fragments.BottomSheetDeliveryFragment;
import com.valrimex.flash.ui.fragments.BottomSheetDeliveryFragment_MembersInjector;
import com.valrimex.flash.ui.fragments.BottomSheetPaymentMobileFragment;
import com.valrimex.flash.ui.fragments.BottomSheetPaymentMobileFragment_MembersInjector;
import com.valrimex.flash.ui.fragments.BottomSheetPostponeFragment;
import com.valrimex.flash.ui.fragments.BottomSheetPostponeFragment_MembersInjector;
import com.valrimex.flash.ui.fragments.CancelOrderDeliveryFragment;
import com.valrimex.flash.ui.fragments.CancelOrderDeliveryFragment_MembersInjector;
import com.valrimex.flash.ui.fragments.LastMonthFragment;
import com.valrimex.flash.ui.fragments.LastMonthFragment_MembersInjector;
import com.valrimex.flash.ui.fragments.ThisMonthFragment;
import com.valrimex.flash.ui.fragments.ThisMonthFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerFragmemntComponent implements FragmemntComponent {
  private NetworkFlashApiInteractorProvider flashApiInteractorProvider;

  private Provider<ThisMonthPresenter> provideThisMonthPresenterProvider;

  private Provider<DeliveryPresenter> provideDeliveryPresenterProvider;

  private Provider<PostponePresenter> providePostponePresenterProvider;

  private Provider<CancelOrderPresenter> provideCancelOrderPresenterProvider;

  private Provider<PaymentLinkPresenter> providePaymentLinkPresenterProvider;

  private DaggerFragmemntComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.flashApiInteractorProvider =
        new NetworkFlashApiInteractorProvider(builder.networkComponent);
    this.provideThisMonthPresenterProvider =
        DoubleCheck.provider(
            FragmentModule_ProvideThisMonthPresenterFactory.create(
                builder.fragmentModule, flashApiInteractorProvider));
    this.provideDeliveryPresenterProvider =
        DoubleCheck.provider(
            FragmentModule_ProvideDeliveryPresenterFactory.create(
                builder.fragmentModule, flashApiInteractorProvider));
    this.providePostponePresenterProvider =
        DoubleCheck.provider(
            FragmentModule_ProvidePostponePresenterFactory.create(
                builder.fragmentModule, flashApiInteractorProvider));
    this.provideCancelOrderPresenterProvider =
        DoubleCheck.provider(
            FragmentModule_ProvideCancelOrderPresenterFactory.create(
                builder.fragmentModule, flashApiInteractorProvider));
    this.providePaymentLinkPresenterProvider =
        DoubleCheck.provider(
            FragmentModule_ProvidePaymentLinkPresenterFactory.create(
                builder.fragmentModule, flashApiInteractorProvider));
  }

  @Override
  public void inject(ThisMonthFragment thisMonthFragment) {
    ThisMonthFragment_MembersInjector.injectThisMonthPresenter(
        thisMonthFragment, provideThisMonthPresenterProvider.get());
  }

  @Override
  public void inject(LastMonthFragment lastMonthFragment) {
    LastMonthFragment_MembersInjector.injectLastMonthPresenter(
        lastMonthFragment, provideThisMonthPresenterProvider.get());
  }

  @Override
  public void inject(BottomSheetDeliveryFragment bottomSheetDelivery) {
    BottomSheetDeliveryFragment_MembersInjector.injectDeliveryPresenter(
        bottomSheetDelivery, provideDeliveryPresenterProvider.get());
  }

  @Override
  public void inject(BottomSheetPostponeFragment bottomSheetPostpone) {
    BottomSheetPostponeFragment_MembersInjector.injectPresenter(
        bottomSheetPostpone, providePostponePresenterProvider.get());
  }

  @Override
  public void inject(CancelOrderDeliveryFragment cancelOrderDeliveryFragment) {
    CancelOrderDeliveryFragment_MembersInjector.injectCancelOrderPresenter(
        cancelOrderDeliveryFragment, provideCancelOrderPresenterProvider.get());
  }

  @Override
  public void inject(BottomSheetPaymentMobileFragment bottomSheetPaymentMobileFragment) {
    BottomSheetPaymentMobileFragment_MembersInjector.injectPaymentLinkPresenter(
        bottomSheetPaymentMobileFragment, providePaymentLinkPresenterProvider.get());
  }

  public static final class Builder {
    private FragmentModule fragmentModule;

    private NetworkComponent networkComponent;

    private Builder() {
    }

    public FragmemntComponent build() {
      if (fragmentModule == null) {
        this.fragmentModule = new FragmentModule();
      }
      if (networkComponent == null) {
        throw new IllegalStateException(NetworkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerFragmemntComponent(this);
    }

    public Builder networkComponent(NetworkComponent networkComponent) {
      this.networkComponent = Preconditions.checkNotNull(networkComponent);
      return this;
    }
  }

  private static class NetworkFlashApiInteractorProvider implements Provider<FlashApiInteractor> {
    private final NetworkComponent networkComponent;

    NetworkFlashApiInteractorProvider(NetworkComponent networkComponent) {
      this.networkComponent = networkComponent;
    }

    @Override
    public FlashApiInteractor get() {
      return Preconditions.checkNotNull(
          networkComponent.flashApiInteractor(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
