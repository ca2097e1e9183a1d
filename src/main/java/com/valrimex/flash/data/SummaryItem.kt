/*
 * Pairs a status label with its count. Both fields are public and immutable.
 */
package com.valrimex.flash.data

data class SummaryItem(
        val status: String,
        val count: Int
)
