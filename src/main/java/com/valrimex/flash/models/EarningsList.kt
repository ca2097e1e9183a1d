/*
 * Holds the top-level earnings result: an overall TotalAmount plus the per-day breakups. Both are
 * compared by value.
 */
package com.valrimex.flash.models

class EarningsList {
    val totalAmount: TotalAmount? = null
    val dayWiseBreakup: List<DayWiseBreakup>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EarningsList) return false

        // Uses TotalAmount.equals and in-order list equality, so the same days in a different
        // order are not equal.
        if (totalAmount != other.totalAmount) return false
        if (dayWiseBreakup != other.dayWiseBreakup) return false

        return true
    }

    override fun hashCode(): Int {
        var result = totalAmount?.hashCode() ?: 0
        result = 31 * result + (dayWiseBreakup?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EarningsList(totalAmount=$totalAmount, dayWiseBreakup=$dayWiseBreakup)"
    }


}
