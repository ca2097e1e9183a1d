/*
 * Holds a single labelled amount within a day's breakup. Equality and hashing cover all four
 * fields.
 */
package com.valrimex.flash.models

class DayWiseLineItem {
    val displayText: String? = null
    val subDisplayText: String? = null
    val amount: Double = 0.0
    val type: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DayWiseLineItem) return false

        if (displayText != other.displayText) return false
        if (subDisplayText != other.subDisplayText) return false
        // compareTo is used instead of == so that the check matches Double.hashCode: NaN equals
        // NaN, and 0.0 and -0.0 are different.
        if (amount.compareTo(other.amount) != 0) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 * result + hash, with null counted as 0, so items that are
        // equal always get the same hash.
        var result = displayText?.hashCode() ?: 0
        result = 31 * result + (subDisplayText?.hashCode() ?: 0)
        result = 31 * result + amount.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DayWiseLineItem(displayText=$displayText, subDisplayText=$subDisplayText, amount=$amount, type=$type)"
    }


}
