/*
 * Mutable holder for a UPI QR payment's fields, each a nullable String defaulting to null.
 */
package com.valrimex.flash.models

data class UpiQrDetails(
    var taskId: String? = null,
    var pgOrderId: String? = null,
    var qrCode: String? = null,
    var qrImage: String? = null,
    var amount: String? = null,
    var status: String? = null
)
