/*
 * Pairs shipment, trip and task ids with items and a postponement date. Slot times and packageId
 * default to null; coordinates and accuracy default to 0.0, and the priority level to null.
 */
package com.valrimex.flash.data

import com.valrimex.flash.models.Item

data class CompletePickupRequest(
    val shipmentId: String?,
    val tripId: String?,
    val taskId: String?,
    val items: List<Item>?,
    val postponedToDate: String?,
    val slotStart: String? = null,
    val slotEnd: String? = null,
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0,
    val locationAccuracyValue: Double? = 0.0,
    val locationPriorityLevel: String? = null,
    val packageId: String? = null
)
