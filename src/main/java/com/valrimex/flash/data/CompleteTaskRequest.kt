package com.valrimex.flash.data

import com.valrimex.flash.models.Item

data class CompleteTaskRequest(
    val shipmentId: String?,
    val tripId: String?,
    val taskId: String?,
    val deliveredTo: String?,
    val receiverName: String?,
    val paymentType: String?,
    val partialDelivery: Boolean,
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0,
    val locationAccuracyValue: Double? = 0.0,
    val locationPriorityLevel: String? = null,
    val returnedItems: List<Item>?,
    val addressType: String?,
    val amount: Double?,
    val paymentStatus: PaymentStatus?,
    val packageId: String? = null,
    val delivered: Boolean = true
)
