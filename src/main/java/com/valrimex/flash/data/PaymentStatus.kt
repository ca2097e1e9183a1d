/*
 * Holds one payment transaction's fields as nullable strings and persists itself through RushORM,
 * handing every Rush operation to the RushCore singleton; Serializable lets it go through Java
 * serialization.
 */
package com.valrimex.flash.data

import co.uk.rushorm.core.Rush
import co.uk.rushorm.core.RushCallback
import co.uk.rushorm.core.RushCore

import java.io.Serializable

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor.
 */
data class PaymentStatus(
    var amount:String?=null,
    var paymentId:String?=null,
    var taskId:String?=null,
    var shipmentId:String?=null,
    var dateTime:String?=null,
    var mId:String?=null,
    var tId:String?=null,
    var batchNo:String?=null,
    var voucherNo:String?=null,
    var refNo:String?=null,
    var trxType:String?=null,
    var authCode:String?=null,
    var rrNo:String?=null,
    var billNo:String?=null,
    var invoiceNo:String?=null,
    var trxDate:String?=null,
    var responseStatus:String?=null,
    var responseCode:String?=null
):Rush, Serializable{
    /**
     * The no-callback save uses saveOnlyWithoutConflict, while the callback overload below uses
     * plain save.
     */
    override fun save() {
        RushCore.getInstance().saveOnlyWithoutConflict(this)
    }
    override fun save(callback: RushCallback) {
        RushCore.getInstance().save(this,callback)
    }

    /**
     * The id is not a field here; it is looked up from RushCore on each call.
     */
    override fun getId(): String {
        return RushCore.getInstance().getId(this)
    }

    override fun delete() {
        RushCore.getInstance().delete(this)
    }

    override fun delete(callback: RushCallback) {
        RushCore.getInstance().delete(this,callback)

    }
}
