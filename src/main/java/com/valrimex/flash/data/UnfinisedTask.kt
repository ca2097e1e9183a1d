/*
 * Holds an unfinished task's shipment, trip and task ids, items and postponed date. The reason is
 * its only non-null field, so every instance needs one.
 */
package com.valrimex.flash.data

import com.valrimex.flash.models.Item

data class UnfinisedTask(private val shipmentId: String?,
                         private val tripId: String?,
                         private val taskId: String?,
                         private val items: List<Item>?,
                         private val reason: String,
                         private val postponedToDate: String?)
