/*
 * A serializable payment result. Its reference and amount are private, so paymentId is the only
 * field readable outside the class.
 */
package com.valrimex.flash.models

import java.io.Serializable

class PaymentResponse :Serializable {
    private val referenceId: String? = null

    private val amount: String? = null

     val paymentId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentResponse) return false

        // The private fields still take part in equality, so two responses with the same paymentId
        // but different amounts are not equal.
        if (referenceId != other.referenceId) return false
        if (amount != other.amount) return false
        if (paymentId != other.paymentId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = referenceId?.hashCode() ?: 0
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (paymentId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaymentResponse(referenceId=$referenceId, amount=$amount, paymentId=$paymentId)"
    }


}
