/*
 * A click callback that passes only the position of the item.
 */
package com.valrimex.flash.ui.interfaces

interface OnItemCLickListener {

    fun onItemClick(position: Int)
}
