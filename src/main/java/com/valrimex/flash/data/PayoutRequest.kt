/*
 * Wraps the selected month string for a payout request.
 */
package com.valrimex.flash.data

data class PayoutRequest(
    private val selectedMonth:String
)
