/*
 * Builds each activity-level presenter by constructing one implementation around the given
 * FlashApiInteractor and returning it as its interface type. Every method makes a new instance on
 * each call, so any reuse or scoping is up to whoever calls these methods. The module keeps no
 * fields, so the methods are independent and can be called in any order. Several method names do
 * not follow the provideX pattern or do not match their return type, so find a presenter by the
 * type it returns rather than by the method name.
 */
package com.valrimex.flash.di.module

import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.ActiveTaskPresenter
import com.valrimex.flash.presenter.AdhocPickupPresenter
import com.valrimex.flash.presenter.AllTasksPresnter
import com.valrimex.flash.presenter.CompleteAdhocPresenter
import com.valrimex.flash.presenter.CompletePickupPresenter
import com.valrimex.flash.presenter.CompleteTaskPresenter
import com.valrimex.flash.presenter.EarningPresenter
import com.valrimex.flash.presenter.LoginPresenter
import com.valrimex.flash.presenter.MainPresenter
import com.valrimex.flash.presenter.MswipePaymentPresenter
import com.valrimex.flash.presenter.NotificationPresenter
import com.valrimex.flash.presenter.PartialPresenter
import com.valrimex.flash.presenter.PartialScanPresenter
import com.valrimex.flash.presenter.PickupOptionsPresenter
import com.valrimex.flash.presenter.PreviewPresenter
import com.valrimex.flash.presenter.PrioritizePickupPresenter
import com.valrimex.flash.presenter.PrioritizeTaskPresenter
import com.valrimex.flash.presenter.SummaryPresenter
import com.valrimex.flash.presenter.TransactionPresenter
import com.valrimex.flash.presenter.UpiQrPresenter
import com.valrimex.flash.presenter.UserProfilePresenter
import com.valrimex.flash.presenter.impl.ActiveTaskPresenterImpl
import com.valrimex.flash.presenter.impl.AdhocPickupPresenterImpl
import com.valrimex.flash.presenter.impl.AllTasksPresenterImpl
import com.valrimex.flash.presenter.impl.CompleteAdhocPresenterImpl
import com.valrimex.flash.presenter.impl.CompletePickupPresenterImpl
import com.valrimex.flash.presenter.impl.CompleteTaskPresenterImpl
import com.valrimex.flash.presenter.impl.EarningPresenterImpl
import com.valrimex.flash.presenter.impl.LoginPresenterImpl
import com.valrimex.flash.presenter.impl.MainPresenterImpl
import com.valrimex.flash.presenter.impl.MswipePaymentPresenterImpl
import com.valrimex.flash.presenter.impl.NotificationPresenterImpl
import com.valrimex.flash.presenter.impl.PartialDeliveryPresenterImpl
import com.valrimex.flash.presenter.impl.PartialScanPresenterImpl
import com.valrimex.flash.presenter.impl.PickupOptionsPresenterImpl
import com.valrimex.flash.presenter.impl.PreviewPresenterImpl
import com.valrimex.flash.presenter.impl.PrioritizePickupPresenterImpl
import com.valrimex.flash.presenter.impl.PrioritizeTaskPresenterImpl
import com.valrimex.flash.presenter.impl.SummaryPresenterImpl
import com.valrimex.flash.presenter.impl.TransactionPresenterImpl
import com.valrimex.flash.presenter.impl.UpiQrPresenterImpl
import com.valrimex.flash.presenter.impl.UserProfilePresenterImpl

/**
 * The interactor is a parameter of each method, not a field, so presenters share one interactor
 * only if the caller passes the same one to each method.
 */
class ActivityModule {

    fun provideLoginPresenter(flashApiInteractor: FlashApiInteractor): LoginPresenter {
        return LoginPresenterImpl(flashApiInteractor)
    }

    /**
     * Built like the rest; the implementation, not this module, decides which interactor calls it
     * makes.
     */
    fun provideMswipePaymentPresenter(flashApiInteractor: FlashApiInteractor): MswipePaymentPresenter {
        return MswipePaymentPresenterImpl(flashApiInteractor)
    }


    fun provideMainPresenter(flashApiInteractor: FlashApiInteractor): MainPresenter {
        return MainPresenterImpl(flashApiInteractor)
    }

    fun providePrioritizeTaskPresenter(flashApiInteractor: FlashApiInteractor): PrioritizeTaskPresenter {
        return PrioritizeTaskPresenterImpl(flashApiInteractor)
    }

    /**
     * The method name and the interface both keep the spelling Presnter while the implementation
     * is AllTasksPresenterImpl, so renaming either side means changing this signature too.
     */
    fun provideAllTasksPresnter(flashApiInteractor: FlashApiInteractor): AllTasksPresnter {
        return AllTasksPresenterImpl(flashApiInteractor)
    }

    /**
     * Also spelled Presnter in the method name, though it returns ActiveTaskPresenter, so anything
     * calling it by name must use the name as written.
     */
    fun provideActiveTaskPresnter(flashApiInteractor: FlashApiInteractor): ActiveTaskPresenter {
        return ActiveTaskPresenterImpl(flashApiInteractor)
    }

    fun provideCompleteTaskPresenter(flashApiInteractor: FlashApiInteractor): CompleteTaskPresenter {
        return CompleteTaskPresenterImpl(flashApiInteractor)
    }

    fun provideCompletePickupTaskPresenter(flashApiInteractor: FlashApiInteractor): CompletePickupPresenter {
        return CompletePickupPresenterImpl(flashApiInteractor)
    }

    fun provideNotificationPresenter(flashApiInteractor: FlashApiInteractor): NotificationPresenter {
        return NotificationPresenterImpl(flashApiInteractor)
    }

    fun provideTransactionPresenter(flashApiInteractor: FlashApiInteractor): TransactionPresenter {
        return TransactionPresenterImpl(flashApiInteractor)
    }

    /**
     * Named process rather than provide, yet it behaves like the others and returns a new
     * UserProfilePresenterImpl on each call.
     */
    fun processUserProfilePresenter(flashApiInteractor: FlashApiInteractor): UserProfilePresenter {
        return UserProfilePresenterImpl(flashApiInteractor)
    }

    /**
     * Returns PartialScanPresenter backed by PartialScanPresenterImpl, even though the method name
     * mentions only Partial.
     */
    fun providePartialPresenter(flashApiInteractor: FlashApiInteractor): PartialScanPresenter {
        return PartialScanPresenterImpl(flashApiInteractor)
    }


    /**
     * Returns the PartialPresenter interface, whose implementation here is
     * PartialDeliveryPresenterImpl.
     */
    fun providePartialDeliveryPresenter(flashApiInteractor: FlashApiInteractor): PartialPresenter {
        return PartialDeliveryPresenterImpl(flashApiInteractor)
    }

    fun provideSummaryPresenter(flashApiInteractor: FlashApiInteractor): SummaryPresenter {
        return SummaryPresenterImpl(flashApiInteractor)
    }

    fun provideEarningPresenter(flashApiInteractor: FlashApiInteractor): EarningPresenter {
        return EarningPresenterImpl(flashApiInteractor)
    }

    fun providePreviewPresenter(flashApiInteractor: FlashApiInteractor): PreviewPresenter {
        return PreviewPresenterImpl(flashApiInteractor)
    }


    fun provideUpiQrPresenter(flashApiInteractor: FlashApiInteractor): UpiQrPresenter {
        return UpiQrPresenterImpl(flashApiInteractor)
    }

    /**
     * The method name puts Pickup before Prioritize, while the type it builds is
     * PrioritizePickupPresenterImpl.
     */
    fun providePickupPrioritizePresenter(flashApiInteractor: FlashApiInteractor): PrioritizePickupPresenter {
        return PrioritizePickupPresenterImpl(flashApiInteractor)
    }

    /**
     * The prefix is providAdhocpickup, as written, and the method builds AdhocPickupPresenterImpl.
     */
    fun providAdhocpickupPresenter(flashApiInteractor: FlashApiInteractor): AdhocPickupPresenter {
        return AdhocPickupPresenterImpl(flashApiInteractor)
    }

    /**
     * Also uses the provid prefix, as written; it builds PickupOptionsPresenterImpl.
     */
    fun providPickupOptionsPresenter(flashApiInteractor: FlashApiInteractor): PickupOptionsPresenter {
        return PickupOptionsPresenterImpl(flashApiInteractor)
    }

    /**
     * Any presenter added to this module follows the same pattern: one FlashApiInteractor argument
     * and a new instance returned as its interface.
     */
    fun provideCompleteAdhocPresenter(flashApiInteractor: FlashApiInteractor): CompleteAdhocPresenter {
        return CompleteAdhocPresenterImpl(flashApiInteractor)
    }





}
