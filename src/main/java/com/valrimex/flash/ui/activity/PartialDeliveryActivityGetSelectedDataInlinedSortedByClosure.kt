/*
 * Compares two elements by Item displayName with compareValues, so null names sort first; elements
 * that are not Items throw ClassCastException.
 */
package com.valrimex.flash.ui.activity

import com.valrimex.flash.models.Item

import java.util.Comparator

import kotlin.comparisons.compareValues

class PartialDeliveryActivityGetSelectedDataInlinedSortedByClosure<T> : Comparator<T> {

    override fun compare(h1: T, h2: T): Int {
        return compareValues((h1 as Item).displayName, (h2 as Item).displayName)

    }
}
