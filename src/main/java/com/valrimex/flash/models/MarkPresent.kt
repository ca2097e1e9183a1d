/*
 * Holds a code and the allowed payment modes; the list starts empty, not null.
 */
package com.valrimex.flash.models

class MarkPresent {
    val code: Int = 0
    val allowPaymentMode: List<String> = ArrayList()
}
