/*
 * Check and uncheck callbacks keyed by position; only a check also passes the root flag.
 */
package com.valrimex.flash.ui.interfaces

interface OnItemCheckListener {

    fun onItemCheck(position: Int, root: Boolean)

    fun onItemUncheck(position: Int)
}
