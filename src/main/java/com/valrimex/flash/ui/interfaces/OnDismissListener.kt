/*
 * A single callback that takes no arguments and reports a dismissal.
 */
package com.valrimex.flash.ui.interfaces

interface OnDismissListener {

    fun onDismiss()
}
