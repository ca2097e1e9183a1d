/*
 * Holds a payout total for a start and end date, with its payout type. It is compared by value.
 */
package com.valrimex.flash.models

class TotalAmount {
    val startDate: String? = null
    val endDate: String? = null
    val amount: Double = 0.0
    val payoutType: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TotalAmount) return false

        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        // compareTo gives a total order: NaN equals NaN, but 0.0 and -0.0 are not equal.
        if (amount.compareTo(other.amount) != 0) return false
        if (payoutType != other.payoutType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startDate?.hashCode() ?: 0
        result = 31 * result + (endDate?.hashCode() ?: 0)
        // Double.hashCode is based on the bit pattern, so 0.0 and -0.0 hash differently, in line
        // with the compareTo check.
        result = 31 * result + amount.hashCode()
        result = 31 * result + (payoutType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TotalAmount(startDate=$startDate, endDate=$endDate, amount=$amount, payoutType=$payoutType)"
    }


}
