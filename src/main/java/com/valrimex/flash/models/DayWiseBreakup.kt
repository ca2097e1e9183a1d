/*
 * Holds one day's earnings: a date, its total and the line items behind it. Equality and hashing
 * cover all three fields.
 */
package com.valrimex.flash.models

class DayWiseBreakup {
    val date: String? = null
    val totalAmount: Double = 0.0
    val lineItems: List<DayWiseLineItem>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DayWiseBreakup) return false

        if (date != other.date) return false
        // compareTo gives a total order, so NaN equals NaN and 0.0 differs from -0.0, the same way
        // Double.hashCode treats them.
        if (totalAmount.compareTo(other.totalAmount) != 0) return false
        // List equality compares items in order using DayWiseLineItem.equals.
        if (lineItems != other.lineItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date?.hashCode() ?: 0
        result = 31 * result + totalAmount.hashCode()
        result = 31 * result + (lineItems?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DayWiseBreakup(date=$date, totalAmount=$totalAmount, lineItems=$lineItems)"
    }


}
