/*
 * Value holder in which every field is nullable except packageIds and taskType, which callers must
 * supply.
 */
package com.valrimex.flash.data

data class CompleteAdhocTaskRequest(
    val tripId: String?,
    val selectedTaskId: String?,
    val pickedUpItem: String?,
    val amountCollected: Double?,
    val itemsQuantity: Int?,
    val packageIds: List<String>,
    val taskType: String
)
