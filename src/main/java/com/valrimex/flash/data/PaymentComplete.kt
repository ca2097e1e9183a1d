/*
 * Records a finished payment for one shipment task, with optional collected amount,
 * partial-delivery returns and payment status; packageId defaults to null.
 */
package com.valrimex.flash.data

import com.valrimex.flash.models.Item

data class PaymentComplete(
    private var shipmentId:String,
    private var taskId:String,
    private var tripId:String,
    private var actualPaymentType:String?,
    private var actualAmountCollected:Double?,
    private var partialDelivery:Boolean?,
    private var returnedItems:List<Item>?,
    private var paymentStatus: PaymentStatus?,
    private var  packageId:String?=null
)
