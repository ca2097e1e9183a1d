/*
 * Creates the fragment-level presenters the same way ActivityModule creates the activity ones.
 * Each method constructs a new implementation around the given FlashApiInteractor and returns it
 * as its interface. The module has no fields, so the calls are independent and can happen in any
 * order.
 */
package com.valrimex.flash.di.module

import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.CancelOrderPresenter
import com.valrimex.flash.presenter.DeliveryPresenter
import com.valrimex.flash.presenter.PaymentLinkPresenter
import com.valrimex.flash.presenter.PostponePresenter
import com.valrimex.flash.presenter.ThisMonthPresenter
import com.valrimex.flash.presenter.impl.CancelOrderPresenterImpl
import com.valrimex.flash.presenter.impl.DeliveryPresenterImpl
import com.valrimex.flash.presenter.impl.PaymentLinkPresenterImpl
import com.valrimex.flash.presenter.impl.PostponePresenterImpl
import com.valrimex.flash.presenter.impl.ThisMonthPresenterImpl

/**
 * Each call returns a fresh presenter, so two fragments asking for the same type get separate
 * instances.
 */
class FragmentModule {

    fun provideCancelOrderPresenter(flashApiInteractor: FlashApiInteractor): CancelOrderPresenter {
        return CancelOrderPresenterImpl(flashApiInteractor)
    }

    fun provideDeliveryPresenter(flashApiInteractor: FlashApiInteractor): DeliveryPresenter {
        return DeliveryPresenterImpl(flashApiInteractor)
    }

    fun provideThisMonthPresenter(flashApiInteractor: FlashApiInteractor): ThisMonthPresenter {
        return ThisMonthPresenterImpl(flashApiInteractor)
    }

    fun providePostponePresenter(flashApiInteractor: FlashApiInteractor): PostponePresenter {
        return PostponePresenterImpl(flashApiInteractor)
    }

    /**
     * The interactor handed to this presenter is the one whose sendPaymentLink method returns a
     * SuccessPaymentLink.
     */
    fun providePaymentLinkPresenter(flashApiInteractor: FlashApiInteractor): PaymentLinkPresenter {
        return PaymentLinkPresenterImpl(flashApiInteractor)
    }


}
