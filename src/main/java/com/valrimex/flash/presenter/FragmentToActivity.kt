/*
 * Callback that receives a successful payment link together with its payment type string.
 */
package com.valrimex.flash.presenter

import com.valrimex.flash.models.SuccessPaymentLink

interface FragmentToActivity {
    fun onPyamentLinkSuccess(successLink: SuccessPaymentLink, paymentType: String)
}
