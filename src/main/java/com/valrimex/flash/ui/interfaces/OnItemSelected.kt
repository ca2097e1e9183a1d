/*
 * A selection callback that hands over the whole TaskItem, not an index.
 */
package com.valrimex.flash.ui.interfaces

import com.valrimex.flash.models.TaskItem

interface OnItemSelected {
    fun onItemSelected(position: TaskItem)
}
