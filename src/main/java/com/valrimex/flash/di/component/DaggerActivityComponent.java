/*
 * Connects presenters and the network layer's API interactor to the app's activities and its
 * Firebase messaging service. A caller gets a Builder from builder(), must supply a
 * NetworkComponent, and calls build(), which runs initialize() once to set up one provider per
 * presenter. Each presenter provider wraps an ActivityModule factory in DoubleCheck, so a
 * presenter is created on first request and the same instance is reused by every later injection
 * through this component. Each public inject method hands off to a private helper. The helpers for
 * activities first set the BaseActivity interactor straight from the NetworkComponent and then set
 * that activity's own presenter.
 */
package com.valrimex.flash.di.component;

import com.valrimex.flash.di.interactor.FlashApiInteractor;
import com.valrimex.flash.di.module.ActivityModule;
import com.valrimex.flash.di.module.ActivityModule_ProcessUserProfilePresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidAdhocpickupPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidPickupOptionsPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideActiveTaskPresnterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideAllTasksPresnterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideCompleteAdhocPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideCompletePickupTaskPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideCompleteTaskPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideEarningPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideLoginPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideMainPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideMswipePaymentPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideNotificationPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidePartialDeliveryPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidePartialPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidePickupPrioritizePresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidePreviewPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvidePrioritizeTaskPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideSummaryPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideTransactionPresenterFactory;
import com.valrimex.flash.di.module.ActivityModule_ProvideUpiQrPresenterFactory;
import com.valrimex.flash.presenter.ActiveTaskPresenter;
import com.valrimex.flash.presenter.AdhocPickupPresenter;
import com.valrimex.flash.presenter.AllTasksPresnter;
import com.valrimex.flash.presenter.CompleteAdhocPresenter;
import com.valrimex.flash.presenter.CompletePickupPresenter;
import com.valrimex.flash.presenter.CompleteTaskPresenter;
import com.valrimex.flash.presenter.EarningPresenter;
import com.valrimex.flash.presenter.LoginPresenter;
import com.valrimex.flash.presenter.MainPresenter;
import com.valrimex.flash.presenter.MswipePaymentPresenter;
import com.valrimex.flash.presenter.NotificationPresenter;
import com.valrimex.flash.presenter.PartialPresenter;
import com.valrimex.flash.presenter.PartialScanPresenter;
import com.valrimex.flash.presenter.PickupOptionsPresenter;
import com.valrimex.flash.presenter.PreviewPresenter;
import com.valrimex.flash.presenter.PrioritizePickupPresenter;
import com.valrimex.flash.presenter.PrioritizeTaskPresenter;
import com.valrimex.flash.presenter.SummaryPresenter;
import com.valrimex.flash.presenter.TransactionPresenter;
import com.valrimex.flash.presenter.UpiQrPresenter;
import com.valrimex.flash.presenter.UserProfilePresenter;
import com.valrimex.flash.service.MyFirebaseMessagingService;
import com.valrimex.flash.service.MyFirebaseMessagingService_MembersInjector;
import com.valrimex.flash.ui.activity.ActiveTaskActivity;
import com.valrimex.flash.ui.activity.ActiveTaskActivity_MembersInjector;
import com.valrimex.flash.ui.activity.AdhocPickupListActivity;
import com.valrimex.flash.ui.activity.AdhocPickupListActivity_MembersInjector;
import com.valrimex.flash.ui.activity.AllTaskActivity;
import com.valrimex.flash.ui.activity.AllTaskActivity_MembersInjector;
import com.valrimex.flash.ui.activity.BaseActivity;
import com.valrimex.flash.ui.activity.BaseActivity_MembersInjector;
import com.valrimex.flash.ui.activity.BottomScanActivity;
import com.valrimex.flash.ui.activity.BottomScanActivity_MembersInjector;
import com.valrimex.flash.ui.activity.CompleteAdhocPickupActivity;
import com.valrimex.flash.ui.activity.CompleteAdhocPickupActivity_MembersInjector;
import com.valrimex.flash.ui.activity.CompletePickupActivity;
import com.valrimex.flash.ui.activity.CompletePickupActivity_MembersInjector;
import com.valrimex.flash.ui.activity.CompleteTaskActivity;
import com.valrimex.flash.ui.activity.CompleteTaskActivity_MembersInjector;
import com.valrimex.flash.ui.activity.CreditSaleActivity;
import com.valrimex.flash.ui.activity.CreditSaleActivity_MembersInjector;
import com.valrimex.flash.ui.activity.EarningActivity;
import com.valrimex.flash.ui.activity.EarningActivity_MembersInjector;
import com.valrimex.flash.ui.activity.LoginActivity;
import com.valrimex.flash.ui.activity.LoginActivity_MembersInjector;
import com.valrimex.flash.ui.activity.MainActivity;
import com.valrimex.flash.ui.activity.MainActivity_MembersInjector;
import com.valrimex.flash.ui.activity.PartialDeliveryActivity;
import com.valrimex.flash.ui.activity.PartialDeliveryActivity_MembersInjector;
import com.valrimex.flash.ui.activity.PaymentActivity;
import com.valrimex.flash.ui.activity.PaymentActivity_MembersInjector;
import com.valrimex.flash.ui.activity.PickupOptionsActivity;
import com.valrimex.flash.ui.activity.PickupOptionsActivity_MembersInjector;
import com.valrimex.flash.ui.activity.PreviewActivity;
import com.valrimex.flash.ui.activity.PreviewActivity_MembersInjector;
import com.valrimex.flash.ui.activity.PrioritizePickupActivity;
import com.valrimex.flash.ui.activity.PrioritizePickupActivity_MembersInjector;
import com.valrimex.flash.ui.activity.PrioritizeTaskActivity;
import com.valrimex.flash.ui.activity.PrioritizeTaskActivity_MembersInjector;
import com.valrimex.flash.ui.activity.SummaryActivity;
import com.valrimex.flash.ui.activity.SummaryActivity_MembersInjector;
import com.valrimex.flash.ui.activity.UpiQrActivity;
import com.valrimex.flash.ui.activity.UpiQrActivity_MembersInjector;
import com.valrimex.flash.ui.activity.UserProfileActivity;
import com.valrimex.flash.ui.activity.UserProfileActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Shared by all 21 presenter factories below as their interactor source. It is not wrapped in
   * DoubleCheck, so every get() asks networkComponent again; this adapter adds no caching of its
   * own.
   */
  private NetworkFlashApiInteractorProvider flashApiInteractorProvider;

  /**
   * Like every presenter provider field below, this holds a DoubleCheck-memoized provider. The
   * first get() builds the presenter and later get() calls return that same object for the life of
   * this component. So two LoginActivity instances injected by one component share one
   * LoginPresenter.
   */
  private Provider<LoginPresenter> provideLoginPresenterProvider;

  private Provider<MswipePaymentPresenter> provideMswipePaymentPresenterProvider;

  private Provider<MainPresenter> provideMainPresenterProvider;

  private Provider<PrioritizeTaskPresenter> providePrioritizeTaskPresenterProvider;

  private Provider<AllTasksPresnter> provideAllTasksPresnterProvider;

  private Provider<ActiveTaskPresenter> provideActiveTaskPresnterProvider;

  private Provider<CompleteTaskPresenter> provideCompleteTaskPresenterProvider;

  private Provider<NotificationPresenter> provideNotificationPresenterProvider;

  private Provider<CompletePickupPresenter> provideCompletePickupTaskPresenterProvider;

  private Provider<TransactionPresenter> provideTransactionPresenterProvider;

  private Provider<UserProfilePresenter> processUserProfilePresenterProvider;

  /**
   * The field name and the presenter type do not line up one-to-one here. This field supplies
   * PartialScanPresenter, which goes to BottomScanActivity, while the next field supplies
   * PartialPresenter for PartialDeliveryActivity.
   */
  private Provider<PartialScanPresenter> providePartialPresenterProvider;

  private Provider<PartialPresenter> providePartialDeliveryPresenterProvider;

  private Provider<SummaryPresenter> provideSummaryPresenterProvider;

  private Provider<EarningPresenter> provideEarningPresenterProvider;

  private Provider<PreviewPresenter> providePreviewPresenterProvider;

  private Provider<UpiQrPresenter> provideUpiQrPresenterProvider;

  private Provider<PrioritizePickupPresenter> providePickupPrioritizePresenterProvider;

  private Provider<AdhocPickupPresenter> providAdhocpickupPresenterProvider;

  private Provider<PickupOptionsPresenter> providPickupOptionsPresenterProvider;

  private Provider<CompleteAdhocPresenter> provideCompleteAdhocPresenterProvider;

  /**
   * Kept so the inject helpers can call flashApiInteractor() directly for the BaseActivity
   * interactor field, apart from the presenter wiring.
   */
  private NetworkComponent networkComponent;

  /**
   * Private, so instances come only from Builder.build(). build() has already ensured
   * networkComponent is non-null and activityModule is set before this runs.
   */
  private DaggerActivityComponent(Builder builder) {  
    initialize(builder);
  }

  /**
   * Entry point for construction. networkComponent(...) must be called on the result before
   * build(), or build() throws IllegalStateException.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: flashApiInteractorProvider must be assigned before any factory is created,
   * because every factory is handed that field's current value. Assigning it later would pass null
   * into all of them. No presenter is constructed here, since DoubleCheck defers creation until
   * the first get().
   */
  private void initialize(final Builder builder) {  
    this.networkComponent = builder.networkComponent;
    // Reads builder.networkComponent, which build() has already checked for null. The adapter only
    // keeps the reference and calls it on each get().
    this.flashApiInteractorProvider =
        new NetworkFlashApiInteractorProvider(builder.networkComponent);
    // Worked trace: the first inject(LoginActivity) calls get() on this provider. DoubleCheck then
    // asks the factory, which calls the ActivityModule login method with the interactor from
    // flashApiInteractorProvider.get(), and the result is cached. A second inject(LoginActivity)
    // returns the cached presenter without calling the module again.
    this.provideLoginPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideLoginPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideMswipePaymentPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideMswipePaymentPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideMainPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideMainPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.providePrioritizeTaskPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidePrioritizeTaskPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideAllTasksPresnterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideAllTasksPresnterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideActiveTaskPresnterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideActiveTaskPresnterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideCompleteTaskPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideCompleteTaskPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideNotificationPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideNotificationPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideCompletePickupTaskPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideCompletePickupTaskPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideTransactionPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideTransactionPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.processUserProfilePresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProcessUserProfilePresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    // Produces PartialScanPresenter, not PartialPresenter. injectBottomScanActivity is the only
    // reader of this field.
    this.providePartialPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidePartialPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    // Produces PartialPresenter. injectPartialDeliveryActivity is the only reader of this field.
    this.providePartialDeliveryPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidePartialDeliveryPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideSummaryPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideSummaryPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideEarningPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideEarningPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.providePreviewPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidePreviewPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideUpiQrPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideUpiQrPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.providePickupPrioritizePresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidePickupPrioritizePresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.providAdhocpickupPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidAdhocpickupPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.providPickupOptionsPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvidPickupOptionsPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
    this.provideCompleteAdhocPresenterProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideCompleteAdhocPresenterFactory.create(
                builder.activityModule, flashApiInteractorProvider));
  }

  /**
   * Every inject override below only delegates to its private helper and drops the returned
   * instance. The helper sets fields on the passed object in place, so the caller's reference is
   * already filled in.
   */
  @Override
  public void inject(LoginActivity target) {
    injectLoginActivity(target);
  }

  @Override
  public void inject(PaymentActivity target) {
    injectPaymentActivity(target);
  }

  @Override
  public void inject(MainActivity target) {
    injectMainActivity(target);
  }

  @Override
  public void inject(PrioritizeTaskActivity target) {
    injectPrioritizeTaskActivity(target);
  }

  @Override
  public void inject(AllTaskActivity target) {
    injectAllTaskActivity(target);
  }

  @Override
  public void inject(ActiveTaskActivity target) {
    injectActiveTaskActivity(target);
  }

  @Override
  public void inject(CompleteTaskActivity target) {
    injectCompleteTaskActivity(target);
  }

  /**
   * The service target is not a BaseActivity, so its helper sets no interactor. Only the
   * notification presenter is injected.
   */
  @Override
  public void inject(MyFirebaseMessagingService target) {
    injectMyFirebaseMessagingService(target);
  }

  @Override
  public void inject(CompletePickupActivity target) {
    injectCompletePickupActivity(target);
  }

  @Override
  public void inject(CreditSaleActivity target) {
    injectCreditSaleActivity(target);
  }

  @Override
  public void inject(UserProfileActivity target) {
    injectUserProfileActivity(target);
  }

  @Override
  public void inject(BottomScanActivity target) {
    injectBottomScanActivity(target);
  }

  @Override
  public void inject(PartialDeliveryActivity target) {
    injectPartialDeliveryActivity(target);
  }

  /**
   * Injecting a bare BaseActivity sets only the interactor field, because no presenter is tied to
   * BaseActivity.
   */
  @Override
  public void inject(BaseActivity target) {
    injectBaseActivity(target);
  }

  @Override
  public void inject(SummaryActivity target) {
    injectSummaryActivity(target);
  }

  @Override
  public void inject(EarningActivity target) {
    injectEarningActivity(target);
  }

  @Override
  public void inject(PreviewActivity target) {
    injectPreviewActivity(target);
  }

  @Override
  public void inject(UpiQrActivity target) {
    injectUpiQrActivity(target);
  }

  @Override
  public void inject(PrioritizePickupActivity target) {
    injectPrioritizePickupActivity(target);
  }

  @Override
  public void inject(AdhocPickupListActivity target) {
    injectAdhocPickupListActivity(target);
  }

  @Override
  public void inject(PickupOptionsActivity target) {
    injectPickupOptionsActivity(target);
  }

  @Override
  public void inject(CompleteAdhocPickupActivity target) {
    injectCompleteAdhocPickupActivity(target);
  }

  /**
   * Fixed two-step order, repeated in every activity helper: set the BaseActivity interactor, then
   * set the subclass's presenter. The interactor comes straight from networkComponent on each
   * call, not through a memoized provider. If it returns null, Preconditions.checkNotNull throws a
   * NullPointerException with the given message before any presenter is touched.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // Hands over the shared memoized LoginPresenter. A new one is created only on the first call
    // in this component's lifetime.
    LoginActivity_MembersInjector.injectPresenter(instance, provideLoginPresenterProvider.get());
    return instance;
  }

  private PaymentActivity injectPaymentActivity(PaymentActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // PaymentActivity's presenter slot receives the MswipePaymentPresenter. The first injection
    // creates it through the module, and later injections reuse it.
    PaymentActivity_MembersInjector.injectMswipePresenter(
        instance, provideMswipePaymentPresenterProvider.get());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // Reuses the MainPresenter instance cached by DoubleCheck across every MainActivity this
    // component injects.
    MainActivity_MembersInjector.injectMainPresenter(instance, provideMainPresenterProvider.get());
    return instance;
  }

  private PrioritizeTaskActivity injectPrioritizeTaskActivity(PrioritizeTaskActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    PrioritizeTaskActivity_MembersInjector.injectPrioritizeTaskPresenter(
        instance, providePrioritizeTaskPresenterProvider.get());
    return instance;
  }

  private AllTaskActivity injectAllTaskActivity(AllTaskActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    AllTaskActivity_MembersInjector.injectAllTasksPresnter(
        instance, provideAllTasksPresnterProvider.get());
    return instance;
  }

  private ActiveTaskActivity injectActiveTaskActivity(ActiveTaskActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    ActiveTaskActivity_MembersInjector.injectActiveTaskPresenter(
        instance, provideActiveTaskPresnterProvider.get());
    return instance;
  }

  private CompleteTaskActivity injectCompleteTaskActivity(CompleteTaskActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    CompleteTaskActivity_MembersInjector.injectCompleteTaskPresenter(
        instance, provideCompleteTaskPresenterProvider.get());
    return instance;
  }

  /**
   * Unlike the activity helpers, there is no interactor step here. The notification presenter is
   * memoized, so every service instance injected by this component receives the same
   * NotificationPresenter.
   */
  private MyFirebaseMessagingService injectMyFirebaseMessagingService(
      MyFirebaseMessagingService instance) {
    MyFirebaseMessagingService_MembersInjector.injectNotificationPresenter(
        instance, provideNotificationPresenterProvider.get());
    return instance;
  }

  private CompletePickupActivity injectCompletePickupActivity(CompletePickupActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // CompletePickupActivity is fed from provideCompletePickupTaskPresenterProvider, whose type is
    // CompletePickupPresenter.
    CompletePickupActivity_MembersInjector.injectCompletePickupPresenter(
        instance, provideCompletePickupTaskPresenterProvider.get());
    return instance;
  }

  private CreditSaleActivity injectCreditSaleActivity(CreditSaleActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // CreditSaleActivity receives the TransactionPresenter, a presenter type that no other target
    // in this component uses.
    CreditSaleActivity_MembersInjector.injectTransactionPresenter(
        instance, provideTransactionPresenterProvider.get());
    return instance;
  }

  private UserProfileActivity injectUserProfileActivity(UserProfileActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // The value comes from processUserProfilePresenterProvider, the one presenter field not named
    // with a provide prefix, so search by type when tracing it.
    UserProfileActivity_MembersInjector.injectUserProfilePresenter(
        instance, processUserProfilePresenterProvider.get());
    return instance;
  }

  private BottomScanActivity injectBottomScanActivity(BottomScanActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // BottomScanActivity gets PartialScanPresenter through providePartialPresenterProvider.
    BottomScanActivity_MembersInjector.injectPartialScanPresenter(
        instance, providePartialPresenterProvider.get());
    return instance;
  }

  private PartialDeliveryActivity injectPartialDeliveryActivity(PartialDeliveryActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // PartialDeliveryActivity gets PartialPresenter through
    // providePartialDeliveryPresenterProvider.
    PartialDeliveryActivity_MembersInjector.injectPartialPresenter(
        instance, providePartialDeliveryPresenterProvider.get());
    return instance;
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SummaryActivity injectSummaryActivity(SummaryActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    SummaryActivity_MembersInjector.injectSummaryPresenter(
        instance, provideSummaryPresenterProvider.get());
    return instance;
  }

  private EarningActivity injectEarningActivity(EarningActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // Despite the injector method's name, the value passed is the memoized EarningPresenter from
    // provideEarningPresenterProvider.
    EarningActivity_MembersInjector.injectUserProfilePresenter(
        instance, provideEarningPresenterProvider.get());
    return instance;
  }

  private PreviewActivity injectPreviewActivity(PreviewActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // PreviewActivity's presenter member is set through injectMPresenter with the cached
    // PreviewPresenter.
    PreviewActivity_MembersInjector.injectMPresenter(
        instance, providePreviewPresenterProvider.get());
    return instance;
  }

  private UpiQrActivity injectUpiQrActivity(UpiQrActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    UpiQrActivity_MembersInjector.injectUpiQrPresenter(
        instance, provideUpiQrPresenterProvider.get());
    return instance;
  }

  private PrioritizePickupActivity injectPrioritizePickupActivity(
      PrioritizePickupActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // PrioritizePickupActivity receives a PrioritizePickupPresenter from
    // providePickupPrioritizePresenterProvider, even though the injector method is named for a
    // task presenter.
    PrioritizePickupActivity_MembersInjector.injectPrioritizeTaskPresenter(
        instance, providePickupPrioritizePresenterProvider.get());
    return instance;
  }

  private AdhocPickupListActivity injectAdhocPickupListActivity(AdhocPickupListActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // AdhocPickupListActivity is filled from providAdhocpickupPresenterProvider, which is created
    // in initialize like the others.
    AdhocPickupListActivity_MembersInjector.injectAdhocPresenter(
        instance, providAdhocpickupPresenterProvider.get());
    return instance;
  }

  private PickupOptionsActivity injectPickupOptionsActivity(PickupOptionsActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // The PickupOptionsPresenter is shared across every PickupOptionsActivity injected by this
    // component.
    PickupOptionsActivity_MembersInjector.injectPickupPresenter(
        instance, providPickupOptionsPresenterProvider.get());
    return instance;
  }

  private CompleteAdhocPickupActivity injectCompleteAdhocPickupActivity(
      CompleteAdhocPickupActivity instance) {
    BaseActivity_MembersInjector.injectInteractor(
        instance,
        Preconditions.checkNotNull(
            networkComponent.flashApiInteractor(),
            "Cannot return null from a non-@Nullable component method"));
    // Last activity helper. It follows the same interactor-then-presenter order, using the
    // CompleteAdhocPresenter.
    CompleteAdhocPickupActivity_MembersInjector.injectPresenter(
        instance, provideCompleteAdhocPresenterProvider.get());
    return instance;
  }

  /**
   * Collects construction inputs until build(). Only networkComponent has a setter. activityModule
   * stays null until build() fills it with a default.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private NetworkComponent networkComponent;

    private Builder() {  
    }

    /**
     * Checks run in order: the module is defaulted first, then a missing networkComponent fails.
     * For example, builder().build() with no networkComponent call throws IllegalStateException
     * with the message "com.valrimex.flash.di.component.NetworkComponent must be set". Each
     * build() returns a new component with its own set of memoized presenters.
     */
    public ActivityComponent build() {  
      // No method assigns activityModule, so this branch runs on every build() and the component
      // always uses a freshly constructed ActivityModule.
      if (activityModule == null) {
      this.activityModule = new ActivityModule();
    }
      if (networkComponent == null) {
        throw new IllegalStateException(NetworkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * A null argument fails here with a NullPointerException rather than later in build(). Calling
     * it twice keeps the last value. It returns this so calls can be chained.
     */
    public Builder networkComponent(NetworkComponent networkComponent) {  
      this.networkComponent = Preconditions.checkNotNull(networkComponent);
      return this;
    }
  }

  /**
   * Adapts NetworkComponent.flashApiInteractor() to the Provider interface that the presenter
   * factories expect. It holds only the component reference.
   */
  private static class NetworkFlashApiInteractorProvider implements Provider<FlashApiInteractor> {
    private final NetworkComponent networkComponent;

    NetworkFlashApiInteractorProvider(NetworkComponent networkComponent) {
      this.networkComponent = networkComponent;
    }

    @Override
    public FlashApiInteractor get() {  
      // Runs each time a presenter factory asks for the interactor, in practice when a presenter
      // is first created. A null interactor surfaces there as a NullPointerException carrying this
      // message, not as a null stored in a presenter.
      return Preconditions.checkNotNull(
          networkComponent.flashApiInteractor(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
