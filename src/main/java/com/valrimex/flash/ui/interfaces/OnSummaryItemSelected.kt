/*
 * A selection callback that pairs an item position with a boolean value.
 */
package com.valrimex.flash.ui.interfaces

interface OnSummaryItemSelected {

    fun onItemSelected(position: Int, value: Boolean)
}
