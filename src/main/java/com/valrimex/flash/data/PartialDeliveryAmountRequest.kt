/*
 * Carries a shipment, trip and task id with returned products, all nullable.
 */
package com.valrimex.flash.data

data class PartialDeliveryAmountRequest(
    private val shipmentId:String?,
    private val tripId:String?,
    private val taskId:String?,
    private val products:List<ReturnedProduct>?
)
