/*
 * A spinner selection callback that passes an id along with the position.
 */
package com.valrimex.flash.ui.interfaces

interface OnSpinnerItemSelected {

    fun onItemSelected(id: Int, position: Int)
}
