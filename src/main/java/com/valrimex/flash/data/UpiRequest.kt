/*
 * Carries the task id, shipment id and amount for a UPI request, with the amount kept as a string.
 */
package com.valrimex.flash.data

data class UpiRequest(private val taskId: String?,
                      private val shipmentId: String?,
                      private val amount: String?) {
}
