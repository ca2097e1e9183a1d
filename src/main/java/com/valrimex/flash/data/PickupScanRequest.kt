/*
 * Pairs a shipment id with a scanned item barcode, both nullable.
 */
package com.valrimex.flash.data

data class PickupScanRequest(
    private var shipmentId:String?,
    private var itemBarcode:String?
)
