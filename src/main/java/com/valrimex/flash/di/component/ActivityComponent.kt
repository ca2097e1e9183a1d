/*
 * Declares one abstract, Unit-returning inject overload for each activity screen and for the
 * Firebase messaging service. Each class hands itself to its own overload, and an implementation
 * decides what gets set on the object passed in. Kotlin picks among overloads by the argument's
 * compile-time type, so every class that calls inject needs an entry here.
 */
package com.valrimex.flash.di.component

import com.valrimex.flash.service.MyFirebaseMessagingService
import com.valrimex.flash.ui.activity.ActiveTaskActivity
import com.valrimex.flash.ui.activity.AdhocPickupListActivity
import com.valrimex.flash.ui.activity.AllTaskActivity
import com.valrimex.flash.ui.activity.BaseActivity
import com.valrimex.flash.ui.activity.BottomScanActivity
import com.valrimex.flash.ui.activity.CompleteAdhocPickupActivity
import com.valrimex.flash.ui.activity.CompletePickupActivity
import com.valrimex.flash.ui.activity.CompleteTaskActivity
import com.valrimex.flash.ui.activity.CreditSaleActivity
import com.valrimex.flash.ui.activity.EarningActivity
import com.valrimex.flash.ui.activity.LoginActivity
import com.valrimex.flash.ui.activity.MainActivity
import com.valrimex.flash.ui.activity.PartialDeliveryActivity
import com.valrimex.flash.ui.activity.PaymentActivity
import com.valrimex.flash.ui.activity.PickupOptionsActivity
import com.valrimex.flash.ui.activity.PreviewActivity
import com.valrimex.flash.ui.activity.PrioritizePickupActivity
import com.valrimex.flash.ui.activity.PrioritizeTaskActivity
import com.valrimex.flash.ui.activity.SummaryActivity
import com.valrimex.flash.ui.activity.UpiQrActivity
import com.valrimex.flash.ui.activity.UserProfileActivity

interface ActivityComponent {
    /**
     * A call whose argument is typed as BaseActivity resolves to this overload whatever the
     * object's runtime class is. A subclass-specific overload is reached only when the argument's
     * static type is that subclass.
     */
    fun inject(baseActivity: BaseActivity)

    fun inject(mainActivity: MainActivity)

    fun inject(loginActivity: LoginActivity)

    fun inject(activeTaskActivity: ActiveTaskActivity)

    fun inject(allTaskActivity: AllTaskActivity)

    fun inject(preview: PreviewActivity)

    fun inject(prioritizeTaskActivity: PrioritizeTaskActivity)

    fun inject(paymentActivity: PaymentActivity)

    fun inject(completeTaskActivity: CompleteTaskActivity)

    fun inject(earningActivity: EarningActivity)

    fun inject(upiQrActivity: UpiQrActivity)

    /**
     * This is the only target here that is a service rather than an activity. It goes through the
     * same component as the screens.
     */
    fun inject(myFirebaseMessagingService: MyFirebaseMessagingService)

    fun inject(adhocPickupListActivity: AdhocPickupListActivity)

    fun inject(completeAdhocPickupActivity: CompleteAdhocPickupActivity)

    fun inject(userProfileActivity: UserProfileActivity)

    fun inject(summaryActivity: SummaryActivity)

    fun inject(prioritizePickupActivity: PrioritizePickupActivity)

    fun inject(creditSaleActivity: CreditSaleActivity)

    fun inject(partialDeliveryActivity: PartialDeliveryActivity)
    fun inject(pickUpOptionsActivity: PickupOptionsActivity)

    fun inject(completePickupActivity: CompletePickupActivity)

    /**
     * When a new screen is added, give it its own overload here. Without one, a call from that
     * screen either matches a supertype overload or fails to compile.
     */
    fun inject(bottomScanActivity: BottomScanActivity)
}
