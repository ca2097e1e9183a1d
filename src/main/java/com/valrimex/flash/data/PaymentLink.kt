/*
 * Pairs a numeric task id with a mobile number, both required.
 */
package com.valrimex.flash.data

data class PaymentLink(
    private val taskId:Int,
    private val mobileNumber:String
)
