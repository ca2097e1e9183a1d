package com.valrimex.flash.data

data class InitiatePayment(
    val shipmentId: String?,
    val taskId: String?,
    val amount: Double?,
    val paymentProvider: String?
)
