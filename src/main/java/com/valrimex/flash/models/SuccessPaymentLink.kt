/*
 * Holds the status returned for a payment link. Its taskId is private and is read only by equals,
 * hashCode and toString.
 */
package com.valrimex.flash.models

class SuccessPaymentLink {
    private val taskId: String? = null
    val status: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuccessPaymentLink) return false

        // Two links with the same status but different taskIds are not equal.
        if (taskId != other.taskId) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = taskId?.hashCode() ?: 0
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SuccessPaymentLink(taskId=$taskId, status=$status)"
    }


}
