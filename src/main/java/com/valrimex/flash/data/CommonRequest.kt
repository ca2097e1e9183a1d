/*
 * Bundles shipment, trip and task ids with a location; coordinates and accuracy default to 0.0.
 */
package com.valrimex.flash.data

data class CommonRequest(
    val shipmentId: String?,
    val tripId: String?,
    val taskId: String?,
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0,
    val locationAccuracyValue: Double? = 0.0,
    val locationPriorityLevel: String? = null
)
