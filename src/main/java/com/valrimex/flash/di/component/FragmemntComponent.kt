/*
 * Declares one inject overload for each fragment: two monthly fragments, three bottom sheets and a
 * cancel-order fragment. These are kept apart from the activity declarations.
 */
package com.valrimex.flash.di.component

import com.valrimex.flash.ui.fragments.BottomSheetDeliveryFragment
import com.valrimex.flash.ui.fragments.BottomSheetPaymentMobileFragment
import com.valrimex.flash.ui.fragments.BottomSheetPostponeFragment
import com.valrimex.flash.ui.fragments.CancelOrderDeliveryFragment
import com.valrimex.flash.ui.fragments.LastMonthFragment
import com.valrimex.flash.ui.fragments.ThisMonthFragment

interface FragmemntComponent {
    fun inject(thisMonthFragment: ThisMonthFragment)
    fun inject(lastMonthFragment: LastMonthFragment)
    /**
     * Only the parameter's type decides which overload a call selects. Parameter names that differ
     * from the class names have no effect.
     */
    fun inject(bottomSheetDelivery: BottomSheetDeliveryFragment)
    fun inject(bottomSheetPostpone: BottomSheetPostponeFragment)
    fun inject(cancelOrderDeliveryFragment: CancelOrderDeliveryFragment)
    fun inject(bottomSheetPaymentMobileFragment: BottomSheetPaymentMobileFragment)
}
