/*
 * Generic comparator that casts both arguments to Item and compares their display names with
 * compareValues.
 */
package com.valrimex.flash.ui.activity

import com.valrimex.flash.models.Item

import java.util.Comparator

// Orders items by their display name.
class PickUpActivityGetPickupSelectedDataInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Item).displayName, (o2 as Item).displayName)

    }
}
